/*
 * Confirms a successful payment by showing the order number from the intent extra "order_sn". When
 * created it broadcasts a refresh action so order lists can reload, and its button only closes the
 * screen.
 */
package cn.altavex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.altavex.R;

import com.evrivel.dualmode.view.DualModeTitlebar;

public class PaySuccessActivity extends BaseActivity {
	private DualModeTitlebar mTitlebar;
	private TextView tv_pay_order_sn;
	private Button btn_pay_finished;
	private String orderSn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pay_success);
		initData();
		initView();
		//发刷新订单的广播
		sendBroadcast(new Intent("cn.altavex.activity.OrderActivity.intent.filter.refresh"));
	}
	private void initData() {
		Intent intent = getIntent();
		// A missing extra leaves orderSn null, and the label then shows "null".
		orderSn = intent.getStringExtra("order_sn");
	}
	private void initView() {
		mTitlebar = (DualModeTitlebar) findViewById(R.id.titlebar);
		mTitlebar.setTitle("支付成功");
		tv_pay_order_sn = (TextView) findViewById(R.id.tv_pay_order_sn);
		btn_pay_finished = (Button) findViewById(R.id.btn_pay_finished);
		tv_pay_order_sn.setText("订单编号："+orderSn);
		//完成
		btn_pay_finished.setOnClickListener(new View.OnClickListener() {
			
			// Only finishes this screen and starts nothing.
			@Override
			public void onClick(View v) {
				((Activity)mContext).finish();
			}
		});
	}

}
