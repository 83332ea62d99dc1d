/*
 * Builds a login dialog, not yet shown, with two account-type tabs; tapping a tab highlights it,
 * dims the other and changes the account field hint. open inflates the layout by resource name,
 * wires the tab clicks and fixes the window size; the caller must call show on the returned
 * Dialog.
 */
package com.elnera.sdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import com.beldaza.sdk.MResource;

public class LoginDialog extends Dialog {

	public LoginDialog(Context context) {
		super(context);
	}

	/**
	 * Raw pixel sizes written straight into the window layout params, so the dialog's physical
	 * size changes with screen density.
	 */
	private static final int WIDTH = 650;
	private static final int HEIGHT = 550;

	/**
	 * 弹出login对话框
	 * 
	 * @param context
	 * @return
	 */
	@SuppressLint("NewApi")
	public static Dialog open(Context context) {
		// 添加外壳布局
		LayoutInflater factory = LayoutInflater.from(context);
		View mView = factory.inflate(MResource.getIdByName(context, "layout", "zq_login_dialog_default"), null);
		final Button tmgiTab = (Button) mView.findViewById(MResource.getIdByName(context, "id", "tmgiTab"));
		final Button zqbTab = (Button) mView.findViewById(MResource.getIdByName(context, "id", "zqbTab"));
		final EditText account = (EditText) mView.findViewById(MResource.getIdByName(context, "id", "account"));

		tmgiTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tmgiTab.setBackgroundResource(MResource.getIdByName(context, "drawable", "zq_login_dialog_tab_focus"));
				tmgiTab.setTextColor(0xff4dd1da);
				// Clearing the other tab's background with setBackground needs API 16, hence the
				// NewApi suppression; the two text colors mark the focused and unfocused tab.
				zqbTab.setBackground(null);
				zqbTab.setTextColor(0xff8e8e8e);

				account.setHint("请输入手游互动账号");
			}
		});

		zqbTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zqbTab.setBackgroundResource(MResource.getIdByName(context, "drawable", "zq_login_dialog_tab_focus"));
				zqbTab.setTextColor(0xff4dd1da);
				tmgiTab.setBackground(null);
				tmgiTab.setTextColor(0xff8e8e8e);
				account.setHint("请输入示例网络通行证");
			}
		});

		// 对外壳布局进行宽高定制
		Dialog dialog = new Dialog(context, MResource.getIdByName(context, "style", "login_dialog"));
		dialog.setContentView(mView);

		Window dialogWindow = dialog.getWindow();
		// The edited attributes take effect only through the setAttributes call below.
		WindowManager.LayoutParams dialogLayoutParams = dialogWindow.getAttributes();
		dialogLayoutParams.width = WIDTH;
		dialogLayoutParams.height = HEIGHT;
		dialogWindow.setAttributes(dialogLayoutParams);

		return dialog;

	}
}
