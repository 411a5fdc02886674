// Stand-in for ML Kit's com.google.mlkit.vision.text.latin.TextRecognizerOptions: Latin-script
// recognition, read with tesseract's English data (Debian tesseract-ocr-eng).
package com.google.mlkit.vision.text.latin;

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

public class TextRecognizerOptions implements TextRecognizerOptionsInterface {
    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions();

    private TextRecognizerOptions() {
    }

    @Override
    public String getTesseractLanguage() {
        // English data only; ML Kit's Latin model also reads other Latin-script languages.
        return "eng";
    }
}
