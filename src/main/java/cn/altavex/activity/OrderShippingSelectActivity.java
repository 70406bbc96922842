/*
 * Lets the user pick a shipping method from a list handed in by the caller, then asks the server
 * to recompute the order with that choice and returns the result. initData reads the list and the
 * discount values from the launching Intent and must run before initView, which binds the adapter
 * built there. A click builds a GET request from the stored values plus the chosen shipping id.
 * The callback sends the server's data, the chosen id and the chosen name back through setResult
 * before finishing.
 */
package cn.altavex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.altavex.R;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.evrivel.dualmode.adapter.list.OrderShippingSelectAdapter;
import com.evrivel.dualmode.bean.ShippingBean;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.CustomProgressDialog;
import com.evrivel.dualmode.view.DualModeTitlebar;

import java.util.List;

public class OrderShippingSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private DualModeTitlebar mTitlebar;
	private OrderShippingSelectAdapter mAdapter;
	private ListView mListView;
	private List<ShippingBean> mDatas;
	/**
	 * Set on each click and read later by the callback, so it always refers to the row whose
	 * request is in flight.
	 */
	private ShippingBean mBean;
	private String region_id;
	
	/**
	 * These four values are copied from the Intent and only forwarded as query parameters.
	 */
	private String coupons;	
	
	private String coin;
	
	private String coin_money;
	
	private String surplus;
	/**
	 * Built on the first request and shown again for later ones.
	 */
	private CustomProgressDialog progressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_shipping);
		// Assigned before the views are bound so that any click can send a request.
		mHttp = new MyHttpUtils(this);
		initData();
		initView();
	}
	private void initData()
	{
		String result = getIntent().getStringExtra("shippingStr");	
		String shipping_id = getIntent().getStringExtra("shippingId");
		region_id = getIntent().getStringExtra("region_id");
		coin_money = getIntent().getStringExtra("coin_money");
		coin = getIntent().getStringExtra("coin");
		coupons = getIntent().getStringExtra("coupon");
		surplus = getIntent().getStringExtra("surplus");
		mDatas = JSON.parseArray(result, ShippingBean.class);
		// The adapter gets the same list instance, so a clicked row position indexes mDatas
		// directly.
		mAdapter = new OrderShippingSelectAdapter(mContext, mDatas,shipping_id);
		// The check runs after parsing, so the screen still opens and only shows a toast when
		// nothing came in.
		if(StringUtils.isEmpty(result))
			ToastUtils.shortToast(mContext, "当前收货地址暂不支持配送，请重新设置!");
	}
	private void initView()
	{
		mTitlebar = (DualModeTitlebar)findViewById(R.id.titlebar);
		mTitlebar.setTitle("选择快递方式");
		mListView = (ListView)findViewById(R.id.listview);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
		mBean = mDatas.get(index);
				
		String url="http://m.shop.example/mobile/index.php?app=order&act=useFavorable&user_id="+UserInfo.getInstance().getUserId();
		

		// Missing discount values are sent as "0"
		if(!StringUtils.isEmpty(coin_money))
		{
			url+="&coin_money="+coin_money;
		}else
		{
			url+="&coin_money="+"0";
		}
		
		if(!StringUtils.isEmpty(coupons))
		{
			url+="&coupons="+coupons;
		}else
		{
			url+="&coupons="+"0";		
		}
		
		// Unlike coin_money and coupons, coin and surplus are appended as received, with no "0"
		// default.
		url +="&coin="+coin;

		url +="&surplus="+surplus;		
			url+="&region_id="+region_id;
				
			// Only this parameter depends on the click, so repeated clicks differ only in
			// shipping_id.
			url+="&shipping_id="+mBean.getShipping_id();			
			mHttp.doGet(url, new ShippingUpdateHandlerCallBack());
	}
	class ShippingUpdateHandlerCallBack extends MyHttpCallback
	{
    	@Override
    	public void onStart() {
    		if(progressDialog==null){
    			progressDialog =  CustomProgressDialog.createDialog(mContext);
    			progressDialog.setMessage("正在提交...");
    		}  		
    		progressDialog.show();
    	}
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
            if(progressDialog!=null)
            	progressDialog.dismiss();
			String status = JSON.parseObject(responseInfo.result).getString("status");
			String msgStr =  JSON.parseObject(responseInfo.result).getString("msg");
			// A status of "1" returns RESULT_OK with the data field; any other status shows the
			// server's msg and keeps the screen open for another choice.
			if(status.equals("1"))
			{				
				Intent intent = new Intent();
				intent.putExtra("result", JSON.parseObject(responseInfo.result).getString("data"));
				intent.putExtra("shipping_id", mBean.getShipping_id());
				intent.putExtra("shipping_name", mBean.getShipping_name());
				setResult(RESULT_OK, intent);
				((Activity) mContext).finish();
			}else
				ToastUtils.shortToast(mContext,msgStr);
		}
		@Override
		public void onFailure(HttpException error, String msg) {
		    // Only the dialog is closed, with no message, so the user can tap a row again to
		    // retry.
		    if(progressDialog!=null)
		    	progressDialog.dismiss();
		}
	}
}
