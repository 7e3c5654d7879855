/*
 * Converts bytes to whole mebibytes, truncating: 1,572,864 bytes gives 1.
 */
package app.deviceinfo;

class MemoryUnits {
    public static long bytesToMegabytes(final long size) {
        return size / (1024L * 1024L);
    }
}
