/*
 * Binds the plain text result screen: inflate builds the layout with no parent, and bind looks up
 * the result text, ad container and toolbar under the LinearLayout root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import solmenia.app.translatez.R;

/** View binding of res/layout/activity_text.xml. */
public final class ActivityTextBinding {
    private final LinearLayout rootView;
    public final TextView resultText;
    public final FrameLayout adContainer;
    public final Toolbar toolbar;

    /**
     * The cast throws ClassCastException when bind is given a view whose root is not a
     * LinearLayout; ids that are missing leave their fields null.
     */
    private ActivityTextBinding(View root) {
        rootView = (LinearLayout) root;
        resultText = root.findViewById(R.id.result_text);
        adContainer = root.findViewById(R.id.ad_container);
        toolbar = root.findViewById(R.id.toolbar);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityTextBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_text, null, false));
    }

    public static ActivityTextBinding bind(View root) {
        return new ActivityTextBinding(root);
    }
}
