package utils;

import android.util.Log;

/** Logcat logging used by the photo screens. */
public class LogUtils {
    public static void info(String tag, String msg) {
        // A null message is logged as the text "null".
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
