/*
 * Reads the OpenGL ES extension string by briefly attaching a 1x1 GLSurfaceView to the given
 * layout, and sends that string to Unity's "CommonScript/PlatformMgr" object through "GetGPUInfo".
 * The renderer runs on the GL thread and sets a static flag once it has a non-empty string. A
 * background thread polls that flag every 10 ms and then messages a Handler, which removes the
 * view. The Handler binds to the Looper of the thread that calls makeView, and the call also adds
 * a view, so makeView belongs on the UI thread.
 */
package com.alrelix.music;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class  XiuWuGpuInfo {
    /**
     * Never reset, so on a later makeView call the poll ends at once and the new view is removed
     * without waiting for a new string.
     */
    private static volatile boolean gpuInfoSent = false;
    public static String GL_EXTENSIONS = "";

    public static void makeView(Context context, final ViewGroup rootView)
    {
        final GLSurfaceView glSurfaceView = new GLSurfaceView(context);
        // The 1x1 size keeps the view nearly invisible while still giving it a surface and a GL
        // context to query.
        glSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
        glSurfaceView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                System.out.println("android logcat XiuWuNativeActivity onSurfaceCreated");
                String ex = gl.glGetString(GL10.GL_EXTENSIONS);
                System.out.println("android logcat XiuWuNativeActivity ex=" + ex);

                // If the string is null or empty, the flag stays false, so the polling thread
                // keeps running and the view stays attached.
                if (ex != null && !ex.equals("")) {
                    gpuInfoSent = true;
                    UnityPlayer.UnitySendMessage("CommonScript/PlatformMgr", "GetGPUInfo", ex);
                }
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                System.out.println("android logcat XiuWuNativeActivity onSurfaceChanged");
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                System.out.println("android logcat XiuWuNativeActivity onDrawFrame");
            }
        });
        rootView.addView(glSurfaceView);

        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0){
                    rootView.removeView(glSurfaceView);
                    System.out.println("android logcat XiuWuNativeActivity handleMessage");

                }
            }
        };

        new Thread(){
            @Override
            public void run() {
                System.out.println("android logcat XiuWuNativeActivity ");
                // The poll runs off the UI thread, and the removal is handed back through the
                // Handler because views must be changed on the thread that owns them.
                while (!gpuInfoSent){
                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                handler.sendEmptyMessage(0);
            }
        }.start();
    }
}
