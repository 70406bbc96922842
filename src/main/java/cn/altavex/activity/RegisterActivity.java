/*
 * Collects new account details, validates them locally and posts them to the user_register
 * endpoint. checkInfo runs each check in a fixed order and builds the request parameters only when
 * all pass. The area is picked in AddressAreaSelectActivity, which supplies both the text and
 * region_id. A status of "0" in the response is treated as success: the login state goes into the
 * "userinfo" preferences and the UserInfo singleton, and the screen closes.
 */
package cn.altavex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.altavex.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;

/**
 * 
 * 注册界面
 * 
 */
public class RegisterActivity extends BaseActivity implements
		View.OnClickListener {

	// 选择地址请求码
	private final int REQUEST_SELECT_AREA = 1;
	/**
	 * -1 means no area has been chosen yet; checkInfo rejects registration until onActivityResult
	 * sets a real id.
	 */
	private int region_id = -1;



	private DualModeTitlebar mTitleBar;

	/**
	 * Private "userinfo" preferences, written only after a successful registration.
	 */
	private SharedPreferences sp;
	private ProgressDialog progressDialog;

	/**
	 * Copies of the validated name and password, set in checkInfo and read by RegisterCallBack
	 * when the server answers.
	 */
	private String name;
	private String password;

	private EditText userPassword1;
	private EditText userPassword2;
	private EditText userEmail;
	private EditText username;
	private EditText et_phone_mob;
	private EditText et_real_name;
	private EditText et_address;
	private EditText et_area;

	private Button btn_register;

	/**
	 * Created empty in onCreate but replaced in checkInfo each time validation passes, and doPost
	 * runs only after that, so each request carries a fresh set.
	 */
	private RequestParams params;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_register);
		mHttp = new MyHttpUtils(this);
		params = new RequestParams();
		sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		initView();
	}

	private void initView() {
		mTitleBar = (DualModeTitlebar) findViewById(R.id.titlebar);
		mTitleBar.setTitle("注册");

		username = (EditText) findViewById(R.id.user_name_view);
		userEmail = (EditText) findViewById(R.id.user_email_view);
		userPassword1 = (EditText) findViewById(R.id.user_password_view);
		userPassword2 = (EditText) findViewById(R.id.repeat_user_password_view);
		et_phone_mob = (EditText) findViewById(R.id.et_phone_mob);
		et_real_name = (EditText) findViewById(R.id.et_real_name);
		et_address = (EditText) findViewById(R.id.et_address);
		et_area = (EditText) findViewById(R.id.et_area);

		btn_register = (Button) findViewById(R.id.btn_register);

		btn_register.setOnClickListener(this);
		// Tapping the area field opens the picker; its result fills the field and region_id.
		et_area.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_register) {

			if (checkInfo()) {

				progressDialog = ProgressDialog.show(mContext, "注册", "正在注册...");
				// Cancelable, so the user can dismiss the dialog with back; the callbacks still
				// call dismiss when the request ends.
				progressDialog.setCancelable(true);

				mHttp.doPost(URLConstants.getUrl("user", "user_register"),
						params, new RegisterCallBack());
			}

		} else if (v.getId() == R.id.et_area) {
			Intent intent = new Intent(mContext, AddressAreaSelectActivity.class);
			startActivityForResult(intent, REQUEST_SELECT_AREA);
		}

	}

	private boolean checkInfo() {
		// Name, password, email, phone and confirmation are not trimmed, so spaces count in their
		// checks; real name, address and area are trimmed.
		String name = username.getText().toString();
		String password = userPassword1.getText().toString();
		String email = userEmail.getText().toString();
		String phone_mob = et_phone_mob.getText().toString();
		String confirmPwd = userPassword2.getText().toString();
		String realName = et_real_name.getText().toString().trim();
		String address = et_address.getText().toString().trim();
		String area = et_area.getText().toString().trim();

		// Only the first failing check shows a toast and returns false. Example: with both name
		// and email empty, only the name message appears.
		if (StringUtils.isEmpty(name)) {
			ToastUtils.shortToast(mContext, R.string.register_name_not_empty);

		} else if (StringUtils.isEmpty(email)) {
			ToastUtils.shortToast(mContext, R.string.register_email_not_empty);
		} else if (!StringUtils.emailValidate(email)) {
			ToastUtils.shortToast(mContext, R.string.register_email_invalid);
		} else if (StringUtils.isEmpty(phone_mob)) {
			ToastUtils.shortToast(mContext, R.string.register_phone_not_empty);
		} else if (!StringUtils.isPhone(phone_mob)) {
			ToastUtils.shortToast(mContext, R.string.register_phone_invalid);

		} else if (!password.equals(confirmPwd)) {
			ToastUtils.shortToast(mContext, R.string.register_pwd_input_not_same);
		} else if (!StringUtils.nameLengthVdt(name)) {
			ToastUtils.shortToast(mContext, R.string.username_length_validate_tip);
		} else if (!StringUtils.numLengthVdt(password)) {
			ToastUtils.shortToast(mContext, R.string.password_length_validate_tip);
		} else if (StringUtils.isEmpty(area) || region_id == -1) {
			ToastUtils.shortToast(mContext, getString(R.string.register_area_null));
		} else if (StringUtils.isEmpty(realName)) {
			ToastUtils.shortToast(mContext,
					getString(R.string.register_real_name_null));
		} else {
			// kept for storing the login state after a successful registration
			this.name = name;
			this.password = password;
			// A new object per attempt stops values from an earlier attempt from piling up.
			params = new RequestParams();
			params.addBodyParameter("username", name);
			params.addBodyParameter("email", email);
			params.addBodyParameter("phone_mob", phone_mob); // 电话
			params.addBodyParameter("password", password);
			// The address is never validated and may be sent empty.
			params.addBodyParameter("address", address); // 详细地址
			params.addBodyParameter("password_confirm", confirmPwd);
			params.addBodyParameter("real_name", realName);// 联系人
			// Sent as its decimal string, e.g. 12 becomes "12".
			params.addBodyParameter("region_id", region_id + ""); // 省份+城市
			params.addBodyParameter("region_name", area);
			return true;
		}
		return false;
	}

	class RegisterCallBack extends MyHttpCallback {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			progressDialog.dismiss();

			JSONObject object = JSON.parseObject(responseInfo.result);
			String msg_str = object.getString("msg");
			// This endpoint reports success with "0", unlike the edit endpoint's "1". Any other
			// status shows the server's msg and keeps the form open.
			if (!object.getString("status").equals("0")) {
				ToastUtils.shortToast(mContext, msg_str);
			} else {
				String userId = object.getString("user_id");
				ToastUtils.shortToast(mContext, msg_str);
				// The user is treated as logged in at once, with the login flag, name and new id
				// saved to preferences and the same values, plus the password, set on the
				// singleton.
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("isLogin", true);
				editor.putString("userName", RegisterActivity.this.name);
				editor.putString("user_id", userId);
				editor.commit();
				UserInfo userInfo = UserInfo.getInstance();
				userInfo.setUserId(userId);
				userInfo.setUserName(RegisterActivity.this.name);
				userInfo.setPassword(RegisterActivity.this.password);
				userInfo.setLogin(true);
				((Activity) mContext).finish();
			}
		}

		/**
		 * A network failure only closes the dialog; the form stays filled for another try.
		 */
		public void onFailure(HttpException error, String msg) {
			progressDialog.dismiss();

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SELECT_AREA && resultCode == RESULT_OK) {
			String area = data.getStringExtra("area");
			et_area.setText(area);
			// The picker returns region_id as a string; it is parsed to an int, e.g. "12" becomes
			// 12, which clears the -1 "not chosen" state.
			region_id = Integer.valueOf(data.getStringExtra("region_id"));

		}
	}

}
