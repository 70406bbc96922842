/*
 * Lists the current user's favorite goods and lets the user open one or remove it from favorites.
 * onCreate builds the list over the shared mDatas list, then GETs the user's favorites;
 * GetDatasCallback turns each JSON entry into a Goods, appends it and refreshes the adapter. A tap
 * opens GoodsDetailActivity with that goods_id. A long press records the row and shows one reused
 * confirm dialog, whose confirm button POSTs favorites_id and user_id. CancelFavoriteCallBack
 * removes the captured Goods only when status is "1", and shows the server message either way.
 */
package cn.altavex.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.altavex.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.evrivel.dualmode.adapter.list.GoodsListAdapter;
import com.evrivel.dualmode.bean.Goods;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.DialogUtils;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */
public class FavoriteActivity extends BaseActivity {

	private ProgressBar mProgerssBar;
	private DualModeTitlebar mTitlebar;
	private ListView mListView;
	/**
	 * This is the same list instance the adapter was given, so callbacks change it and then call
	 * notifyDataSetChanged to redraw.
	 */
	private List<Goods> mDatas;
	private GoodsListAdapter mAdapter;
	private CancelFavoriteCallBack mCancelFarCallBack;
	/**
	 * Holds the position of the last long-pressed row. The shared dialog's confirm handler reads
	 * it, and so does CancelFavoriteCallBack's field initializer.
	 */
	private int mCurrentItem;
	private AlertDialog mDeleteDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_favorite);
		mHttp = new MyHttpUtils(this);
		initView();
		String userId=UserInfo.getInstance().getUserId();
		String url=URLConstants.getUrl(URLConstants.APP.FAVORITE,
				URLConstants.Action.GET_FAVORITE_LIST)+"&user_id="+userId;
		// initView must run first, because GetDatasCallback uses mDatas, mAdapter and the progress
		// bar.
		mHttp.doGet(url,new GetDatasCallback());
	}
	/**
	 * 初始化布局  
	 */
	private void initView() {
		mDatas = new ArrayList<Goods>();
		mAdapter = new GoodsListAdapter(mContext, mDatas);
		mAdapter.setIsOnePrice(true);//显示单价
		mTitlebar = (DualModeTitlebar) findViewById(R.id.titlebar);
		mTitlebar.setTitle("收藏夹");
		mProgerssBar = (ProgressBar) findViewById(R.id.progressBar);
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// pos indexes mDatas directly; no header rows are added here, so list positions
				// and data indexes match.
				int goodsId=mDatas.get(pos).getGoods_id();
				Intent intent=new Intent(mContext, GoodsDetailActivity.class);
				intent.putExtra("goods_id", goodsId);
				startActivity(intent);
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					final int pos, long id) {
				// the dialog is reused, so remember which item it acts on
				mCurrentItem=pos;
				// The dialog is built once. Its confirm handler reads mCurrentItem when clicked
				// rather than capturing pos, so it always acts on the most recent long press.
				if(mDeleteDialog==null){
					mDeleteDialog=DialogUtils.getDeleteDialog(mContext, "确定取消该商品的收藏?", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String favorites_id=mDatas.get(mCurrentItem).getFavorites_id();
							RequestParams params=new RequestParams();
							params.addBodyParameter("favorites_id", favorites_id);
							params.addBodyParameter("user_id", UserInfo.getInstance().getUserId());
							// A new callback is made per confirm. Its field initializer captures
							// mDatas.get(mCurrentItem) at this moment.
							mCancelFarCallBack = new CancelFavoriteCallBack();
							mHttp.doPost(URLConstants.getUrl(URLConstants.APP.FAVORITE, URLConstants.Action.CANCEL), params, mCancelFarCallBack);
							mDeleteDialog.dismiss();
						}
					});
				}
				mDeleteDialog.show();
				// Returning true consumes the long press, so the item click handler does not also
				// fire.
				return true;
			}
		});;
	}
	/**
	 * 取消收藏的回调
	 */
	 class CancelFavoriteCallBack extends MyHttpCallback{

		// 确认取消的那一件,之后长按别的商品也不会移错
		private final Goods goods = mDatas.get(mCurrentItem);

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			JSONObject collect_obj = JSON.parseObject(responseInfo.result);
			String msg_Str = collect_obj.getString("msg");
			// 1表示成功
			if ("1".equals(collect_obj.getString("status"))) {
				// Removes the captured Goods object rather than an index, so a row that has since
				// moved position is still the one removed.
				mDatas.remove(goods);
				mAdapter.notifyDataSetChanged();
				
			} 
			// The toast is shown whatever the status, so a refused cancel still reports the
			// server's message.
			ToastUtils.shortToast(mContext, msg_Str);
		}

	}
	
	/**
	 * 获取数据结果
	 */
	class GetDatasCallback extends MyHttpCallback{

		@Override
		public void onStart() {
			// The bar shown here is hidden in both onSuccess and onFailure.
			mProgerssBar.setVisibility(View.VISIBLE);
		}
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			mProgerssBar.setVisibility(View.GONE);
			JSONObject object=JSON.parseObject(responseInfo.result);
			String status=object.getString("status");
			String objMsg=object.getString("msg");
			if("1".equals(status)){
				String data_str=object.getString("data");
				JSONArray jArr=JSON.parseArray(data_str);
				// Rows are added and the adapter refreshed only when StringUtils.isEmpty reports
				// the parsed array as non-empty.
				if(!StringUtils.isEmpty(jArr)){
					for(int i=0;i<jArr.size();i++){
						JSONObject jobj=jArr.getJSONObject(i);
						Goods goods=new Goods();
						// getIntValue yields 0 when goods_id is absent, so such a row would open
						// the detail page with id 0.
						goods.setGoods_id(jobj.getIntValue("goods_id"));
						goods.setGoods_img(jobj.getString("default_image"));
						goods.setPrice(jobj.getString("price"));
						goods.setGoods_name(jobj.getString("goods_name"));
						goods.setFavorites_id(jobj.getString("favorites_id"));
						// Entries are appended to whatever mDatas already holds; nothing here
						// clears the list first.
						mDatas.add(goods);
					}
					mAdapter.notifyDataSetChanged();
				}
			}else{
				// Any status other than "1" only shows msg; the list keeps its current rows.
				ToastUtils.shortToast(mContext, objMsg);
			}
			
		}
		@Override
		public void onFailure(HttpException exception, String message) {
			// A network failure only hides the progress bar, with no message, and leaves the list
			// unchanged.
			mProgerssBar.setVisibility(View.GONE);
		}
	}
		
}
