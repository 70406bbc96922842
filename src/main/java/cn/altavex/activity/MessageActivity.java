/*
 * Shows messages in a pull-to-refresh list, loading them page by page from the server when the
 * device is online and from the local MessageBean table when it is offline. A server reply for
 * page 1 replaces the whole stored table, so the database caches only the latest first page, while
 * later pages stay in memory. mCurrentPage is shared between the request side and GetMsgCallBack:
 * it is raised before a request and lowered again when the reply is empty or fails. Tapping a row
 * opens a detail screen and passes it the selected bean.
 */
package cn.altavex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.altavex.App;
import cn.altavex.R;
import cn.altavex.htmt5.MessageDetailH5Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.evrivel.dualmode.adapter.list.MessageListAdapter;
import com.evrivel.dualmode.bean.MessageBean;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private DualModeTitlebar mTitleBar;
	private ProgressBar mProgressBar;
	private PullToRefreshListView mRefreshListView;
	private ListView mListView;
	private List<MessageBean> mDatas;
	private MessageListAdapter mAdapter;
	private GetMsgCallBack mCallBack;

	private DbUtils mDb;
	
	private int mCurrentPage = 1;
	private int mPageLimit = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_message);

		mHttp = new MyHttpUtils(this);
		mDatas = new ArrayList<MessageBean>();
		// The adapter holds this same list, so changes to mDatas appear after
		// notifyDataSetChanged.
		mAdapter = new MessageListAdapter(this, mDatas);
		mCallBack = new GetMsgCallBack();

		// The table is created before any read or write; if creation fails, the error is only
		// printed.
		mDb = DbUtils.create(App.getInstance());
		try {
			mDb.createTableIfNotExist(MessageBean.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}

		initView();
		
		// Reset to 1 so the first server reply takes the branch that replaces the cache.
		mCurrentPage =1;
		if (MyHttpUtils.isNetworkConnected(this)) {
			getMessageFromServer(mCurrentPage,mPageLimit);
		} else {
			getMessageFromDB();
		}
	}

	private void initView() {
		mTitleBar = (DualModeTitlebar) findViewById(R.id.titlebar);
		mTitleBar.setTitle("消息列表");
		mTitleBar.showBackIcon(false);

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mProgressBar.setVisibility(View.GONE);

		mRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_listview);
		mListView = mRefreshListView.getRefreshableView();
		// Pulling is allowed only from the top. Each pull asks for the next page when online, or
		// reloads the cache when offline.
		mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						if (MyHttpUtils.isNetworkConnected(mContext)) {
							// The page number is raised before the request; GetMsgCallBack lowers
							// it again if the reply is empty or the request fails.
							mCurrentPage++;
							getMessageFromServer(mCurrentPage,mPageLimit);
						} else {
							getMessageFromDB();
						}
					}
				});
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	private void getMessageFromServer(int page, int limit) {
		String url;
		if (UserInfo.getInstance().isLogin()) {
			url = "http://m.mall.example/mobile/index.php?app=message&act=get_message_list&user_id="
					+ UserInfo.getInstance().getUserId() +	"&page="+page+"&size="+limit;
		} else {
			url = "http://m.mall.example/mobile/index.php?app=message&act=get_message_list&page="+page+"&size="+limit;
		}
		
		// The list is cleared only for page 1, so later pages add to the rows already shown.
		if(page == 1){
			mDatas.clear();
		}
		mHttp.doGet(url, mCallBack);
	}

	private void getMessageFromDB() {
		// A reload from the database always replaces the whole list, and it ends the refresh
		// animation at once because no request is made.
		mDatas.clear();
		mProgressBar.setVisibility(View.GONE);
		mRefreshListView.onRefreshComplete();

		// Rows come newest first, but each one is inserted at index 0, which reverses them. Send
		// times 3, 2, 1 end up as 1, 2, 3. Only id, send_time and cover are copied into each bean.
		String sql = "select * from cn.altavex_domain_MessageBean order by send_time desc";
		SqlInfo sqlInfo = new SqlInfo(sql);
		try {
			List<DbModel> msgBean = mDb.findDbModelAll(sqlInfo);
			for (int i = 0; i < msgBean.size(); i++) {
				MessageBean bean = new MessageBean();
				DbModel dbModel = msgBean.get(i);
				String id = dbModel.getString("id");
				String time = dbModel.getString("send_time");
				String cover = dbModel.getString("cover");
				bean.setMessage_id(id);
				bean.setSend_time(time);
				bean.setCover(cover);

				mDatas.add(0, bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * onStart shows the progress bar; both onSuccess and onFailure hide it and end the pull
	 * animation.
	 */
	class GetMsgCallBack extends MyHttpCallback {
		@Override
		public void onStart() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			mProgressBar.setVisibility(View.GONE);
			mRefreshListView.onRefreshComplete();

			JSONObject object = JSON.parseObject(responseInfo.result);
			// A status other than "1" leaves both the list and the page number unchanged.
			if (object.getString("status").equals("1")) {
				String data_str = object.getString("data");
				if (!StringUtils.isEmpty(data_str)) {
					List<MessageBean> lists = JSON.parseArray(data_str,
							MessageBean.class);
					
					// For page 1 the table is emptied and each bean is saved again, so the cache
					// mirrors the latest first page; save errors are only printed.
					if(mCurrentPage == 1){
						try {
							mDb.deleteAll(MessageBean.class);
						} catch (DbException e1) {
							e1.printStackTrace();
						}
						for (int i = 0; i < lists.size(); i++) {
							MessageBean bean = lists.get(i);
							try {
								mDb.save(bean);
							} catch (DbException e) {
								e.printStackTrace();
							}
							// Inserting at index 0 reverses the server's order: a, b, c are shown
							// as c, b, a, and later pages go above the rows already shown.
							mDatas.add(0, bean);
						}
					}else{
						for (int i = 0; i < lists.size(); i++) {
							MessageBean bean = lists.get(i);
							mDatas.add(0, bean);
						}
					}
					

					mAdapter.notifyDataSetChanged();
				} else {
					
					// Empty data means there are no more pages. The page number is lowered so the
					// next pull asks for the same page again.
					if(mCurrentPage > 1){
						mCurrentPage--;
					}
					ToastUtils.shortToast(mContext, "没有更多数据了!");
				}
			}
		}

		@Override
		public void onFailure(HttpException exception, String msg) {
			mProgressBar.setVisibility(View.GONE);
			mRefreshListView.onRefreshComplete();
			if(mCurrentPage > 1){
				mCurrentPage--;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list index is position minus one, because the ListView counts one row ahead of the
		// adapter's items.
		MessageBean bean = mDatas.get(position - 1);
		
		Intent intent = new Intent(mContext, MessageDetailH5Activity.class);
		// The bean travels inside the Intent, so the detail screen works on its own copy of the
		// data.
		intent.putExtra("bean", bean);
		startActivity(intent);
	}
}
