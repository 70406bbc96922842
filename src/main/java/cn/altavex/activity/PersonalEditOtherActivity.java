/*
 * Edits one of phone, real name or email, chosen by the "update_key" extra that sets the title,
 * hint text and prefilled value. Saving posts the user's whole current profile from UserInfo plus
 * the edited value to the edit_user endpoint. On a status of "1" the trimmed text is returned as
 * "editSuccessMsg" and the screen closes; the caller, not this class, writes it into UserInfo.
 */
package cn.altavex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;

/**
 * 其余更改界面:手机、真实姓名、邮箱
 * 
 */
public class PersonalEditOtherActivity extends BaseActivity {

	private DualModeTitlebar mTitleBar;
	
	private TextView tv_edit_rule_tip;
	private EditText et_edit_info;
	private Button btn_save;
	
	/**
	 * Used both to pick the screen's labels and as the body parameter name that carries the new
	 * value.
	 */
	private String update_key;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_other_edit);
		mHttp = new MyHttpUtils(this);
		initView();
	}

	private void initView() {
		mTitleBar = (DualModeTitlebar) findViewById(R.id.titlebar);
		tv_edit_rule_tip = (TextView) findViewById(R.id.tv_edit_rule_tip);
		et_edit_info = (EditText) findViewById(R.id.et_edit_info);
		btn_save = (Button) findViewById(R.id.btn_save);
		
		update_key = getIntent().getStringExtra("update_key");
		// A missing or unknown key matches no branch, leaving title, hint and field as the layout
		// defines them.
		if("phone_mob".equals(update_key)){
			mTitleBar.setTitle("修改手机号码");
			et_edit_info.setText(UserInfo.getInstance().getPhone_mob());
			tv_edit_rule_tip.setText("请输入正确的手机号码");
		}else if("real_name".equals(update_key)){
			mTitleBar.setTitle("修改真实姓名");
			et_edit_info.setText(UserInfo.getInstance().getReal_name());
			tv_edit_rule_tip.setText("4-20个字符，可由中英文、数字、_，-组成");
		}else if("email".equals(update_key)){
			mTitleBar.setTitle("修改邮箱");
			et_edit_info.setText(UserInfo.getInstance().getEmail());
			tv_edit_rule_tip.setText("请输入正确的邮箱地址");
		}

		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RequestParams params = new RequestParams();
				// All stored profile fields are sent with every save, so unchanged fields travel
				// with the edited one.
				params.addBodyParameter("user_id", UserInfo.getInstance().getUserId());
				params.addBodyParameter("real_name", UserInfo.getInstance().getReal_name());
				params.addBodyParameter("email", UserInfo.getInstance().getEmail());
				params.addBodyParameter("phone_mob", UserInfo.getInstance().getPhone_mob());
				params.addBodyParameter("gender", UserInfo.getInstance().getGender());
				// Because update_key equals one of the names above, this adds a second parameter
				// with that name, holding the new trimmed text.
				params.addBodyParameter(update_key, et_edit_info.getText().toString().trim());
				mHttp.doPost("http://mall.example/mobile/index.php?app=user&act=edit_user", params, new UpdateInfoCallBack());
					
			}
			
		});
	}
	
	/**
	 * Shows a progress dialog in onStart, and both outcomes close it.
	 */
	class UpdateInfoCallBack extends MyHttpCallback{

		@Override
		public void onStart() {
			// pDialog is created only here, so onSuccess and onFailure depend on onStart having
			// run first.
			pDialog = ProgressDialog.show(mContext, "", "信息提交中...");
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			pDialog.dismiss();
			
			JSONObject object = JSON.parseObject(responseInfo.result);
			String status = object.getString("status");
			String message = object.getString("msg");
			// "1" means success for this endpoint; any other status shows the server's msg and
			// keeps the editor open for another try.
			if("1".equals(status)){
				Intent intent = new Intent();
				// The returned value is re-read from the field, not taken from the response.
				intent.putExtra("editSuccessMsg", et_edit_info.getText().toString().trim());
				setResult(RESULT_OK, intent);
				finish();
			}else{
				ToastUtils.shortToast(mContext, message);
			}
		}

		@Override
		public void onFailure(HttpException e, String msg) {
			// A network failure only closes the dialog; nothing is shown and the screen stays
			// open.
			pDialog.dismiss();
		}
		
	}
	
}
