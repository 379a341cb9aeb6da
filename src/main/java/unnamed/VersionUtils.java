/*
 * Tells whether the device runs Android 8.0 (API 26) or newer.
 */
package unnamed;

import android.os.Build;

public class VersionUtils {

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
