// Stand-in for Umeng's WXCallbackActivity (WeChat sign-in and share are another app's service,
// not part of this project): a plain Activity that only closes itself.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Umeng's passes the WeChat result on first.
		finish();
	}
}
