// Stand-in for CameraView's com.otaliastudios.cameraview.CameraListener: camera events (only the
// picture one the app handles).
package com.otaliastudios.cameraview;

public abstract class CameraListener {
    public void onPictureTaken(PictureResult result) {
    }
}
