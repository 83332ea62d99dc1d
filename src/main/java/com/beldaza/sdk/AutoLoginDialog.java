/*
 * Builds a loading dialog that cannot be cancelled and shows an animated image with a message from
 * the caller. The static factory does all the work; the constructor only passes the context to
 * ProgressDialog. Every layout, view id, animation and style is found by name at run time through
 * MResource, so those resources must exist in the host app's package.
 */
package com.beldaza.sdk;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AutoLoginDialog extends ProgressDialog {

    public AutoLoginDialog(Context context) {
        super(context);
    }

    /**
     *  创建一个加载的对话框
     */
    public static Dialog createLoadingDialog(Context context,String autoLoginText) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The tree is inflated with no parent, and the dialog later takes only the loadingDialog
        // subview as its content.
        View v = inflater.inflate(MResource.getIdByName(context,"layout", "zq_auto_login_dialog"), null);

        RelativeLayout layout = (RelativeLayout) v.findViewById(MResource.getIdByName(context,"id","loadingDialog"));
        ImageView imageView = (ImageView) v.findViewById(MResource.getIdByName(context,"id","loadingImage"));
        TextView tvLoading = (TextView) v.findViewById(MResource.getIdByName(context,"id","loadingText"));
        Animation anim = AnimationUtils.loadAnimation(context,MResource.getIdByName(context,"anim","zq_loading_anim"));
        imageView.setAnimation(anim);
        tvLoading.setText(autoLoginText);

        Dialog loadingDialog = new Dialog(context, MResource.getIdByName(context,"style","login_dialog"));
        // The back key cannot close it, so the caller must keep the returned Dialog and dismiss
        // it.
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        return loadingDialog;

    }
}
