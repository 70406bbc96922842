/*
 * Builds a confirm dialog with a title, a message and two buttons; it is only created here, so the
 * caller must still call show().
 */
package com.evrivel.dualmode.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class DialogUtils {

	/**
	 * 确认对话框：确定按钮把自己交给listener，取消按钮关闭对话框
	 */
	public static AlertDialog getDeleteDialog(Context context, String message, final View.OnClickListener listener) {
		return new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Passes the clicked positive Button as the View, so listener must be
						// non-null; the dialog then dismisses itself after this click.
						listener.onClick(((AlertDialog) dialog).getButton(which));
					}
				})
				.setNegativeButton("取消", null)
				.create();
	}
}
