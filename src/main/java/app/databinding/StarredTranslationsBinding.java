/*
 * Inflates starred_translations.xml and resolves the list, the empty text and the selection bar
 * with its four action buttons by id into public fields. The root must be a FrameLayout for the
 * cast to succeed, and a field is null if the layout lacks its id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import solmenia.app.translatez.R;

/**
 * View binding of res/layout/starred_translations.xml; the buttons carry the action_* ids that
 * StarredTranslationsFragment.onClick compares.
 */
public final class StarredTranslationsBinding {
    private final FrameLayout rootView;
    public final TextView emptyText;
    public final LinearLayout selectionBar;
    public final FloatingActionButton closeButton;
    public final Button selectAllButton;
    public final Button unselectAllButton;
    public final Button deleteButton;
    public final RecyclerView recyclerView;

    private StarredTranslationsBinding(View root) {
        rootView = (FrameLayout) root;
        emptyText = root.findViewById(R.id.empty_text);
        selectionBar = root.findViewById(R.id.selection_bar);
        // The close action is a FloatingActionButton, while the other three actions must be Button
        // views in the layout.
        closeButton = root.findViewById(R.id.action_close);
        selectAllButton = root.findViewById(R.id.action_select_all);
        unselectAllButton = root.findViewById(R.id.action_unselect_all);
        deleteButton = root.findViewById(R.id.action_delete);
        recyclerView = root.findViewById(R.id.recycler_view);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static StarredTranslationsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with the parent but without attaching gives the root the parent's layout
        // params. A true attachToParent then adds it, so parent must not be null in that case.
        View root = inflater.inflate(R.layout.starred_translations, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static StarredTranslationsBinding bind(View root) {
        return new StarredTranslationsBinding(root);
    }
}
