// Stand-in for ML Kit's com.google.mlkit.vision.text.TextRecognizer (on-device model is native):
// writes the bitmap to a temporary PNG, runs Debian's `tesseract <png> stdout -l <lang> tsv` on a
// worker thread and builds blocks/lines with boxes from the TSV word rows. The Task completes on the
// main looper, as ML Kit's listeners run there.
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class TextRecognizer {
    private final TextRecognizerOptionsInterface options;

    TextRecognizer(TextRecognizerOptionsInterface options) {
        this.options = options;
    }

    public Task<Text> process(InputImage image) {
        TaskCompletionSource<Text> source = new TaskCompletionSource<>();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                Text text = recognize(image);
                main.post(() -> source.setResult(text));
            } catch (Exception e) {
                main.post(() -> source.setException(e));
            }
        }, "tesseract").start();
        return source.getTask();
    }

    private Text recognize(InputImage image) throws IOException, InterruptedException {
        Bitmap bitmap = image.getBitmapInternal();
        if (image.getRotationDegrees() != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(image.getRotationDegrees());
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        File png = File.createTempFile("ocr", ".png");
        try {
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Process p = new ProcessBuilder("tesseract", png.getPath(), "stdout", "-l",
                    options.getTesseractLanguage(), "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String tsv = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            int code = p.waitFor();
            if (code != 0) throw new IOException("tesseract exited with code " + code);
            return parseTsv(tsv);
        } finally {
            png.delete();
        }
    }

    /**
     * TSV columns: level page block par line word left top width height conf text; words are level 5.
     * A tesseract paragraph becomes a TextBlock (ML Kit's blocks are paragraph-sized).
     */
    static Text parseTsv(String tsv) {
        Text text = new Text();
        String lastBlock = null, lastLine = null;
        for (String row : tsv.split("\n")) {
            String[] c = row.split("\t");
            if (c.length < 12 || !c[0].equals("5") || c[11].trim().isEmpty()) continue;
            String block = c[1] + "/" + c[2] + "/" + c[3];
            String line = block + "/" + c[4];
            int left = Integer.parseInt(c[6]), top = Integer.parseInt(c[7]);
            Rect box = new Rect(left, top, left + Integer.parseInt(c[8]), top + Integer.parseInt(c[9]));
            text.addWord(!block.equals(lastBlock), !line.equals(lastLine), c[11].trim(), box);
            lastBlock = block;
            lastLine = line;
        }
        return text;
    }
}
