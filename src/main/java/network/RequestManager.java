package network;

import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * Keeps the online requests that are still in flight so they can be cancelled together. A
 * cancelled request is disconnected and its callback is dropped.
 */
public class RequestManager {
    /** One in-flight request: its queued task and, once opened, its connection. */
    public static class Request {
        Future<?> future;
        HttpURLConnection connection;
    }

    private static final Set<Request> requests = new HashSet<>();

    public static synchronized Request begin() {
        Request request = new Request();
        requests.add(request);
        return request;
    }

    public static synchronized void setFuture(Request request, Future<?> future) {
        request.future = future;
    }

    /** Returns false (and disconnects) when the request was cancelled before its connection opened. */
    public static synchronized boolean attach(Request request, HttpURLConnection connection) {
        request.connection = connection;
        if (!requests.contains(request)) {
            connection.disconnect();
            return false;
        }
        return true;
    }

    /** Removes a finished request; true when it was not cancelled, so its callback may run. */
    public static synchronized boolean finish(Request request) {
        return requests.remove(request);
    }

    /** Cancels every in-flight request; their callbacks are never called. */
    public static synchronized void cancelAll() {
        for (Request request : requests) {
            if (request.future != null) request.future.cancel(true);
            if (request.connection != null) request.connection.disconnect();
        }
        requests.clear();
    }
}
