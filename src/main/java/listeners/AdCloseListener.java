package listeners;

/** Called when an interstitial ad has been closed (or when none was shown). */
public interface AdCloseListener {
    /**
     * Callers resume their flow here whether or not an ad appeared.
     */
    void onAdClosed();
}
