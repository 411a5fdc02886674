// Stand-in for ML Kit Translate's on-device Translator (com.google.mlkit.nl.translate): translates
// on a worker thread with the apertium engine (see Apertium), once the packs of both languages are
// downloaded (RemoteModelManager).
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.common.model.RemoteModelManager;

import java.io.IOException;

public class Translator {
    private final TranslatorOptions options;

    Translator(TranslatorOptions options) {
        this.options = options;
    }

    public Task<String> translate(String text) {
        TaskCompletionSource<String> result = new TaskCompletionSource<>();
        new Thread(() -> {
            try {
                for (String language : new String[]{options.source, options.target}) {
                    TranslateRemoteModel model = new TranslateRemoteModel.Builder(language).build();
                    if (!RemoteModelManager.getInstance().isModelDownloaded(model).getResult()) {
                        throw new IOException("Language pack not downloaded: " + language);
                    }
                }
                result.setResult(Apertium.translate(text, options.source, options.target));
            } catch (Exception e) {
                result.setException(e);
            }
        }).start();
        return result.getTask();
    }
}
