package com.zenmebex.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenmebex.android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageView that shows the image at an http(s) URL, downloaded off the main thread.
 */
public class WebImageView extends ImageView {
    /**
     * Results are posted here, so setImageBitmap and the url check run on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    // The URL asked for last; a download that finishes for any other URL is dropped.
    private String url;

    public WebImageView(Context context) {
        super(context);
    }

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURL(String url) {
        setImageURL(url, null);
    }

    /**
     * Shows placeholder until the image arrives; asking again for the shown URL changes nothing.
     */
    public void setImageURL(final String url, Drawable placeholder) {
        // Asking again for the URL already set does nothing, placeholder included, even when its
        // download failed.
        if (url != null && url.equals(this.url)) {
            return;
        }
        // This is set before the download starts, so an earlier download still in flight is
        // dropped when it lands.
        this.url = url;
        setImageDrawable(placeholder);
        // A null URL shows only the placeholder, and a download still pending is then never shown.
        if (url == null) {
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            final Bitmap bitmap = download(url);
            MAIN.post(() -> {
                // A null bitmap, from a failed or undecodable download, leaves the placeholder in
                // place.
                if (bitmap != null && url.equals(this.url)) {
                    setImageBitmap(bitmap);
                }
            });
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Allows 15 s to connect and 15 s for each wait on a read.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try (InputStream stream = connection.getInputStream()) {
                return BitmapFactory.decodeStream(stream);
            }
        } catch (IOException | ClassCastException e) {
            Log.printStackTrace(e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
