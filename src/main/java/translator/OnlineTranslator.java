/*
 * Translates text through an HTTP form POST on the shared worker pool and delivers the outcome on
 * the main thread. Each call registers a RequestManager request first, stores the submitted task's
 * future on it, and attaches the connection before using it. The worker catches every failure and
 * posts the result or the error to the main looper, where RequestManager.finish decides whether
 * the callback runs at all.
 */
package translator;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import network.RequestManager;
import solmenia.app.translatez.R;
import solmenia.app.translatez.application.MainApplication;
import utils.FileUtils;

/**
 * Online translation through a Cloud Translation v2 style service (base URL in settings.xml).
 * Requests run on a worker thread; the callback runs on the main thread.
 */
public class OnlineTranslator {
    public interface Callback {
        void onSuccess(String translatedText, String sourceLanguageCode);

        void onError(Throwable t);
    }

    /** A source code of "auto" lets the service detect the language. */
    public static void translate(String text, String sourceCode, String targetCode, Callback cb) {
        final String url = MainApplication.getApp().getString(R.string.translate_base_url) + "language/translate/v2";
        final RequestManager.Request request = RequestManager.begin();
        RequestManager.setFuture(request, OnlineTranslatorInit.executor().submit(() -> {
            String translated = null;
            String source = sourceCode;
            Throwable error = null;
            try {
                String form = "q=" + URLEncoder.encode(text, "UTF-8") + "&target=" + URLEncoder.encode(targetCode, "UTF-8");
                // For "auto" the source field is left out of the form entirely rather than sent.
                if (!"auto".equals(sourceCode)) {
                    form += "&source=" + URLEncoder.encode(sourceCode, "UTF-8");
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // When attach refuses the connection, the worker returns before sending anything,
                // and no callback is ever posted.
                if (!RequestManager.attach(request, connection)) {
                    return;
                }
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                // Statuses from 400 up read the error stream, and read() turns a null stream into
                // "", so a bodiless 500 becomes "HTTP 500".
                String body = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                if (code >= 400) {
                    // Only a body starting with "{" is parsed, so an error body of
                    // {"error":{"message":"Bad key"}} with status 400 yields "HTTP 400: Bad key".
                    JSONObject err = body.startsWith("{") ? new JSONObject(body).optJSONObject("error") : null;
                    throw new IOException("HTTP " + code + (err != null ? ": " + err.optString("message") : ""));
                }
                // Only the first translation is used, and a missing data or translations key
                // throws JSONException, which reaches onError.
                JSONObject result = new JSONObject(body).getJSONObject("data")
                        .getJSONArray("translations").getJSONObject(0);
                translated = result.getString("translatedText");
                // Without detectedSourceLanguage in the reply, the requested code is passed on.
                source = result.optString("detectedSourceLanguage", sourceCode);
            } catch (Throwable t) {
                error = t;
            }
            final String translatedText = translated, sourceLanguage = source;
            final Throwable failure = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                // Cancelled requests never call back.
                if (!RequestManager.finish(request)) return;
                if (failure != null) cb.onError(failure);
                else cb.onSuccess(translatedText, sourceLanguage);
            });
        }));
    }

    /**
     * A null stream reads as "".
     */
    private static String read(InputStream in) throws IOException {
        return in == null ? "" : FileUtils.readText(in, StandardCharsets.UTF_8);
    }
}
