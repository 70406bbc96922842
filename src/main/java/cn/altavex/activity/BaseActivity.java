package cn.altavex.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.evrivel.dualmode.util.MyHttpUtils;

/**
 * 所有页面的基类：子类在onCreate里使用mContext和mHttp
 */
public class BaseActivity extends Activity {

	protected Context mContext;

	protected MyHttpUtils mHttp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}
}
