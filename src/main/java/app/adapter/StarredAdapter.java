/*
 * Shows DetectResult records from a caller-owned list typed as Object, casting each item on bind
 * and on tap. Selection mode and each record's checked flag drive the row checkbox. Taps and long
 * presses are reported to one StarredClickListener only after the adapter has updated its own
 * state, so the listener sees the new flags. removeItem edits the shared list and animates the
 * removal.
 */
package app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import models.DetectResult;
import solmenia.app.translatez.R;

/**
 * Rows of the photo-translation lists (starred or history; items are DetectResult records): a
 * thumbnail, the language pair, the recognised text and the date. A long press enters selection
 * mode, where taps toggle a row's check.
 */
public class StarredAdapter extends RecyclerView.Adapter<StarredAdapter.StarredViewHolder> {
    private final Context context;
    /**
     * Every element must be a DetectResult; any other object fails the cast in onBindViewHolder.
     */
    private final List<Object> items;
    private boolean starredMode;
    private boolean selectionMode = false;
    private StarredClickListener listener;

    public StarredAdapter(Context context, List<Object> items, boolean starredMode) {
        this.context = context;
        this.items = items;
        this.starredMode = starredMode;
    }

    /** In the history list (starredMode false) starred records are marked in their title. */
    public void setStarredMode(boolean starredMode) {
        this.starredMode = starredMode;
    }

    public void setClickListener(StarredClickListener listener) {
        this.listener = listener;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        // Does not rebind, so callers refresh the list to show or hide the checkboxes.
        this.selectionMode = selectionMode;
    }

    public void removeItem(int position) {
        // Removes from the caller's list as well, since the list is held by reference.
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public StarredViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StarredViewHolder(LayoutInflater.from(context).inflate(R.layout.item_starred, parent, false));
    }

    @Override
    public void onBindViewHolder(StarredViewHolder holder, int position) {
        DetectResult record = (DetectResult) items.get(position);
        String pair = context.getString(R.string.screen_language_pair, record.getSourceLanguageName(), record.getTargetLanguageName());
        // Only in the history list does a starred record get a star and a space in front of its
        // pair text. In starred mode the mark is left off.
        holder.languages.setText(!starredMode && record.isStarred() ? "\u2605 " + pair : pair);
        holder.source.setText(record.getOriginalText());
        holder.date.setText(record.getDetectedAt() == null ? ""
                : DateFormat.getDateFormat(context).format(record.getDetectedAt()));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of the width and height, which is one sixteenth of the pixels,
        // enough for a thumbnail.
        options.inSampleSize = 4;
        holder.image.setImageBitmap(record.getFilePath() == null ? null
                : BitmapFactory.decodeFile(record.getFilePath(), options));
        holder.check.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        // Reset on every bind because a recycled holder keeps the previous row's checked state.
        holder.check.setChecked(record.isChecked());

        holder.itemView.setOnClickListener(v -> {
            int p = holder.getAdapterPosition();
            if (p < 0) {
                return;
            }
            // In selection mode the tap toggles the check and still reaches onItemClick. The
            // listener can use isSelectionMode to tell a toggle from an open.
            if (selectionMode) {
                DetectResult tapped = (DetectResult) items.get(p);
                tapped.setChecked(!tapped.isChecked());
                notifyItemChanged(p);
            }
            if (listener != null) {
                listener.onItemClick(p);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int p = holder.getAdapterPosition();
            if (p < 0) {
                return false;
            }
            // The first long press turns selection on and checks the pressed row. A full refresh
            // is needed because every row's checkbox becomes visible. Later long presses only
            // reach the listener.
            if (!selectionMode) {
                selectionMode = true;
                ((DetectResult) items.get(p)).setChecked(true);
                notifyDataSetChanged();
            }
            if (listener != null) {
                listener.onItemLongClick(p);
            }
            // Returning true consumes the press, so no normal click follows it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface StarredClickListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }

    public static class StarredViewHolder extends RecyclerView.ViewHolder {
        final CheckBox check;
        final ImageView image;
        final TextView languages;
        final TextView source;
        final TextView date;

        StarredViewHolder(View view) {
            super(view);
            check = view.findViewById(R.id.item_check);
            image = view.findViewById(R.id.item_image);
            languages = view.findViewById(R.id.item_languages);
            source = view.findViewById(R.id.item_source);
            date = view.findViewById(R.id.item_date);
        }
    }
}
