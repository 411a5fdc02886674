// Stand-in for ML Kit's RemoteModelManager (com.google.mlkit.common.model) for translate language
// packs: a pack "downloads" when an installed apertium pair covers its language; nothing is
// stored, deleting always succeeds.
package com.google.mlkit.common.model;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.nl.translate.Apertium;
import com.google.mlkit.nl.translate.TranslateRemoteModel;

import java.io.IOException;

public class RemoteModelManager {
    private static final RemoteModelManager instance = new RemoteModelManager();

    public static RemoteModelManager getInstance() {
        return instance;
    }

    public Task<Void> download(TranslateRemoteModel model, DownloadConditions conditions) {
        TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        new Thread(() -> {
            try {
                if (!Apertium.covers(model.getLanguage())) {
                    throw new IOException("No language pack for " + model.getLanguage());
                }
                result.setResult(null);
            } catch (Exception e) {
                result.setException(e);
            }
        }).start();
        return result.getTask();
    }

    public Task<Void> deleteDownloadedModel(TranslateRemoteModel model) {
        return Tasks.forResult(null);
    }
}
