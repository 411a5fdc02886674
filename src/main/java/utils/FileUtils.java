package utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** File helpers for saved photos and the preferences file. */
public class FileUtils {

    /** Deletes the file at the path; a null path or a missing file is ignored. */
    public static void deleteFile(String path) {
        if (path != null) {
            // The result of delete() is ignored, so a failed delete goes unnoticed.
            new File(path).delete();
        }
    }

    /**
     * Writes the bytes to fileName in the app's files directory, replacing an older file of the
     * same name. A write error is logged; the File is returned either way.
     */
    public static File saveFile(Context context, byte[] data, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        // FileOutputStream truncates an existing file of that name.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            // After an error the returned File may be missing or partly written.
            Log.w("FileUtils", "could not save " + file, e);
        }
        return file;
    }

    /** Writes the text as UTF-8, replacing the file's content. */
    public static void writeText(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static String readText(File file, Charset charset) throws IOException {
        // The stream is closed by the overload below.
        return readText(new FileInputStream(file), charset);
    }

    /** Reads the stream to its end and closes it. */
    public static String readText(InputStream stream, Charset charset) throws IOException {
        // Closes the caller's stream even when reading fails.
        try (InputStream in = stream) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Stops when read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            // Decoding once at the end keeps multi-byte characters split across buffers intact.
            return new String(bytes.toByteArray(), charset);
        }
    }
}
