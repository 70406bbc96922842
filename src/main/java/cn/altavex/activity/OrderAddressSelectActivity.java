/*
 * Lets the user pick a shipping address for an order. It fetches the user's address list, marks
 * the address whose id came in the "addr_id" extra as default, and shows the list through
 * OrderAddrSelectAdapter. Picking a row requests the shipping list for that address's region; on
 * status "1" it returns the chosen AddressBean and the raw response data to the caller and
 * finishes. Adding or editing an address opens AddressAddActivity for a result, and a RESULT_OK
 * return reloads the whole list.
 */
package cn.altavex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.altavex.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.evrivel.dualmode.adapter.list.OrderAddrSelectAdapter;
import com.evrivel.dualmode.bean.AddressBean;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.CustomProgressDialog;
import com.evrivel.dualmode.view.DualModeTitlebar;

import java.util.ArrayList;
import java.util.List;

public class OrderAddressSelectActivity extends BaseActivity implements View.OnClickListener, OrderAddrSelectAdapter.IOrderAddressListener{
	
	/**
	 * Request codes checked in onActivityResult; a result under either code leads to the same
	 * reload.
	 */
	private final int REQUEST_ADD_ADDR = 1;
	private final int REQUEST_EDIT_ADDR = 2;
	
	private ListView listview;
	private Button btn_add_addr;
	
	private ProgressBar mProgerssBar;
	private DualModeTitlebar mTitleBar;
	
	private OrderAddrSelectAdapter mAdapter;
	private List<AddressBean> mDatas;
	
	/**
	 * Id of the address shown as selected; it starts from the intent extra and is overwritten in
	 * onSelectAddress.
	 */
	private String addr_id;
	private CustomProgressDialog progressDialog;
	
	/**
	 * Address picked in onSelectAddress, held until DefaultAddressCallBack puts it into the result
	 * intent.
	 */
	private AddressBean mAddressBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initData, which looks up the progress bar in this layout.
		setContentView(R.layout.act_order_addr_sel);
		mHttp = new MyHttpUtils(this);
		initData();
		initView();
		String url = "http://m.mall.example/mobile/index.php?app=user&act=get_address_list&user_id=" + UserInfo.getInstance().getUserId();
		mHttp.doGet(url, new GetAddrDataCallBack());
	}
	
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	if(progressDialog != null){
    		progressDialog = null;
    	}
    }

	private void initData() {
		addr_id = getIntent().getStringExtra("addr_id");
		progressDialog = CustomProgressDialog.createDialog(mContext);
		progressDialog.setMessage("\u6b63\u5728\u8bbe\u7f6e...");
		mDatas = new ArrayList<AddressBean>();
		mAdapter = new OrderAddrSelectAdapter(mContext, mDatas);
		mAdapter.setListener(this);
		mProgerssBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	private void initView() {
		mTitleBar = (DualModeTitlebar) findViewById(R.id.titlebar);
		mTitleBar.setTitle("\u6536\u8d27\u5730\u5740");
		listview = (ListView) findViewById(R.id.listview);
		btn_add_addr = (Button) findViewById(R.id.btn_add_addr);
		btn_add_addr.setOnClickListener(this);
		listview.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_add_addr){
			Intent intent = new Intent(mContext, AddressAddActivity.class);
			startActivityForResult(intent, REQUEST_ADD_ADDR);
		}
	}
	
	class GetAddrDataCallBack extends MyHttpCallback {

		@Override
		public void onStart() {
			mProgerssBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			mProgerssBar.setVisibility(View.GONE);
			JSONObject jsonObj = JSON.parseObject(responseInfo.result);
			String msgTip = jsonObj.getString("msg");
			String status = jsonObj.getString("status");
			if(status.equals("1")){
				String data_str = jsonObj.getString("data");
				if(!StringUtils.isEmpty(data_str)){
					List<AddressBean> list = JSON.parseArray(data_str, AddressBean.class);
					// Clearing before addAll makes a reload after an add or edit replace the rows
					// instead of duplicating them.
					mDatas.clear();
					mDatas.addAll(list);
					// mark the currently selected address as default
					for(AddressBean bean : mDatas){
						// Only the address that matches addr_id is flagged "Y", so at most one row
						// shows as default, and none does when no id matches.
						if(addr_id.equals(bean.getAddr_id())){
							bean.setIs_default("Y");
						} else {
							bean.setIs_default("N");
						}
					}
					mAdapter.notifyDataSetChanged();
				}
			} else {
				ToastUtils.shortToast(mContext, msgTip);
			}
		}
		
		@Override
		public void onFailure(HttpException exception, String message) {
			mProgerssBar.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onSelectAddress(int pos) {
		addr_id = mDatas.get(pos).getAddr_id();
		// The bean is kept in a field because the callback runs later and needs it for the result.
		mAddressBean = mDatas.get(pos);
		String url = "http://m.mall.example/mobile/index.php?app=order&act=get_shipping_list&user_id=" + UserInfo.getInstance().getUserId();
		// The region id of the chosen address selects which shipping list the server returns.
		url += ("&region_id=" + mAddressBean.getRegion_id());
		mHttp.doGet(url, new DefaultAddressCallBack());
	}
	
	class DefaultAddressCallBack extends MyHttpCallback {
		
		@Override
		public void onStart() {
			progressDialog.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			progressDialog.dismiss();
			// On status "1", the result holds "addrBean" (the selected bean) and "result" (the
			// response's data field as a raw string, left for the caller to parse); any other
			// status or a failure keeps the activity open.
			String status = JSON.parseObject(responseInfo.result).getString("status");
			String msgStr = JSON.parseObject(responseInfo.result).getString("msg");
			if (status.equals("1")) {
				String datas = JSON.parseObject(responseInfo.result).getString("data");
				ToastUtils.shortToast(mContext, "\u8bbe\u7f6e\u6210\u529f");
				Intent intent = new Intent();
				intent.putExtra("addrBean", mAddressBean);
				intent.putExtra("result", datas);
				setResult(RESULT_OK, intent);
				((Activity) mContext).finish();
			} else {
				ToastUtils.shortToast(mContext, msgStr);
			}
		}
		
		@Override
		public void onFailure(HttpException exception, String message) {
			progressDialog.dismiss();
		}
		
	}

	@Override
	public void onEditAddress(int pos) {
		Intent intent = new Intent(mContext, AddressAddActivity.class);
		intent.putExtra("bean", mDatas.get(pos));
		intent.putExtra("isEdit", true);
		startActivityForResult(intent, REQUEST_EDIT_ADDR);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results under other request codes, or results that are not RESULT_OK, change nothing.
		if(resultCode == RESULT_OK && (requestCode == REQUEST_ADD_ADDR || requestCode == REQUEST_EDIT_ADDR)){
			String url = "http://m.mall.example/mobile/index.php?app=user&act=get_address_list&user_id=" + UserInfo.getInstance().getUserId();
			mHttp.doGet(url, new GetAddrDataCallBack());
		}
	}

}
