/*
 * Lists every account saved on the device with a copy button per row, and switches the login
 * dialog to the password recovery or default screen. The creator calls setValues first, which puts
 * the context and callback in static fields. Each tab click hands them to the next fragment it
 * builds, and LoginDialogDefault.showFragment swaps that fragment in under a tag.
 */
package com.elnera.sdk;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import com.beldaza.sdk.MResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 登录中切换账号显示和寻回密码布局
 */
public class LoginDialogAccountFragment extends Fragment {
	/**
	 * Static, so every instance shares the last values passed to setValues, and they outlive this
	 * fragment object.
	 */
	private static Context mContext;
	private static ElneraSDKInterface mCallback;
	// 寻回密码切换
	private Button forgetTab;
	// 登录账号显示
	private ListView accountListview;
	private Button accountBack;
	private static String copyText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "zq_login_dialog_account_fragment"), null);
		forgetTab = (Button) view.findViewById(MResource.getIdByName(getActivity(), "id", "forgetTab"));
		accountBack = (Button) view.findViewById(MResource.getIdByName(getActivity(), "id", "accountBack"));
		accountListview = (ListView) view.findViewById(MResource.getIdByName(getActivity(), "id", "accountListview"));

		// Every key in the loginInfo preferences file is taken as an account name and the stored
		// values are ignored; rows follow the map's iteration order with no sorting, and an empty
		// file yields an empty list.
		SharedPreferences userInfo = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		Map<String, ?> allValues = userInfo.getAll();
		Set<String> keySet = allValues.keySet();
		Iterator<String> iterator = keySet.iterator();
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		while (iterator.hasNext()) {
			Map<String, String> map = new HashMap<String, String>();
			String account = iterator.next();
			map.put("account", account);
			list.add(map);
		}

		// Binds each row's account entry to the accountItem TextView.
		SimpleAdapter adapter = new MySimpleAdapter(getActivity(), list, MResource.getIdByName(getActivity(), "layout", "zq_login_dialog_account_listitem"), new String[] { "account" }, new int[] { MResource.getIdByName(getActivity(), "id", "accountItem") });
		accountListview.setAdapter(adapter);

		// 切换寻回密码界面
		forgetTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginDialogForgetFragment forgetFragment = new LoginDialogForgetFragment();
				// Hands on the same context and callback so the next screen can pass them along
				// again when it switches back.
				forgetFragment.setValues(mContext, mCallback);
				LoginDialogDefault.showFragment("forgetFragment", forgetFragment);

			}
		});
		accountBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				LoginDialogDefaultFrament defaultFrament = new LoginDialogDefaultFrament();
				defaultFrament.setValues(mContext, mCallback);
				LoginDialogDefault.showFragment("defaultFragment", defaultFrament);

			}
		});

		return view;
	}

	/**
	 * Until some instance has called this, the statics are null and the fragments built by the
	 * buttons receive nulls.
	 */
	public void setValues(Context mContext, ElneraSDKInterface mCallback) {
		LoginDialogAccountFragment.mContext = mContext;
		LoginDialogAccountFragment.mCallback = mCallback;
	}

	@SuppressLint("NewApi")
	class MySimpleAdapter extends SimpleAdapter {

		public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// super binds the account text first; the listener is set again on every call, so a
			// recycled row copies the account it now shows.
			View v = super.getView(position, convertView, parent);
			TextView copyText = (TextView) v.findViewById(MResource.getIdByName(getActivity(), "id", "accountItem"));
			Button btn = (Button) v.findViewById(MResource.getIdByName(getActivity(), "id", "copyBtn"));
			btn.setOnClickListener(new OnClickListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					// Uses the platform ClipboardManager's deprecated setText to place plain text
					// on the clipboard, hence the silenced deprecation warning.
					ClipboardManager copy = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					copy.setText(copyText.getText().toString());
					Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
				}
			});
			return v;
		}
	}

}
