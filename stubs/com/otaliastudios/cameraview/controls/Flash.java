// Stand-in for CameraView's com.otaliastudios.cameraview.controls.Flash: the flash modes the app sets.
package com.otaliastudios.cameraview.controls;

public enum Flash {
    OFF, ON
}
