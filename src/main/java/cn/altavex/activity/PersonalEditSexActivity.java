/*
 * Lets the user pick a gender and saves it to the server right away on tap, with no separate save
 * button. The current code from UserInfo marks the matching row on entry. Each tap clears the
 * marks, marks the tapped row and posts the full profile with the new code. On a status of "1" the
 * code is stored in UserInfo and the display label is returned as "userGender" to the caller.
 */
package cn.altavex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.altavex.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;

/**
 * 性别更改界面
 * 
 */
public class PersonalEditSexActivity extends BaseActivity implements
		View.OnClickListener {

	private DualModeTitlebar mTitleBar;
	
	private RelativeLayout rl_sex_boy;
	private RelativeLayout rl_sex_girl;
	private RelativeLayout rl_sex_secrecy;
	
	private ImageView iv_sex_boy_select;
	private ImageView iv_sex_girl_select;
	private ImageView iv_sex_secrecy_select;
	
	/**
	 * Gender code "0", "1" or "2". It starts as the stored value and is overwritten on each tap,
	 * before the server answers.
	 */
	private String userGender;
	/**
	 * Label returned to the caller on success; it is kept apart from the code because the caller
	 * displays it as is.
	 */
	private String lastGenderUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_edit_sex);
		mHttp = new MyHttpUtils(this);
		initView();
	}

	private void initView() {
		mTitleBar = (DualModeTitlebar) findViewById(R.id.titlebar);
		mTitleBar.setTitle("修改性别");

		rl_sex_boy = (RelativeLayout) findViewById(R.id.rl_sex_boy);
		rl_sex_girl = (RelativeLayout) findViewById(R.id.rl_sex_girl);
		rl_sex_secrecy = (RelativeLayout) findViewById(R.id.rl_sex_secrecy);
		
		iv_sex_boy_select = (ImageView) findViewById(R.id.iv_sex_boy_select);
		iv_sex_girl_select = (ImageView) findViewById(R.id.iv_sex_girl_select);
		iv_sex_secrecy_select = (ImageView) findViewById(R.id.iv_sex_secrecy_select);
		
		userGender = UserInfo.getInstance().getGender();
		// A null or unknown stored code marks no row.
		if("0".equals(userGender)){
			iv_sex_secrecy_select.setBackgroundResource(R.drawable.choice_icon);
		}else if("1".equals(userGender)){
			iv_sex_boy_select.setBackgroundResource(R.drawable.choice_icon);
		}else if("2".equals(userGender)){
			iv_sex_girl_select.setBackgroundResource(R.drawable.choice_icon);
		}
		
		rl_sex_boy.setOnClickListener(this);
		rl_sex_girl.setOnClickListener(this);
		rl_sex_secrecy.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Clearing all three marks first ensures only the tapped row stays marked, and the mark
		// appears before the server confirms.
		resetSelect();
		String url = "http://mall.example/mobile/index.php?app=user&act=edit_user";
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", UserInfo.getInstance().getUserId());
		params.addBodyParameter("real_name", UserInfo.getInstance().getReal_name());
		params.addBodyParameter("email", UserInfo.getInstance().getEmail());
		params.addBodyParameter("phone_mob", UserInfo.getInstance().getPhone_mob());
		switch (view.getId()) {
		
		case R.id.rl_sex_boy:
			iv_sex_boy_select.setBackgroundResource(R.drawable.choice_icon);
			// The assignment both records the code for the success path and sends it as the
			// parameter value.
			params.addBodyParameter("gender", userGender = "1");
			lastGenderUpdate = "男";
			break;
		case R.id.rl_sex_girl:
			iv_sex_girl_select.setBackgroundResource(R.drawable.choice_icon);
			params.addBodyParameter("gender", userGender = "2");
			lastGenderUpdate = "女";
			break;
		case R.id.rl_sex_secrecy:
			iv_sex_secrecy_select.setBackgroundResource(R.drawable.choice_icon);
			params.addBodyParameter("gender", userGender = "0");
			lastGenderUpdate = "保密";
			break;
		}
		
		// There is no progress dialog, so several quick taps each send their own request.
		mHttp.doPost(url, params, new UpdateCallBack());
	}

	public void resetSelect() {
		// Resource id 0 removes the background, hiding the choice icon.
		iv_sex_boy_select.setBackgroundResource(0);
		iv_sex_girl_select.setBackgroundResource(0);
		iv_sex_secrecy_select.setBackgroundResource(0);

	}
	
	class UpdateCallBack extends MyHttpCallback{

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			JSONObject object = JSON.parseObject(responseInfo.result);
			String status = object.getString("status");
			if("1".equals(status)){
				// The new code reaches UserInfo only after a status of "1". Example: tapping the
				// girl row stores "2" and returns "女" to the caller.
				UserInfo.getInstance().setGender(userGender);
				Intent intent = new Intent();
				intent.putExtra("userGender", lastGenderUpdate);
				setResult(RESULT_OK, intent);
				finish();
			}else{
				// On any other status the screen stays open with the tapped row marked while
				// UserInfo keeps its previous code.
				ToastUtils.shortToast(mContext, object.getString("msg"));
			}
		}
		
	}
}
