/*
 * Provides a login form that checks that both fields are filled, then posts the credentials
 * together with device identifiers. On a successful response, LoginCallBack records the login in
 * the UserInfo singleton and in the "userinfo" preferences, the same preferences LoadingActivity
 * reads at startup. When the activity was opened with isFromDetail, it then returns RESULT_OK to
 * its caller; otherwise it switches MainActivity's tab host to "buy". Each time the screen
 * resumes, the saved user name is filled back in and the password is cleared.
 */
package cn.altavex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.altavex.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.DeviceUtils;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private Button login_comfirm_button;
	private Button register_link;
	private EditText login_input_name;
	private EditText login_input_password;
	private DualModeTitlebar mTitlebar;
	private TextView tv_about_app;

	private String mUserName;
	private String mPassword;

	private SharedPreferences mSp;
	/**
	 * Keeps the values that were actually posted, so the callback stores those rather than
	 * rereading fields that onResume may have changed.
	 */
	private Map<String,String> paramMap;
	/**
	 * Decides both whether the back icon is shown and how a successful login leaves this screen.
	 */
	private boolean isFromDetail;
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);
		initData();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		String userName = mSp.getString("userName", "");
		login_input_name.setText(userName);
		// The password field is cleared on every resume, even when returning from registration.
		login_input_password.setText("");
	}
	
	private void initData() {
		mHttp = new MyHttpUtils(this);
		mSp = getSharedPreferences("userinfo", MODE_PRIVATE);
		isFromDetail = getIntent().getBooleanExtra("isFromDetail", false);
		paramMap = new HashMap<String, String>();
	}

	private void initView() {
		mTitlebar = (DualModeTitlebar) findViewById(R.id.titlebar);
		mTitlebar.setTitle("登陆");
		if (!isFromDetail) {
			mTitlebar.showBackIcon(false);
		}
		tv_about_app = (TextView) findViewById(R.id.tv_about_app);
		login_input_name = (EditText) findViewById(R.id.user_name_view);
		login_input_name.requestFocus();
		login_input_password = (EditText) findViewById(R.id.user_password_view);
		login_comfirm_button = (Button) findViewById(R.id.btn_login);
		register_link = (Button) findViewById(R.id.btn_register);
		
		tv_about_app.setOnClickListener(this);
		login_comfirm_button.setOnClickListener(this);
		register_link.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The keyboard is hidden before validation so toasts and the progress dialog are not
		// covered.
		if (view.getId() == R.id.btn_login) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// 获取用户名
			mUserName = login_input_name.getText().toString().trim();
			// 获取密码
			mPassword = login_input_password.getText().toString().trim();
			// Fields are checked after trimming, user name first; only one error toast is shown at
			// a time.
			if (StringUtils.isEmpty(mUserName)) {
				ToastUtils.shortToast(mContext, "请输入用户名");
			} else if (StringUtils.isEmpty(mPassword)) {
				ToastUtils.shortToast(mContext, "请输入密码");
			} else {
				// The dialog is dismissed in both LoginCallBack paths, so every request must
				// finish through that callback.
				mDialog = ProgressDialog.show(this, "登录提示", "正在登录...");
				String deviceid = DeviceUtils.getLocalDeviceId(mContext);
				String tel_no = DeviceUtils.getTelephone(mContext);
				String sim_seria_no = DeviceUtils.getSimSeriaNo(mContext);

				// 请求参数中加入用户信息
				RequestParams params = new RequestParams();
				params.addBodyParameter("username", mUserName);
				params.addBodyParameter("password", mPassword);
				params.addBodyParameter("deviceid", deviceid);
				params.addBodyParameter("tel_no", tel_no);
				params.addBodyParameter("sim_seria_no", sim_seria_no);
				paramMap.put("username", mUserName);
				paramMap.put("password", mPassword);
				paramMap.put("deviceid", deviceid);
				paramMap.put("tel_no", tel_no);
				paramMap.put("sim_seria_no", sim_seria_no);
				mHttp.doPost(URLConstants.getUrl(URLConstants.APP.USER, URLConstants.Action.LOGIN), params,new LoginCallBack());
			}
		} else if (view.getId() == R.id.btn_register) {
			Intent intent = new Intent(mContext,RegisterActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, MoreActivity.class);
			startActivity(intent);
		} 
	}
	
	class LoginCallBack extends MyHttpCallback {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			mDialog.dismiss();
			String content = responseInfo.result;
			// An empty body counts as a failed login.
			if (StringUtils.isEmpty(content)) {
				ToastUtils.shortToast(mContext, "登录失败，请重试");
			} else {
				JSONObject resultObject = JSON.parseObject(content);
				String msg_str = resultObject.getString("msg");
				// Status "0" means success; any other value shows the server's msg text.
				if (resultObject.getString("status").equals("0")) {
					String userId = resultObject.getString("user_id");
					UserInfo.getInstance().setLogin(true);
					UserInfo.getInstance().setUserName(paramMap.get("username"));
					UserInfo.getInstance().setPassword(paramMap.get("password"));
					UserInfo.getInstance().setUserId(userId);
					// Only the login flag, user name and user id are written to the preferences;
					// the password stays in UserInfo in memory.
					SharedPreferences.Editor edit = mSp.edit();
					edit.putBoolean("isLogin", true);
					edit.putString("userName", paramMap.get("username"));
					edit.putString("user_id", userId);
					edit.commit();
					if (isFromDetail) {
						LoginActivity.this.setResult(Activity.RESULT_OK);
						((Activity)mContext).finish();
					} else {
						// With no caller to return to, the login screen stays and the main tab
						// host switches to the "buy" tab.
						MainActivity.tabHost.setCurrentTabByTag("buy");
					}
				} else {
					ToastUtils.shortToast(mContext, msg_str);
				}
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// Transport failures only close the dialog; no message is shown.
			mDialog.dismiss();
		}
	}
}
