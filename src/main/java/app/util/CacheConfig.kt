/*
 * The cache limit is one eighth of the maximum heap, in kilobytes.
 */
package app.util

private val maxCacheSize: Int = (Runtime.getRuntime().maxMemory() / 1024).toInt() / 8
private var cacheKey: String = "snapshot"

fun getMaxCacheSize(): Int = maxCacheSize
fun getCacheKey(): String = cacheKey
