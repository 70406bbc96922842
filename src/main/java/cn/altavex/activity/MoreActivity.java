/*
 * Menu page with three text rows that open the company introduction, store address and
 * leave-a-message screens. onClick picks the target class from the clicked view's id and starts
 * it.
 */
package cn.altavex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.altavex.R;

import com.evrivel.dualmode.view.DualModeTitlebar;

/**
 * 更多：公司介绍、门店地址、在线留言
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {

	private DualModeTitlebar mTitlebar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_more);
		mTitlebar = (DualModeTitlebar) findViewById(R.id.titlebar);
		mTitlebar.setTitle("更多");
		findViewById(R.id.tv_company_introduce).setOnClickListener(this);
		findViewById(R.id.tv_store_address).setOnClickListener(this);
		findViewById(R.id.tv_leave_message).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Class<?> cls;
		if (v.getId() == R.id.tv_company_introduce) {
			cls = CompanyIntroduceActivity.class;
		} else if (v.getId() == R.id.tv_store_address) {
			cls = StoreAddressActivity.class;
		} else {
			cls = LeaveMessageActivity.class;
		}
		startActivity(new Intent(mContext, cls));
	}
}
