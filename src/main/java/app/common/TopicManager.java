package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.nl.translate.TranslateRemoteModel;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.TranslatorOptions;

import java.util.ArrayList;
import java.util.HashSet;

import events.EventBus;

import solmenia.app.translatez.application.MainApplication;

/**
 * Offline translation and its language packs (ML Kit Translate). The codes are stored as given;
 * downloaded packs are remembered across restarts. Listeners run on the main thread; screens on
 * the app's EventBus are told when the packs change, as on a connectivity change.
 */
public class TopicManager {
    public interface TopicCallback {
        void onSuccess(String translatedText);

        void onError(Exception e);
    }

    /** Delay before a retrying download tries again. */
    private static final long RETRY_DELAY = 60_000;

    private static TopicManager instance;

    /** Downloaded language packs. */
    public final ArrayList<String> topics = new ArrayList<>();
    /** Language packs being downloaded (or waiting for a retry). */
    public final ArrayList<String> pendingTopics = new ArrayList<>();

    private TopicManager() {
        // Copied into the list, since a set returned by getStringSet must not be changed.
        topics.addAll(preferences().getStringSet("topics", new HashSet<>()));
    }

    public static synchronized TopicManager getInstance() {
        if (instance == null) {
            instance = new TopicManager();
        }
        return instance;
    }

    public void sendRequest(String text, String sourceCode, String targetCode, TopicCallback cb) {
        TranslatorOptions options = new TranslatorOptions.Builder()
                .setSourceLanguage(sourceCode).setTargetLanguage(targetCode).build();
        Translation.getClient(options).translate(text)
                .addOnSuccessListener(cb::onSuccess)
                .addOnFailureListener(cb::onError);
    }

    /** Downloads a pack, trying again after a delay until it succeeds. */
    public void subscribeTopic(String code) {
        download(code, true);
    }

    /** Downloads a pack once. */
    public void subscribeTopicNoRetry(String code) {
        download(code, false);
    }

    /** Deletes a downloaded pack. */
    public void unsubscribeTopic(String code) {
        // The delete is not awaited. The list, the saved set and the event change at once.
        RemoteModelManager.getInstance().deleteDownloadedModel(new TranslateRemoteModel.Builder(code).build());
        topics.remove(code);
        save();
        EventBus.getInstance().postConnectivityChanged();
    }

    private void download(String code, boolean retry) {
        // A pack already downloaded returns without any event or request.
        if (topics.contains(code)) {
            return;
        }
        // Each code is listed once. A second request while one is running starts another download
        // but adds no duplicate entry.
        if (!pendingTopics.contains(code)) {
            pendingTopics.add(code);
        }
        RemoteModelManager.getInstance().download(new TranslateRemoteModel.Builder(code).build(),
                        new DownloadConditions.Builder().build())
                .addOnSuccessListener(v -> {
                    pendingTopics.remove(code);
                    // A code that is already known is not saved again, but the event is still
                    // posted.
                    if (!topics.contains(code)) {
                        topics.add(code);
                        save();
                    }
                    EventBus.getInstance().postConnectivityChanged();
                })
                .addOnFailureListener(e -> {
                    if (retry) {
                        // Tries again 60 seconds later only while the code is still pending.
                        // Nothing here clears it during retries, so the list keeps showing
                        // "downloading" until a download succeeds.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            if (pendingTopics.contains(code)) download(code, true);
                        }, RETRY_DELAY);
                    } else {
                        // A one-shot failure clears the pending state and notifies, so lists show
                        // "download" again.
                        pendingTopics.remove(code);
                        EventBus.getInstance().postConnectivityChanged();
                    }
                });
    }

    private static SharedPreferences preferences() {
        return MainApplication.getApp().getSharedPreferences("topics", Context.MODE_PRIVATE);
    }

    private void save() {
        // Saved as a set, so the order of the list is not kept across restarts.
        preferences().edit().putStringSet("topics", new HashSet<>(topics)).apply();
    }
}
