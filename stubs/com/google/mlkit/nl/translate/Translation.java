// Stand-in for ML Kit Translate's Translation entry point (com.google.mlkit.nl.translate).
package com.google.mlkit.nl.translate;

public class Translation {
    public static Translator getClient(TranslatorOptions options) {
        return new Translator(options);
    }
}
