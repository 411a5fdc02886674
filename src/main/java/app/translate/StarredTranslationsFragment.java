/*
 * Each load is a two-step path: loadItems fetches records into loadedRecords, and restoreItems
 * copies them into items, the list the adapter holds. refreshView then updates the empty state and
 * redraws. Taps open an entry, and a left swipe deletes one item after a confirmation dialog. A
 * long press shows a selection bar with select-all, unselect-all and delete-marked. Whether that
 * bar is visible doubles as the selection-mode flag for handleBack. A single delete leaves the
 * list at once and updates the repository on a new thread, while a marked-items delete calls
 * removeRecords with the current mode.
 */
package app.translate;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import solmenia.app.translatez.R;
import solmenia.app.translatez.application.MainApplication;

import java.util.ArrayList;
import java.util.List;

import app.databinding.StarredTranslationsBinding;

import app.common.DialogHelper;
import app.common.TranslationRepository;

import app.adapter.StarredAdapter;

import app.listener.TranslateListener;

import models.DetectResult;

import app.helper.SwipeCallback;

/**
 * Lists starred or history entries; starredMode chooses which set the repository returns and how
 * deletes are synced.
 */
public class StarredTranslationsFragment extends TrackedFragment implements View.OnClickListener, SwipeCallback.SwipeListener {
    /**
     * Shown list owned by the adapter; loadedRecords holds the last load and restoreItems copies it
     * in.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * Set in onCreateView; every method that touches it assumes the view already exists.
     */
    private StarredTranslationsBinding binding;

    private TranslateListener listener;
    private StarredAdapter adapter;
    private ArrayList<DetectResult> loadedRecords = new ArrayList<>();

    /**
     * false shows history and true shows starred records; toggleMode flips it and passes the same
     * value to the adapter.
     */
    private boolean starredMode = false;
    /**
     * Set by markPendingRefresh; onResume reloads once and then clears it.
     */
    private boolean pendingRefresh = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TranslateListener) {
            listener = (TranslateListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement TranslateListener");
        }
    }

    /**
     * Does nothing until setupRecycler has built the adapter, so it cannot switch modes before the
     * view exists.
     */
    public void toggleMode() {
        if(adapter != null) {
            starredMode = !starredMode;
            // The empty-state text is one of two string resources, chosen by the new mode.
            binding.emptyText.setText(getString(starredMode ? 2131820894 : 2131820871));
            adapter.setStarredMode(starredMode);
            // Switching modes also hides the selection bar and brings back the close button, so no
            // selection UI carries over to the other set.
            binding.selectionBar.setVisibility(View.GONE);
            binding.closeButton.show();
            // Order matters: load into loadedRecords, copy into items, then notify the adapter.
            loadItems();
            restoreItems();
            refreshView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = StarredTranslationsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // For example, markPendingRefresh called while the screen is away sets the flag, and the
        // next onResume reloads from the repository and redraws. The flag is reset either way, so
        // later resumes skip the reload.
        if(pendingRefresh) {
            loadItems();
            restoreItems();
            refreshView();
        }
        pendingRefresh = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers this instance with the application object each time the view is created.
        MainApplication.getApp().setStarredFragment(this);
        // Selection UI starts hidden; the long-press handler is the only place that shows it.
        binding.selectionBar.setVisibility(View.GONE);
        // items is refilled from the list loaded in onCreate before the adapter is built on it.
        restoreItems();
        setupRecycler();
        updateEmptyState();
        bindClicks();
    }

    private void bindClicks() {
        binding.closeButton.setOnClickListener(this);
        binding.selectAllButton.setOnClickListener(this);
        binding.unselectAllButton.setOnClickListener(this);
        binding.deleteButton.setOnClickListener(this);
    }

    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        binding.recyclerView.setLayoutManager(layoutManager);

        adapter = new StarredAdapter(getContext(), items, starredMode);
        binding.recyclerView.setAdapter(adapter);

        adapter.setClickListener(new StarredAdapter.StarredClickListener() {
            @Override
            public void onItemClick(int position) {
                // While the adapter is in selection mode, a tap does not open an entry, and a
                // position past the end of items is dropped.
                if (adapter.isSelectionMode()) return;
                if (position >= items.size()) return;

                Object obj = items.get(position);
                if(obj != null) {
                    // The cast relies on items holding only DetectResult objects, which holds
                    // because restoreItems copies them only from loadedRecords.
                    DetectResult detectResult = (DetectResult)obj;
                    if (detectResult != null && listener != null) {
                        listener.onStarredItemSelected(detectResult.getId());
                    }
                }
            }

            @Override
            public void onItemLongClick(int position) {
                // A long press shows the selection bar and hides the close button; handleBack and
                // updateEmptyState later read or reset this bar's visibility.
                binding.selectionBar.setVisibility(View.VISIBLE);
                binding.closeButton.hide();
            }
        });

        // No drag directions and only LEFT swipes are enabled; the swiped row reaches onSwiped
        // below.
        SwipeCallback swipeCallback = new SwipeCallback(0, ItemTouchHelper.LEFT, this);
        ItemTouchHelper swipeHelper = new ItemTouchHelper(swipeCallback);
        swipeHelper.attachToRecyclerView(binding.recyclerView);
    }

    @Override
    public void onClick(View v) {
        // The branches compare the clicked view's id with four resource ids; a view matching none
        // of them does nothing.
        int id = v.getId();
        if(id == R.id.action_close) {
            if(listener != null) {
                listener.onCloseStarredList();
            }
        } else if(id == R.id.action_select_all) {
            // Select-all marks every DetectResult and redraws without leaving selection mode.
            setAllChecked(true);
            adapter.notifyDataSetChanged();
        } else if(id == R.id.action_unselect_all) {
            // Unselect-all clears the marks and also leaves selection mode, taking the same steps
            // as handleBack.
            binding.closeButton.show();
            binding.selectionBar.setVisibility(View.GONE);
            setAllChecked(false);
            adapter.setSelectionMode(false);
            refreshView();
        } else if(id == R.id.action_delete) {
            // -1 with false means no single row, so a confirmed dialog deletes every marked item.
            confirmDelete(-1, false);
        }
    }

    private void confirmDelete(int position, boolean singleItem) {
        DialogHelper dialogHelper = DialogHelper.getInstance();
        dialogHelper.showConfirmDialog(getContext(), null, getString(2131820668),
                getString(2131820686),
                getString(2131820618), new DialogHelper.DialogCallback() {
            @Override
            public void onPositive() {
                // For example, a swipe at position 3 calls confirmDelete(3, true) and a confirmed
                // dialog then runs deleteItemAt(3); the bulk path ignores position.
                if (singleItem) {
                    deleteItemAt(position);
                } else {
                    removeMarkedItems();
                }
            }

            @Override
            public void onNegative() {
                if (singleItem) {
                    // On cancel, the swiped row at position is rebound, so it is drawn again
                    // instead of staying swiped away.
                    adapter.notifyItemChanged(position);
                }
            }
        });
    }

    private void deleteItemAt(int position) {
        // The bounds check guards against a position that no longer fits the list by the time the
        // dialog is confirmed.
        if (position >= 0 && position < items.size()) {
            // The item is read before adapter.removeItem so that it is still available for
            // syncItem.
            DetectResult item = (DetectResult) items.get(position);
            adapter.removeItem(position);
            updateEmptyState();

            // The repository update runs on a new thread after the row has left the list; the
            // screen does not wait for it.
            new Thread(() -> syncItem(item)).start();
        }
    }

    private void removeMarkedItems() {
        // Marked items are collected first and then removed with removeAll, which avoids changing
        // items while iterating over it.
        ArrayList<DetectResult> markedItems = new ArrayList<>();
        for (Object o : items) {
            if (o instanceof DetectResult) {
                DetectResult item = (DetectResult) o;
                if (item.isChecked()) {
                    markedItems.add(item);
                }
            }
        }

        binding.selectionBar.setVisibility(View.GONE);
        binding.closeButton.show();

        items.removeAll(markedItems);
        adapter.setSelectionMode(false);
        refreshView();

        TranslationRepository repo = TranslationRepository.getInstance();
        // starredMode tells the repository which of the two sets the records are leaving.
        repo.removeRecords(markedItems, starredMode);
    }

    private void updateEmptyState() {
        binding.emptyText.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
        if (items.size() == 0) {
            // Hiding the bar when the list empties means handleBack no longer treats the screen as
            // being in selection mode.
            binding.selectionBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when back was used up by leaving selection mode, and false otherwise, including
     * before the adapter exists.
     */
    public boolean handleBack() {
        if (adapter == null) return false;

        if (binding.selectionBar.getVisibility() == View.VISIBLE) {
            // Exit selection mode first.
            binding.closeButton.show();
            setAllChecked(false);
            adapter.setSelectionMode(false);
            refreshView();
            binding.selectionBar.setVisibility(View.GONE);
            return true;
        }

        return false;
    }

    public void markPendingRefresh() {
        pendingRefresh = true;
    }

    private void loadItems() {
        TranslationRepository repo = TranslationRepository.getInstance();
        loadedRecords = repo.getStarredOrHistory(starredMode);
    }

    private void restoreItems() {
        // items is cleared and refilled in place rather than replaced, because the adapter holds
        // this same list object; a null or empty loadedRecords leaves it empty.
        if (items != null) {
            items.clear();
            if(loadedRecords != null && loadedRecords.size() > 0) {
                items.addAll(loadedRecords);
            }
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        // Only StarredViewHolder rows start a delete; any other holder type is ignored.
        if (viewHolder instanceof StarredAdapter.StarredViewHolder) {
            confirmDelete(position, true);
        }
    }

    /**
     * In history mode a starred item keeps its record and only leaves history; in starred mode an item
     * still in history is only unstarred. Any other item is deleted outright.
     */
    private void syncItem(DetectResult item) {
        // Called only from the thread started in deleteItemAt, after the item has already left the
        // shown list.
        TranslationRepository repository = TranslationRepository.getInstance();

        if(!starredMode) {
            if(item.isStarred()) {
                repository.markHistory(item, false, item.getDetectedAt());
            } else {
                repository.deleteRecord(item);
            }
        } else {
            if(item.isHistory()) {
                repository.setStarred(item, false);
            } else {
                repository.deleteRecord(item);
            }
        }
    }

    private void refreshView() {
        // The empty state is updated before the full redraw.
        updateEmptyState();
        adapter.notifyDataSetChanged();
    }

    private void setAllChecked(boolean value) {
        // Elements that are not DetectResult are skipped, so they keep their checked state.
        for (Object o : items) {
            if (o instanceof DetectResult) {
                DetectResult item = (DetectResult) o;
                item.setChecked(value);
            }
        }
    }
}
