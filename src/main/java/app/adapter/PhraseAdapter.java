/*
 * Adapts SavedTranslation phrase records to BookmarkAdapter by reading the text, languages and
 * selection flag straight from each record.
 */
package app.adapter;

import android.content.Context;

import java.util.ArrayList;

import models.Language;
import models.SavedTranslation;

/**
 * Rows of the saved-phrase list.
 */
public class PhraseAdapter extends BookmarkAdapter<SavedTranslation> {
    public PhraseAdapter(Context context, ArrayList<SavedTranslation> items) {
        super(context, items);
    }

    /**
     * Stores the listener in the base-class field that every row's tap handler reads.
     */
    public void setClickListener(PhraseClickListener listener) {
        this.clickListener = listener;
    }

    @Override String getSource(SavedTranslation item) { return item.getSourceText(); }
    @Override String getTarget(SavedTranslation item) { return item.getTargetText(); }
    @Override Language getFrom(SavedTranslation item) { return item.getSourceLanguage(); }
    @Override Language getTo(SavedTranslation item) { return item.getTargetLanguage(); }
    @Override boolean isSelected(SavedTranslation item) { return item.isSelected(); }
    @Override void setSelected(SavedTranslation item, boolean selected) { item.setSelected(selected); }

    /**
     * Adds nothing to ClickListener; it only gives the phrase screen its own type for
     * setClickListener.
     */
    public interface PhraseClickListener extends ClickListener {
    }
}
