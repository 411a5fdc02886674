package helpers;

import android.util.TypedValue;
import android.widget.TextView;

/**
 * Small view helpers.
 */
public class ViewUtils {
    /** Short texts are shown large, long ones smaller, so a result fits its panel. */
    public static void fitText(TextView view) {
        int length = view.getText().length();
        // For example, 59 characters gives 24sp, 60 to 199 gives 20sp, and 200 or more gives 16sp.
        float size = length < 60 ? 24f : length < 200 ? 20f : 16f;
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
