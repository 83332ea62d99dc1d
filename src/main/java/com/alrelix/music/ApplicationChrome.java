/*
 * Turns a pair of requested status-bar and navigation-bar states into Android window flags and
 * system UI visibility flags, then pushes both onto one Activity's window. All state is static, so
 * the last Activity passed to applyUIStates is the one every later call changes. applyUIStates
 * records the Activity and states, applyUIStatesAndroid builds both bit masks, and setFlags and
 * setSystemUiVisibility apply them in that order. Translucency booleans persist between calls so a
 * Hidden bar can keep the translucency it last had.
 */
package com.alrelix.music;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

public class ApplicationChrome {

    /**
     * Unknown has no case in either switch, so it adds no bar-specific flags.
     */
    public enum States{Unknown, Visible, VisibleOverContent, TranslucentOverContent, Hidden};

    /**
     * Set only by applyUIStates; while null, the masks are still computed and stored but nothing
     * is applied to a window.
     */
    private static Activity _Activity = null;
    /**
     * Remembered across calls; the Hidden case reads it to decide whether to keep the
     * translucent-status flag.
     */
    private static boolean _isStatusBarTranslucent;
    private static boolean _isNavigationBarTranslucent;
    private static States _statusBarState;
    private static States _navigationBarState;
    private static boolean _dimmed;

    private static int DEFAULT_BACKGROUND_COLOR = 0xff000000;

    private static int VIEW_SYSTEM_UI_FLAG_VISIBLE = 0;
    private static int VIEW_SYSTEM_UI_FLAG_LOW_PROFILE = 1;
    private static int VIEW_SYSTEM_UI_FLAG_HIDE_NAVIGATION = 2;
    private static int VIEW_SYSTEM_UI_FLAG_FULLSCREEN = 4;
    private static int VIEW_SYSTEM_UI_FLAG_LAYOUT_STABLE = 256;
    private static int VIEW_SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION = 512;
    private static int VIEW_SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = 1024;
    private static int VIEW_SYSTEM_UI_FLAG_IMMERSIVE = 2048;
    private static int VIEW_SYSTEM_UI_FLAG_IMMERSIVE_STICKY = 4096;
    private static int WINDOW_FLAG_FULLSCREEN = 1024;
    private static int WINDOW_FLAG_KEEP_SCREEN_ON = 128;
    private static int WINDOW_FLAG_FORCE_NOT_FULLSCREEN = 2048;
    private static int WINDOW_FLAG_LAYOUT_IN_SCREEN = 256;
    private static int WINDOW_FLAG_TRANSLUCENT_STATUS = 67108864;
    private static int WINDOW_FLAG_TRANSLUCENT_NAVIGATION = 134217728;
    private static int WINDOW_FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS = 0x80000000;

    /**
     * Last masks built, stored even when no Activity is available to receive them.
     */
    private static int systemUiVisibilityValue;
    private static int flagsValue;

    private static int _statusBarColor = 0xff000000;
    private static int _navigationBarColor = 0xff000000;


    /**
     * Both states must be non-null, since switching on a null enum throws NullPointerException.
     */
    public static void applyUIStates(Activity context, States navigationBarState, States statusBarState) {
        _Activity = context;
        _navigationBarState = navigationBarState;
        _statusBarState = statusBarState;

        applyUIStatesAndroid();
    }

    /**
     * Example: status Visible, navigation Visible, colors at default, not dimmed gives windowFlags
     * 2048 | 128 = 2176 and systemUiVisibility 256.
     */
    private static void applyUIStatesAndroid() {
        int systemUiVisibilityFlags = VIEW_SYSTEM_UI_FLAG_VISIBLE;
        int windowFlags = 0;
        if (_dimmed) systemUiVisibilityFlags |= VIEW_SYSTEM_UI_FLAG_LOW_PROFILE;
        // With both colors at the opaque black default the draws-system-bar-backgrounds flag is
        // left out.
        if (_navigationBarColor != DEFAULT_BACKGROUND_COLOR ||
                _statusBarColor != DEFAULT_BACKGROUND_COLOR)
            windowFlags |= WINDOW_FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;

        // Visible and the two over-content states set or clear status translucency; Hidden leaves
        // it as the previous call set it.
        switch (_statusBarState) {
            case Visible:
                _isStatusBarTranslucent = false;
                windowFlags |= WINDOW_FLAG_FORCE_NOT_FULLSCREEN;
                break;

            case VisibleOverContent:
                _isStatusBarTranslucent = false;
                windowFlags |= (WINDOW_FLAG_FORCE_NOT_FULLSCREEN | WINDOW_FLAG_LAYOUT_IN_SCREEN);
                systemUiVisibilityFlags |= VIEW_SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                break;

            case TranslucentOverContent:
                _isStatusBarTranslucent = true;
                windowFlags |= (WINDOW_FLAG_FORCE_NOT_FULLSCREEN | WINDOW_FLAG_LAYOUT_IN_SCREEN | WINDOW_FLAG_TRANSLUCENT_STATUS);
                systemUiVisibilityFlags |= VIEW_SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                break;

            case Hidden:
                windowFlags |= (WINDOW_FLAG_FULLSCREEN | WINDOW_FLAG_LAYOUT_IN_SCREEN);
                // Reuses the translucency from the last non-hidden state, so hiding a bar that was
                // translucent keeps the translucent flag.
                if (_isStatusBarTranslucent) windowFlags |= WINDOW_FLAG_TRANSLUCENT_STATUS;
                break;

            default:
                break;
        }

        // Every non-hidden navigation state adds the layout-stable flag; the over-content states
        // also lay content out behind the navigation bar.
        switch (_navigationBarState) {
            case Visible:
                _isNavigationBarTranslucent = false;
                systemUiVisibilityFlags |= VIEW_SYSTEM_UI_FLAG_LAYOUT_STABLE;
                break;

            case TranslucentOverContent:
                _isNavigationBarTranslucent = true;
                windowFlags |= WINDOW_FLAG_TRANSLUCENT_NAVIGATION;
                systemUiVisibilityFlags |= (VIEW_SYSTEM_UI_FLAG_LAYOUT_STABLE | VIEW_SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                break;

            case VisibleOverContent:
                _isNavigationBarTranslucent = false;
                systemUiVisibilityFlags |= (VIEW_SYSTEM_UI_FLAG_LAYOUT_STABLE | VIEW_SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                break;

            case Hidden:
                // Immersive sticky lets the hidden bars reappear temporarily on a swipe and hide
                // again without clearing these flags.
                systemUiVisibilityFlags |= (VIEW_SYSTEM_UI_FLAG_FULLSCREEN | VIEW_SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | VIEW_SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                if (_isNavigationBarTranslucent) windowFlags |= WINDOW_FLAG_TRANSLUCENT_NAVIGATION;
                break;

            default:
                break;
        }

        // Added after both switches, so the screen is kept on for every state combination.
        windowFlags |= WINDOW_FLAG_KEEP_SCREEN_ON;

        // Window flags are applied before system UI visibility.
        setFlags(windowFlags);
        setSystemUiVisibility(systemUiVisibilityFlags);

    }

    private static void setFlags(int value) {
        flagsValue = value;
        if (_Activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            try {
                // A mask of all ones replaces every window flag, so any flag set elsewhere and not
                // in value is cleared.
                ApplicationChrome._Activity.getWindow().setFlags(flagsValue, 0xffffffff);
            }catch (Exception exc) {
                Log.e("ApplicationChrome", "setFlags:" + exc.toString());
            }
        }
    }

    /**
     * Any exception from the window or decor view is logged and swallowed rather than propagated
     * to the caller.
     */
    private static void setSystemUiVisibility(int value) {
        systemUiVisibilityValue = value;
        if (_Activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            try {
                ApplicationChrome._Activity.getWindow().getDecorView().setSystemUiVisibility(systemUiVisibilityValue);
            }catch (Exception exc){
                Log.e("ApplicationChrome", "setSystemUiVisibility:" + exc.toString());
            }
        }
    }

}
