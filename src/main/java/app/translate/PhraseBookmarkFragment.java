/*
 * Shows the saved translations of one input mode, text or voice, as a list with an edit mode for
 * selecting and deleting several at once. onCreate reads the mode from the fragment arguments and
 * loads the list from TranslationRepository. onViewCreated then builds the adapter on that same
 * ArrayList, so the fragment and the adapter share one list. The host activity, which must
 * implement BookmarkFragmentListener, drives edit mode, select-all and delete through the public
 * methods. In return it is told about taps, selection changes and whether any items remain.
 */
package app.translate;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;

import app.databinding.PhraseBookmarkBinding;

import app.common.TranslationRepository;

import app.adapter.PhraseAdapter;

import app.listener.BookmarkFragmentListener;

import models.SavedTranslation;

import enums.TranslationType;

public class PhraseBookmarkFragment extends TrackedFragment {
    private PhraseBookmarkBinding binding;
    /**
     * true picks TranslationType.text and false picks voice; onCreate overwrites this default from
     * the arguments.
     */
    private boolean isTextMode = true;

    private BookmarkFragmentListener listener;
    private PhraseAdapter adapter;

    private ArrayList<SavedTranslation> items;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is cast once here so that later callbacks reach it directly; a host without the
        // interface fails at attach time instead of on first use.
        if (context instanceof BookmarkFragmentListener) {
            listener = (BookmarkFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement BookmarkFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The fragment must be created with an arguments Bundle; a missing key makes getBoolean
        // return false, which selects voice mode.
        isTextMode = args.getBoolean("from_tab_text_extra");
        // Items are loaded before any view exists, so setupRecycler can hand the already-filled
        // list to the adapter.
        loadItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PhraseBookmarkBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Because the listener is cleared on detach, every callback below checks it for null
        // before use.
        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup recycler view adapter
        setupRecycler();
        updateEmptyState();
    }

    /**
     * Leaving edit mode clears every item's selected flag first, so the next edit session starts
     * with nothing selected; the full notify then redraws all rows for the new mode.
     */
    public void setEditMode(boolean isEditMode) {
        // Set all unmarked
        if(!isEditMode) {
            for (SavedTranslation item : items) {
                item.setSelected(false);
            }
        }
        adapter.setEditMode(isEditMode);
        adapter.notifyDataSetChanged();
    }

    public boolean hasItems() {
        return items != null && items.size() > 0;
    }

    /**
     * Stops at the first selected item; an empty list returns false.
     */
    public boolean hasSelection() {
        for (SavedTranslation item : items) {
            if (item.isSelected()) {
                return true;
            }
        }
        return false;
    }

    public void selectAll() {
        for (SavedTranslation item : items) {
            item.setSelected(true);
        }
        adapter.notifyDataSetChanged();
    }

    public void deleteSelected() {
        // Selected items are gathered into a separate list first, because removing from items
        // while iterating over it would throw ConcurrentModificationException.
        ArrayList<SavedTranslation> selectedItems = new ArrayList<>();
        for (SavedTranslation item : items) {
            if (item.isSelected()) {
                selectedItems.add(item);
            }
        }

        // The repository delete runs before the shared list is trimmed, and updateEmptyState then
        // reports the new count to the host.
        TranslationRepository.getInstance().deleteTranslations(selectedItems);
        items.removeAll(selectedItems);
        updateEmptyState();
    }

    private void loadItems() {
        // For example, isTextMode false gives TranslationType.voice, whose toString() is the type
        // key passed to the repository.
        TranslationType mode = isTextMode ? TranslationType.text : TranslationType.voice;
        items = TranslationRepository.getInstance().getTranslationsByType(mode.toString());
    }

    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        binding.recyclerView.setLayoutManager(layoutManager);

        adapter = new PhraseAdapter(getContext(), items);
        binding.recyclerView.setAdapter(adapter);

        adapter.setClickListener(new PhraseAdapter.PhraseClickListener() {
            @Override
            public void onItemClick(int position) {
                SavedTranslation item = items.get(position);
                if (listener != null) {
                    // false marks this as a saved-translation tap, while
                    // TranslationBookmarkFragment passes true for history items.
                    listener.onBookmarkSelected(item.getId(), false);
                }
            }

            @Override
            public void onSelectionChanged() {
                if (listener != null) {
                    listener.onBookmarkSelectionChanged();
                }
            }
        });
    }

    private void updateEmptyState() {
        // The empty view is shown only for a zero-length list, and the host gets (has items,
        // false), the same flag used in onItemClick.
        binding.emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
        if(listener != null) {
            listener.onBookmarksChanged(items.size() > 0, false);
        }
    }
}
