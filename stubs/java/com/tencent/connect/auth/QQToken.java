// Stand-in for Tencent's QQToken (QQ is another app, not part of this project): holds the app id.
package com.tencent.connect.auth;

public class QQToken {

	/**
	 * Tencent's QQToken also holds the access token and openid.
	 */
	public final String appId;

	public QQToken(String appId) {
		this.appId = appId;
	}
}
