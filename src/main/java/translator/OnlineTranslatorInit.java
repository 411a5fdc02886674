package translator;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import network.RequestManager;

/**
 * Shared state of the online translator: the worker threads the requests run on.
 */
public class OnlineTranslatorInit {
    private static ExecutorService executor;

    /** Prepares the worker threads; does nothing when they are ready. */
    public static synchronized void init() {
        if (executor == null) {
            // At most four requests run at once; later ones wait in the pool's queue.
            executor = Executors.newFixedThreadPool(4);
        }
    }

    /** Cancels the requests in flight (their callbacks are dropped) and releases the workers. */
    public static synchronized void reset() {
        RequestManager.cancelAll();
        if (executor != null) {
            // shutdown() accepts no new tasks but lets submitted ones run; the next executor()
            // call creates a fresh pool.
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * Creates the pool on demand, so translate works after reset() without another init().
     */
    static synchronized ExecutorService executor() {
        init();
        return executor;
    }
}
