/*
 * Immutable record of one camera's resolution, facing and flash support, with a megapixel label
 * computed once in the constructor.
 */
package app.deviceinfo;

import java.math.BigDecimal;

class CameraInfoEntry {
    final int widthPixels;
    final int heightPixels;
    final String facing;
    final boolean hasFlash;
    final String megaPixels;

    CameraInfoEntry(final int width, final int height, final String facing, final boolean hasFlash) {
        this.widthPixels = width;
        this.heightPixels = height;
        this.facing = facing;
        this.hasFlash = hasFlash;
        this.megaPixels = computeMegaPixels(this.widthPixels, this.heightPixels);
    }

    public static String computeMegaPixels(final int widthPixels, final int heightPixels) {
        // Divides the pixel count by 1,024,000 and rounds half-up to one decimal. For example,
        // 4000x3000 gives 12,000,000 / 1,024,000 = 11.71875, which becomes 11.7.
        final BigDecimal megaPixels = new BigDecimal(widthPixels * heightPixels).divide(new BigDecimal(1024000));
        return megaPixels.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
