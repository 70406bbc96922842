/*
 * Shows a paged, sortable list of goods for a category, a brand or a search result, and opens the
 * detail screen for a tapped item. Every request goes out through mHttp with one shared callback,
 * which passes the raw JSON string to mHandler. The handler parses the "data" array into mDatas
 * and reads the page count from "total". Sort taps and pull gestures reset or advance mCurrentPage
 * and rebuild the request from mSortType and mOrderType. A footer row marking the end of data is
 * added when the last page is reached and removed when the next request starts.
 */
package cn.altavex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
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
import com.evrivel.dualmode.adapter.list.GoodsListAdapter;
import com.evrivel.dualmode.bean.Goods;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * All list state lives in fields shared by the pull listeners, the sort taps, the handler and the
 * HTTP callback, so each of them sees the same page, sort and footer state.
 */
public class GoodsListActivity extends BaseActivity implements View.OnClickListener {

	private DualModeTitlebar mTitlebar;

	private TextView tv_category_uptime;
	private TextView tv_category_sales;
	private TextView tv_category_price;
	private ImageView iv_category_uptime;
	private ImageView iv_category_sales;
	private ImageView iv_category_prices;

	private RelativeLayout rl_category_uptime;
	private RelativeLayout rl_category_sales;
	private RelativeLayout rl_category_price;

	private ProgressBar mProgressBar;

	private PullToRefreshListView mRefreshListView;
	private ListView mListView;

	private GetCategoryListAjaxCallBack mGetListCallBack;

	private GoodsListAdapter mAdapter;
	private List<Goods> mDatas;

	private View view_load_finish;

	/**
	 * Sort field sent as the sort parameter: "add_time", "sales" or "price". mLastSortType keeps
	 * the previous field so that a tap on a new field can be told apart from a repeat tap.
	 */
	private String mSortType;
	private String mLastSortType;
	/**
	 * Either "ASC" or "DESC"; selectCategory and changeCategoryView keep mIsDesc true exactly when
	 * this is not "ASC".
	 */
	private String mOrderType;

	private String mTitleName;

	/**
	 * cate_id and brand_id both come from the "cate_id" extra; fromCategory decides which one is
	 * filled and which URL parameter getGoodsFromNet sends.
	 */
	private String cate_id;

	private String brand_id;

	private boolean mIsDesc = true;

	/**
	 * mTotalPage comes from the response's total value; mCurrentPage is the last page requested
	 * and starts at 1.
	 */
	private int mTotalPage = 0;
	private int mCurrentPage = 1;

	/**
	 * Set when the end-of-data footer has been added and pull-up turned off; onStart reads it to
	 * undo both before the next request.
	 */
	private boolean mIsNoMoreData;

	private boolean fromCategory = false;

	// 是否需求从搜索页进入
	private boolean fromHomeSearch = false;
	/**
	 * msgData is JSON already fetched by the caller for search mode; mSearchUrl is reused to query
	 * that search again with new sort settings.
	 */
	private String msgData = "";
	private String mSearchUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_goods_list);
		mHttp = new MyHttpUtils(this);
		// initData must run before initView, because initView reads the title, the search flag and
		// mDatas for the adapter.
		initData();
		initView();
	}

	private void initData() {
		mDatas = new ArrayList<Goods>();
		mSortType = "add_time";
		mLastSortType = "add_time";
		mOrderType = "DESC";
		mIsDesc = true;
		mCurrentPage = 1;
		mTitleName = getIntent().getStringExtra("name");
		msgData = getIntent().getStringExtra("data");
		mSearchUrl = getIntent().getStringExtra("searchUrl");
		fromHomeSearch = getIntent().getBooleanExtra("fromHomeSearch", false);
		fromCategory = getIntent().getBooleanExtra("fromCategory", false);
		if (fromCategory) {
			cate_id = getIntent().getStringExtra("cate_id");
		} else {
			brand_id = getIntent().getStringExtra("cate_id");
		}

		mGetListCallBack = new GetCategoryListAjaxCallBack();
	}

	private void initView() {
		mTitlebar = (DualModeTitlebar) findViewById(R.id.titlebar);
		// Falls back to the default title when no name extra was passed.
		if (StringUtils.isEmpty(mTitleName) || "".equals(mTitleName)) {
			mTitlebar.setTitle("商品列表");
		} else {
			mTitlebar.setTitle(mTitleName);
		}
		view_load_finish = View.inflate(this, R.layout.view_loading_finish, null);

		mRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
		mListView = mRefreshListView.getRefreshableView();
		// BOTH lets pull-down reload page 1 and pull-up load the next page.
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mCurrentPage = 1;
				if (fromHomeSearch) {
					getSearchGoodsList();
				} else {
					getGoodsFromNet(mCurrentPage);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: with mTotalPage 3 and mCurrentPage 1, two pull-ups request pages 2 and
				// 3. A third sends 999, so the handler shows the footer and turns off pull-up.
				if (mCurrentPage < mTotalPage) {
					getGoodsFromNet(++mCurrentPage);
				} else {
					mHandler.sendEmptyMessage(999);
				}
			}
		});

		tv_category_uptime = (TextView) findViewById(R.id.tv_category_uptime);
		tv_category_sales = (TextView) findViewById(R.id.tv_category_sales);
		tv_category_price = (TextView) findViewById(R.id.tv_category_prices);

		iv_category_uptime = (ImageView) findViewById(R.id.iv_category_uptime);
		iv_category_sales = (ImageView) findViewById(R.id.iv_category_sales);
		iv_category_prices = (ImageView) findViewById(R.id.iv_category_prices);

		rl_category_uptime = (RelativeLayout) findViewById(R.id.rl_category_uptime);
		rl_category_sales = (RelativeLayout) findViewById(R.id.rl_category_sales);
		rl_category_price = (RelativeLayout) findViewById(R.id.rl_category_prices);

		rl_category_uptime.setOnClickListener(this);
		rl_category_sales.setOnClickListener(this);
		rl_category_price.setOnClickListener(this);

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mAdapter = new GoodsListAdapter(this, mDatas);

		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

				// The data row for pos is pos - 1, so goods arrive as positions 1 to
				// mDatas.size(); any larger position is the footer row.
				if (pos > mDatas.size()) {
					return; // 底部"已经全部加载完毕"一行
				}
				int goodsId = mDatas.get(pos - 1).getGoods_id();
				Intent intent = new Intent(mContext, GoodsDetailActivity.class);
				intent.putExtra("goods_id", goodsId);
				startActivity(intent);
			}
		});

		// Highlights the default sort before the first load. In search mode the caller's JSON is
		// fed to the handler as if it were a response, so no request is made.
		changeCategoryView();
		if (fromHomeSearch) {
			mProgressBar.setVisibility(View.GONE);
			mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			Message msg = Message.obtain();
			msg.what = 2;
			msg.obj = msgData;
			mHandler.sendMessage(msg);
		} else {
			getGoodsFromNet(mCurrentPage);
		}

	}

	/**
	 * 根据当前所选，修改控件样式
	 */
	private void changeCategoryView() {
		// Resets all three sort buttons to the neutral style first, so only the one matching
		// mSortType ends up highlighted.
		iv_category_uptime.setBackgroundResource(R.drawable.select_price_icon);
		iv_category_sales.setBackgroundResource(R.drawable.select_price_icon);
		iv_category_prices.setBackgroundResource(R.drawable.select_price_icon);
		tv_category_uptime.setTextColor(getResources().getColor(R.color.goods_cnd_txt));
		tv_category_price.setTextColor(getResources().getColor(R.color.goods_cnd_txt));
		tv_category_sales.setTextColor(getResources().getColor(R.color.goods_cnd_txt));

		// The arrow drawable and mIsDesc follow mOrderType; any order other than "ASC" counts as
		// descending.
		if ("add_time".equals(mSortType)) {
			tv_category_uptime.setTextColor(this.getResources().getColor(R.color.default_bg_red));
			if ("ASC".equals(mOrderType)) {
				mIsDesc = false;
				iv_category_uptime.setBackgroundResource(R.drawable.select_price_increse);
			} else {
				mIsDesc = true;
				iv_category_uptime.setBackgroundResource(R.drawable.select_price_desc);
			}

		} else if ("sales".equals(mSortType)) {
			tv_category_sales.setTextColor(this.getResources().getColor(R.color.default_bg_red));
			if ("ASC".equals(mOrderType)) {
				mIsDesc = false;
				iv_category_sales.setBackgroundResource(R.drawable.select_price_increse);
			} else {
				mIsDesc = true;
				iv_category_sales.setBackgroundResource(R.drawable.select_price_desc);
			}
		} else if ("price".equals(mSortType)) {
			tv_category_price.setTextColor(this.getResources().getColor(R.color.default_bg_red));
			if ("ASC".equals(mOrderType)) {
				mIsDesc = false;
				iv_category_prices.setBackgroundResource(R.drawable.select_price_increse);
			} else {
				mIsDesc = true;
				iv_category_prices.setBackgroundResource(R.drawable.select_price_desc);
			}
		}

	}

	/**
	 * 从网络获取数据
	 * 
	 * @param page
	 *            页数
	 */
	private void getGoodsFromNet(int page) {
		// Page 1 starts a new list; later pages are appended to mDatas by parseGoodsList.
		if (page == 1) {
			mDatas.clear();
		}

		String url;
		if (fromCategory) {
			url = "http://m.shop.example/mobile/index.php?app=goods&act=get_goods_list&cate_id=" + cate_id;
			if (UserInfo.getInstance().isLogin()) {
				url += "&user_id=" + UserInfo.getInstance().getUserId();
			} else {
				url += "&user_id=0";
			}
		} else {
			url = "http://m.shop.example/mobile/index.php?app=goods&act=get_goods_list&brand_id=" + brand_id;
			if (UserInfo.getInstance().isLogin()) {
				url += "&user_id=" + UserInfo.getInstance().getUserId();
			} else {
				url += "&user_id=0";
			}
		}

		// Example: category 5, logged out, default sort, page 1 gives
		// ...cate_id=5&user_id=0&sort=add_time&order=DESC&page=1.
		url += "&sort=" + mSortType + "&order=" + mOrderType + "&page=" + page;

		mHttp.doGet(url, mGetListCallBack);
	}

	private void selectCategory(int type) {
		// Any sort tap restarts paging from page 1.
		mCurrentPage = 1;

		if (type == R.id.rl_category_uptime) {
			mSortType = "add_time";
		} else if (type == R.id.rl_category_sales) {
			mSortType = "sales";
		} else if (type == R.id.rl_category_prices) {
			mSortType = "price";
		}

		// A different field forces mIsDesc false, so the toggle below lands on DESC; tapping the
		// same field again flips the order. Example: from add_time DESC, tapping sales gives sales
		// DESC, a second tap gives sales ASC, and a third gives DESC again.
		if (!mSortType.equals(mLastSortType)) {
			mLastSortType = mSortType;
			mIsDesc = false;
		}
		if (mIsDesc) {
			mIsDesc = false;
			mOrderType = "ASC";
		} else {
			mIsDesc = true;
			mOrderType = "DESC";
		}

		changeCategoryView();
	}

	public void getSearchGoodsList() {
		// Search results are not paged here. The list is always cleared and the whole result is
		// fetched again with the new sort and order, with spaces in the URL encoded as %20.
		mDatas.clear();
		String searchUrl = mSearchUrl + "&sort=" + mSortType + "&order=" + mOrderType;
		mHttp.doGet(searchUrl.replace(" ", "%20"), mGetListCallBack);
	}

	/**
	 * Created on the activity's thread, so the parsing and view updates below run there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// Message 2 carries a raw JSON string whose data field holds the goods array. An
				// empty data field only shows a toast and leaves the list as it is.
				JSONObject object = JSON.parseObject((String) msg.obj);
				String data_str = object.getString("data");
				if (StringUtils.isEmpty(data_str)) {
					ToastUtils.shortToast(mContext, "亲，该分类下暂无宝贝哦");
				} else {
					JSONArray dataArray = JSON.parseArray(data_str);
					parseGoodsList(dataArray);
					if (fromHomeSearch) {
						// 从搜索页进入
						mListView.removeFooterView(view_load_finish);
						mListView.addFooterView(view_load_finish);
					} else {
						// The total field is itself parsed as a JSON object whose own total value
						// is the page count; an empty value counts as one page.
						JSONObject totalObj = JSON.parseObject(object.getString("total"));
						if (StringUtils.isEmpty(totalObj.getString("total"))) {
							mTotalPage = 1;
						} else {
							mTotalPage = Integer.parseInt(totalObj.getString("total"));
						}
						// A single page means there is nothing more to load, so pull-up is turned
						// off and the footer is shown at once.
						if (mTotalPage == 1) {
							mIsNoMoreData = true;
							mRefreshListView.onRefreshComplete();
							mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							mListView.addFooterView(view_load_finish);
						}
					}

				}
				break;
			case 999:
				// Sent by pull-up once mCurrentPage has reached mTotalPage.
				mIsNoMoreData = true;
				mRefreshListView.onRefreshComplete();
				mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mListView.addFooterView(view_load_finish);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 通过json获取商品信息填充数据 Json
	 * 
	 */
	private void parseGoodsList(JSONArray dataArray) {
		JSONObject jobj;
		// Only goods_id, goods_name, default_image, buy_price and price are copied; fastjson's
		// getIntValue gives 0 when goods_id is absent.
		for (int i = 0; i < dataArray.size(); i++) {
			jobj = dataArray.getJSONObject(i);
			Goods goods = new Goods();

			goods.setGoods_id(jobj.getIntValue("goods_id"));
			goods.setGoods_name(jobj.getString("goods_name"));
			goods.setGoods_img(jobj.getString("default_image"));
			goods.setBuy_price(jobj.getString("buy_price"));
			goods.setPrice(jobj.getString("price"));
			mDatas.add(goods);
		}
		// One notify after the loop refreshes the list once for the whole page.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		// The sort state is updated first, so the request below carries the new sort and order.
		selectCategory(view.getId());
		if (fromHomeSearch) {
			getSearchGoodsList();
		} else {
			getGoodsFromNet(mCurrentPage);
		}

	}

	/**
	 * 获取数据回调
	 * 
	 */
	class GetCategoryListAjaxCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			mProgressBar.setVisibility(View.VISIBLE);
			// A new request may bring more pages, so the footer and the disabled pull-up left by
			// an earlier end of data are undone.
			if (mIsNoMoreData) {
				mListView.removeFooterView(view_load_finish);
				mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				mIsNoMoreData = false;
			}
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			mProgressBar.setVisibility(View.GONE);
			// The pull animation ends on both success and failure; parsing is left to the handler.
			mRefreshListView.onRefreshComplete();
			Message msg = Message.obtain();
			msg.what = 2;
			// The body is handed to the handler as a raw string.
			msg.obj = responseInfo.result;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onFailure(HttpException exception, String message) {
			mProgressBar.setVisibility(View.GONE);
			mRefreshListView.onRefreshComplete();
		}

	};

}
