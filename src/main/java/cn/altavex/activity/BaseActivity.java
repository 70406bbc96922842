/*
 * Base for the app's screens: onCreate stores the activity itself as mContext, and getVersionName
 * returns the package's versionName, or null if the lookup fails.
 */
package cn.altavex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.evrivel.dualmode.util.MyHttpUtils;

/**
 * 所有页面的基类：子类在onCreate里使用mContext和mHttp
 */
public class BaseActivity extends Activity {

	protected Context mContext;

	/**
	 * Left null here; each subclass that sends requests creates its own in onCreate.
	 */
	protected MyHttpUtils mHttp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	/**
	 * 客户端版本号（清单里的versionName）
	 */
	protected String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
