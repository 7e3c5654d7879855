package app.gl

/**
 * Overwrite past the end appends instead, and Insert pushes every later sample four bytes further
 * into the file.
 */
sealed class CacheAppendMode {

    /**
     * Appends the new amplitude sample to the end of the cache file.
     */
    object Append: CacheAppendMode()

    /**
     * Overwrites the new amplitude sample at the index that is; (sampleCount * 4) bytes into
     * the cache file. This is because a <b>float</b> takes <b>4 bytes</b> to store.
     */
    class Overwrite(val sampleCount: Int): CacheAppendMode()

    /**
     * Inserts the new amplitude sample at the index that is; (sampleCount * 4) bytes into the
     * cache file. This is because a <b>float</b> takes exactly <b>4 bytes</b> to store.
     */
    class Insert(val sampleCount: Int): CacheAppendMode()

}
