/*
 * Adapts SavedTranslation2 history records to BookmarkAdapter by reading the text, languages and
 * selection flag straight from each record.
 */
package app.adapter;

import android.content.Context;

import java.util.ArrayList;

import models.Language;
import models.SavedTranslation2;

/**
 * Rows of the translation history list.
 */
public class HistoryAdapter extends BookmarkAdapter<SavedTranslation2> {
    public HistoryAdapter(Context context, ArrayList<SavedTranslation2> items) {
        super(context, items);
    }

    /**
     * Stores the listener in the base-class field that every row's tap handler reads.
     */
    public void setClickListener(HistoryClickListener listener) {
        this.clickListener = listener;
    }

    @Override String getSource(SavedTranslation2 item) { return item.getSourceText(); }
    @Override String getTarget(SavedTranslation2 item) { return item.getTargetText(); }
    @Override Language getFrom(SavedTranslation2 item) { return item.getSourceLanguage(); }
    @Override Language getTo(SavedTranslation2 item) { return item.getTargetLanguage(); }
    @Override boolean isSelected(SavedTranslation2 item) { return item.isSelected(); }
    @Override void setSelected(SavedTranslation2 item, boolean selected) { item.setSelected(selected); }

    /**
     * Adds nothing to ClickListener; it only gives the history screen its own type for
     * setClickListener.
     */
    public interface HistoryClickListener extends ClickListener {
    }
}
