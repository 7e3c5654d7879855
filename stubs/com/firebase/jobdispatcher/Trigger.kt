// Stand-in for com.firebase:firebase-jobdispatcher (com.firebase.jobdispatcher), which no registry
// here serves. When a job runs: the first run windowStart seconds after scheduling; a recurring job then
// runs every windowEnd seconds.
package com.firebase.jobdispatcher

class Trigger private constructor(val windowStart: Int, val windowEnd: Int) {
    companion object {
        @JvmStatic
        fun executionWindow(windowStart: Int, windowEnd: Int): Trigger {
            require(windowStart in 0..windowEnd) { "bad window $windowStart..$windowEnd" }
            return Trigger(windowStart, windowEnd)
        }
    }
}
