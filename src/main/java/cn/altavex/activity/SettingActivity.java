/*
 * Settings screen offering cache clearing, an update check, logout and a network switch. onCreate
 * creates the HTTP helper and opens the "userinfo" preferences, then initView binds the views and
 * shows the installed version name and the computed cache size. onClick dispatches taps by view
 * id. The version row sends a GET whose GetVersionCallBack stores the server version, link and
 * update text in fields before calling checkVersion, which compares them with the local version.
 * Logout clears both the saved preferences and the UserInfo singleton, then switches
 * MainActivity's tab and finishes.
 */
package cn.altavex.activity;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.altavex.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.ResponseInfo;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.util.DialogUtils;
import com.evrivel.dualmode.util.FileUtils;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;
import com.evrivel.dualmode.view.VersionPopupWindow;

public class SettingActivity extends BaseActivity implements OnClickListener {

	private RelativeLayout rl_clear_cache, rl_version;
	private Button btn_logout;
	private View rootview;
	private TextView tv_cache_size, tv_version;
	private DualModeTitlebar mTitleBar;
	private AlertDialog mDialog;
	private VersionPopupWindow mpopupWindow;
	private SharedPreferences mSp;
	/**
	 * serverVersion stays 0.0 until a response carries a non-empty version_id, and keeps its last
	 * value if a later response lacks one.
	 */
	private double serverVersion, localVersion;
	private String linkStr, contentStr;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting);
		mHttp = new MyHttpUtils(this);
		mSp = getSharedPreferences("userinfo", MODE_PRIVATE);
		initView();
	}

	private void initView() {
		rootview = findViewById(R.id.rootview);
		mTitleBar = (DualModeTitlebar) findViewById(R.id.titlebar);
		mTitleBar.setTitle("设置");
		rl_clear_cache = (RelativeLayout) findViewById(R.id.rl_clear_cache);
		rl_version = (RelativeLayout) findViewById(R.id.rl_version);
		btn_logout = (Button) findViewById(R.id.btn_logout);
		tv_version = (TextView) findViewById(R.id.tv_version);
		iv_set_network = (ImageView) findViewById(R.id.iv_set_network);
		tv_cache_size = (TextView) findViewById(R.id.tv_cache_size);
		rl_clear_cache.setOnClickListener(this);
		rl_version.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		iv_set_network.setOnClickListener(this);
		String versionName = getVersionName();
		tv_version.setText("检查新版本(" + versionName + ")");
		// Default used when computing the cache size throws, so the label always gets a value.
		String cacheSize = "0K";
		try {
			cacheSize = FileUtils.getTotalCacheSize(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		tv_cache_size.setText(cacheSize);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_clear_cache:
			// The dialog is kept in mDialog so the confirm listener can dismiss it. After
			// clearing, the label is set to "0K" directly rather than recomputed.
			mDialog = DialogUtils.getDeleteDialog(mContext, "确定清除缓存?", new OnClickListener() {

				@Override
				public void onClick(View v) {
					FileUtils.clearAllCache(mContext);
					ToastUtils.shortToast(mContext, "清除成功");
					tv_cache_size.setText("0K");
					mDialog.dismiss();
				}
			});
			mDialog.show();
			break;
		case R.id.rl_version:
			// The result arrives asynchronously in GetVersionCallBack; nothing is shown until
			// then.
			mHttp.doGet("http://api.shop.example/mobile/index.php?app=mobile&act=version", new GetVersionCallBack());
			break;
		case R.id.btn_logout:
			// The server logout is sent with a null callback and only when a user id is known.
			// Local state below is cleared whether or not it was sent or succeeded.
			if (!StringUtils.isEmpty(UserInfo.getInstance().getUserId())) {
				String url = "http://api.shop.example/mobile/index.php?app=user&act=logout&user_id="
						+ UserInfo.getInstance().getUserId();
				mHttp.doGet(url, null);
			}
			SharedPreferences.Editor edit = mSp.edit();
			edit.putBoolean("isLogin", false);
			edit.putString("userName", "");
			edit.putString("password", "");
			edit.putString("user_id", "");
			// commit writes synchronously, so the cleared login is on disk before the activity
			// finishes.
			edit.commit();
			UserInfo.getInstance().setUserName(null);
			UserInfo.getInstance().setLogin(false);
			UserInfo.getInstance().setUserId(null);
			UserInfo.getInstance().setPassword(null);
			// tabHost is static on MainActivity and must already be set when logout runs.
			MainActivity.tabHost.setCurrentTabByTag("login");
			finish();
			break;
		case R.id.iv_set_network:
			// Each tap flips network_config and swaps the switch image to match. As an instance
			// field, the flag starts false every time this activity is created.
			if (network_config == true) {
				iv_set_network.setBackgroundResource(R.drawable.switch_off);
				network_config = false;
			} else {
				iv_set_network.setBackgroundResource(R.drawable.switch_on);
				network_config = true;
			}
			break;
		}
	}
	
	private boolean network_config = false;
	private ImageView iv_set_network;

	/**
	 * Runs after the callback has filled serverVersion, linkStr and contentStr. The local version
	 * name is parsed as a double, so "1.5" gives 1.5. A server value of 1.6 opens the popup, while
	 * an equal or lower value only shows a toast. Because the double is concatenated, a
	 * whole-number version such as 2 is shown as "2.0".
	 */
	public void checkVersion() {
		localVersion = Double.parseDouble(getVersionName());
		if (localVersion < serverVersion) {
			mpopupWindow = new VersionPopupWindow(mContext, serverVersion + "", contentStr, linkStr);
			mpopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
		} else {
			ToastUtils.shortToast(mContext, "已经是最新版本");
		}
	}

	class GetVersionCallBack extends MyHttpCallback {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			JSONObject object = JSON.parseObject(responseInfo.result);
			// Only code "1" with a non-empty data string goes on to the check; any other response
			// shows nothing.
			if (object.getString("code").equals("1")) {
				String dataStr = object.getString("data");
				if (!StringUtils.isEmpty(dataStr)) {
					JSONObject data_object = JSON.parseObject(dataStr);
					String versionId = data_object.getString("version_id");
					if (!StringUtils.isEmpty(versionId)) {
						serverVersion = Double.parseDouble(versionId);
					}
					// Appending "" turns a missing link or update_content into the text "null"
					// instead of a null reference.
					linkStr = data_object.getString("link") + "";
					contentStr = data_object.getString("update_content") + "";
					checkVersion();
				}
			}
		}
	}

}
