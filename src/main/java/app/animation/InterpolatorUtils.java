/*
 * Shared easing curves plus linear interpolation helpers for animation code. Each interpolator
 * field is a single static instance that all callers share, and lerpClamped narrows a fraction to
 * a sub-window before handing off to lerp.
 */
package app.animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class InterpolatorUtils {
    public static final TimeInterpolator linearInterpolator = new LinearInterpolator();
    public static final TimeInterpolator easeInOut = new androidx.interpolator.view.animation.FastOutSlowInInterpolator();
    public static final TimeInterpolator easeIn = new androidx.interpolator.view.animation.FastOutLinearInInterpolator();
    public static final TimeInterpolator easeOut = new androidx.interpolator.view.animation.LinearOutSlowInInterpolator();
    public static final TimeInterpolator decelerate = new DecelerateInterpolator();

    /**
     * Maps a fraction inside [startFraction, endFraction] onto [startValue, endValue] and pins to
     * the nearer end outside that window. Example: with a window of 0.2 to 0.6 and a fraction of
     * 0.4, the local fraction is 0.5, so 0 to 100 yields 50.
     */
    public static float lerpClamped(float startValue, float endValue, float startFraction, float endFraction, float fraction) {
        if (fraction < startFraction) {
            return startValue;
        }
        if (fraction > endFraction) {
            return endValue;
        }
        return lerp(startValue, endValue, (fraction - startFraction) / (endFraction - startFraction));
    }

    public static int lerpInt(int startValue, int endValue, float fraction) {
        // Rounds the scaled difference rather than the sum. Example: 10 to 13 at 0.5 gives 10 +
        // round(1.5) = 12.
        return startValue + Math.round(fraction * ((float) (endValue - startValue)));
    }

    public static float lerp(float startValue, float endValue, float fraction) {
        return startValue + (fraction * (endValue - startValue));
    }
}
