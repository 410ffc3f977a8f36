/*
 * Static helpers the screens share: colouring text and icons from a ColorMap, moving and testing
 * colours, converting dp to pixels, turning bitmaps upright by EXIF orientation, and opening the
 * soft keyboard.
 */
package com.zenmebex.android.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmebex.android.data.configuration.ColorMap;

import java.io.InputStream;
import java.util.Map;

/**
 * Colour, size and bitmap helpers shared by the screens.
 */
public class UI {

    public static Bitmap decodeStream(InputStream stream, BitmapFactory.Options options) {
        return BitmapFactory.decodeStream(stream, null, options);
    }

    /**
     * Turns a bitmap upright for its EXIF orientation code (ExifInterface.ORIENTATION_*); 0 (none)
     * and ORIENTATION_NORMAL give the bitmap back as it is.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                // Mirrors left to right; a negative scale on one axis flips along that axis.
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                // Transpose is a 90° turn followed by a horizontal mirror; postScale applies the
                // mirror after the rotation.
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                // Transverse is a -90° turn followed by a horizontal mirror.
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }
        // Makes a new bitmap through the matrix with filtering on; a 90° or 270° turn swaps its
        // width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Moves a colour by amount (0..1) towards black when isLight, else towards white.
     */
    public static int offsetColor(int color, float amount, boolean isLight) {
        // Each channel is moved by amount of its gap to the target; alpha is kept. E.g. red 200
        // with amount 0.25 towards black: 200 + (0 - 200) * 0.25 = 150.
        int target = isLight ? 0 : 255;
        return Color.argb(Color.alpha(color),
                Math.round(Color.red(color) + (target - Color.red(color)) * amount),
                Math.round(Color.green(color) + (target - Color.green(color)) * amount),
                Math.round(Color.blue(color) + (target - Color.blue(color)) * amount));
    }

    public static boolean isLightColor(int color) {
        // Weighted luminance against half of 255: pure green scores 0.587 * 255 ≈ 149.7 and counts
        // as light, pure blue ≈ 29.1 and counts as dark.
        return 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color) > 127.5;
    }

    public static int setColorAlpha(int color, int alpha) {
        // Keeps RGB and puts alpha in the top byte, e.g. 0xFF336699 with alpha 0x80 gives
        // 0x80336699; alpha must lie in 0..255 for the shift to fit.
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    /**
     * Colours each TextView under root whose id is a key of idToColor.
     */
    public static void setTextColors(ColorMap colorMap, View root, Map<Integer, ColorMap.TextColor> idToColor) {
        for (Map.Entry<Integer, ColorMap.TextColor> entry : idToColor.entrySet()) {
            // Each key must be the id of a TextView under root.
            setTextColor(colorMap, (TextView) root.findViewById(entry.getKey()), entry.getValue());
        }
    }

    public static void setTextColor(ColorMap colorMap, TextView textView, ColorMap.TextColor color) {
        textView.setTextColor(colorMap.getColor(color));
    }

    public static void setIconColor(ColorMap colorMap, Drawable drawable, ColorMap.TextColor color) {
        drawable.setColorFilter(colorMap.getColor(color), PorterDuff.Mode.SRC_ATOP);
    }

    public static int dpToPx(Context context, float dp) {
        // Rounded to whole pixels, e.g. 16dp at density 2.625 is 42px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Checked buttons take the action colour, unchecked ones the body colour.
     */
    public static ColorStateList compoundDrawableColorStateList(ColorMap colorMap) {
        return new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{colorMap.getColor(ColorMap.TextColor.ACTION), colorMap.getColor(ColorMap.TextColor.BODY)});
    }

    public static void activateKeyboardOnEditText(EditText editText) {
        // Focus comes first because showSoftInput works on the view that has focus; SHOW_IMPLICIT
        // is a request the system may decline.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
