/*
 * A chooser that hands the picked login type back to the activity that started it for a result.
 * Views are found by resource name in the app package, and all three use this activity as their
 * click listener. Tapping login_qq or login_wx sets RESULT_OK with USER_TYPE holding TYPE_QQ or
 * TYPE_WX. A tap on the background view closes the screen without setting a result.
 */
package com.beldaza.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class LoginActivity extends Activity implements View.OnClickListener{
    public final static String USER_TYPE = "USER_TYPE";
    public final static String TYPE_QQ = "TYPE_QQ";
    public final static String TYPE_WX = "TYPE_WX";
    private LinearLayout login_qq;
    private LinearLayout login_wx;
    private RelativeLayout view;

    /**
     * Set in onCreate before initView, which needs it for every id lookup; onClick reads it as
     * well.
     */
    Resources res = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        res = getResources();
        setContentView(res.getIdentifier("activity_login_view", "layout", getPackageName()));
        initView();
        initEvent();
    }

    private void initEvent() {
        view.setOnClickListener(LoginActivity.this);
        login_qq.setOnClickListener(LoginActivity.this);
        login_wx.setOnClickListener(LoginActivity.this);
    }

    private void initView() {
        view = (RelativeLayout) findViewById(res.getIdentifier("view", "id", getPackageName()));
        login_qq = (LinearLayout) findViewById(res.getIdentifier("login_qq", "id", getPackageName()));
        login_wx = (LinearLayout) findViewById(res.getIdentifier("login_wx", "id", getPackageName()));
    }

    @Override
    public void onClick(View v) {
        // Ids are looked up by name again on each click. getIdentifier returns 0 for a missing
        // name, which never equals a real view id, so a missing resource simply never matches.
        if (v.getId() == res.getIdentifier("login_qq", "id", getPackageName())){
            Intent intent = new Intent();
            intent.putExtra(USER_TYPE,TYPE_QQ);
            this.setResult(RESULT_OK,intent);
            finish();
        }else if (v.getId() == res.getIdentifier("login_wx", "id", getPackageName())){
            Intent intent = new Intent();
            intent.putExtra(USER_TYPE,TYPE_WX);
            this.setResult(RESULT_OK,intent);
            finish();
        }else if (v.getId() == res.getIdentifier("view", "id", getPackageName())){
            // There is no setResult call here, so the caller receives Activity's default
            // RESULT_CANCELED with no data.
            finish();
        }
    }

}
