// Stand-in for CameraView's com.otaliastudios.cameraview.CameraView (a camera device): the "camera"
// sees the image file named by the system property `cameraview.scene` (tests and runs set it), else a
// blank white frame of the view's size (640x480 before layout). While open it shows that scene as
// its preview; a picture is delivered to the listeners on the main thread.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.otaliastudios.cameraview.controls.Flash;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {
    private final List<CameraListener> listeners = new ArrayList<>();
    private final ImageView preview;
    private boolean opened;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The stand-in has no flash: the scene looks the same in every mode. */
    public void setFlash(Flash flash) {
    }

    public void open() {
        // Opens at once and tells no listener, whereas CameraView opens the camera in the
        // background and then calls onCameraOpened.
        opened = true;
        String scene = System.getProperty("cameraview.scene");
        preview.setImageBitmap(scene == null ? null : BitmapFactory.decodeFile(scene));
    }

    public void close() {
        opened = false;
        preview.setImageBitmap(null);
    }

    public void destroy() {
        close();
        listeners.clear();
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    /** Takes a full picture: the scene file's bytes as they are. */
    public void takePicture() {
        capture();
    }

    /** Takes a snapshot of the preview: the same scene here. */
    public void takePictureSnapshot() {
        capture();
    }

    private void capture() {
        if (!opened) return;
        byte[] data;
        try {
            data = sceneBytes();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read camera scene", e);
        }
        PictureResult result = new PictureResult(data);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (CameraListener listener : new ArrayList<>(listeners)) listener.onPictureTaken(result);
        });
    }

    private byte[] sceneBytes() throws IOException {
        String scene = System.getProperty("cameraview.scene");
        if (scene != null) return Files.readAllBytes(Paths.get(scene));
        Bitmap blank = Bitmap.createBitmap(getWidth() > 0 ? getWidth() : 640,
                getHeight() > 0 ? getHeight() : 480, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        blank.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
