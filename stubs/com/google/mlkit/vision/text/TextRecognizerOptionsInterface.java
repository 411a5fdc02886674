// Stand-in for ML Kit's com.google.mlkit.vision.text.TextRecognizerOptionsInterface: the options a
// recognizer is made with; here the tesseract language it reads.
package com.google.mlkit.vision.text;

public interface TextRecognizerOptionsInterface {
    String getTesseractLanguage();
}
