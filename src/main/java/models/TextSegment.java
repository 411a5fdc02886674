package models;

import java.util.UUID;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/** One recognized piece of a photo with its translation and its box in image pixels. */
public class TextSegment extends RealmObject {
    @PrimaryKey
    private String id = UUID.randomUUID().toString();
    private String sourceText;
    private String translatedText;
    private String transliteration;
    private String languageCode;
    private int left;
    private int top;
    private int right;
    private int bottom;
    private boolean firstWord;
    private boolean horizontal;

    public TextSegment() {
    }

    public TextSegment(String sourceText, String translatedText, String transliteration, int left, int top,
                       int right, int bottom, boolean firstWord, boolean horizontal) {
        this.sourceText = sourceText;
        this.translatedText = translatedText;
        this.transliteration = transliteration;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.firstWord = firstWord;
        this.horizontal = horizontal;
    }

    /** An unmanaged copy (new id) for the overlays. */
    public TextSegment(TextSegment other) {
        this(other.sourceText, other.translatedText, other.transliteration, other.left, other.top,
                other.right, other.bottom, other.firstWord, other.horizontal);
        this.languageCode = other.languageCode;
    }

    public String getSourceText() {
        return sourceText;
    }

    public String getTranslatedText() {
        return translatedText;
    }

    public String getTransliteration() {
        return transliteration;
    }

    /** Code of the piece's detected language; null when unknown. */
    public String getLanguageCode() {
        return languageCode;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    public boolean isHorizontal() {
        return horizontal;
    }
}
