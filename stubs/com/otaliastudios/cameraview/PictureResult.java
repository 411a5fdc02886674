// Stand-in for CameraView's com.otaliastudios.cameraview.PictureResult: a taken picture, kept as the
// encoded image bytes and decoded on demand.
package com.otaliastudios.cameraview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

public class PictureResult {
    private final byte[] data;

    PictureResult(byte[] data) {
        this.data = data;
    }

    /** Decodes the picture off the main thread and hands the bitmap to the callback on the main thread. */
    public void toBitmap(BitmapCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // EXIF orientation is ignored, which CameraView's decoding applies.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            main.post(() -> callback.onBitmapReady(bitmap));
        }, "picture-decode").start();
    }
}
