/*
 * Paints soft shadows for rounded shapes: drawCorner fills a pie slice with a radial gradient and
 * drawEdge fills a strip with a vertical linear gradient. Both draw inside canvas.save and restore
 * around the caller's matrix, and both change the RectF they are given. updateColors sets three
 * alpha levels of one color. Every later draw call copies those levels into the static gradient
 * arrays, which all instances share and each call rewrites.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

/**
 * Draws gradient shadow corners and edges.
 */
public class ShadowDrawer {

    private static final float[] linearStops = new float[] {0.f, 0.5f, 1.f};
    private static final int[] linearColors = new int[3];

    /**
     * Slots 1 and 2 are overwritten by each drawCorner call; slots 0 and 3 stay at the center and
     * the rim.
     */
    private static final float[] radialStops = new float[] {0.f, 0.f, 0.5f, 1.f};
    /**
     * Slot 0 is always 0, so the area inside the shadow band stays transparent.
     */
    private static final int[] radialColors = new int[4];

    private final Path shadowPath = new Path();
    private Paint clipPaint = new Paint();

    private int darkShadowColor;
    private int midShadowColor;
    private int lightShadowColor;

    private final Paint colorPaint = new Paint();

    private final Paint cornerPaint;
    private final Paint edgePaint;

    public ShadowDrawer() {
        this(Color.BLACK);
    }

    public ShadowDrawer(int theme) {
        updateColors(theme);

        clipPaint.setColor(0);
        // Dithering softens banding in the low-alpha gradients.
        cornerPaint = new Paint(Paint.DITHER_FLAG);
        cornerPaint.setStyle(Paint.Style.FILL);
        edgePaint = new Paint(cornerPaint);
    }

    public void drawCorner(Canvas canvas, Matrix matrix, RectF start, int radius, float startAngle,
                           float sweepAngle) {
        // A negative sweep skips the clip path and uses the gradient colors in reverse order.
        boolean renderTopCorner = sweepAngle < 0;

        Path path = shadowPath;

        int startRatio = 1;

        if (renderTopCorner) {
            radialColors[0] = 0;
            radialColors[1] = lightShadowColor;
            radialColors[2] = midShadowColor;
            radialColors[3] = darkShadowColor;
        } else {
            path.rewind();
            path.moveTo(start.centerX(), start.centerY());
            path.arcTo(start, startAngle, sweepAngle);
            path.close();

            // A negative inset grows the bounds by radius on every side; a 20 by 20 oval with
            // radius 8 becomes 36 by 36.
            float offset = -radius;
            start.inset(offset, offset);

            radialColors[0] = 0;
            radialColors[1] = darkShadowColor;
            radialColors[2] = midShadowColor;
            radialColors[3] = lightShadowColor;
        }

        float radius2 = start.width() / 2;

        // Empty or inverted bounds draw nothing, which also avoids dividing by zero below.
        if (radius2 <= 0) {
            return;
        }

        // Puts the band's inner edge radius short of the rim: with radius2 18 and radius 8 the
        // stops become 0.556 and 0.778.
        float startRatio2 = 1.f - (radius / radius2);
        float midRatio = startRatio2 + ((1f - startRatio2) / 2);

        radialStops[1] = startRatio2;
        radialStops[2] = midRatio;

        RadialGradient radialGradient =
                new RadialGradient(
                        start.centerX(),
                        start.centerY(),
                        radius2,
                        radialColors,
                        radialStops,
                        Shader.TileMode.CLAMP);

        cornerPaint.setShader(radialGradient);

        canvas.save();
        canvas.concat(matrix);

        // Scales the vertical axis by height over width; square bounds leave the drawing unscaled.
        canvas.scale(startRatio, start.height() / start.width());

        if (!renderTopCorner) {
            // Excluding the inner wedge leaves only the ring beyond it for the gradient.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawPath(path, clipPaint);
        }

        canvas.drawArc(start, startAngle, sweepAngle, true, cornerPaint);

        canvas.restore();
    }

    /**
     * Grows the bottom by radius and then shifts the whole rect up by radius, so only the top
     * moves: top 10 and bottom 20 with radius 4 become 6 and 20.
     */
    public void drawEdge(Canvas canvas, Matrix matrix, RectF start, int radius) {
        start.bottom += radius;
        start.offset(0, -radius);

        linearColors[0] = lightShadowColor;
        linearColors[1] = midShadowColor;
        linearColors[2] = darkShadowColor;

        LinearGradient linearGradient =
                new LinearGradient(
                        start.left,
                        start.top,
                        start.left,
                        start.bottom,
                        linearColors,
                        linearStops,
                        Shader.TileMode.CLAMP);

        edgePaint.setShader(linearGradient);

        canvas.save();
        canvas.concat(matrix);

        canvas.drawRect(start, edgePaint);

        canvas.restore();
    }

    public Paint getColorPaint() {
        return colorPaint;
    }

    /**
     * Keeps the hue of color and replaces its alpha with 68, 20 and 0 out of 255; new tones apply
     * from the next draw call, since shaders are built per call.
     */
    public void updateColors(int color) {
        darkShadowColor = ColorUtils.setAlphaComponent(color, 68);
        midShadowColor = ColorUtils.setAlphaComponent(color, 20);
        lightShadowColor = ColorUtils.setAlphaComponent(color, 0);
        colorPaint.setColor(darkShadowColor);
    }
}
