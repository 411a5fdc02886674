package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Captures a view into a bitmap and stores it as a JPEG in the cache folder that the app's
 * FileProvider shares (res/xml/provider_paths.xml).
 */
public class ScreenshotHelper {
    /** Null when the view has not been laid out yet. */
    public static Bitmap captureView(View view) {
        // A view that has not been laid out has zero size, and createBitmap rejects zero sizes.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view and its children as they are at this moment.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static File getScreenshotDirectory(Context context) {
        File dir = new File(context.getCacheDir(), "screenshots");
        // The result of mkdirs is ignored; an existing folder is fine.
        dir.mkdirs();
        return dir;
    }

    /** Null when the file cannot be written. */
    public static File saveBitmap(Bitmap bitmap, String displayName, File dir) {
        // A file with the same displayName is overwritten.
        File file = new File(dir, displayName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The result of compress is not checked, so a failed encoding still returns the file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
