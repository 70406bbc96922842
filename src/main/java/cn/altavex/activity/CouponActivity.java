/*
 * Shows the coupon screen. It only inflates the coupon layout and titles its bar; it loads no data
 * and sets no listeners.
 */
package cn.altavex.activity;

import android.os.Bundle;

import cn.altavex.R;

import com.evrivel.dualmode.view.DualModeTitlebar;

/**
 * 优惠券
 */
public class CouponActivity extends BaseActivity {

	private DualModeTitlebar mTitleBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_coupon);
		mTitleBar = (DualModeTitlebar) findViewById(R.id.titlebar);
		mTitleBar.setTitle("优惠券");
		
	}

}
