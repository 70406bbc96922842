/*
 * Runs a search entry screen: it fetches hot keywords from the server, shows them as tappable
 * tags, and keeps a local search history in shared preferences. onCreate must run initData before
 * initView, because the history list view is given the adapter built in initData, and
 * flushHistorySearch must run before any search, since it sets mSp, which setHistoryList reads.
 * Every search path, whether typed, a hot tag or a history row, goes through setHistoryList to
 * move the word to the front and then opens SearchResultActivity with the word as the "keyword"
 * extra. The stored history is one comma-joined string kept in step with historyList.
 */
package cn.altavex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.altavex.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.evrivel.dualmode.adapter.list.SearchHistoryListAdapter;
import com.evrivel.dualmode.util.BaseUtils;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
	private FrameLayout titlebar_fl_back;
	private PullToRefreshScrollView mRefreshView;
	private EditText et_search;
	private Button btn_search, btn_clear_history;
	private TextView tv_search_history_null;
	private FlowLayout fl_hot_search;
	private LinearLayout ll_show_his_list;
	/**
	 * One callback instance is reused for the first load and for every pull-to-refresh.
	 */
	private GetHotSearchCallBack mGetHotCallBack;
	private List<String> hotList;
	private LayoutInflater mInflater;
	
	private String mKeyword;
	private ListView lv_history_search;
	private SearchHistoryListAdapter historyAdapter;
	private List<String> historyList;
	private SharedPreferences mSp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search);
		initData();
		initView();
		// The hot-keyword request is asynchronous, so the history below is usually filled before
		// the tags appear.
		mHttp.doGet("http://m.mall.example/mobile/index.php?app=search&act=get_keywords", mGetHotCallBack);
		// 刷新历史搜索
		flushHistorySearch();
	}

	private void initData() {
		mHttp = new MyHttpUtils(this);
		hotList = new ArrayList<String>();
		mGetHotCallBack = new GetHotSearchCallBack();
		mInflater = LayoutInflater.from(this);
		// 历史搜索
		historyList = new ArrayList<String>();
		historyAdapter = new SearchHistoryListAdapter(this, historyList);
	}

	private void initView() {
		titlebar_fl_back = (FrameLayout) findViewById(R.id.titlebar_fl_back);
		titlebar_fl_back.setOnClickListener(this);
		mRefreshView = (PullToRefreshScrollView) findViewById(R.id.pull_to_refresh);
		et_search = (EditText) findViewById(R.id.et_search);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		btn_clear_history = (Button) findViewById(R.id.btn_clear_history);
		btn_clear_history.setOnClickListener(this);
		fl_hot_search = (FlowLayout) findViewById(R.id.fl_hot_search);
		ll_show_his_list = (LinearLayout) findViewById(R.id.ll_show_history_list);
		tv_search_history_null = (TextView) findViewById(R.id.tv_search_history_null);
		// 列表
		lv_history_search = (ListView) findViewById(R.id.lv_history_search);
		// A null divider also sets the divider height to zero, so setListViewHeight adds nothing
		// for dividers.
		lv_history_search.setDivider(null);
		lv_history_search.setAdapter(historyAdapter);
		lv_history_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The history list has no header row, so pos indexes historyList directly.
				mKeyword = historyList.get(pos);
				// 搜索结果刷到最前面
				setHistoryList(mKeyword);
				Intent intent = new Intent(mContext, SearchResultActivity.class);
				intent.putExtra("keyword", mKeyword);
				startActivity(intent);
			}});
		// Pulling down only reloads the hot keywords; the stored history is not read again.
		mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				mHttp.doGet("http://m.mall.example/mobile/index.php?app=search&act=get_keywords", mGetHotCallBack);
			}});
	}
	
	/**
	 * 刷新本地历史搜索
	 */
	private void flushHistorySearch() {
		// mSp is assigned here and later used by setHistoryList, so this must run before any
		// search is made.
		mSp = getSharedPreferences("search_history_config", Context.MODE_PRIVATE);
		String history_str = mSp.getString("search_history", "");
		// addAll appends to the current list; it is called only once, from onCreate.
		historyList.addAll(getListFromHistoryStr(history_str));
		// ListView是否为空
		if (BaseUtils.isEmpty(historyList)) {
			ll_show_his_list.setVisibility(View.GONE);
			tv_search_history_null.setVisibility(View.VISIBLE);
		} else {
			ll_show_his_list.setVisibility(View.VISIBLE);
			tv_search_history_null.setVisibility(View.GONE);
			historyAdapter.notifyDataSetChanged();
			// ListView高度
			setListViewHeight(lv_history_search);
		}
	}
	
	/**
	 * 前端缓存历史搜索
	 */
	private void setHistoryList(String search_key) {
		String his_str = mSp.getString("search_history", "");
		// 历史搜索有记录
		if (his_str.length() > 0) {
			String[] strs = his_str.split(",");
			String firstStr = strs[0];
			// 判断是否是同样的搜索词
			if (!search_key.equals(firstStr)) {
				// The stored string and historyList are prepended together so list positions match
				// the saved order.
				// an older entry of the same word moves to the front
				historyList.remove(search_key);
				// historyList does not hold search_key at this point, so the join gives the older
				// entries in their current order after the new first word.
				his_str = search_key + "," + TextUtils.join(",", historyList);
				SharedPreferences.Editor edit = mSp.edit();
				edit.putString("search_history", his_str);
				// commit writes synchronously, so the history is stored before the result screen
				// opens.
				edit.commit();
				// 更新list
				historyList.add(0, search_key);
				historyAdapter.notifyDataSetChanged();
			}
		} else {
			// 历史搜索为空
			SharedPreferences.Editor edit = mSp.edit();
			edit.putString("search_history", search_key);
			edit.commit();
			// 更新list
			historyList.add(0, search_key);
			historyAdapter.notifyDataSetChanged();
		}
		// ListView是否为空
		if (!ll_show_his_list.isShown()) {
			ll_show_his_list.setVisibility(View.VISIBLE);
		}
		if (tv_search_history_null.isShown()) {
			tv_search_history_null.setVisibility(View.GONE);
		}
		// ListView高度
		setListViewHeight(lv_history_search);
	}
	
	/**
	 * 根据list总个数，重新设置ListView高度
	 */
	private void setListViewHeight(ListView listView) {
		int totalHeight = 0;
		int listCount;
		if (historyAdapter.getCount() >= 10) {
			listCount = 10;
		} else {
			listCount = historyAdapter.getCount();
		}
		for (int i = 0; i < listCount; i++) {
	        View listItem = historyAdapter.getView(i, null, listView);
	        // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
	        listItem.measure(0, 0);
	        totalHeight += listItem.getMeasuredHeight();
	    }
		ViewGroup.LayoutParams params = listView.getLayoutParams();
	    // With an empty list the divider term is multiplied by -1; with the zero divider height
	    // set up in initView the result is 0.
	    params.height = totalHeight + (listView.getDividerHeight() 
	    		* (historyAdapter.getCount() - 1));
	    listView.setLayoutParams(params);
	}
	
	/**
	 * 从sp中的历史搜索
	 * @param history_str
	 * @return
	 */
	private List<String> getListFromHistoryStr(String history_str) {
		// Splits the comma-joined string into words in order, so "a,b" gives [a, b]; the empty
		// string written by the clear button gives an empty list rather than one blank entry.
		List<String> dataList = new ArrayList<String>();
		if (!"".equals(history_str)) {
			String[] history = history_str.split(",");
			for(int i = 0; i < history.length; i++){
				dataList.add(history[i]);
			}
		}
		return dataList;
	}

	/**
	 * 设置热门搜索关键词内容
	 * 
	 * @param list
	 */
	private void setHotWordContent(List<String> list) {
		RelativeLayout.LayoutParams lp;
		// 12dp is converted to pixels once and used as the left and bottom gap of every tag.
		int margin = BaseUtils.dp2px(mContext, 12);
		TextView tv;
		for (int i = 0; i < list.size(); i++) {
			// Inflating with a null parent returns the layout's root, which is cast to TextView,
			// so item_hot_tag's root must be a TextView.
			tv = (TextView) mInflater.inflate(R.layout.item_hot_tag, null);
			tv.setText(list.get(i));
			lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = margin;
			lp.bottomMargin = margin;
			tv.setLayoutParams(lp);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag's own text is the keyword, so the word is searched exactly as the
					// server sent it.
					mKeyword = ((TextView)v).getText().toString();
					// 搜索结果刷到最前面
					setHistoryList(mKeyword);
					Intent intent = new Intent(mContext, SearchResultActivity.class);
					intent.putExtra("keyword", mKeyword);
					startActivity(intent);
				}});
			fl_hot_search.addView(tv);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_fl_back) { // 返回键
			((Activity) mContext).finish();
		} else if (v.getId() == R.id.btn_search) { // 搜索
			// Input is trimmed before validation, so a field of only spaces counts as empty.
			mKeyword = et_search.getText().toString();
			mKeyword = mKeyword.trim();
			if (StringUtils.isEmpty(mKeyword)) {
				ToastUtils.shortToast(mContext, R.string.search_keyword_not_null);
			} else if (!StringUtils.isCommonStr(mKeyword)) {
				ToastUtils.shortToast(mContext, R.string.search_keyword_invalid);
			} else {
				// 搜索结果刷到最前面
				setHistoryList(mKeyword);
				Intent intent = new Intent(mContext, SearchResultActivity.class);
				intent.putExtra("keyword", mKeyword);
				startActivity(intent);
			}
		} else if (v.getId() == R.id.btn_clear_history) { // 清空历史搜索
			// Writing an empty string rather than removing the key keeps getListFromHistoryStr on
			// its empty-input branch.
			mSp = getSharedPreferences("search_history_config", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = mSp.edit();
			edit.putString("search_history", "");
			edit.commit();
			historyList.clear();
			historyAdapter.notifyDataSetChanged();
			// Resizing after the clear collapses the list to zero height before it is hidden.
			setListViewHeight(lv_history_search);
			ll_show_his_list.setVisibility(View.GONE);
			tv_search_history_null.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获得热门搜索关键字回调，
	 * 本地对象化
	 */
	class GetHotSearchCallBack extends MyHttpCallback {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// The refresh indicator is stopped first so it ends even when the reply holds no
			// keywords.
			mRefreshView.onRefreshComplete();
			JSONObject jo = JSON.parseObject(responseInfo.result);
			String hot_data = jo.getString("data");
			if (!StringUtils.isEmpty(hot_data)) {
				JSONArray hotArray = JSON.parseArray(hot_data);
				if (!StringUtils.isEmpty(hotArray)) {
					// Old tags are cleared only once a non-empty array has arrived, so an empty
					// reply leaves the previous tags in place.
					hotList.clear();
					fl_hot_search.removeAllViews();
					JSONObject hot_obj;
					for (int i = 0; i < hotArray.size(); i++) {
						hot_obj = hotArray.getJSONObject(i);
						hotList.add(hot_obj.getString("search_name"));
					}
					setHotWordContent(hotList);
				}
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// A failed request only ends the refresh indicator; existing tags stay.
			mRefreshView.onRefreshComplete();
		}
	}

}
