/*
 * Binds the language-list screen's views: inflate builds the layout with no parent, and bind looks
 * up the title, header, recycler list and ad container under the LinearLayout root, which getRoot
 * hands to the caller.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import solmenia.app.translatez.R;

/**
 * View binding of res/layout/activity_language.xml. Its back_button calls the activity's
 * onClick(View) through android:onClick.
 */
public final class ActivityLanguageBinding {
    private final LinearLayout rootView;
    public final TextView titleText;
    public final LinearLayout headerLayout;
    public final RecyclerView mRecyclerView;
    public final FrameLayout adContainer;

    private ActivityLanguageBinding(View root) {
        rootView = (LinearLayout) root;
        titleText = root.findViewById(R.id.title_text);
        headerLayout = root.findViewById(R.id.header_layout);
        mRecyclerView = root.findViewById(R.id.m_recycler_view);
        adContainer = root.findViewById(R.id.ad_container);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityLanguageBinding inflate(LayoutInflater inflater) {
        // With a null parent, the XML root's layout_ attributes produce no LayoutParams here, so
        // whatever container receives getRoot decides the root's size.
        return bind(inflater.inflate(R.layout.activity_language, null, false));
    }

    public static ActivityLanguageBinding bind(View root) {
        return new ActivityLanguageBinding(root);
    }
}
