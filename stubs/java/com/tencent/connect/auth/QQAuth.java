// Stand-in for Tencent's QQAuth (QQ is another app, not part of this project): gives the token
// of an app id.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

	private final QQToken mToken;

	private QQAuth(String appId) {
		mToken = new QQToken(appId);
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth(appId);
	}

	public QQToken getQQToken() {
		return mToken;
	}
}
