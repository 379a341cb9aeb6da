/*
 * Static reads and writes of the theme, the cache time, the player flag, the screen mode and the
 * sleep timer, each opening the preferences file anew. Writes go through apply, so they land in
 * memory at once and reach disk in the background. Getters fall back to zero or null for a key
 * that was never written.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;

import com.bravemex.BBCradionorfolk.model.ThemeModel;

/** The app's settings, kept in the "XRADIO" preferences that the stream service reads too. */
public class PrefsHelper {

    private static final String PREFS_NAME = "XRADIO";
    /**
     * These strings are the stored names; renaming one loses any value already saved under the old
     * name.
     */
    private static final String KEY_THEME_TYPE = "theme_type";
    private static final String KEY_THEME_START = "theme_start_color";
    private static final String KEY_THEME_END = "theme_end_color";
    private static final String KEY_THEME_IMAGE = "theme_image";
    private static final String KEY_LAST_CACHE_TIME = "last_cache_time";
    private static final String KEY_PLAYER_ACTIVE = "player_active";
    private static final String KEY_SCREEN_MODE = "screen_mode";
    private static final String KEY_SLEEP_MINUTES = "sleep_minutes";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** 0 until a theme has been saved, then 1. */
    public static int getThemeType(Context context) {
        return prefs(context).getInt(KEY_THEME_TYPE, 0);
    }

    /** Saves the theme's colours and its image, resolved against the API host when relative. */
    public static void saveTheme(Context context, ThemeModel theme, String urlEndPoint) {
        // Type 1 is written together with the colours, so getThemeType turns nonzero only once a
        // full theme has been saved.
        prefs(context).edit()
                .putInt(KEY_THEME_TYPE, 1)
                .putString(KEY_THEME_START, theme.getGradStartColor())
                .putString(KEY_THEME_END, theme.getGradEndColor())
                .putString(KEY_THEME_IMAGE, ApiClient.resolveUrl(urlEndPoint, theme.getImage()))
                .apply();
    }

    /** The saved theme's gradient colours, or null when no theme was saved. */
    public static int[] getThemeColors(Context context) {
        SharedPreferences prefs = prefs(context);
        String start = prefs.getString(KEY_THEME_START, null);
        String end = prefs.getString(KEY_THEME_END, null);
        // Both colours must be present: if either is missing or empty, the caller gets null rather
        // than half a theme. For example, "#1A237E" and "#000000" give two ints, the second equal
        // to Color.BLACK. Color.parseColor throws IllegalArgumentException for text it cannot
        // read.
        if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) return null;
        return new int[]{Color.parseColor(start), Color.parseColor(end)};
    }

    public static String getThemeImage(Context context) {
        return prefs(context).getString(KEY_THEME_IMAGE, null);
    }

    public static long getLastCacheTime(Context context) {
        // Zero means no cache time was ever stored.
        return prefs(context).getLong(KEY_LAST_CACHE_TIME, 0);
    }

    public static void setLastCacheTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_LAST_CACHE_TIME, time).apply();
    }

    public static void setPlayerActive(Context context, boolean active) {
        prefs(context).edit().putBoolean(KEY_PLAYER_ACTIVE, active).apply();
    }

    public static void setScreenMode(Context context, int mode) {
        prefs(context).edit().putInt(KEY_SCREEN_MODE, mode).apply();
    }

    public static int getSleepMinutes(Context context) {
        // Zero, the default, when no sleep time has been stored.
        return prefs(context).getInt(KEY_SLEEP_MINUTES, 0);
    }

    public static void setSleepMinutes(Context context, int minutes) {
        prefs(context).edit().putInt(KEY_SLEEP_MINUTES, minutes).apply();
    }
}
