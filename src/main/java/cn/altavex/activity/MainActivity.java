/*
 * Hosts six tab screens in a TabHost and lets five radio buttons choose which one is shown. When
 * the activity is created it also asks the server for the latest version record, and it shows an
 * update popup if that number is higher than the installed versionName. resetTabState is static
 * and works only through static fields (the buttons, tabHost and mContext), so any caller must
 * wait until onCreate has run initView. The person button maps to two tabs, and login state at
 * click time picks between them. The back key asks for confirmation before the activity finishes
 * and the process exits.
 */
package cn.altavex.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;

import cn.altavex.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.ResponseInfo;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.view.VersionPopupWindow;

/**
 * 主页面activity
 */
@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity implements View.OnClickListener {
	/**
	 * Static so the static resetTabState can reach them; they are assigned in initView and stay
	 * null until then.
	 */
	private static RadioButton main_tab_home, main_tab_catagory, main_tab_car, main_tab_msg, main_tab_person;

	/**
	 * Public and static; checkVersion also uses it as the anchor view for the update popup.
	 */
	public static TabHost tabHost;

	/**
	 * resetTabState loads every drawable and color through this context.
	 */
	private static Context mContext;

	private MyHttpUtils mHttp;
	
	private VersionPopupWindow mpopupWindow;
	
	/**
	 * Stays 0.0 when the response has no version_id, so the popup then appears only if the local
	 * version parses below zero.
	 */
	private double serverVersion;// 服务器版本号
	
	private double localVersion;// 客户端本地版本号

	private String linkStr;// 更新地址

	private String contentStr;// 更新文字信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);

		// Must be set before initView, because initView ends with resetTabState, which reads
		// resources through mContext.
		mContext = this;
		initView();
		mHttp = new MyHttpUtils(this);
		
		// The request is asynchronous, and GetVersionCallBack calls checkVersion only for a usable
		// reply; if the request fails, nothing is shown.
		mHttp.doGet("http://m.mall.example/mobile/index.php?app=mobile&act=version",new GetVersionCallBack());
	}

	private void initView() {

		// Tabs must exist before the final resetTabState call, which switches tabs by tag.
		initTab();

		main_tab_home = (RadioButton) findViewById(R.id.main_tab_home);
		main_tab_catagory = (RadioButton) findViewById(R.id.main_tab_catagory);
		main_tab_car = (RadioButton) findViewById(R.id.main_tab_car);
		main_tab_msg = (RadioButton) findViewById(R.id.main_tab_msg);
		main_tab_person = (RadioButton) findViewById(R.id.main_tab_person);
		
		//默认没有消息列表
		main_tab_msg.setVisibility(View.GONE);

		main_tab_home.setOnClickListener(this);
		main_tab_catagory.setOnClickListener(this);
		main_tab_car.setOnClickListener(this);
		main_tab_msg.setOnClickListener(this);
		main_tab_person.setOnClickListener(this);

		// Starts with home drawn as pressed and the "home" tab shown.
		resetTabState(R.id.main_tab_home);
	}

	private void initTab() {
		tabHost = getTabHost();
		// These tag strings must match the ones resetTabState passes to setCurrentTabByTag.
		tabHost.addTab(tabHost.newTabSpec("home").setIndicator("home").setContent(new Intent(this, HomeActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("catagory").setIndicator("catagory").setContent(new Intent(this, CategoryActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("car").setIndicator("car").setContent(new Intent(this, CartActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("msg").setIndicator("msg").setContent(new Intent(this, MessageActivity.class)));

		// "buy" and "login" both belong to the person button; resetTabState picks one of them by
		// login state.
		tabHost.addTab(tabHost.newTabSpec("buy").setIndicator("buy").setContent(new Intent(this, PersonalActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("login").setIndicator("login").setContent(new Intent(this, LoginActivity.class)));
	}

	@Override
	public void onClick(View v) {
		// Every click repaints all five buttons, not just the one that was clicked.
		resetTabState(v.getId());

	}

	/**
	 * 设置tab状态
	 * @param id
	 */
	public static void resetTabState(int id) {
		// Each of the five blocks runs on its own and draws its button either pressed or normal,
		// so exactly one button ends up pressed when the id matches. For example, id main_tab_car
		// gives car pressed and the "car" tab shown, with home, category, msg and person drawn
		// normal. An id that matches none resets all five to normal and leaves the current tab
		// unchanged.
		Drawable draw;
		
		if (id == R.id.main_tab_home) {

			draw = mContext.getResources().getDrawable( R.drawable.home_btn_press);
			main_tab_home.setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null);

			main_tab_home.setTextColor(mContext.getResources().getColor(R.color.main_rb_text_press));

			tabHost.setCurrentTabByTag("home");

		} else {
			draw = mContext.getResources().getDrawable( R.drawable.home_btn_normal);
			main_tab_home.setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null);

			main_tab_home.setTextColor(mContext.getResources().getColor(R.color.main_rb_text_normal));
		}

		if (id == R.id.main_tab_catagory) {
			draw = mContext.getResources().getDrawable(R.drawable.category_btn_press);
			main_tab_catagory.setCompoundDrawablesWithIntrinsicBounds( null, draw, null, null);

			main_tab_catagory.setTextColor(mContext.getResources().getColor(R.color.main_rb_text_press));

			tabHost.setCurrentTabByTag("catagory");

		} else {
			draw = mContext.getResources().getDrawable(R.drawable.category_btn_normal);
			main_tab_catagory.setCompoundDrawablesWithIntrinsicBounds( null, draw, null, null);

			main_tab_catagory.setTextColor(mContext.getResources().getColor(R.color.main_rb_text_normal));
		}

		if (id == R.id.main_tab_car) {
			draw = mContext.getResources().getDrawable(R.drawable.shopcart_btn_press);
			main_tab_car.setCompoundDrawablesWithIntrinsicBounds( null, draw, null, null);

			main_tab_car.setTextColor(mContext.getResources().getColor(R.color.main_rb_text_press));

			tabHost.setCurrentTabByTag("car");

		} else {
			draw = mContext.getResources().getDrawable(R.drawable.shopcart_btn_normal);
			main_tab_car.setCompoundDrawablesWithIntrinsicBounds( null, draw, null, null);

			main_tab_car.setTextColor(mContext.getResources().getColor(R.color.main_rb_text_normal));
		}

		if (id == R.id.main_tab_msg) {
			draw = mContext.getResources().getDrawable(R.drawable.ic_msg_pressed);
			main_tab_msg.setCompoundDrawablesWithIntrinsicBounds( null, draw, null, null);

			main_tab_msg.setTextColor(mContext.getResources().getColor( R.color.main_rb_text_press));

			tabHost.setCurrentTabByTag("msg");

		} else {
			draw = mContext.getResources().getDrawable(R.drawable.ic_msg_normal);
			main_tab_msg.setCompoundDrawablesWithIntrinsicBounds( null, draw, null, null);

			main_tab_msg.setTextColor(mContext.getResources().getColor( R.color.main_rb_text_normal));
		}

		if (id == R.id.main_tab_person) {
			draw = mContext.getResources().getDrawable(R.drawable.user_btn_press);
			main_tab_person.setCompoundDrawablesWithIntrinsicBounds( null, draw, null, null);

			main_tab_person.setTextColor(mContext.getResources().getColor( R.color.main_rb_text_press));

			// Login is checked on every selection, so after logging in the same button opens "buy"
			// instead of "login".
			if (UserInfo.getInstance().isLogin()) {
				tabHost.setCurrentTabByTag("buy");
			} else {
				tabHost.setCurrentTabByTag("login");
			}

		} else {
			draw = mContext.getResources().getDrawable(R.drawable.user_btn_normal);
			main_tab_person.setCompoundDrawablesWithIntrinsicBounds( null, draw, null, null);

			main_tab_person.setTextColor(mContext.getResources().getColor( R.color.main_rb_text_normal));
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first ACTION_DOWN with repeat count 0 opens the dialog, so holding the key does
		// not stack several dialogs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("\n您确定要退出吗？\n")
			.setPositiveButton(
					getString(R.string.is_home_dlg_cancel),
					null)
					.setNegativeButton(
							getString(R.string.is_home_dlg_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// finish closes this activity, and System.exit then ends the
									// whole process, including the tab activities it hosts.
									MainActivity.this.finish();
									System.exit(0);
								}
							}).show();
			// The down event is not passed to super, so the default back handling does not run for
			// it and the dialog decides what happens.
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	
	/**
	 * Expects a JSON object whose "code" is "1" and whose "data" is a JSON object text holding
	 * version_id, link and update_content; any other reply does nothing.
	 */
	class GetVersionCallBack extends MyHttpCallback {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {

			JSONObject object = JSON.parseObject(responseInfo.result);
			if (object.getString("code").equals("1")) {
				String dataStr = object.getString("data");
				if (!StringUtils.isEmpty(dataStr)) {
					JSONObject data_object = JSON.parseObject(dataStr);
					
					String versionId = data_object.getString("version_id");
					if (!StringUtils.isEmpty(versionId)) {
						// A version_id of "2.1" becomes 2.1; if it is absent, the previous value
						// stays.
						serverVersion =Double.parseDouble(versionId) ;
					}
					// Appending "" turns a missing field into the text "null" instead of a null
					// reference.
					linkStr =  data_object.getString("link") + "";
					contentStr =  data_object.getString("update_content") + "";
					checkVersion();
				}
			}
		}
	}

	public void checkVersion() {
		// The comparison is numeric. For example, a local versionName of "1.2" and a server value
		// of 1.3 give 1.2 < 1.3, so the popup is shown.
		localVersion = Double.parseDouble(getVersionName());

		if (localVersion < serverVersion) {
			// serverVersion + "" hands the popup the double's text form, for example "1.3".
			mpopupWindow = new VersionPopupWindow(MainActivity.this, serverVersion + "", contentStr, linkStr);
			mpopupWindow.showAtLocation(MainActivity.tabHost, Gravity.CENTER, 0, 0);
		}
	}
	private String getVersionName() {
		PackageInfo packageInfo = null;
		try {
			// Flag 0 asks for no extra package details, since versionName is always filled.
			packageInfo = getApplicationContext().getPackageManager().getPackageInfo( getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo.versionName;
	}
}
