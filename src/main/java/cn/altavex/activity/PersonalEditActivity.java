/*
 * Shows the signed-in user's profile from the UserInfo singleton and lets the user open one of two
 * editor screens for a result. Phone, real name and email share one generic editor, while gender
 * has its own. The field chosen on click is kept in update_key. When a result comes back it is
 * posted to mHandler, which uses update_key to pick the text view and, for the three text fields,
 * the UserInfo setter to update.
 */
package cn.altavex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.altavex.R;

import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;

/**
 * 个人修改界面
 * 
 * 
 */
public class PersonalEditActivity extends BaseActivity implements
		View.OnClickListener {

	private DualModeTitlebar mTitleBar;

	// 点击跳转界面
	private RelativeLayout rl_phone;
	private RelativeLayout rl_real_name;
	private RelativeLayout rl_email;
	private RelativeLayout rl_sex;

	// 信息填充
	private TextView tv_user_name;
	private TextView tv_phone;
	private TextView tv_real_name;
	private TextView tv_email;
	private TextView tv_sex;
	private ImageView iv_head;

	// 请求码
	private final int REQUEST_UPDATE = 1;
	private final int REQUEST_UPDATE_SEX = 2;

	// 传递的msg限制
	private final int MSG_UPDATE = 1;
	private final int MSG_UPDATE_SEX = 2;

	/**
	 * Holds the last field tapped ("phone_mob", "real_name" or "email"). It is sent to the editor
	 * as an extra and read again in handleMessage, so it must not change between starting the
	 * editor and receiving its result.
	 */
	private String update_key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_edit);
		initView();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the head bitmap held by the singleton when this screen goes away; initView reads
		// it only once, at creation.
		UserInfo.getInstance().setUserHeadBmp(null);
	}

	private void initView() {
		// Read before the views are looked up; it may be null, and setImageBitmap then shows no
		// image.
		Bitmap userHeadBitmap = UserInfo.getInstance().getUserHeadBmp();
		mTitleBar = (DualModeTitlebar) findViewById(R.id.titlebar);
		mTitleBar.setTitle("我的账户");

		rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
		rl_real_name = (RelativeLayout) findViewById(R.id.rl_real_name);
		rl_email = (RelativeLayout) findViewById(R.id.rl_email);
		rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);

		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_real_name = (TextView) findViewById(R.id.tv_real_name);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		iv_head = (ImageView) findViewById(R.id.iv_head);

		iv_head.setImageBitmap(userHeadBitmap);
		tv_user_name.setText(UserInfo.getInstance().getUserName());
		String phone = UserInfo.getInstance().getPhone_mob();
		// An empty phone, name or email shows the is_click_edit prompt instead of a blank value.
		if (!StringUtils.isEmpty(phone)) {
			tv_phone.setText(phone);
		} else {
			tv_phone.setText(getString(R.string.is_click_edit));
		}
		String real_name = UserInfo.getInstance().getReal_name();
		if (!StringUtils.isEmpty(real_name)) {
			tv_real_name.setText(real_name);
		} else {
			tv_real_name.setText(getString(R.string.is_click_edit));
		}
		String email = UserInfo.getInstance().getEmail();
		if (!StringUtils.isEmpty(email)) {
			tv_email.setText(email);
		} else {
			tv_email.setText(getString(R.string.is_click_edit));
		}
		String sex = UserInfo.getInstance().getGender();
		// Maps stored gender codes to labels: "0" is 保密, "1" is 男, "2" is 女. Any other non-empty
		// code leaves the text view as the layout set it.
		if (!StringUtils.isEmpty(sex)) {
			if ("0".equals(sex)) {
				tv_sex.setText("保密");
			} else if ("1".equals(sex)) {
				tv_sex.setText("男");
			} else if ("2".equals(sex)) {
				tv_sex.setText("女");
			}
		} else {
			tv_sex.setText(getString(R.string.is_click_edit));
		}

		// Only these four rows react to taps; the user name and head image are display only.
		rl_phone.setOnClickListener(this);
		rl_real_name.setOnClickListener(this);
		rl_email.setOnClickListener(this);
		rl_sex.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rl_phone:
			intent = new Intent(mContext, PersonalEditOtherActivity.class);
			// The key is set before the editor starts so that handleMessage can later route the
			// returned text, e.g. tapping email stores "email" here.
			update_key = "phone_mob";
			intent.putExtra("update_key", update_key);
			startActivityForResult(intent, REQUEST_UPDATE);
			break;
		case R.id.rl_real_name:
			intent = new Intent(mContext, PersonalEditOtherActivity.class);
			update_key = "real_name";
			intent.putExtra("update_key", update_key);
			startActivityForResult(intent, REQUEST_UPDATE);
			break;
		case R.id.rl_email:
			intent = new Intent(mContext, PersonalEditOtherActivity.class);
			update_key = "email";
			intent.putExtra("update_key", update_key);
			startActivityForResult(intent, REQUEST_UPDATE);
			break;
		case R.id.rl_sex:
			// The gender editor gets no extra; it reads the current gender from UserInfo itself.
			intent = new Intent(mContext, PersonalEditSexActivity.class);
			startActivityForResult(intent, REQUEST_UPDATE_SEX);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as when the user backs out, leave the screen and
		// UserInfo unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_UPDATE) {
				// The editor returns the trimmed text it saved to the server.
				String updateMsg = data.getStringExtra("editSuccessMsg");
				Message msg = Message.obtain();
				msg.what = MSG_UPDATE;
				msg.obj = updateMsg;
				// Routed through mHandler instead of updating views inline, so the update runs on
				// a later pass of the main looper.
				mHandler.sendMessage(msg);
			} else if (requestCode == REQUEST_UPDATE_SEX) {
				String updateMsg = data.getStringExtra("userGender");
				Message msg = Message.obtain();
				msg.what = MSG_UPDATE_SEX;
				msg.obj = updateMsg;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Built with no Looper argument, so it binds to the thread that creates the activity, which is
	 * the main thread, and may touch views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_UPDATE) {
				String updateMsg = (String) msg.obj;
				if ("phone_mob".equals(update_key)) {
					tv_phone.setText(updateMsg);
					UserInfo.getInstance().setPhone_mob(updateMsg);
				} else if ("real_name".equals(update_key)) {
					tv_real_name.setText(updateMsg);
					UserInfo.getInstance().setReal_name(updateMsg);
				} else if ("email".equals(update_key)) {
					tv_email.setText(updateMsg);
					UserInfo.getInstance().setEmail(updateMsg);
				}

			} else if (msg.what == MSG_UPDATE_SEX) {
				String updateMsg = (String) msg.obj;
				// Only the label changes here; the gender editor already stored the new code in
				// UserInfo before returning.
				tv_sex.setText(updateMsg);
			}
		}

	};
}
