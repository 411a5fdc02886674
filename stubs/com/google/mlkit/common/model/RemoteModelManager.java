// Stand-in for ML Kit's RemoteModelManager (com.google.mlkit.common.model) for translate language
// packs: a pack downloads when an installed apertium pair covers its language. The record of
// downloaded packs is kept in memory, so it lasts as long as the process. English is built in: it
// counts as downloaded from the start and stays after a delete.
package com.google.mlkit.common.model;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.nl.translate.Apertium;
import com.google.mlkit.nl.translate.TranslateRemoteModel;

import java.io.IOException;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteModelManager {
    private static final RemoteModelManager instance = new RemoteModelManager();

    private final Set<String> downloaded = ConcurrentHashMap.newKeySet();

    public static RemoteModelManager getInstance() {
        return instance;
    }

    /**
     * The conditions are ignored here, whereas ML Kit holds a download back until they are met.
     */
    public Task<Void> download(TranslateRemoteModel model, DownloadConditions conditions) {
        TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        new Thread(() -> {
            try {
                if (!Apertium.covers(model.getLanguage())) {
                    throw new IOException("No language pack for " + model.getLanguage());
                }
                downloaded.add(model.getLanguage());
                result.setResult(null);
            } catch (Exception e) {
                result.setException(e);
            }
        }).start();
        return result.getTask();
    }

    public Task<Void> deleteDownloadedModel(TranslateRemoteModel model) {
        downloaded.remove(model.getLanguage());
        return Tasks.forResult(null);
    }

    public Task<Boolean> isModelDownloaded(TranslateRemoteModel model) {
        String language = model.getLanguage();
        return Tasks.forResult(downloaded.contains(language)
                || Locale.forLanguageTag(language).getLanguage().equals("en"));
    }
}
