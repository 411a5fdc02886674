/*
 * Inflates phrase_bookmark.xml and looks up its list and empty-state text by id. The layout root
 * must be a FrameLayout, or the cast in the constructor fails.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import solmenia.app.translatez.R;

/** View binding of res/layout/phrase_bookmark.xml. */
public final class PhraseBookmarkBinding {
    private final FrameLayout rootView;
    public final RecyclerView recyclerView;
    public final TextView emptyView;

    private PhraseBookmarkBinding(View root) {
        rootView = (FrameLayout) root;
        recyclerView = root.findViewById(R.id.recycler_view);
        emptyView = root.findViewById(R.id.empty_view);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static PhraseBookmarkBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against the parent without attaching lets the parent supply layout params.
        // When attachToParent is true, parent must not be null.
        View root = inflater.inflate(R.layout.phrase_bookmark, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PhraseBookmarkBinding bind(View root) {
        return new PhraseBookmarkBinding(root);
    }
}
