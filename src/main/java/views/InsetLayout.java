package views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout whose content starts below a top inset (e.g. the height of a banner above it).
 */
public class InsetLayout extends FrameLayout {
    public InsetLayout(Context context) {
        super(context);
    }

    public InsetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTopInset(int inset) {
        // Only the top padding is replaced; the other three sides are kept.
        setPadding(getPaddingLeft(), inset, getPaddingRight(), getPaddingBottom());
    }
}
