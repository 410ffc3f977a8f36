package com.zenmebex.android.util;

/**
 * The app's log: failures go to the Android log under one tag.
 */
public class Log {
    public static final String TAG = "zenmebex";

    public static void printStackTrace(Throwable throwable) {
        // String.valueOf turns a missing message into "null", so a log line is always written.
        android.util.Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
