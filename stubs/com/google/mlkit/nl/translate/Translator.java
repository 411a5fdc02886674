// Stand-in for ML Kit Translate's on-device Translator (com.google.mlkit.nl.translate): translates
// on a worker thread with the apertium engine (see Apertium).
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class Translator {
    private final TranslatorOptions options;

    Translator(TranslatorOptions options) {
        this.options = options;
    }

    public Task<String> translate(String text) {
        TaskCompletionSource<String> result = new TaskCompletionSource<>();
        new Thread(() -> {
            try {
                result.setResult(Apertium.translate(text, options.source, options.target));
            } catch (Exception e) {
                result.setException(e);
            }
        }).start();
        return result.getTask();
    }
}
