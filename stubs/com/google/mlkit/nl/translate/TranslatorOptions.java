// Stand-in for ML Kit Translate's TranslatorOptions (com.google.mlkit.nl.translate): the language
// pair of a Translator.
package com.google.mlkit.nl.translate;

public class TranslatorOptions {
    final String source;
    final String target;

    TranslatorOptions(String source, String target) {
        this.source = source;
        this.target = target;
    }

    public static class Builder {
        private String source;
        private String target;

        public Builder setSourceLanguage(String language) {
            source = language;
            return this;
        }

        public Builder setTargetLanguage(String language) {
            target = language;
            return this;
        }

        /**
         * Unset languages stay null here, while ML Kit requires both.
         */
        public TranslatorOptions build() {
            return new TranslatorOptions(source, target);
        }
    }
}
