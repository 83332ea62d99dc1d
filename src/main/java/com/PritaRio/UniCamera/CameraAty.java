/*
 * Runs a full-screen camera screen and reports the result to Unity through
 * UnityPlayer.UnitySendMessage. The shutter asks the CameraContainer to take a picture, and when
 * onTakePictureEnd fires, BtnsEnable(false) swaps the shutter, flash and switch controls for OK
 * and Cancel. Cancel restarts the preview and swaps the controls back, while OK saves the picture,
 * marks success and finishes. onDestroy then sends callbackObjName either the success method with
 * imagePath or the cancel method with an empty string. Those static fields are read as they stand
 * at that point, so they must be filled before the activity closes.
 */
package com.PritaRio.UniCamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

public class CameraAty extends Activity implements CameraContainer.TakePictureListener {

    public static final String TAG = "CameraAty";

    private CameraContainer mContainer;

    /**
     * The target Unity object and the two method names; this class only reads them, in onDestroy.
     */
    public static String callbackObjName = "";
    public static String callbackOnSuccess = "";
    public static String callbackOnCancel = "";
    /**
     * Set in onCreate from getPackageName and used to look up the layout and every view id by
     * name.
     */
    public static String packageName = "";

    /**
     * Sent as the success payload; this class only reads it.
     */
    public static String imagePath = "";

    /**
     * Set only by the OK button, and decides in onDestroy whether success or cancel is reported.
     */
    private boolean isSucc = false;
    private boolean isRecording = false;

    private ImageButton mCameraShutterButton;

    private ImageButton mCancelButton;

    private ImageButton mOkButton;

    private ImageView mFlashView_on;
    private ImageView mFlashView_off;
    private ImageView mFlashView_auto;
    private ImageView mFlashView_torch;
    private ImageView mSwitchCameraView;

    private String mSaveRoot;

    private View mHeaderBar;

    /**
     * Logs the target and both arguments at error level, then forwards them unchanged to Unity.
     */
    public static void UnitySendMessage(String ObjName, String MethodName, String PV) {
        Log.e("AndroidPlugin", "GameObject:" + ObjName + "arg1:" + MethodName + "arg2:" + PV);
        UnityPlayer.UnitySendMessage(ObjName, MethodName, PV);
    }

    /**
     * Passing true shows the capture controls (shutter, current flash icon and camera switch) and
     * hides OK and Cancel, while false does the reverse. Clickability follows visibility, which
     * restores buttons that their own click handlers disabled.
     */
    public void BtnsEnable(boolean isCameraShow) {
        mCancelButton.setVisibility(isCameraShow ? View.GONE : View.VISIBLE);
        mOkButton.setVisibility(isCameraShow ? View.GONE : View.VISIBLE);
        mCameraShutterButton.setVisibility(isCameraShow ? View.VISIBLE : View.GONE);

        getFlashView().setVisibility(isCameraShow ? View.VISIBLE: View.GONE);
        mSwitchCameraView.setVisibility(isCameraShow ? View.VISIBLE: View.GONE);

        mCancelButton.setClickable(!isCameraShow);
        mOkButton.setClickable(!isCameraShow);
        mCameraShutterButton.setClickable(isCameraShow);
    }

    public void OnFinish() {
        this.finish();
    }

    /**
     * Steps the flash through the cycle ON, OFF, AUTO, TORCH and back to ON, then refreshes the
     * icons; any other mode is left as it is.
     */
    public void OnFlashMode() {
        if (mContainer.getFlashMode() == CameraView.FlashMode.ON) {
            mContainer.setFlashMode(CameraView.FlashMode.OFF);
        }
        else if (mContainer.getFlashMode() == CameraView.FlashMode.OFF) {
            mContainer.setFlashMode(CameraView.FlashMode.AUTO);
        }
        else if (mContainer.getFlashMode() == CameraView.FlashMode.AUTO) {
            mContainer.setFlashMode(CameraView.FlashMode.TORCH);
        }
        else if (mContainer.getFlashMode() == CameraView.FlashMode.TORCH) {
            mContainer.setFlashMode(CameraView.FlashMode.ON);
        }

        UpdateFlashView();
    }

    public void OnTakePicture() {
        mContainer.takePicture(this);
    }

    /**
     * Hides all four icons first, so afterwards only the one matching the current mode is visible.
     */
    public void UpdateFlashView() {
        mFlashView_on.setVisibility(View.GONE);
        mFlashView_off.setVisibility(View.GONE);
        mFlashView_auto.setVisibility(View.GONE);
        mFlashView_torch.setVisibility(View.GONE);

        if (mContainer.getFlashMode() == CameraView.FlashMode.ON) {
            mFlashView_on.setVisibility(View.VISIBLE);
        }
        else if (mContainer.getFlashMode() == CameraView.FlashMode.OFF) {
            mFlashView_off.setVisibility(View.VISIBLE);
        }
        else if (mContainer.getFlashMode() == CameraView.FlashMode.AUTO) {
            mFlashView_auto.setVisibility(View.VISIBLE);
        }
        else if (mContainer.getFlashMode() == CameraView.FlashMode.TORCH) {
            mFlashView_torch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the icon for the current flash mode, or null when the mode is none of the four.
     */
    public ImageView getFlashView() {
        if (mContainer.getFlashMode() == CameraView.FlashMode.ON) {
            return mFlashView_on;
        }
        else if (mContainer.getFlashMode() == CameraView.FlashMode.OFF) {
            return mFlashView_off;
        }
        else if (mContainer.getFlashMode() == CameraView.FlashMode.AUTO) {
            return mFlashView_auto;
        }
        else if (mContainer.getFlashMode() == CameraView.FlashMode.TORCH) {
            return mFlashView_torch;
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which would otherwise make it
        // throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        packageName = getPackageName();

        // getIdentifier resolves resources by name in this package at run time and returns 0 when
        // the name is absent.
        setContentView(getResources().getIdentifier("camera", "layout", packageName));
        mHeaderBar = findViewById(getResources().getIdentifier("camera_header_bar","id",packageName));
        mContainer = (CameraContainer) findViewById(getResources().getIdentifier("container", "id", packageName));
        mCameraShutterButton = (ImageButton) findViewById(getResources().getIdentifier("btn_shutter_camera", "id", packageName));
        mCancelButton = (ImageButton)findViewById(getResources().getIdentifier("btn_cancel","id",packageName));
        mOkButton= (ImageButton)findViewById(getResources().getIdentifier("btn_ok","id",packageName));
        mSwitchCameraView = (ImageView) findViewById(getResources().getIdentifier("btn_switch_camera", "id", packageName));

        mFlashView_on = (ImageView) findViewById(getResources().getIdentifier("btn_flash_mode_on", "id", packageName));
        mFlashView_off = (ImageView) findViewById(getResources().getIdentifier("btn_flash_mode_off", "id", packageName));
        mFlashView_auto = (ImageView) findViewById(getResources().getIdentifier("btn_flash_mode_auto", "id", packageName));
        mFlashView_torch = (ImageView) findViewById(getResources().getIdentifier("btn_flash_mode_torch", "id", packageName));

        mCameraShutterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Disabled on tap so a second tap cannot start another capture; BtnsEnable(true)
                // re-enables it after Cancel.
                mCameraShutterButton.setClickable(false);

                OnTakePicture();
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Cancel's clickability comes back through BtnsEnable(false) the next time a
                // picture is taken.
                mCancelButton.setClickable(false);

                mContainer.ReStart();

                BtnsEnable(true);
            }
        });

        mOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mOkButton.setClickable(false);

                // savePicture runs before isSucc is set and the activity finishes, so onDestroy
                // reports success with whatever imagePath holds then.
                mContainer.savePicture();

                isSucc = true;

                OnFinish();
            }
        });

        // All four flash icons share the same action, since only the visible one can be tapped and
        // OnFlashMode works from the current mode.
        mFlashView_on.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                OnFlashMode();
            }
        });
        mFlashView_off.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                OnFlashMode();
            }
        });
        mFlashView_auto.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                OnFlashMode();
            }
        });
        mFlashView_torch.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                OnFlashMode();
            }
        });

        mSwitchCameraView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                boolean hasSwitched = mContainer.switchCamera();

                // getFlashView is called after switchCamera returns, so it picks the icon for the
                // mode in effect after the switch. When hasSwitched is true, that icon becomes
                // INVISIBLE, keeping its space, and not clickable.
                getFlashView().setVisibility(hasSwitched ? View.INVISIBLE: View.VISIBLE);
                getFlashView().setClickable(!hasSwitched);
            }
        });

        // The screen starts in capture mode, with only the shutter, flash icon and switch shown.
        mCancelButton.setVisibility(View.GONE);
        mOkButton.setVisibility(View.GONE);

        // Passed to the container as its root path before any picture is taken.
        mSaveRoot = "test";

        mContainer.setRootPath(mSaveRoot);

        UpdateFlashView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Exactly one message goes out per destruction: success with imagePath, or cancel with an
        // empty string.
        if (isSucc) {
            UnitySendMessage(callbackObjName, callbackOnSuccess, imagePath);
        }
        else {
            UnitySendMessage(callbackObjName, callbackOnCancel, "");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onTakePictureEnd(Bitmap bitmap) {
        BtnsEnable(false);
    }

}
