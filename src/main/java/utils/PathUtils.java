package utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns an image Uri into a readable file path.
 */
public class PathUtils {
    /**
     * A file:// Uri gives its path; a content:// Uri is copied into the cache folder and that
     * copy's path is returned. Null when the Uri cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            // A file Uri is returned as is, without copying.
            return uri.getPath();
        }
        // Any other scheme yields null.
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        // The name is fixed: every content Uri overwrites the previous copy, so an earlier
        // returned path then holds the newer image.
        File file = new File(context.getCacheDir(), "picked_image");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // This leaves an empty copy behind, since the file was already created.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
