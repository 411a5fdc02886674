package models;

/** A text piece as shown by an overlay view, with the colour the user picked for it. */
public class TextItem {
    private final TextSegment segment;
    public int color;

    public TextItem(TextSegment segment) {
        this.segment = segment;
    }

    /** The translated text. */
    public String getText() {
        return segment.getTranslatedText();
    }

    public TextSegment getSegment() {
        return segment;
    }
}
