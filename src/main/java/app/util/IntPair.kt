package app.util

/**
 * A pair of integer values
 */
class IntPair(val first: Int, val second: Int) {
}
