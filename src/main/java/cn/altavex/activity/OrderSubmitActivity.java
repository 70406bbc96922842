/*
 * Runs the order confirmation screen. On creation it fetches order info, which fills the address,
 * shipping options, price totals and goods preview, and sets mAddrBean, the field that unlocks
 * every click. Address and shipping choices come back through onActivityResult, and the credits
 * row calls the server to toggle coin use. Every price response goes through setPriceView, which
 * caches the totals as strings that later requests and the final POST send back. Submitting needs
 * a chosen shipping_id and hands the created order to OrderPayActivity.
 */
package cn.altavex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.altavex.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrivel.dualmode.bean.AddressBean;
import com.evrivel.dualmode.bean.OrderGoodsItem;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.util.BaseUtils;
import com.evrivel.dualmode.util.ImageLoaderUtils;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.CustomProgressDialog;
import com.evrivel.dualmode.view.DualModeTitlebar;

import java.io.Serializable;
import java.util.List;

/**
 * 文件描述：订单确认
 *
 */
public class OrderSubmitActivity extends BaseActivity implements View.OnClickListener{
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Flipped only after a successful credits request, so it tracks the switch drawable rather
	 * than what the user tapped.
	 */
	private boolean isUseCoin = false;
	private DualModeTitlebar mTitlebar;
	private LinearLayout ll_shipping,ll_goods;
	private TextView tv_addr_username,tv_addr_phone,tv_addr_addr,tv_credits_avaliable;
	private ImageView iv_credits_use,iv_goods_img_1,iv_goods_img_2,iv_goods_img_3;
	private ProgressBar mProgressBar;
	private TextView tv_shipping_fee,tv_amount,tv_goods_amount,tv_coin_money,tv_goods_name,tv_goods_count,tv_shipping_type;
	private RelativeLayout rl_addr;
	private FrameLayout fl_credits_count;
	private RelativeLayout rl_credits;
	private Button btn_submit_order;
	private EditText et_order_leave_msg;
	private AddressBean mAddrBean;
	private final int REQUEST_SELECT_ADDR = 1;
	private final int REQUEST_SELECT_SHIPPING = 2;
	//第一步选中的结果
	private String mShippingStr;
	/**
	 * Pixel size of 60dp, used as both width and height when formatting thumbnail URLs.
	 */
	private int mImageSize;
	//第二步选中的结果
	private String mCountStr,flow_type,shipping_id,shipping_name,shipping_fee,amount,coin,coin_money,
	coupon,goods_amount,quantity,shipping_weight,
	coupon_sn,postscript,surplus,saving,order_id = null;
	/**
	 * Shared by the submit and credits callbacks, created lazily the first time either starts and
	 * then reused.
	 */
	private CustomProgressDialog progressDialog = null;
	/**
	 * Stays null until an order info response with a non-empty goods list arrives.
	 */
	private List<OrderGoodsItem> mGoodsDatas;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order_submit);
		// Must exist before the request below; every later request also reuses it.
		mHttp = new MyHttpUtils(this);
		
		initData();
		// Views must be bound before the request is sent, because its callback writes straight
		// into them.
		initView();
		//一进来就获取地址
		String url = "http://m.shop.example/mobile/index.php?app=order&act=index"+"&user_id="+UserInfo.getInstance().getUserId();
		// The response sets mAddrBean; until it arrives onClick ignores every tap.
		mHttp.doGet(url, new OrderInfoHandlerCallBack());
		
	}
	
	private void initData() {
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderUtils.getDefaultOptions(R.drawable.image_loading, Bitmap.Config.RGB_565);
		mImageSize = BaseUtils.dp2px(mContext, 60);
		
	}
	private void initView() {
		mTitlebar = (DualModeTitlebar) findViewById(R.id.titlebar);
		mTitlebar.setTitle("确认订单");
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		rl_addr = (RelativeLayout) findViewById(R.id.rl_addr);
		ll_goods = (LinearLayout) findViewById(R.id.ll_goods);
		ll_shipping = (LinearLayout) findViewById(R.id.ll_shipping);
		rl_credits = (RelativeLayout) findViewById(R.id.rl_credits);
		fl_credits_count = (FrameLayout) findViewById(R.id.fl_credits_count);
		tv_credits_avaliable = (TextView) findViewById(R.id.tv_credits_avaliable);
		iv_credits_use = (ImageView) findViewById(R.id.iv_credits_use);
		btn_submit_order = (Button) findViewById(R.id.btn_submit_order);
		et_order_leave_msg = (EditText) findViewById(R.id.et_order_leave_msg);
		
		iv_goods_img_1 = (ImageView) findViewById(R.id.iv_goods_img_1);
		iv_goods_img_2 = (ImageView) findViewById(R.id.iv_goods_img_2);
		iv_goods_img_3 = (ImageView) findViewById(R.id.iv_goods_img_3);
		tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
		tv_goods_count = (TextView) findViewById(R.id.tv_goods_count);
		tv_addr_username = (TextView) findViewById(R.id.tv_addr_username);
		tv_addr_phone = (TextView) findViewById(R.id.tv_addr_phone);
		tv_addr_addr = (TextView) findViewById(R.id.tv_addr_addr);
		
		tv_shipping_fee = (TextView) findViewById(R.id.tv_shipping_fee);
		tv_coin_money = (TextView) findViewById(R.id.tv_coin_money);
		tv_goods_amount = (TextView) findViewById(R.id.tv_goods_amount);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_shipping_type = (TextView) findViewById(R.id.tv_shipping_type);
		
		//第一步
		rl_addr.setOnClickListener(this);
		//第二步
		ll_shipping.setOnClickListener(this);
		
		//积分和红包
		rl_credits.setOnClickListener(this);
		//商品列表
		ll_goods.setOnClickListener(this);
		//提交订单
		btn_submit_order.setOnClickListener(this);
	}

	//初始化地址信息
	private void setAddrInfo(){
		// Needs mAddrBean to be non-null, so it is only called after order info or an address
		// selection has set it.
		tv_addr_username.setText("收货人："+mAddrBean.getConsignee());
		tv_addr_phone.setText(mAddrBean.getPhone_mob());
		tv_addr_addr.setText(mAddrBean.getRegion_name()+mAddrBean.getAddress());
	}
	
	/**
	 * Used by three responses: order info totals, the shipping selection result and the credits
	 * update. The cached strings feed the shipping intent, the credits URL and the submit POST.
	 * The credits row hides only when coin_money is exactly the string "0". For coin "100" and
	 * coin_money "1" it shows the row with "可用积分100, 抵¥ 1".
	 */
	private void setPriceView(JSONObject jobj){
		surplus = jobj.getString("surplus");
		coin = jobj.getString("coin");
		coin_money = jobj.getString("coin_money");
		quantity = jobj.getString("quantity");
		coupon = jobj.getString("coupon");
		goods_amount = jobj.getString("goods_amount");
		amount = jobj.getString("amount");
		shipping_fee = jobj.getString("shipping_fee");
		
		
		tv_shipping_fee.setText("+ ¥"+shipping_fee);
		tv_coin_money.setText("- ¥"+coin_money);
		tv_goods_amount.setText("¥"+goods_amount);
		tv_amount.setText("¥"+amount);
		if("0".equals(coin_money)){
			rl_credits.setVisibility(View.GONE);
		}else {
			tv_credits_avaliable.setText("可用积分"+coin+", 抵¥ "+coin_money);
			rl_credits.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Handles the order POST. Status "1" opens the pay screen with the new order's fields and
	 * closes this one, so Back does not return to an order that was already submitted.
	 */
	class ComfirmOrderCallBack extends MyHttpCallback{

		@Override
		public void onStart() {
			// One dialog instance serves both this callback and the credits callback.
			if(progressDialog == null){
				progressDialog = CustomProgressDialog.createDialog(mContext);
				progressDialog.setMessage("正在提交...");
			}
			progressDialog.show();
		}

	

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (progressDialog!=null) {
				progressDialog.dismiss();
			}
			// Only status "1" counts as success; any other value shows the server's msg as a
			// toast.
			JSONObject confirmObj = JSON.parseObject(responseInfo.result);
			String status = confirmObj.getString("status");
			String msg = confirmObj.getString("msg");
			if ("1".equals(status)) {
				String dataStr = confirmObj.getString("data");
				JSONObject dataObj = JSON.parseObject(dataStr);
				String payStr = dataObj.getString("payment");
				
				order_id = dataObj.getString("order_id");
				String order_amount = dataObj.getString("order_amount");
				String store_name = dataObj.getString("store_name");
				String order_sn =  dataObj.getString("order_sn");
				Intent intent = new Intent(mContext,OrderPayActivity.class);
				intent.putExtra("order_id", order_id);
				intent.putExtra("order_amount", order_amount);
				intent.putExtra("order_sn", order_sn);
				intent.putExtra("store_name", store_name);
				intent.putExtra("payStr", payStr);
				intent.putExtra("isFromPayView", true);
				startActivity(intent);
				((Activity)mContext).finish();
				
			}else {
				ToastUtils.shortToast(mContext, msg);
				
			}
		}
		

		/**
		 * A network failure only dismisses the dialog, and the user gets no message.
		 */
		@Override
		public void onFailure(HttpException error, String message) {
			if (progressDialog!=null) {
				progressDialog.dismiss();
			}
		}
		
	}
	/**
	 * Handles the initial order info load that populates the whole screen.
	 */
	class OrderInfoHandlerCallBack extends MyHttpCallback{

		@Override
		public void onStart() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			mProgressBar.setVisibility(View.GONE);
			JSONObject resultObj = JSON.parseObject(responseInfo.result);
			String status = resultObj.getString("status");
			if ("1".equals(status)) {
				JSONObject dataObj = JSON.parseObject(resultObj.getString("data"));
				JSONObject addressObj = JSON.parseObject(dataObj.getString("address"));
				// The address object is serialized again and bound to AddressBean, which also sets
				// the field that unlocks onClick.
				mAddrBean = JSON.parseObject(addressObj.toJSONString(), AddressBean.class);
				setAddrInfo();
				String shippingStr = dataObj.getString("shipping");
				// An empty shipping string leaves mShippingStr as it was, null on first load.
				if (!StringUtils.isEmpty(shippingStr)) {
					mShippingStr = shippingStr;
				}
				flow_type = dataObj.getString("flow_type");
				JSONObject totalObj = dataObj.getJSONObject("total");
				// Must run before the goods list below, because the multi-item count text reads
				// quantity, which this call sets.
				setPriceView(totalObj);
				String goodsListStr = dataObj.getString("goods_list");
				
				if (!StringUtils.isEmpty(goodsListStr)) {
					JSONArray goodsArray = JSON.parseArray(goodsListStr);
					// One item shows its name, its count and the first thumbnail. Two or more show
					// two thumbnails and the total quantity, e.g. 4 items with quantity "6" show
					// "共6件". Above two, the third image view becomes visible but gets no image
					// loaded.
					if (goodsArray.size() == 1) {
						JSONObject jobj = goodsArray.getJSONObject(0);
						OrderGoodsItem item = JSON.parseObject(jobj.toJSONString(), OrderGoodsItem.class);
						tv_goods_name.setText(item.getGoods_name());
						tv_goods_name.setVisibility(View.VISIBLE);
						tv_goods_count.setText("X"+item.getQuantity());
						String url = ImageLoaderUtils.formatImageUrl(item.getGoods_img(), mImageSize,mImageSize);
						imageLoader.displayImage(url, iv_goods_img_1, options);
					}else if (goodsArray.size()>1) {
						JSONObject jobj_1 = goodsArray.getJSONObject(0);
						JSONObject jobj_2 = goodsArray.getJSONObject(1);
						OrderGoodsItem item_1 = JSON.parseObject(jobj_1.toJSONString(), OrderGoodsItem.class);
						OrderGoodsItem item_2 = JSON.parseObject(jobj_2.toJSONString(), OrderGoodsItem.class);
						
						String url = ImageLoaderUtils.formatImageUrl(item_1.getGoods_img(), mImageSize,mImageSize);
						imageLoader.displayImage(url, iv_goods_img_1, options);
						
						url = ImageLoaderUtils.formatImageUrl(item_2.getGoods_img(), mImageSize,mImageSize);
						imageLoader.displayImage(url, iv_goods_img_2, options);
						iv_goods_img_2.setVisibility(View.VISIBLE);
						
						tv_goods_count.setText("共"+quantity+"件");
						if (goodsArray.size() >2) {
							iv_goods_img_3.setVisibility(View.VISIBLE);
						}
						
					}
					// The full list is kept for the goods list screen, whatever the preview
					// showed.
					mGoodsDatas = JSON.parseArray(goodsArray.toJSONString(), OrderGoodsItem.class);
				}
				
			}else {
				ToastUtils.shortToast(mContext, "获取数据失败!");
				
			}
		}

		@Override
		public void onFailure(HttpException error, String message) {
			mProgressBar.setVisibility(View.GONE);
		}
	}
	/**
	 * The guard keeps every branch from dereferencing mAddrBean before the order info has loaded.
	 */
	@Override
	public void onClick(View v) {
		// 订单信息(地址、运费、商品)还没取到
		if (mAddrBean == null) {
			return;
		}
		switch (v.getId()) {
		//地址
		case R.id.rl_addr:
			Intent intent = new Intent(mContext,OrderAddressSelectActivity.class);
			// The current address id is passed so the selector knows the existing choice.
			intent.putExtra("addr_id", mAddrBean.getAddr_id());
			startActivityForResult(intent, REQUEST_SELECT_ADDR);
			break;
		//快递
		case R.id.ll_shipping:
			Intent intent_shipping = new Intent(mContext,OrderShippingSelectActivity.class);
			// Passes the current discounts along with the shipping options, so the result can
			// carry totals already recomputed for the chosen shipping.
			intent_shipping.putExtra("shippingStr", mShippingStr);
			intent_shipping.putExtra("shippingId", shipping_id);
			intent_shipping.putExtra("region_id", mAddrBean.getRegion_id());
			intent_shipping.putExtra("coin_money", coin_money);
			intent_shipping.putExtra("coin", coin);
			intent_shipping.putExtra("coupon", coupon);
			intent_shipping.putExtra("surplus", surplus);
			startActivityForResult(intent_shipping, REQUEST_SELECT_SHIPPING);
			break;
		case R.id.rl_credits:
			//积分/使用券
			String url = "http://m.shop.example/mobile/index.php?app=order&act=useFavorable"+"&user_id="+UserInfo.getInstance().getUserId();
			if (!StringUtils.isEmpty(coin_money)) {
				url += "&coin_money="+coin_money;
			}else {
				url += "&coin_money="+"0";
			}
			if (!StringUtils.isEmpty(coupon)) {
				url += "&coupons="+coupon;
			}else {
				url += "&coupons="+"0";
			}
			if (!StringUtils.isEmpty(shipping_id)) {
				url += "&shipping_id="+shipping_id;
			}else {
				url += "&shipping_id="+"0";
			}
			url += "&coin="+coin;
			url += "&region_id="+mAddrBean.getRegion_id();
			url += "&surplus="+surplus;
			mHttp.doGet(url, new CoinUpdateHandlerCallBack());
			break;
		case R.id.ll_goods:
			Intent intent_goods = new Intent(mContext,OrderGoodsListActivity.class);
			// Can be null when the goods list was empty.
			intent_goods.putExtra("datas", (Serializable)mGoodsDatas);
			startActivity(intent_goods);
			break;
		case R.id.btn_submit_order:
			postscript = et_order_leave_msg.getText().toString().trim();
			// The server's flow_type is overwritten here, so the submit always sends "0".
			flow_type = "0";
			shipping_weight = "";
			// shipping_id is null until a shipping choice returns, and an address change clears it
			// again.
			if (!StringUtils.isEmpty(shipping_id)) {
				RequestParams params = new RequestParams();
				params.addBodyParameter("user_id", UserInfo.getInstance().getUserId());
				params.addBodyParameter("addr_id", mAddrBean.getAddr_id());
				
				params.addBodyParameter("postscript", postscript);
				params.addBodyParameter("region_id", mAddrBean.getRegion_id());
				params.addBodyParameter("shipping_id", shipping_id);
				params.addBodyParameter("shipping_quantity",quantity);
				params.addBodyParameter("shipping_weight",shipping_weight);
				params.addBodyParameter("flow_type",flow_type);
				params.addBodyParameter("select_coupon",coupon);
				params.addBodyParameter("coin_value",coin_money);
				params.addBodyParameter("coupo_sn",coupon_sn);
				mHttp.doPost("http://m.shop.example/mobile/index.php?app=order&act=confirm_order", params, new ComfirmOrderCallBack());
			}else {
				ToastUtils.shortToast(mContext, "请选择快递方式");
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result leaves all state untouched.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_SELECT_ADDR) {
				mAddrBean = (AddressBean) data.getSerializableExtra("addrBean");
				// The address selector also returns fresh shipping options for the new address,
				// which replace the cached ones.
				mShippingStr = data.getStringExtra("result");
				setAddrInfo();
				// 新地址要重新选择快递
				shipping_id = null;
				tv_shipping_type.setText("");
			}else if (requestCode == REQUEST_SELECT_SHIPPING) {
				// The result is a JSON totals object in the same shape as order info's total, so
				// it renders through setPriceView.
				mCountStr = data.getStringExtra("result");
				shipping_id = data.getStringExtra("shipping_id");
				shipping_name = data.getStringExtra("shipping_name");
				tv_shipping_type.setText(shipping_name);
				JSONObject jobj = JSON.parseObject(mCountStr);
				setPriceView(jobj);
				
			}
		}
	}
	//积分和优惠券的更改
	class CoinUpdateHandlerCallBack extends MyHttpCallback{

		/**
		 * Handles the credits toggle response, using the same lazily created dialog as the submit
		 * callback.
		 */
		@Override
		public void onStart() {
			if(progressDialog == null){
				progressDialog = CustomProgressDialog.createDialog(mContext);
				progressDialog.setMessage("正在提交...");
			}
			progressDialog.show();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (progressDialog!=null) {
				progressDialog.dismiss();
			}
			String status = JSON.parseObject(responseInfo.result).getString("status");
			String msgStr = JSON.parseObject(responseInfo.result).getString("msg");
			// The switch drawable and the discount amount change only on success, and the current
			// isUseCoin decides which direction they go.
			if (status.equals("1")) {
				if (isUseCoin) {
					iv_credits_use.setBackgroundResource(R.drawable.switch_off);
					fl_credits_count.setVisibility(View.GONE);
				}else {
					iv_credits_use.setBackgroundResource(R.drawable.switch_on);
					fl_credits_count.setVisibility(View.VISIBLE);
				}
				isUseCoin = !isUseCoin;
				// The data object holds the recomputed totals.
				setPriceView(JSON.parseObject(responseInfo.result).getJSONObject("data"));
			}else {
				ToastUtils.shortToast(mContext, msgStr);
			}
		}

		@Override
		public void onFailure(HttpException error, String message) {
			if (progressDialog!=null) {
				progressDialog.dismiss();
			}
			
		}
		
	}
}
