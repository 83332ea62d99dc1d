/*
 * Shows a full-window debug panel that lists plugin and library versions and the identifiers
 * supplied by a DialogInfoProvider. It also offers buttons to exit the process, dismiss the panel,
 * show the debug ball, send a test game event and load OkHttp. onCreate runs everything in a fixed
 * order: it sets up the window, inflates the layout through the context from d.m().p(), sets the
 * content, applies full-screen flags, then fills the labels and attaches click handlers. Every
 * view is found by resource name through ResourceIds, and each label keeps its layout text with
 * the value appended after it.
 */
package app.dravebex.debug;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.shell.framework.d;

import app.dravebex.runtime.core.base.log.Logger;
import app.dravebex.runtime.core.base.res.lookup.ResourceIds;
import app.dravebex.runtime.core.module.floating.DebugBallManager;
import app.dravebex.runtime.core.module.ui.game.event.GameEventSender;

public class DebugDialog extends Dialog {
    /**
     * Supplies the guid, device id, open id and extra data; when it is null, those four labels
     * keep only their layout text.
     */
    private DialogInfoProvider info;
    public DebugDialog(@NonNull Context context,DialogInfoProvider info) {
        super(context);
        // The owner activity is set only when the dialog is built from an Activity; with any other
        // Context it stays unset.
        if(context instanceof Activity){
            setOwnerActivity((Activity) context);
        }
        this.info=info;
    }

    /**
     * Must run before setContentView, because requestFeature throws once the window has content,
     * which is why onCreate calls it first.
     */
    private void setupWindow() {
        // Both a back press and a touch outside the content close the dialog.
        setCancelable(true);
       setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {

            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            // An opaque gray background fills the whole window behind the centered layout.
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFAAAAAA")));
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // setLayout applies MATCH_PARENT in both directions, so the window fills the screen
            // even though the content view itself is WRAP_CONTENT.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setAttributes(wlp);
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * One try block covers every lookup. If any view is missing, findViewById returns null and the
     * first dereference throws, so the remaining labels and click handlers are left unset and only
     * the exception message is logged.
     */
    private void setupViews() {
        try {
            TextView verTv = findViewById(ResourceIds.getId("com_tencent_ysdk_plugin_version"));
            String version = PluginManager.getInstance().getLoadedPluginVersion();
            // Appends the loaded plugin version to the label's existing text, so a layout text
            // "Plugin: " with version v shows "Plugin: v".
            verTv.setText(verTv.getText().toString() +version );
            TextView yybGuidTv = findViewById(ResourceIds.getId("com_tencent_ysdk_yyb_guid"));
            TextView deviceIdTv = findViewById(ResourceIds.getId("com_tencent_ysdk_device_id"));
            TextView openIdTv = findViewById(ResourceIds.getId("com_tencent_ysdk_open_id"));
            TextView extraStrTv = findViewById(ResourceIds.getId("com_tencent_ysdk_extra_data"));

            TextView ver = findViewById(ResourceIds.getId("com_tencent_ysdk_version"));
            ver.setText(ver.getText().toString() + d.m().s());

            // Runs before okHttpVersion and okIoVersion are read, since those fields are appended
            // to the labels right after.
            YsdkLibraries.init();
            TextView gameOkHttp = findViewById(ResourceIds.getId("com_tencent_game_okhttp"));
            gameOkHttp.setText(gameOkHttp.getText().toString() + YsdkLibraries.okHttpVersion);
            TextView gameOkio = findViewById(ResourceIds.getId("com_tencent_game_okio"));
            gameOkio.setText(gameOkio.getText().toString() + YsdkLibraries.okIoVersion);

            // Without a provider the four identifier labels are not touched at all.
            if (info != null) {
                yybGuidTv.setText(yybGuidTv.getText().toString() + info.getGuid());
                deviceIdTv.setText(deviceIdTv.getText().toString() + info.getDeviceId());
                openIdTv.setText(openIdTv.getText().toString() + info.getOpenId());
                extraStrTv.setText(extraStrTv.getText().toString() + info.getExtraData());
            }

            View mExitGame = findViewById(ResourceIds.getId("com_tencent_ysdk_exit_game"));
            mExitGame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ends the whole process at once with status 0, not just the dialog.
                    System.exit(0);
                }
            });
            View mHideDialog = findViewById(ResourceIds.getId("com_tencent_ysdk_icon_confirm_close"));
            mHideDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugDialog.this.dismiss();
                }
            });
            View mPopBall = findViewById(ResourceIds.getId("com_tencent_ysdk_open_debug_ball"));
            mPopBall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the debug ball without dismissing this dialog.
                    DebugBallManager.getInstance().show();
                }
            });

            View mSendMsgView = findViewById(ResourceIds.getId("com_tencent_send_msg_2_yyb"));
            mSendMsgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameEventSender.getInstance().sendGameEvent("testGameEvent");
                }
            });
            View okhhtp = findViewById(ResourceIds.getId("com_tencent_dynamic_load_okhhtp"));
            okhhtp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only triggers loading; the OkHttp label filled above is not refreshed
                    // afterwards.
                    YsdkLibraries.loadOkHttp();
                }
            });
        } catch (Exception e) {
            Logger.error("YSDK", e.getMessage());
        }
    }

    /**
     * Runs after setContentView so the decor view already exists. Any exception is caught and
     * ignored, which leaves the window as setupWindow configured it.
     */
    private void applyFullScreen() {
        try {
            Window win = getWindow();
            if (win != null) {
                win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // Clears the decor view's padding so the content is not inset from the screen
                // edges.
                win.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = win.getAttributes();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams lpw = win.getAttributes();
                    // On API 28 and later the window may extend into display cutouts along the
                    // short edges, and the system UI flags let the layout sit behind the status
                    // bar while keeping stable insets.
                    lpw.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    win.setAttributes(lpw);
                    win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            }
        } catch (Exception e) {
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupWindow();
        // The inflater is built from this context rather than the dialog's own, so the layout and
        // its resources resolve through it.
        Context ctx=d.m().p();
        LayoutInflater inflater = LayoutInflater.from(ctx);

        View layout = inflater.inflate(ResourceIds.getLayout("com_tencent_ysdk_cg_debug_view"), null);
        // The content wraps its size and is centered inside the full-window frame set up above.
        FrameLayout.LayoutParams ps = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ps.gravity = Gravity.CENTER;
        setContentView(layout, ps);
        // The order matters: window features come first, then content, then full-screen flags,
        // then setupViews, which needs the inflated views to exist.
        applyFullScreen();
        setupViews();
    }

}
