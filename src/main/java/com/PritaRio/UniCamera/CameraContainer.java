/*
 * The camera screen's preview area (layout "camera", id "container"): a CameraView filling it and
 * the android.hardware.Camera shown in it, opened when the surface appears and released when it
 * goes. takePicture keeps the JPEG the camera gives; savePicture writes it under the root path in
 * the app's external files and puts its path in CameraAty.imagePath.
 */
package com.PritaRio.UniCamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CameraContainer extends FrameLayout implements SurfaceHolder.Callback {
    public interface TakePictureListener {
        void onTakePictureEnd(Bitmap bitmap);
    }

    private final CameraView mCameraView;
    private Camera mCamera;
    private int mCameraId = 0;
    private CameraView.FlashMode mFlashMode = CameraView.FlashMode.OFF;
    private String mRootPath = "";
    private byte[] mPicture;

    public CameraContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCameraView = new CameraView(context);
        mCameraView.getHolder().addCallback(this);
        addView(mCameraView);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mCamera = Camera.open(mCameraId);
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e(CameraAty.TAG, "setPreviewDisplay: " + e);
        }
        setFlashMode(mFlashMode);
        mCamera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    public CameraView.FlashMode getFlashMode() {
        return mFlashMode;
    }

    /** Kept for the next camera too; set on the camera only where it offers that mode. */
    public void setFlashMode(CameraView.FlashMode flashMode) {
        mFlashMode = flashMode;
        if (mCamera == null)
            return;
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(flashMode.value)) {
            parameters.setFlashMode(flashMode.value);
            mCamera.setParameters(parameters);
        }
    }

    public void takePicture(final TakePictureListener listener) {
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                mPicture = data;
                listener.onTakePictureEnd(BitmapFactory.decodeByteArray(data, 0, data.length));
            }
        });
    }

    /** Back to the live preview after a picture. */
    public void ReStart() {
        mCamera.startPreview();
    }

    /** Opens the next camera; true when it faces the user (such cameras have no flash). */
    public boolean switchCamera() {
        mCameraId = (mCameraId + 1) % Camera.getNumberOfCameras();
        surfaceDestroyed(mCameraView.getHolder());
        surfaceCreated(mCameraView.getHolder());
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public void setRootPath(String rootPath) {
        mRootPath = rootPath;
    }

    public void savePicture() {
        File file = new File(getContext().getExternalFilesDir(mRootPath), System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(mPicture);
            CameraAty.imagePath = file.getPath();
        } catch (IOException e) {
            Log.e(CameraAty.TAG, "savePicture: " + e);
        }
    }
}
