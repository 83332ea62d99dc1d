/*
 * Shows an update prompt whose text comes from the launching intent and returns the user's choice
 * to the caller. The layout and view ids are looked up by name at run time. onCreate sets up
 * views, fonts, text and listeners in that order. onClick ends the activity with RESULT_OK and an
 * UPDATE_TYPE extra holding TYPE_NORMAL or TYPE_SAVE_TRAFFIC.
 */
package com.beldaza.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class UpdateActivity extends Activity implements View.OnClickListener{

	/**
	 * Key of the result extra; its value is always one of the two TYPE_ constants below.
	 */
	public static final String UPDATE_TYPE = "UPDATE_TYPE";
	
	public static final String TYPE_NORMAL = "TYPE_NORMAL";
	
	public static final String TYPE_SAVE_TRAFFIC = "TYPE_SAVE_TRAFFIC";
	
	private TextView tvContent;
	
	private Button btnSaveTraffic;
	
	private Button btnNormal;
	
	private Resources res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = getResources();
		// The layout is found by name at run time, so it must exist in the host package under
		// exactly this name.
		setContentView(res.getIdentifier("zq_update_activity", "layout", getPackageName()));
		// initView must run first, because the next three calls dereference the view fields it
		// sets.
		initView();
		initTypeface();
		initData();
		initEvent();
	}
	
	private void initData()
	{
		String content = getIntent().getStringExtra("UpdateContent");
		tvContent.setText(content);
	}

	private void initTypeface() 
	{
		Typeface contentTypeface = Typeface.createFromAsset(getAssets(), "FontLibs/fzbwks.ttf");
		tvContent.setTypeface(contentTypeface);
		
		Typeface buttonTypeface = Typeface.createFromAsset(getAssets(), "FontLibs/tsyt.ttf");
		btnSaveTraffic.setTypeface(buttonTypeface);
		btnNormal.setTypeface(buttonTypeface);
	}

	private void initEvent()
	{
		btnSaveTraffic.setOnClickListener(this);
		btnNormal.setOnClickListener(this);
	}
	
	private void initView() 
	{
		tvContent = (TextView) findViewById(res.getIdentifier("zq_update_content", "id", getPackageName()));
		btnSaveTraffic = (Button) findViewById(res.getIdentifier("zq_update_btn1", "id", getPackageName()));
		btnNormal = (Button) findViewById(res.getIdentifier("zq_update_btn2", "id", getPackageName()));
	}

	@Override
	public void onClick(View v) 
	{
		// btnNormal reports a normal update and btnSaveTraffic a traffic-saving one; leaving by Back sets no
		// result, so the caller gets RESULT_CANCELED.
		if(v.getId() == res.getIdentifier("zq_update_btn2", "id", getPackageName()))
		{
			Intent mIntent = new Intent();
			mIntent.putExtra(UPDATE_TYPE, TYPE_NORMAL);
			setResult(RESULT_OK,mIntent);
			finish();
		}
		else if(v.getId() == res.getIdentifier("zq_update_btn1", "id", getPackageName()))
		{
			Intent mIntent = new Intent();
			mIntent.putExtra(UPDATE_TYPE, TYPE_SAVE_TRAFFIC );
			setResult(RESULT_OK,mIntent);
			finish();
		}
	}
	
}
