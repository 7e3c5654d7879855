/*
 * Scores string similarity from 0 to 100 as total length minus edit distance, divided by total
 * length; "cat" and "cut" give 5/6, truncated to 83, and two empty strings give 100.
 */
package com.garmevex.dictate.rules.helper

class StringMatcher {
    companion object {
        fun fuzzRatio(str1: String, str2: String): Int {
            return (100.0F * rawFuzzRatio(str1, str2)).toInt()
        }
        fun rawFuzzRatio(str1: String, str2: String): Float {
            val whole = str1.length + str2.length
            if (whole == 0) return 1.0f
            return (whole - LevenshteinDistance.distance(str1, str2))/whole.toFloat()
        }
    }
}
