/*
 * Stand-in for the Unity engine's player view (not rebuilt): a plain FrameLayout that keeps the
 * activity it was made for and records every message the Java side sends to the game's C# objects,
 * so runs and tests can read them. No game is rendered.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    /** Each message as {game object, method, argument}, in the order sent. */
    public static final List<String[]> messages = new ArrayList<String[]>();
    private final Bundle settings = new Bundle();

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    /** False plays the engine before its native library is loaded, when a send fails with UnsatisfiedLinkError. */
    public static boolean libraryLoaded = true;

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        if (!libraryLoaded) {
            throw new UnsatisfiedLinkError("UnitySendMessage: the native library is not loaded");
        }
        Log.i("Unity", gameObject + "." + method + "(" + argument + ")");
        synchronized (messages) {
            messages.add(new String[]{gameObject, method, argument});
            messages.notifyAll();
        }
    }

    public Bundle getSettings() {
        return settings;
    }

    public void init(int glesMode, boolean trueColor) {
    }

    public View getView() {
        return this;
    }

    public void quit() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void configurationChanged(Configuration configuration) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return false;
    }
}
