/*
 * Computes the edit distance between two strings using the dynamic-programming table, where each
 * cell holds the cheapest cost of turning one prefix into another.
 */
package com.garmevex.dictate.rules.helper

class LevenshteinDistance {
    companion object {
        fun distance(str1: String, str2: String): Int {
            // (str1.length + 1) x (str2.length + 1) matrix
            if (str1.isEmpty() || str2.isEmpty()) return (str1.length + str2.length)
            // Reached only when both strings are non-empty, because an empty side has already
            // returned the other string's length; cell [i][j] holds the cost between the first i
            // characters of str1 and the first j of str2.
            val matrix = Array(str1.length + 1) {Array(str2.length + 1) {0} }
            // fill first row
            for (i in Array(str2.length + 1) { it }) matrix[0][i] = i
            // fill first column
            for (j in Array(str1.length + 1) { it }) matrix[j][0] = j
            // fill matrix
            for (i in Array(str1.length) { it + 1 }) {
                for (j in Array(str2.length) { it + 1 }){
                    matrix[i][j] = minOf(
                        matrix[i - 1][j - 1] + if (str1[i - 1] == str2[j - 1]) 0 else 1, // substitute character
                        matrix[i][j - 1] + 1, // insert character
                        matrix[i - 1][j] + 1 // delete character
                    )
                }
            }
            // The bottom-right cell is the full distance; for example "kitten" against "sitting"
            // gives 3.
            return matrix[str1.length][str2.length]
        }
    }
}
