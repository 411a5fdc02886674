// Stand-in for ML Kit's com.google.mlkit.vision.text.Text: recognized text as blocks of lines, each
// with its box in image pixels. Filled by TextRecognizer from tesseract's word list.
package com.google.mlkit.vision.text;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class Text {
    private final List<TextBlock> blocks = new ArrayList<>();

    public List<TextBlock> getTextBlocks() {
        return blocks;
    }

    /** A paragraph-like region: its lines joined by line breaks. */
    public static class TextBlock {
        private final List<Line> lines = new ArrayList<>();
        private final Rect box = new Rect();

        public String getText() {
            StringBuilder sb = new StringBuilder();
            for (Line line : lines) sb.append(sb.length() > 0 ? "\n" : "").append(line.getText());
            return sb.toString();
        }

        public Rect getBoundingBox() {
            return box;
        }

        public List<Line> getLines() {
            return lines;
        }
    }

    /** One line of words separated by spaces. */
    public static class Line {
        private final StringBuilder text = new StringBuilder();
        private final Rect box = new Rect();

        public String getText() {
            return text.toString();
        }

        public Rect getBoundingBox() {
            return box;
        }
    }

    /** Adds a word to the last line, opening a new block and/or line first when asked. */
    void addWord(boolean newBlock, boolean newLine, String word, Rect wordBox) {
        if (newBlock || blocks.isEmpty()) blocks.add(new TextBlock());
        TextBlock block = blocks.get(blocks.size() - 1);
        if (newBlock || newLine || block.lines.isEmpty()) block.lines.add(new Line());
        Line line = block.lines.get(block.lines.size() - 1);
        if (line.text.length() > 0) line.text.append(' ');
        line.text.append(word);
        line.box.union(wordBox);
        block.box.union(wordBox);
    }
}
