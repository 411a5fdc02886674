package app.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

import solmenia.app.translatez.application.MainApplication;

/**
 * Small app settings kept in the app's SharedPreferences: the stored premium flag, the
 * quick-open notification switch and the daily count of photo translations.
 */
public class AppPrefs {
    private static final String KEY_PREMIUM = "premium_updated";
    private static final String KEY_QUICK_OPEN = "quick_open_app";
    private static final String KEY_TRANSLATE_COUNT = "translate_count";
    private static final String KEY_TRANSLATE_DAY = "translate_day";

    /** Photo translations counted on the current day. */
    public static class TranslateUsage {
        private final long count;

        TranslateUsage(long count) {
            this.count = count;
        }

        public long getCount() {
            return count;
        }
    }

    private static SharedPreferences prefs() {
        // Every accessor looks the file up again. Android returns the same cached instance for a
        // given name.
        return MainApplication.getApp().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static void setPremiumUpdated(boolean premium) {
        prefs().edit().putBoolean(KEY_PREMIUM, premium).apply();
    }

    public static boolean isPremiumUpdated() {
        return prefs().getBoolean(KEY_PREMIUM, false);
    }

    public static boolean isQuickOpenApp() {
        return prefs().getBoolean(KEY_QUICK_OPEN, false);
    }

    public static void setQuickOpenApp(boolean enabled) {
        prefs().edit().putBoolean(KEY_QUICK_OPEN, enabled).apply();
    }

    /** Counts one photo translation for today (a count from an earlier day starts over). */
    public static void incrementTranslateCount() {
        resetTranslateUsageIfNewDay();
        // apply() updates memory at once, so this read already sees the 0 written by the reset
        // just before.
        prefs().edit().putLong(KEY_TRANSLATE_COUNT, prefs().getLong(KEY_TRANSLATE_COUNT, 0) + 1).apply();
    }

    public static TranslateUsage getTranslateUsage() {
        // Does not reset, so a count from an earlier day shows until resetTranslateUsageIfNewDay
        // or incrementTranslateCount runs.
        return new TranslateUsage(prefs().getLong(KEY_TRANSLATE_COUNT, 0));
    }

    /** Sets the count back to 0 when the stored day is not today. */
    public static void resetTranslateUsageIfNewDay() {
        // Uses the default time zone, so the day rolls over at local midnight. With no stored day
        // yet, the count is also set to 0.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (!today.equals(prefs().getString(KEY_TRANSLATE_DAY, null))) {
            prefs().edit().putString(KEY_TRANSLATE_DAY, today).putLong(KEY_TRANSLATE_COUNT, 0).apply();
        }
    }
}
