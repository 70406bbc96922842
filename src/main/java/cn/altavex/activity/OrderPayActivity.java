/*
 * Payment screen for one order. onCreate reads order_id, order_sn, order_amount and store_name
 * from the intent and shows the last three. The pay button posts user_id and order_id, and
 * PayCallBack either opens the success screen with order_sn and closes this one, or shows the
 * server's msg.
 */
package cn.altavex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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
 * 订单支付
 */
public class OrderPayActivity extends BaseActivity {

	private DualModeTitlebar mTitlebar;
	/**
	 * Kept as fields because the click listener and PayCallBack use them after onCreate has
	 * returned.
	 */
	private String orderId, orderSn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_pay);
		mHttp = new MyHttpUtils(this);
		Intent intent = getIntent();
		orderId = intent.getStringExtra("order_id");
		orderSn = intent.getStringExtra("order_sn");
		mTitlebar = (DualModeTitlebar) findViewById(R.id.titlebar);
		mTitlebar.setTitle("订单支付");
		((TextView) findViewById(R.id.tv_order_sn)).setText("订单编号：" + orderSn);
		((TextView) findViewById(R.id.tv_order_amount)).setText("应付金额：\u00a5" + intent.getStringExtra("order_amount"));
		((TextView) findViewById(R.id.tv_store_name)).setText("店铺：" + intent.getStringExtra("store_name"));
		findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RequestParams params = new RequestParams();
				params.addBodyParameter("user_id", UserInfo.getInstance().getUserId());
				params.addBodyParameter("order_id", orderId);
				// Each tap posts a fresh request built from the current UserInfo id and the order
				// id read in onCreate.
				mHttp.doPost("http://m.mall.example/mobile/index.php?app=order&act=pay", params, new PayCallBack());
			}
		});
	}

	class PayCallBack extends MyHttpCallback {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			JSONObject object = JSON.parseObject(responseInfo.result);
			if ("1".equals(object.getString("status"))) {
				Intent intent = new Intent(mContext, PaySuccessActivity.class);
				intent.putExtra("order_sn", orderSn);
				startActivity(intent);
				// finish removes the pay screen so Back from the success page does not return to
				// it.
				finish();
			} else {
				// On any status other than "1" the screen stays open and the user can tap pay
				// again.
				ToastUtils.shortToast(mContext, object.getString("msg"));
			}
		}
	}
}
