/*
 * Binary search over a sorted IntArray range, used to turn an index into a position within w_2's
 * arrays.
 */
package ed

import dd.w_2

object c_2 {

    fun a(array: IntArray, value: Int, fromIndex: Int, toIndex: Int): Int {
        var low = fromIndex
        var high = toIndex - 1
        while (low <= high) {
            val mid = (low + high) ushr 1
            val midVal = array[mid]
            when {
                midVal < value -> low = mid + 1
                midVal > value -> high = mid - 1
                else -> return mid
            }
        }
        // A miss returns minus the insertion point minus one; searching 5 in [1, 3, 7] gives -3.
        return -low - 1
    }

    fun b(segmentList: w_2, index: Int): Int {
        val next = a(segmentList.a0(), index + 1, 0, segmentList.b0().size)
        // inv() recovers the insertion point from a miss, so -3 becomes 2.
        return if (next < 0) next.inv() else next
    }
}
