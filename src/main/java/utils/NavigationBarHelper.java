package utils;

import android.content.res.Resources;

/**
 * Tells whether the device shows an on-screen navigation bar.
 */
public class NavigationBarHelper {
    public static boolean hasNavigationBar(Resources resources) {
        // getIdentifier gives 0 when the framework has no such resource, and the result is then
        // false.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }
}
