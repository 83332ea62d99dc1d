/*
 * Asks the player to accept a privacy notice in a titleless themed dialog before going on. Tapping
 * the notice text opens the policy page in WebViewActivity. The confirm button records acceptance
 * in shared preferences and the cancel button does not; both dismiss the dialog and then call the
 * optional ProtocolDialogCallback. The constructor's context is used for inflating views, finding
 * resources, reading preferences and starting the activity, so it must be an Activity.
 */
package com.beldaza.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ProtocolDialog extends Dialog{
    /**
     * Acceptance is stored as the int 1 under this key, in the preferences file named by SP_NAME.
     */
    public static final String SP_PROTOCOL_KEY = "SP_PROTOCOL_KEY";
    public static final String SP_NAME = "protocol_sp";
    private static final String TAG = "ProtocolDialog";

    /**
     * Layout params of full width and height, given to the WebView that loadWebView adds.
     */
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    static final float[] DIMENSIONS_DIFF_LANDSCAPE = {20, 60};
    static final float[] DIMENSIONS_DIFF_PORTRAIT = {40, 60};

    private LayoutInflater inflater;

    private LinearLayout centerLayout;

    private Button confirmButton;

    private Button cancelButton;

    private String gameUrl = "";

    private WebView mWebView;

    private Context mContext;

    private ProtocolDialogCallback mCallback;
    private TextView titleTv;
    private TextView protocolTv;


    public ProtocolDialog(@NonNull Context context) {
        super(context, MResource.getIdByName(context, "style", "protocol_dialog"));
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is added, so this call comes before
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        inflater = LayoutInflater.from(mContext);
        LinearLayout mainLayout = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "zq_dialog_protocol"),null);
        setContentView(mainLayout);

        // This is the address of the page that a tap on the notice text opens; it replaces the
        // empty starting value.
        gameUrl = "http://www.game-publisher.example/support/privacy.html";

        initButtonBar(mainLayout);

        titleTv = (TextView) findViewById(MResource.getIdByName(mContext, "id", "uniform_dialog_title"));
        centerLayout = (LinearLayout) findViewById(MResource.getIdByName(mContext, "id", "center_layout"));
        protocolTv = (TextView) findViewById(MResource.getIdByName(mContext, "id", "protocol_center_content"));
        // The anchor has no target and no link movement method is set, so the text responds
        // through the view click listener below rather than the link.
        protocolTv.setText(Html.fromHtml("尊敬的玩家：<br /> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; 请您务必仔细阅读" +
                "<a href=\"\">《隐私政策》</a>，并同意你已全部了解关于您的个人信息的收集使用规则。"));
        protocolTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("ProtocolDialog", gameUrl);
                // mContext is cast to Activity here, and a context that is not an Activity throws
                // ClassCastException. The page address goes under ad_url together with two boolean
                // flags.
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("ad_url", gameUrl);
                intent.putExtra("isShowTitle", false);
                intent.putExtra("isFull", true);
                ((Activity) mContext).startActivity(intent);
            }
        });
        initButtonBar(mainLayout);
    }

    /**
     * Creates a WebView with no scroll bars and sends its navigation through DialogWebViewClient
     * with JavaScript on. It then loads the address and adds the view to centerLayout at full
     * size. centerLayout is only found in onCreate, so this works only after onCreate has run.
     */
    private void loadWebView(String url) {
        mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        //  这里不是自带的浏览器,所以一样设置为WebViewClient
        mWebView.setWebViewClient(new DialogWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        System.out.println(" mURL = " + url);
        mWebView.loadUrl(url);
        mWebView.setLayoutParams(FILL);
        centerLayout.addView(mWebView);
        		
        
    }
    private void initButtonBar(LinearLayout mainLayout) {
        confirmButton = (Button) mainLayout.findViewById(MResource.getIdByName(mContext, "id", "base_okBtn"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes at once, so the flag is stored before the dialog closes and agree
                // runs.
                mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(SP_PROTOCOL_KEY, 1).commit();
                dismiss();
                if (mCallback != null) {
                    mCallback.agree();
                }
            }
        });
        cancelButton = (Button) mainLayout.findViewById(MResource.getIdByName(mContext, "id", "base_cancelBtn"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is stored on cancel, so the key keeps whatever value it had before.
                dismiss();
                if (mCallback != null) {
                    mCallback.cancel();
                }
            }
        });
    }

    /**
     * Keeps every navigation inside the dialog's WebView, and closes the whole dialog if any page
     * fails to load.
     */
    private class DialogWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// Returning true tells WebView the app has handled the link, so the system browser
        	// does not open.
        	view.loadUrl(url);
        	return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mWebView.getTitle();
        }
    }

    public interface ProtocolDialogCallback{
        void agree(); //确定按钮回调

        void cancel(); //取消按钮回调
    }

    /**
     * The callback may be null or set at any time before a button is tapped; both buttons check
     * for null before calling it.
     */
    public void setCallback(ProtocolDialogCallback callback){
        this.mCallback = callback;
    }

}
