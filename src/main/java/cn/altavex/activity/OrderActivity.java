/*
 * Shows the signed-in user's orders in a list filtered by status tabs, and loads them page by page
 * from the order-list endpoint. Tab clicks, the initial "type" intent extra and a refresh
 * broadcast all lead to resetData, which clears the list and fetches page 1 with the current mType
 * as the status parameter. Pulling from the end fetches the next page until mCurrentPage reaches
 * mPageCount. GetOrderListCallBack parses each page and appends orders, with their goods, to
 * mDatas, which is the list the adapter draws from. The adapter calls back to cancel an order (a
 * confirm dialog, then a cancel request) or to pay one (opens OrderPayActivity).
 */
package cn.altavex.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.altavex.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.evrivel.dualmode.adapter.list.OrderListAdapter;
import com.evrivel.dualmode.bean.OrderGoodsBean;
import com.evrivel.dualmode.bean.OrderItemBean;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.util.BaseUtils;
import com.evrivel.dualmode.util.DialogUtils;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;

import java.util.ArrayList;
import java.util.List;

public class OrderActivity extends BaseActivity implements View.OnClickListener,
		OrderListAdapter.IOnOrderListListener {

	/**
	 * Status codes sent as the "status" query parameter of the list request; the five tabs map to
	 * five of them, and the starting value comes from the "type" intent extra.
	 */
	public static final int TYPE_ALL_ORDER = 0;
	public static final int TYPE_NO_PAY_ORDER = 11;
	public static final int TYPE_PAY_ORDER = 10;
	public static final int TYPE_NO_SEND_ORDER = 20;
	public static final int TYPE_NO_RECE_ORDER = 30;
	public static final int TYPE_FINISH_ORDER = 40;

	/**
	 * Message that makes the handler call resetData; the handler also reacts to 999, which the
	 * pull listener sends when no page is left to load.
	 */
	public final int MSG_UPDATE_ORDER = 1;

	private PullToRefreshListView mRefreshListView;
	private ListView mListView;

	/**
	 * Backing list shared with OrderListAdapter; it is cleared and appended in place and never
	 * replaced, so the adapter keeps drawing from it after notifyDataSetChanged.
	 */
	private List<OrderItemBean> mDatas;
	private OrderListAdapter mAdapter;

	private RelativeLayout rl_order_null;
	private TextView tv_all_order;
	private ImageView iv_all_order;
	private TextView tv_nopayment_order;
	private ImageView iv_nopayment_order;
	private TextView tv_nosend_order;
	private ImageView iv_nosend_order;
	private TextView tv_receiver_order;
	private ImageView iv_receiver_order;
	private TextView tv_finish_order;
	private ImageView iv_finish_order;

	private ProgressBar mProgressBar;
	/**
	 * Callback of the latest list request; resetData swaps in a new instance, and onSuccess drops
	 * any response whose callback is no longer this one.
	 */
	private GetOrderListCallBack mCallBack;
	private OrderReceiver mReceiver;
	private ProgressDialog mProgressDialog;
	private AlertDialog mConfirmDialog;
	/**
	 * Position passed to the last onCancelOrder call, read by the shared confirm dialog's button
	 * when it is clicked.
	 */
	private int mCancelPos;

	private DualModeTitlebar mTitlebar;

	private int mType = TYPE_ALL_ORDER;
	/**
	 * 1-based page last requested, while mPageCount is the count from the latest response.
	 * Example: with mPageCount 3, the first two pulls request pages 2 and 3, and a third pull only
	 * shows the no-more toast.
	 */
	private int mCurrentPage = 1;
	private int mPageCount;

	/**
	 * Runs on the main thread, so the broadcast receiver and the pull listener route list resets
	 * and the end-of-pages toast through it rather than touching views themselves.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_UPDATE_ORDER) {
				resetData();
			} else if (msg.what == 999) {
				// no more pages to load
				ToastUtils.shortToast(mContext, "\u6ca1\u6709\u66f4\u591a\u8ba2\u5355\u6570\u636e\u4e86!");
				// Ends the pull animation even though no request was sent; without this call the
				// footer would stay in its loading state.
				mRefreshListView.onRefreshComplete();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order);
		mHttp = new MyHttpUtils(this);
		initData();
		initView();
		// Loads page 1 of the starting tab; initView must run first because resetData and its
		// callback use the tab views and the progress bar that initView looks up.
		resetData();

		// Any broadcast with this action reloads page 1 of the current tab; the receiver is
		// unregistered in onDestroy so that it does not outlive the activity.
		mReceiver = new OrderReceiver();
		IntentFilter filter = new IntentFilter(
				"cn.altavex.activity.OrderActivity.intent.filter.refresh");
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	class OrderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			mHandler.sendEmptyMessage(MSG_UPDATE_ORDER);
		}
	}

	private void initData() {
		mDatas = new ArrayList<OrderItemBean>();
		// Picks the starting tab, defaulting to all orders when the extra is absent.
		mType = getIntent().getIntExtra("type", TYPE_ALL_ORDER);
		mCallBack = new GetOrderListCallBack();
		mAdapter = new OrderListAdapter(mContext, mDatas);
		mAdapter.setListener(this);
	}

	private void initView() {

		mTitlebar = (DualModeTitlebar) findViewById(R.id.titlebar);
		mTitlebar.setTitle("\u5168\u90e8\u8ba2\u5355");

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		tv_all_order = (TextView) findViewById(R.id.tv_all_order);
		tv_nopayment_order = (TextView) findViewById(R.id.tv_nopayment_order);
		tv_nosend_order = (TextView) findViewById(R.id.tv_nosend_order);
		tv_receiver_order = (TextView) findViewById(R.id.tv_receiver_order);
		tv_finish_order = (TextView) findViewById(R.id.tv_finish_order);

		tv_all_order.setOnClickListener(this);
		tv_nopayment_order.setOnClickListener(this);
		tv_nosend_order.setOnClickListener(this);
		tv_receiver_order.setOnClickListener(this);
		tv_finish_order.setOnClickListener(this);

		iv_all_order = (ImageView) findViewById(R.id.iv_all_order);
		iv_nopayment_order = (ImageView) findViewById(R.id.iv_nopayment_order);
		iv_nosend_order = (ImageView) findViewById(R.id.iv_nosend_order);
		iv_receiver_order = (ImageView) findViewById(R.id.iv_receiver_order);
		iv_finish_order = (ImageView) findViewById(R.id.iv_finish_order);

		rl_order_null = (RelativeLayout) findViewById(R.id.rl_order_null);

		mRefreshListView = (PullToRefreshListView) findViewById(R.id.order_list);
		mListView = mRefreshListView.getRefreshableView();
		mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.default_bg)));
		mListView.setDividerHeight(BaseUtils.dp2px(mContext, 16));
		// Only pulling past the last row triggers onRefresh, so this gesture only loads further
		// pages and never re-fetches from the top.
		mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		mRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Requests the next page only while pages remain; the new page's orders
						// are appended by mCallBack.
						if (mCurrentPage < mPageCount) {
							mCurrentPage++;
							String url = "http://m.mall.example/mobile/index.php?app=user&act=get_order_list&user_id="
									+ UserInfo.getInstance().getUserId()
									+ "&status=" + mType + "&page="
									+ mCurrentPage;
							mHttp.doGet(url, mCallBack);
						} else {
							mHandler.sendEmptyMessage(999);
						}
					}
				});

		mListView.setAdapter(mAdapter);

	}

	/**
	 * Highlights in red only the tab that matches mType and shows its indicator, then resets the
	 * other four; an mType value without a tab leaves all five unhighlighted.
	 */
	private void resetTabView() {
		if (mType == TYPE_ALL_ORDER) {
			tv_all_order.setTextColor(getResources().getColor(R.color.red));
			iv_all_order.setVisibility(View.VISIBLE);
		} else {
			tv_all_order.setTextColor(getResources().getColor(R.color.font_common));
			iv_all_order.setVisibility(View.INVISIBLE);
		}

		if (mType == TYPE_NO_PAY_ORDER) {
			tv_nopayment_order
					.setTextColor(getResources().getColor(R.color.red));
			iv_nopayment_order.setVisibility(View.VISIBLE);
		} else {
			tv_nopayment_order.setTextColor(getResources().getColor(R.color.font_common));
			iv_nopayment_order.setVisibility(View.INVISIBLE);
		}

		if (mType == TYPE_NO_SEND_ORDER) {
			tv_nosend_order.setTextColor(getResources().getColor(R.color.red));
			iv_nosend_order.setVisibility(View.VISIBLE);
		} else {
			tv_nosend_order.setTextColor(getResources().getColor(R.color.font_common));
			iv_nosend_order.setVisibility(View.INVISIBLE);
		}

		if (mType == TYPE_NO_RECE_ORDER) {
			tv_receiver_order
					.setTextColor(getResources().getColor(R.color.red));
			iv_receiver_order.setVisibility(View.VISIBLE);
		} else {
			tv_receiver_order.setTextColor(getResources().getColor(R.color.font_common));
			iv_receiver_order.setVisibility(View.INVISIBLE);
		}

		if (mType == TYPE_FINISH_ORDER) {
			tv_finish_order.setTextColor(getResources().getColor(R.color.red));
			iv_finish_order.setVisibility(View.VISIBLE);
		} else {
			tv_finish_order.setTextColor(getResources().getColor(R.color.font_common));
			iv_finish_order.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		// Clicking the tab that is already selected does nothing, so no duplicate page-1 request
		// is sent.
		switch (vId) {
		case R.id.tv_all_order:
			if (mType != TYPE_ALL_ORDER) {
				mType = TYPE_ALL_ORDER;
				resetData();
			}
			break;
		case R.id.tv_nopayment_order:
			if (mType != TYPE_NO_PAY_ORDER) {
				mType = TYPE_NO_PAY_ORDER;
				resetData();
			}
			break;
		case R.id.tv_nosend_order:
			if (mType != TYPE_NO_SEND_ORDER) {
				mType = TYPE_NO_SEND_ORDER;
				resetData();
			}
			break;
		case R.id.tv_receiver_order:
			if (mType != TYPE_NO_RECE_ORDER) {
				mType = TYPE_NO_RECE_ORDER;
				resetData();
			}
			break;
		case R.id.tv_finish_order:
			if (mType != TYPE_FINISH_ORDER) {
				mType = TYPE_FINISH_ORDER;
				resetData();
			}
			break;
		}
	}

	private void resetData() {
		mCurrentPage = 1;
		mDatas.clear();
		// Notifying before the request clears the old rows at once, so the previous tab's orders
		// do not stay on screen while the new page loads.
		mAdapter.notifyDataSetChanged();
		// 换一个回调,之前那一栏还没回来的订单不再加进列表
		mCallBack = new GetOrderListCallBack();
		resetTabView();
		String url = "http://m.mall.example/mobile/index.php?app=user&act=get_order_list&user_id="
				+ UserInfo.getInstance().getUserId() + "&status=" + mType
				+ "&page=" + mCurrentPage;
		mHttp.doGet(url, mCallBack);
	}

	class GetOrderListCallBack extends MyHttpCallback {

		@Override
		public void onStart() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// Compares identity with the field, not equality; together with the swap in resetData,
			// this drops a late page that belongs to an earlier tab or reset.
			if (this != mCallBack) {
				return;
			}
			mProgressBar.setVisibility(View.GONE);
			mRefreshListView.onRefreshComplete();
			// Expected shape: status "1", then data holding a "total" object whose integer "total"
			// becomes mPageCount, plus a "list" array of orders, each carrying an "order_goods"
			// array; any other status leaves the list unchanged.
			JSONObject parseObject = JSON.parseObject(responseInfo.result);
			String status = parseObject.getString("status");
			if ("1".equals(status)) {
				String data = parseObject.getString("data");
				// Empty data shows the empty-state layout in place of the list.
				if (StringUtils.isEmpty(data)) {
					rl_order_null.setVisibility(View.VISIBLE);
					mRefreshListView.setVisibility(View.GONE);
				} else {
					JSONObject dataObj = JSON.parseObject(data);
					String totalStr = dataObj.getString("total");
					if (!StringUtils.isEmpty(totalStr)) {
						rl_order_null.setVisibility(View.GONE);
						mRefreshListView.setVisibility(View.VISIBLE);
						JSONObject totalObj = JSON.parseObject(totalStr);
						mPageCount = totalObj.getIntValue("total");
						JSONArray orderArray = JSON.parseArray(dataObj.getString("list"));
						// Orders are appended rather than replaced, so each later page extends
						// what earlier pages loaded; only resetData clears the list.
						for (int i = 0; i < orderArray.size(); i++) {
							JSONObject jobj = orderArray.getJSONObject(i);
							// Each order is mapped in two passes: first the whole object into
							// OrderItemBean, then its order_goods array into OrderGoodsBean items
							// attached with setGoods.
							OrderItemBean bean = JSON.parseObject(jobj.toJSONString(), OrderItemBean.class);
							JSONArray goodsArray = JSON.parseArray(jobj.getString("order_goods"));
							List<OrderGoodsBean> goods_lists = new ArrayList<OrderGoodsBean>();
							for (int j = 0; j < goodsArray.size(); j++) {
								JSONObject obj = goodsArray.getJSONObject(j);
								OrderGoodsBean goodsBean = JSON.parseObject(obj.toJSONString(), OrderGoodsBean.class);
								goods_lists.add(goodsBean);
							}
							bean.setGoods(goods_lists);
							mDatas.add(bean);
						}
						mAdapter.notifyDataSetChanged();
					} else {
						rl_order_null.setVisibility(View.VISIBLE);
						mRefreshListView.setVisibility(View.GONE);
					}

				}
			}
		}
		@Override
		public void onFailure(HttpException exception, String message) {
			mProgressBar.setVisibility(View.GONE);
			mRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * Sends the cancel request with the order id and user id; a cancelable progress dialog stays
	 * up until the response or a failure dismisses it.
	 */
	private void CancelOrder(final OrderItemBean bean) {
		String url = "http://m.mall.example/mobile/index.php?app=user&act=set_order_failure&order_id="
				+ bean.getOrder_id() + "&user_id="
				+ UserInfo.getInstance().getUserId();
		mHttp.doGet(url, new MyHttpCallback() {
			@Override
			public void onStart() {
				mProgressDialog = ProgressDialog.show(mContext, "",
						"\u6b63\u5728\u53d6\u6d88\u8ba2\u5355...");
				mProgressDialog.setCancelable(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mProgressDialog.dismiss();
				String str = responseInfo.result;
				JSONObject object = JSON.parseObject(str);
				String status = object.getString("status");
				String msgStr = object.getString("msg");
				if ("1".equals(status)) {
					ToastUtils.shortToast(mContext, "\u53d6\u6d88\u6210\u529f");
					// Removes the bean that was captured when the cancel was confirmed, matched
					// through equals, rather than the row at a position.
					mDatas.remove(bean);
					// Removing the last order switches to the empty-state layout, matching what
					// the list callback shows for an empty result.
					if (mDatas.size() == 0) {
						rl_order_null.setVisibility(View.VISIBLE);
						mRefreshListView.setVisibility(View.GONE);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					ToastUtils.shortToast(mContext, msgStr);
				}
			}
			@Override
			public void onFailure(HttpException exception, String message) {
				mProgressDialog.dismiss();
			}
		});
	}

	@Override
	public void onCancelOrder(int pos) {
		mCancelPos = pos;
		// The dialog is built once and then reused; its listener reads mCancelPos when clicked
		// instead of capturing pos, so later calls with other positions cancel the right order.
		if(mConfirmDialog == null){
			mConfirmDialog = DialogUtils.getDeleteDialog(mContext, "\u786e\u8ba4\u53d6\u6d88\u8be5\u8ba2\u5355", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderItemBean bean = mDatas.get(mCancelPos);
					CancelOrder(bean);
					mConfirmDialog.dismiss();
				}
			});
		}
		mConfirmDialog.show();
	}

	@Override
	public void onPayOrder(int pos) {
		// Passes the order's id, serial, amount, seller name and payment code as extras; the
		// seller name goes under the key "store_name".
		OrderItemBean bean = mDatas.get(pos);
		Intent intent = new Intent(mContext, OrderPayActivity.class);
		intent.putExtra("order_id", bean.getOrder_id());
		intent.putExtra("order_sn", bean.getOrder_sn());
		intent.putExtra("order_amount", bean.getOrder_amount());
		intent.putExtra("store_name", bean.getSeller_name());
		intent.putExtra("payment_code", bean.getPayment_code());
		startActivity(intent);
	}
}
