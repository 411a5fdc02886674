package listeners;

/** Told by events.EventBus when the network connection changes. */
public interface ConnectivityListener {
    /**
     * This is called on whatever thread posted the change.
     */
    void onConnectivityChanged();
}
