/*
 * The camera's preview surface inside CameraContainer, and the flash modes the camera screen steps
 * through, each with its android.hardware.Camera parameter value.
 */
package com.PritaRio.UniCamera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

public class CameraView extends SurfaceView {
    public enum FlashMode {
        ON(Camera.Parameters.FLASH_MODE_ON), OFF(Camera.Parameters.FLASH_MODE_OFF),
        AUTO(Camera.Parameters.FLASH_MODE_AUTO), TORCH(Camera.Parameters.FLASH_MODE_TORCH);

        final String value;

        FlashMode(String value) {
            this.value = value;
        }
    }

    public CameraView(Context context) {
        super(context);
    }
}
