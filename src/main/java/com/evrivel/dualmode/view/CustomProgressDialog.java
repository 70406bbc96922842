/*
 * Loading dialog that can only be built through createDialog, so its content view is always set
 * before setMessage looks up the text view.
 */
package com.evrivel.dualmode.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import cn.altavex.R;

/**
 * 带转圈和提示文字的等待对话框。
 */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		// Must run before setContentView, because Android rejects window feature requests after
		// the content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dlg_progress);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public void setMessage(String message) {
		((TextView) findViewById(R.id.tv_progress_msg)).setText(message);
	}
}
