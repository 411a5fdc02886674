/*
 * Maps list positions onto two language lists, with a title row before each, so every position
 * decision goes through languageAt. Binding reads the shared TopicManager singleton's downloaded
 * and pending pack lists to choose each row's download label. Taps are forwarded to one
 * LanguageAdapterListener set by the owner. The selected id is held here but only shows after a
 * rebind, so callers change it and then call refresh or updateItem.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.common.TopicManager;
import models.Language;
import solmenia.app.translatez.R;

/**
 * Language list in two titled sections (the given lists are kept by reference, so refresh() shows
 * changes made to them). The selected language is bold; languages with an offline pack show its
 * state (download / downloading / downloaded), and tapping that state asks for a download.
 */
public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_SECTION = 0;
    private static final int TYPE_LANGUAGE = 1;

    private final Context context;
    private final ArrayList<Language> primary;
    private final ArrayList<Language> secondary;
    /**
     * Index 0 titles the first section and index 1 the second, so the array needs at least two
     * entries.
     */
    private final String[] sectionTitles;
    private final boolean offlineMode;
    /**
     * Compared with Language.getId() during binding, and null leaves every row normal weight. A
     * row tap also sets it, but the bold text only moves once the rows are rebound.
     */
    private String selectedLanguageId;
    private LanguageAdapterListener listener;

    public LanguageAdapter(Context context, ArrayList<Language> primary, ArrayList<Language> secondary,
                           String[] sectionTitles, boolean offlineMode) {
        this.context = context;
        this.primary = primary;
        this.secondary = secondary;
        this.sectionTitles = sectionTitles;
        this.offlineMode = offlineMode;
    }

    public void setSelectedLanguage(String languageId) {
        this.selectedLanguageId = languageId;
    }

    public void setListener(LanguageAdapterListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void updateItem(int position) {
        notifyItemChanged(position);
    }

    /** Rows: title 0, the primary list, title 1, the secondary list. */
    private Language languageAt(int position) {
        // Example with 3 primary and 2 secondary languages: 7 rows, with title rows at 0 and 4.
        // Positions 1 to 3 map to primary 0 to 2, and position 5 maps to secondary 5 - 3 - 2 = 0.
        if (position == 0 || position == primary.size() + 1) {
            return null;
        }
        return position <= primary.size() ? primary.get(position - 1) : secondary.get(position - primary.size() - 2);
    }

    @Override
    public int getItemCount() {
        // The 2 adds the two title rows, which are present even when both lists are empty.
        return primary.size() + secondary.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        return languageAt(position) == null ? TYPE_SECTION : TYPE_LANGUAGE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_SECTION ? R.layout.item_section : R.layout.item_language;
        // An anonymous holder is enough because binding looks the views up by id on every bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Language language = languageAt(position);
        if (language == null) {
            ((TextView) holder.itemView).setText(sectionTitles[position == 0 ? 0 : 1]);
            return;
        }
        TextView name = holder.itemView.findViewById(R.id.language_name);
        TextView download = holder.itemView.findViewById(R.id.language_download);
        name.setText(language.getName());
        // In offline mode no row is shown bold, since rows there manage packs rather than pick a
        // language.
        boolean selected = !offlineMode && language.getId().equals(selectedLanguageId);
        name.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);

        if (language.isOfflineSupported()) {
            // Only the part before the first hyphen is matched, so a code such as "pt-BR" is
            // looked up as "pt" in TopicManager's downloaded and pending lists.
            String base = language.getCode().split("-")[0];
            TopicManager topics = TopicManager.getInstance();
            boolean downloaded = topics.topics.contains(base);
            boolean downloading = topics.pendingTopics.contains(base);
            download.setVisibility(View.VISIBLE);
            download.setText(downloaded ? R.string.screen_language_downloaded
                    : downloading ? R.string.screen_language_downloading : R.string.screen_language_download);
            download.setOnClickListener(v -> {
                int p = holder.getAdapterPosition();
                // Uses the downloading flag read when the row was bound, so taps are ignored while
                // that pack was pending. A position of -1, from a row being removed, is skipped.
                if (listener != null && !downloading && p >= 0) {
                    listener.onDownloadRequested(language, p);
                }
            });
        } else {
            download.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(v -> {
            if (listener == null) {
                return;
            }
            // Stored before the listener runs, so a refresh made inside the callback already shows
            // the new selection.
            selectedLanguageId = language.getId();
            if (offlineMode) {
                // Offline mode only manages packs, so a row tap asks about its pack.
                if (language.isOfflineSupported()) {
                    listener.onDownloadRequested(language, holder.getAdapterPosition());
                }
            } else {
                listener.onLanguageSelected(language);
            }
        });
    }

    public interface LanguageAdapterListener {
        void onLanguageSelected(Language language);

        void onDownloadRequested(Language language, int position);
    }
}
