/*
 * A purchase screen that compares an item price with the user's balance and returns either a
 * top-up or a buy request to the activity that started it. Both amounts arrive as integer intent
 * extras and are shown divided by 100 as yuan. onCreate must run initView before initEvent and
 * initData, because both use the views it finds. The pay button's label and its result depend on
 * whether the price is above the balance. The close button finishes without setting a result.
 */
package com.beldaza.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 新游戏充值界面布局
 *
 */
public class PayActivity extends Activity implements OnClickListener{
	/*充值*/
	private Button mPay;
	/*退出*/
	private Button mClose;
	/*价格*/
	private TextView mPrice;
	/*商品名*/
	private TextView mProductName;
	/*余额*/
	private TextView mBalance;
	/*余额信息*/
	private TextView mBalanceMsg;
	private TextView mBalanceMsg1;
	private TextView mBalanceMsg2;
	private TextView mBalanceMsg3;

	private String mStrProductName;
	private String mStrProductPrice;
	private String mStrUserBalance;
	
	private int iPrice;
	private int iBalance;
	
	private static String TAG = "PayActivity";
	Resources res = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = getResources();
		setContentView(res.getIdentifier("zq_new_pay_activity", "layout", getPackageName()));
		
		initView();
		initEvent();
		initData();
	}
	
	private void initData() {
		Intent intent = getIntent();

		mStrProductName = intent.getStringExtra("product_name");
		mStrProductPrice = intent.getStringExtra("product_price");
		mStrUserBalance = intent.getStringExtra("user_balance");
		// Both extras must be decimal integer strings; Integer.valueOf throws on null or
		// non-numeric text, and that would stop onCreate.
		iPrice = Integer.valueOf(mStrProductPrice);
		iBalance = Integer.valueOf(mStrUserBalance);
		Log.d(TAG, "价格："+ iPrice);
		mProductName.setText(mStrProductName);
		// Integer division truncates, so a price of 1999 shows as 19元.
		mPrice.setText(iPrice/100 + "元");
		String balance = String.valueOf(iBalance==0 ? 0 : iBalance/100);
		Log.d(TAG, "余额："+ balance);
		mBalance.setText(balance + "元");
		
		if(iPrice > iBalance){
			// Example of a shortfall: price 1500 and balance 300 give (1500-300)/100 = 12, so the
			// text reads 购买该商品还需充值 12 元.
			String balance_msg = "购买该商品还需充值 " + String.valueOf((iPrice-iBalance)/100) + " 元";
			SpannableStringBuilder builder = new SpannableStringBuilder(balance_msg);
			   //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
			int start = balance_msg.indexOf("值 ") + 2;
			int end = start + String.valueOf((iPrice-iBalance)/100).length();

			ForegroundColorSpan bllanceSpan = new ForegroundColorSpan(Color.RED);
			builder.setSpan(bllanceSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			mBalanceMsg.setText(builder);

			mPay.setText("充  值");
		}else{
			mBalanceMsg.setText("余额充足，可以直接购买");
			mPay.setText("购  买");
		}
		
	}

	private void initEvent() {
		Log.d(TAG, "mPay OnClickListener");	
		mPay.setOnClickListener(PayActivity.this);
		Log.d(TAG, "mClose OnClickListener");	
		mClose.setOnClickListener(PayActivity.this);
		Log.d(TAG, "end OnClickListener");	
	}

	private void initView() {
		mPay = (Button) findViewById(res.getIdentifier("zq_btn_pay", "id", getPackageName()));
		mClose = (Button)findViewById(res.getIdentifier("zq_btn_close", "id", getPackageName()));
		mPrice = (TextView) findViewById(res.getIdentifier("zq_tv_product_price", "id", getPackageName()));
		mProductName = (TextView) findViewById(res.getIdentifier("zq_tv_product_name", "id", getPackageName()));
		mBalance = (TextView) findViewById(res.getIdentifier("zq_tv_balance", "id", getPackageName()));
		mBalanceMsg = (TextView) findViewById(res.getIdentifier("zq_tv_balance_msg", "id", getPackageName()));
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == MResource.getIdByName(PayActivity.this, "id", "zq_btn_close")){
			this.finish();
			Toast.makeText(PayActivity.this, "充值取消", Toast.LENGTH_SHORT).show();
		}else if (v.getId() == MResource.getIdByName(PayActivity.this, "id", "zq_btn_pay")) {
			Intent mIntent = new Intent();
			// This is the same test as in initData, so the result matches the button label. The
			// top-up amount is the raw difference, 1200 in the example, not divided by 100.
			if(iPrice > iBalance){  //充值
				mIntent.putExtra("pay_money", String.valueOf((iPrice-iBalance)));
				mIntent.putExtra("pay_status", "pay");
				this.setResult(RESULT_OK, mIntent);
			}
			else{   //购买
				// The balance covers the price here, including when the two are equal, so the full
				// raw price is returned with status buy.
				mIntent.putExtra("pay_money", String.valueOf(iPrice));
				mIntent.putExtra("pay_status", "buy");
				this.setResult(RESULT_OK, mIntent);
			}
			this.finish();
		}
	}
}
