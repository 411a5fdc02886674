package events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import listeners.ConnectivityListener;

/**
 * The app's own small event bus: screens register themselves and receive the events for the
 * listener interfaces they implement (ConnectivityListener for network changes).
 */
public class EventBus {
    private static final EventBus instance = new EventBus();

    /**
     * Copy-on-write lets a subscriber unregister during a post without a
     * ConcurrentModificationException.
     */
    private final List<Object> subscribers = new CopyOnWriteArrayList<>();

    public static EventBus getInstance() {
        return instance;
    }

    public void register(Object subscriber) {
        // The contains check means a screen registered twice is still called only once per post.
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    /** Calls onConnectivityChanged() on every registered ConnectivityListener. */
    public void postConnectivityChanged() {
        for (Object subscriber : subscribers) {
            // Listeners run on the posting thread, because nothing here switches threads.
            if (subscriber instanceof ConnectivityListener) {
                ((ConnectivityListener) subscriber).onConnectivityChanged();
            }
        }
    }
}
