/*
 * Shows paged search results for the keyword passed in by SearchActivity, with pull-down to reload
 * from page 1 and pull-up to fetch the next page. doSearch sends one GET per page;
 * GetSearchAjaxCallBack forwards each reply to mHandler, which parses it on the main thread, fills
 * mDatas and reads the page count. mCurrentPage, mTotalPage and mIsNoMoreData are shared by the
 * refresh listener, the handler and the callback: when the last page is reached the handler adds a
 * footer and allows only pull-down, and the next request's onStart undoes both.
 */
package cn.altavex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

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
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果页面
 */
public class SearchResultActivity extends BaseActivity {

	private String mKeyword;
	/**
	 * Message code for a server reply to parse; 999 is the separate code for reaching the end.
	 */
	private final int MSG_PARSE_LIST = 0x01;
	private List<Goods> mDatas;
    private GoodsListAdapter mAdapter;
    private PullToRefreshListView mRefreshListView;
    private ProgressBar mProgressBar;
    private ListView mListView;
    private Handler mHandler;
    /**
     * Pages start at 1; a page-1 reply replaces the list and later pages append to it.
     */
    private int mCurrentPage = 1;
    private int mTotalPage;
    private boolean mIsNoMoreData;
    /**
     * Rows requested per page; onFailure also uses it to work back from the row count to a page
     * number.
     */
    private int pageLimit = 20;
    private View view_load_finish;
    private DualModeTitlebar mTitlebar;
    private Button btn_not_found;
    private RelativeLayout rl_not_found;
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search_result);
		initData();
		initView();
		doSearch(mCurrentPage);
	}

	private void initData() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_PARSE_LIST:
                	// 请求总数与列表
                	JSONObject search_obj = JSON.parseObject((String)msg.obj);
     				// The "total" member is itself parsed as an object whose inner "total" becomes
     				// the page count.
     				String total = search_obj.getString("total");
     				JSONArray jsonArray = search_obj.getJSONArray("data");
                    // 第一页的结果替换原有列表
                    if (mCurrentPage == 1) {
                        mDatas.clear();
                    }
                    // 搜索结果列表
                    if (StringUtils.isEmpty(jsonArray)) {
                    	rl_not_found.setVisibility(View.VISIBLE);
                    	mRefreshListView.setVisibility(View.GONE);
                    } else {
                    	parseGoodsList(jsonArray);
                    }
     				mAdapter.notifyDataSetChanged();
     				// 判断总数
     				if (!StringUtils.isEmpty(total)) {
     					JSONObject totalObj = JSON.parseObject(total);
     					mTotalPage = Integer.parseInt(totalObj.getString("total"));
     				} else {
     					// A missing total counts as a single page, which ends paging at once.
     					mTotalPage = 1;
     				}
     				// 列表是否一页
     				if (mTotalPage == 1) {
    					mIsNoMoreData = true;
    					mRefreshListView.onRefreshComplete();
						mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    					mListView.addFooterView(view_load_finish);
    				}
                    break;
                // Sent by pull-up once mCurrentPage has reached mTotalPage; setting mIsNoMoreData
                // records that the footer is attached.
                case 999: // 没有更多数据
					mIsNoMoreData = true;
					mRefreshListView.onRefreshComplete();
					mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					mListView.addFooterView(view_load_finish);
					break;
                default:
                    break;
                }
            };};
		mHttp = new MyHttpUtils(this);
		mKeyword = getIntent().getStringExtra("keyword");
		// 去掉字中的 空格
		mKeyword = mKeyword.replace(" ", "");
		mDatas = new ArrayList<Goods>();
		mAdapter = new GoodsListAdapter(this, mDatas);
	}
	
	private void initView() {
		mTitlebar = (DualModeTitlebar) findViewById(R.id.titlebar);
		view_load_finish = View.inflate(this, R.layout.view_loading_finish, null);
		mTitlebar.setTitle("\" " + mKeyword + " \"的搜索结果");
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		// 失败页面
		rl_not_found = (RelativeLayout) findViewById(R.id.rl_not_found);
		btn_not_found = (Button) findViewById(R.id.btn_not_found);
		btn_not_found.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) mContext).finish();
			}});
		// 搜索列表
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.search_result_list);
		mListView = mRefreshListView.getRefreshableView();
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting to 1 makes the answer replace the old results.
				mCurrentPage = 1;
				doSearch(mCurrentPage);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: with mTotalPage 3 and page 2 loaded, pull-up requests page 3; a further
				// pull-up sends 999 instead of a request.
				if (mCurrentPage < mTotalPage) {
					doSearch(++mCurrentPage);
				} else {
					mHandler.sendEmptyMessage(999);
				}
			}});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) { // 进入商品详情
				// Positions are offset by one from mDatas, so position 1 is mDatas[0]; a position
				// past mDatas.size() is the footer row.
				if (pos > mDatas.size()) {
					return; // 底部"已经全部加载完毕"一行
				}
				int goodsId = mDatas.get(pos - 1).getGoods_id();
				Intent intent = new Intent(mContext, GoodsDetailActivity.class);
				intent.putExtra("goods_id", goodsId);
				startActivity(intent);
			}});
		mListView.setAdapter(mAdapter);
	}
	
	private void doSearch(int page) {
		// The keyword is escaped with Uri.encode; for page 2 the query ends with page=2&limit=20.
		String url = "http://m.mall.example/mobile/index.php?app=search&act=search"
						+ "&search_name="
						+ Uri.encode(mKeyword)
						+ "&page=" + page + "&limit=" + pageLimit;
		mHttp.doGet(url, new GetSearchAjaxCallBack());
	}
	
	/**
	 * 解析搜索结果列表<br>
	 * 本地化对象
	 */
	private void parseGoodsList(JSONArray dataArray) {
        // Rows are appended, and a page-1 answer clears mDatas beforehand.
        for (int i = 0; i < dataArray.size(); i++) {
        	JSONObject jobj = dataArray.getJSONObject(i);
            Goods goods = new Goods();
            goods.setGoods_id(jobj.getIntValue("goods_id"));
            goods.setGoods_name(jobj.getString("goods_name"));
            goods.setGoods_img(jobj.getString("default_image"));
            goods.setBuy_price(jobj.getString("buy_price"));
            goods.setPrice(jobj.getString("price"));
            mDatas.add(goods);
        }
        mAdapter.notifyDataSetChanged();
    }
	
	class GetSearchAjaxCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			// The flag is true only while the footer is attached, so each addFooterView is matched
			// by one removal here, and pull-up is allowed again.
			if (mIsNoMoreData) { // 重新加载：移除footer
				mListView.removeFooterView(view_load_finish);
				mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				mIsNoMoreData = false;
			}
			mProgressBar.setVisibility(View.VISIBLE);
		}
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			mProgressBar.setVisibility(View.GONE);
			mRefreshListView.onRefreshComplete();
			// Parsing is handed to mHandler as a pooled Message rather than done in the callback.
			Message msg = Message.obtain();
			msg.what = MSG_PARSE_LIST;
			msg.obj = responseInfo.result;
			mHandler.sendMessage(msg);
		}
		@Override
		public void onFailure(HttpException error, String msg) {
			mProgressBar.setVisibility(View.GONE);
			mRefreshListView.onRefreshComplete();
			// 页码回到列表里已有的页数,下次上拉接着取下一页
			mCurrentPage = Math.max(1, (mDatas.size() + pageLimit - 1) / pageLimit);
		}
	}

}
