package app.listener;

/**
 * Host-activity interface of the saved-phrase and history lists.
 */
public interface BookmarkFragmentListener {
    /**
     * fromHistoryList tells the host which of the two lists raised the callback.
     */
    void onBookmarkSelected(String id, boolean fromHistoryList);

    void onBookmarkSelectionChanged();

    void onBookmarksChanged(boolean hasItems, boolean fromHistoryList);
}
