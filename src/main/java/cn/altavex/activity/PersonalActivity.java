/*
 * Personal centre tab: shows the user name and portrait and links to profile editing, five order
 * filters, favourites, addresses and coupons. onResume shows the cached name and requests the
 * profile. UserInfoCallBack copies phone, real name, email and gender into the UserInfo singleton
 * and, when a portrait URL is present, loads it into both UserInfo and the header image. All
 * clicks go through one switch that builds an Intent per view id.
 */
package cn.altavex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.altavex.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;

/**
 * 个人中心
 */
public class PersonalActivity extends BaseActivity implements View.OnClickListener {

	private DualModeTitlebar mTitlebar;
	private ImageView iv_head;
	private TextView tv_user_name;

	/**
	 * Every id here gets this activity as its click listener; an id added here also needs a case
	 * in onClick, or it falls to the coupon default.
	 */
	private static final int[] CLICK_IDS = { R.id.ll_user_info, R.id.tv_all_order, R.id.tv_nopayment_order,
			R.id.tv_nosend_order, R.id.tv_receiver_order, R.id.tv_finish_order, R.id.tv_favorite,
			R.id.tv_address, R.id.tv_coupon };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_personal);
		mHttp = new MyHttpUtils(this);
		mTitlebar = (DualModeTitlebar) findViewById(R.id.titlebar);
		mTitlebar.setTitle("个人中心");
		mTitlebar.showBackIcon(false);
		mTitlebar.showSettingIcon(true);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		for (int id : CLICK_IDS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	/**
	 * 每次显示都重新取资料：换了账号或编辑页清掉了头像
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The name comes from the cached UserInfo at once, before the profile request returns.
		tv_user_name.setText(UserInfo.getInstance().getUserName());
		mHttp.doGet("http://m.mall.example/mobile/index.php?app=user&act=get_user_info&user_id="
				+ UserInfo.getInstance().getUserId(), new UserInfoCallBack());
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_user_info:
			intent = new Intent(mContext, PersonalEditActivity.class);
			break;
		case R.id.tv_all_order:
			intent = orderIntent(OrderActivity.TYPE_ALL_ORDER);
			break;
		case R.id.tv_nopayment_order:
			intent = orderIntent(OrderActivity.TYPE_NO_PAY_ORDER);
			break;
		case R.id.tv_nosend_order:
			intent = orderIntent(OrderActivity.TYPE_NO_SEND_ORDER);
			break;
		case R.id.tv_receiver_order:
			intent = orderIntent(OrderActivity.TYPE_NO_RECE_ORDER);
			break;
		case R.id.tv_finish_order:
			intent = orderIntent(OrderActivity.TYPE_FINISH_ORDER);
			break;
		case R.id.tv_favorite:
			intent = new Intent(mContext, FavoriteActivity.class);
			break;
		case R.id.tv_address:
			intent = new Intent(mContext, AddressManagerActivity.class);
			break;
		// Covers tv_coupon, the only id in CLICK_IDS without its own case.
		default:
			intent = new Intent(mContext, CouponActivity.class);
			break;
		}
		startActivity(intent);
	}

	/**
	 * Wraps the order screen intent with the given filter under the "type" extra, e.g.
	 * TYPE_NO_PAY_ORDER for the unpaid tab.
	 */
	private Intent orderIntent(int type) {
		Intent intent = new Intent(mContext, OrderActivity.class);
		intent.putExtra("type", type);
		return intent;
	}

	class UserInfoCallBack extends MyHttpCallback {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			JSONObject object = JSON.parseObject(responseInfo.result);
			// On any status other than "1" only the message is shown and UserInfo keeps its
			// earlier values.
			if (!"1".equals(object.getString("status"))) {
				ToastUtils.shortToast(mContext, object.getString("msg"));
				return;
			}
			JSONObject data = object.getJSONObject("data");
			UserInfo user = UserInfo.getInstance();
			user.setPhone_mob(data.getString("phone_mob"));
			user.setReal_name(data.getString("real_name"));
			user.setEmail(data.getString("email"));
			user.setGender(data.getString("gender"));
			String portrait = data.getString("portrait");
			// An empty portrait leaves the current header image as it is; loading runs
			// asynchronously and the listener writes the bitmap to both the singleton and iv_head
			// when it arrives.
			if (!StringUtils.isEmpty(portrait)) {
				ImageLoader.getInstance().loadImage(portrait, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
						UserInfo.getInstance().setUserHeadBmp(bitmap);
						iv_head.setImageBitmap(bitmap);
					}
				});
			}
		}
	}
}
