/*
 * Holds the row binding and tap handling shared by the phrase and history lists. Subclasses supply
 * six accessors that read text, languages and the selection flag from their own record type, and
 * they assign the package-visible clickListener through typed setters. Selection lives on the
 * records themselves, so it survives rebinding and the owner can read it back from its list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import models.Language;
import solmenia.app.translatez.R;

/**
 * Shared list of saved translations (phrases and history): language pair, source and target per
 * row; in edit mode a tap toggles the row's selection instead of opening it.
 */
public abstract class BookmarkAdapter<T> extends RecyclerView.Adapter<BookmarkAdapter.Holder> {
    private final Context context;
    private final ArrayList<T> items;
    private boolean editMode = false;
    /**
     * Package-private so HistoryAdapter and PhraseAdapter can set it. When it is null, edit-mode
     * taps still toggle selection, but nothing else happens.
     */
    ClickListener clickListener;

    BookmarkAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Does not notify the adapter, so callers refresh the list afterwards to show or hide the
     * checkboxes.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    abstract String getSource(T item);
    abstract String getTarget(T item);
    abstract Language getFrom(T item);
    abstract Language getTo(T item);
    abstract boolean isSelected(T item);
    abstract void setSelected(T item, boolean selected);

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_phrase, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        T item = items.get(position);
        holder.languages.setText(context.getString(R.string.screen_language_pair,
                getFrom(item).getName(), getTo(item).getName()));
        holder.source.setText(getSource(item));
        holder.target.setText(getTarget(item));
        holder.check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Set on every bind because a recycled holder keeps the previous row's checked state.
        holder.check.setChecked(isSelected(item));
        holder.itemView.setOnClickListener(v -> {
            int p = holder.getAdapterPosition();
            // A holder whose row was removed reports -1, and a stale position past the end of the
            // list is ignored as well.
            if (p < 0 || p >= items.size()) {
                return;
            }
            if (editMode) {
                T tapped = items.get(p);
                // Toggles the record itself, then rebinds only that row so its checkbox shows the
                // new flag before the listener reacts.
                setSelected(tapped, !isSelected(tapped));
                notifyItemChanged(p);
                if (clickListener != null) {
                    clickListener.onSelectionChanged();
                }
            } else if (clickListener != null) {
                clickListener.onItemClick(p);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public interface ClickListener {
        void onItemClick(int position);

        void onSelectionChanged();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final CheckBox check;
        final TextView languages;
        final TextView source;
        final TextView target;

        Holder(View view) {
            super(view);
            check = view.findViewById(R.id.item_check);
            languages = view.findViewById(R.id.item_languages);
            source = view.findViewById(R.id.item_source);
            target = view.findViewById(R.id.item_target);
        }
    }
}
