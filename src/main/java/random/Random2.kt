package random

import platform.implementations
import java.io.Serializable

abstract class Random2 {
    /**
     * *EN:* Returns the next pseudorandom, uniformly distributed [Int] value
     * from this random number generator's sequence.
     *
     * *VI:* Trả về giá trị [Int] phân phối đều, giả ngẫu  nhiên tiếp theo
     * từ trình tự trình tạo số ngẫu nhiên của trình tạo số ngẫu nhiên này
     */
    public abstract fun nextInt(): Int

    public abstract fun nextBits(bitCount: Int): Int

    public open fun nextInt(from: Int, until: Int): Int {
        checkRange(from, until)
        // A span of exactly 2^31 wraps to Int.MIN_VALUE and goes down the power-of-two path. For
        // example, from = Int.MIN_VALUE and until = 0 give log2 = 31 and results in [MIN_VALUE,
        // -1].
        val n = until - from
        // The span overflowed Int: draw until a value lands inside the range.
        if (n <= 0 && n != Int.MIN_VALUE) {
            var rnd: Int
            do {
                rnd = nextInt()
            } while (rnd !in from until until)
            return rnd
        }
        // A power-of-two span takes the top bits; otherwise draws that would bias the modulo are rejected.
        val offset = if ((n and -n) == n) {
            // For example, n = 8 draws 3 bits, giving 0..7.
            nextBits(log2(n))
        } else {
            var bits: Int
            var value: Int
            // bits - value + (n - 1) goes negative only when bits is in the last partial block of
            // n. Keeping that draw would favour small values, so it is redrawn.
            do {
                // The unsigned shift keeps bits in 0..Int.MAX_VALUE.
                bits = nextInt() ushr 1
                value = bits % n
            } while (bits - value + (n - 1) < 0)
            value
        }
        return from + offset
    }

    /** Delegates to the platform's default generator. */
    public companion object Default : Random2(), Serializable {
        /**
         * Fixed once, when the companion is initialised.
         */
        private val implementation: Random2 = implementations.defaultRandom()
        override fun nextBits(bitCount: Int): Int = implementation.nextBits(bitCount)
        override fun nextInt(): Int = implementation.nextInt()
        override fun nextInt(from: Int, until: Int): Int = implementation.nextInt(from, until)
    }

}
