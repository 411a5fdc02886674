package utils;

import android.content.Context;

/**
 * Density conversion used by the upgrade screen.
 */
public class ScreenUtils {
    public static Float dpToPx(Float dp, Context context) {
        // Example: 16 dp at density 2.0 gives 32 px. A null dp throws on unboxing.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
