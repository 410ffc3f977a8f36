// Stand-in for the support library's ColorUtils (not served here): plain ARGB arithmetic.
package android.support.v4.graphics;

public final class ColorUtils {

    private ColorUtils() {
    }

    public static int setAlphaComponent(int color, int alpha) {
        // No 0 to 255 check on alpha here; the support library throws.
        return (color & 0x00ffffff) | (alpha << 24);
    }
}
