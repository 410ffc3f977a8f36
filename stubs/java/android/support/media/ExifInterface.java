// Stand-in for the support library's ExifInterface (not served here): hands on to
// android.media.ExifInterface.
package android.support.media;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

public class ExifInterface {
    public static final String TAG_ORIENTATION = android.media.ExifInterface.TAG_ORIENTATION;

    private final android.media.ExifInterface exif;

    public ExifInterface(InputStream inputStream) throws IOException {
        exif = new android.media.ExifInterface(inputStream);
    }

    public boolean hasThumbnail() {
        return exif.hasThumbnail();
    }

    public Bitmap getThumbnailBitmap() {
        return exif.getThumbnailBitmap();
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return exif.getAttributeInt(tag, defaultValue);
    }
}
