/*
 * Shows one goods item and lets the user add it to the cart or to favourites. onCreate reads
 * goods_id from the intent and calls loadGoods, whose callback keeps the whole response in
 * mResultObj, fills the detail view and sets the title bar's cart count. The add-cart button opens
 * a spec popup built from mResultObj, and the popup calls back into onBuyGoods or onGoToLogin.
 * Login is started for a result, so a successful return reloads the goods with the logged-in
 * user's id.
 */
package cn.altavex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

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
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;
import com.evrivel.dualmode.view.GoodsDetailView;
import com.evrivel.dualmode.view.SelectProducrtAttPopupWindow;

/**
 * 商品详情
 */
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener,
		DualModeTitlebar.ITitleBarListener, SelectProducrtAttPopupWindow.IOnPopupWindowListener {

	/**
	 * Request code checked in onActivityResult to recognise the return from the login screen.
	 */
	private final int REQUEST_LOGIN = 1;

	private DualModeTitlebar mTitlebar;
	private GoodsDetailView mDetailView;
	private SelectProducrtAttPopupWindow mPopupWindow;
	/**
	 * Last response whose status was "1"; null until the first successful load, so the add-cart
	 * button does nothing before then.
	 */
	private JSONObject mResultObj;
	/**
	 * 0 when the intent carries no goods_id extra.
	 */
	private int mGoodsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_goods_detail);
		mHttp = new MyHttpUtils(this);
		mGoodsId = getIntent().getIntExtra("goods_id", 0);
		mTitlebar = (DualModeTitlebar) findViewById(R.id.titlebar);
		mTitlebar.setTitle("商品详情");
		mTitlebar.showCartIcon(true);
		mTitlebar.setListener(this);
		mDetailView = (GoodsDetailView) findViewById(R.id.goods_detail_view);
		// 测量前必须先初始化两页
		mDetailView.initView();
		findViewById(R.id.btn_collect).setOnClickListener(this);
		findViewById(R.id.btn_add_cart).setOnClickListener(this);
		loadGoods();
	}

	private void loadGoods() {
		// Guests send the literal user id "0"; after a successful login onActivityResult calls
		// this again with the real id.
		String userId = UserInfo.getInstance().isLogin() ? UserInfo.getInstance().getUserId() : "0";
		mHttp.doGet("http://m.mall.example/mobile/index.php?app=goods&act=get_goods_info&goods_id="
				+ mGoodsId + "&user_id=" + userId, new GoodsInfoCallBack());
	}

	private void goToLogin() {
		Intent intent = new Intent(mContext, LoginActivity.class);
		intent.putExtra("isFromDetail", true);
		startActivityForResult(intent, REQUEST_LOGIN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 登录回来后按会员身份重新加载
		if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
			loadGoods();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_add_cart) {
			if (mResultObj != null) {
				// A new popup is built on each tap from the cached response and kept in
				// mPopupWindow, which AddCartCallBack later dismisses and resets.
				mPopupWindow = new SelectProducrtAttPopupWindow(mContext, mResultObj);
				mPopupWindow.setListener(this);
				mPopupWindow.showAtLocation(mDetailView, Gravity.BOTTOM, 0, 0);
			}
		} else if (!UserInfo.getInstance().isLogin()) {
			goToLogin();
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("user_id", UserInfo.getInstance().getUserId());
			params.addBodyParameter("goods_id", String.valueOf(mGoodsId));
			mHttp.doPost(URLConstants.getUrl(URLConstants.APP.FAVORITE, "add"), params, new MyHttpCallback() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// The server's msg is shown whatever the outcome; the status field is not
					// checked here.
					ToastUtils.shortToast(mContext, JSON.parseObject(responseInfo.result).getString("msg"));
				}
			});
		}
	}

	@Override
	public void onCartIconClick() {
		Intent intent = new Intent(mContext, CartActivity.class);
		intent.putExtra("isFromDetail", true);
		startActivity(intent);
	}

	@Override
	public void onDismiss() {
		// 弹层已自行关闭，这里无事可做
	}

	@Override
	public void onGoToLogin() {
		goToLogin();
	}

	@Override
	public void onBuyGoods(int buyNum, String spec_id) {
		// Called from the popup with the chosen quantity and spec id; user_id is read from
		// UserInfo at the moment of sending.
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", UserInfo.getInstance().getUserId());
		params.addBodyParameter("spec_id", spec_id);
		params.addBodyParameter("quantity", String.valueOf(buyNum));
		mHttp.doPost("http://m.mall.example/mobile/index.php?app=cart&act=add", params, new AddCartCallBack());
	}

	class GoodsInfoCallBack extends MyHttpCallback {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			JSONObject object = JSON.parseObject(responseInfo.result);
			if ("1".equals(object.getString("status"))) {
				// Only a status "1" reply replaces mResultObj, so a failed reload keeps the
				// earlier data for the popup.
				mResultObj = object;
				mDetailView.initView();
				mDetailView.setViewData(object);
				mTitlebar.setCartQuantity(object.getIntValue("cart_count"));
			} else {
				ToastUtils.shortToast(mContext, object.getString("msg"));
			}
		}
	}

	class AddCartCallBack extends MyHttpCallback {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			JSONObject object = JSON.parseObject(responseInfo.result);
			ToastUtils.shortToast(mContext, object.getString("msg"));
			// On status "1" the cart badge takes the server's new count and the popup closes; on
			// any other status it stays open with the message shown.
			if ("1".equals(object.getString("status"))) {
				mTitlebar.setCartQuantity(object.getIntValue("cart_count"));
				mPopupWindow.dismiss();
			}
			// Cleared on every reply and in onFailure, so the popup's isAdding flag never stays
			// set after a request ends.
			mPopupWindow.isAdding = false;
		}

		@Override
		public void onFailure(HttpException exception, String message) {
			mPopupWindow.isAdding = false;
		}
	}
}
