// Stand-in for Tencent's WPA (QQ chat is another app, not part of this project): it asks the
// system to open a QQ chat with the given number.
package com.tencent.wpa;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.connect.auth.QQToken;

public class WPA {

	private final Context mContext;

	public WPA(Context context, QQToken token) {
		mContext = context;
	}

	/** 0 when QQ took the chat, -1 when no app can open it. */
	public int startWPAConversation(String qq, String text) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + Uri.encode(qq)));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
			return 0;
		} catch (ActivityNotFoundException e) {
			return -1;
		}
	}
}
