/*
 * Builds the shop home screen from a single JSON response. onCreate sets up the views and then
 * requests data, and pulling down to refresh sends the same request again. GetInfoCallBack stops
 * the progress bar and the refresh spinner, then parseHomeDatas fills the ad gallery, the category
 * grid and three goods sections, hiding any section whose array is empty. Each parse rebuilds
 * mAdsDatas and mCateDatas, and the click handlers index into those lists, so a click always
 * refers to the last data parsed.
 */
package cn.altavex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.altavex.R;
import cn.altavex.htmt5.HomeAdsH5Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.evrivel.dualmode.adapter.grid.HomeCategoryAdapter;
import com.evrivel.dualmode.bean.CategoryItem;
import com.evrivel.dualmode.bean.ImageAdsBean;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.constant.URLConstants;
import com.evrivel.dualmode.util.BaseUtils;
import com.evrivel.dualmode.util.ImageLoaderUtils;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.view.HomeGoodsGridView;
import com.evrivel.dualmode.view.MyAdGallery;
import com.evrivel.dualmode.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class HomeActivity extends BaseActivity implements MyAdGallery.MyOnItemClickListener,View.OnClickListener {
	private PullToRefreshScrollView mRefreshView;
	private NoScrollGridView mCategoryView;//商品分类列表
	private ProgressBar mProgressBar;//加载框
	private View view_load_finish;
	private HomeGoodsGridView home_new_view;//新品上市
	private HomeGoodsGridView home_hot_view;//热销推荐
	private HomeGoodsGridView home_recommed_view;//促销优惠
	
	//轮播条
	private MyAdGallery mGallery;
	//轮播条的点
	private LinearLayout mPointLL;
	//轮播条
	private List<ImageAdsBean> mAdsDatas;
	private RelativeLayout home_ads;
	//分类商品列表
	private List<CategoryItem> mCateDatas;
	//搜索框
	private EditText searchEt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_home);
		
		// mHttp must exist before the first getInfoFromNet call, because both the first load and
		// every pull-to-refresh send their request through it.
		mHttp=new MyHttpUtils(this);
		initView();
		getInfoFromNet();
	}
	
	//初始化布局
	private void initView(){
		searchEt=(EditText)findViewById(R.id.home_search);
		searchEt.setOnClickListener(this);
		
		mRefreshView=(PullToRefreshScrollView)findViewById(R.id.refresh_scrollview);
		home_ads=(RelativeLayout)findViewById(R.id.home_ads);
		//轮播条
		mGallery=(MyAdGallery)this.findViewById(R.id.adgallery);
		//点
		mPointLL=(LinearLayout)this.findViewById(R.id.pointLL);
		//分类列表
		mCategoryView=(NoScrollGridView)findViewById(R.id.category_view);
		mProgressBar=(ProgressBar)findViewById(R.id.progressBar);
		// Stays hidden until GetInfoCallBack.onStart shows it for a request.
		mProgressBar.setVisibility(View.GONE);
		
		//新品上市	
		home_new_view=(HomeGoodsGridView)findViewById(R.id.home_new_view);
		// Each goods section is prepared here so that parseHomeDatas can later call initData on
		// it.
		home_new_view.initView();
		//热销推荐
		home_hot_view=(HomeGoodsGridView)findViewById(R.id.home_hot_view);
		home_hot_view.initView();
		//促销优惠
		home_recommed_view=(HomeGoodsGridView)findViewById(R.id.home_recommed_view);
		home_recommed_view.initView();
		view_load_finish=findViewById(R.id.view_load_finish);
		
		// A pull runs the whole home request again, and the callback calls onRefreshComplete on
		// both success and failure, so the spinner always stops.
		mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getInfoFromNet();				
			}
		});
		
		// Gallery taps come back to onAdItemClick with an index into mAdsDatas.
		mGallery.setListener(this);
		
	}
	
	//获取网络数据
	private void getInfoFromNet(){
		String url=URLConstants.getUrl(URLConstants.APP.HOME, "get_index");
		
		// The server always receives a user_id parameter: the real id when logged in, otherwise 0,
		// so a logged-out request ends with "&user_id=0".
		if(UserInfo.getInstance().isLogin()){
			url+="&user_id="+UserInfo.getInstance().getUserId();
		}else{
			url+="&user_id=0";
		}		
		mHttp.doGet(url, new GetInfoCallBack());
	}
	
	//网络回调
	class GetInfoCallBack extends MyHttpCallback{
		@Override
		public void onStart() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			mProgressBar.setVisibility(View.GONE);
			
			// On failure the previously shown content is kept and only the loading indicators are
			// cleared.
			mRefreshView.onRefreshComplete();
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			mProgressBar.setVisibility(View.GONE);
			
			mRefreshView.onRefreshComplete();
			
			parseHomeDatas(responseInfo.result);
		}
	}
	
	//解析响应
	private void parseHomeDatas(String datas){
		// Each section is read on its own key, and a missing or empty array hides that section
		// instead of leaving it blank.
		JSONObject dataObject=JSON.parseObject(datas);
		//图片轮播广告
		JSONArray adsArray=dataObject.getJSONArray("ads_on");
		if(!StringUtils.isEmpty(adsArray)){
			displayAds(adsArray);
			home_ads.setVisibility(View.VISIBLE);
		}else{			
			home_ads.setVisibility(View.GONE);
		}
		
		//商品分类
		JSONArray cateListArray=dataObject.getJSONArray("cate_list");
		if(!StringUtils.isEmpty(cateListArray)){
			displayCateList(cateListArray);
			mCategoryView.setVisibility(View.VISIBLE);
		}else{
			mCategoryView.setVisibility(View.GONE);
		}
		
		//新品上市
		JSONArray newListArray=dataObject.getJSONArray("new_list");
		if(!StringUtils.isEmpty(newListArray)){
			home_new_view.initData(getString(R.string.home_new_title), R.drawable.home_new_icon, newListArray);
			home_new_view.setVisibility(View.VISIBLE);
		}else{
			home_new_view.setVisibility(View.GONE);
		}
		
		//热销推荐
		JSONArray hotListArray=dataObject.getJSONArray("hot_list");
		if(!StringUtils.isEmpty(hotListArray)){
			home_hot_view.initData(getString(R.string.home_hot_title), R.drawable.home_hot_icon, hotListArray);
			home_hot_view.setVisibility(View.VISIBLE);
		}else{
			home_hot_view.setVisibility(View.GONE);
		}
		
		//促销优惠
		JSONArray recommendListArray=dataObject.getJSONArray("recommend_list");
		if(!StringUtils.isEmpty(recommendListArray)){
			home_recommed_view.initData(getString(R.string.home_rmd_title), R.drawable.home_recommed_icon, recommendListArray);
			home_recommed_view.setVisibility(View.VISIBLE);
		}else{
			home_recommed_view.setVisibility(View.GONE);
		}
		
		// Shown after every successful parse, even when all sections are hidden.
		view_load_finish.setVisibility(View.VISIBLE);
	}

	//显示轮播广告
	private void displayAds(JSONArray adsArray){
		// Only entries whose status is "1" are kept, so gallery index i is the i-th kept ad, not
		// the i-th array element; for statuses 1, 0, 1 there are two beans and index 1 is the
		// third element.
		mAdsDatas=new ArrayList<ImageAdsBean>();
		for(int i=0;i<adsArray.size();i++){
			JSONObject adsData=adsArray.getJSONObject(i);
			//是否有效
			if(adsData.getString("status").equals("1")){
				ImageAdsBean bean=new ImageAdsBean();
				// target_url is stored as the id; onAdItemClick uses it to choose between a web
				// page and a goods detail screen.
				bean.setId(adsData.getString("target_url"));
				bean.setUrl(adsData.getString("source_url"));
				mAdsDatas.add(bean);
			}
		}
		
		// home_ads is made visible from the raw array, so if no ad has status "1" the section
		// still shows but the gallery is not started.
		if(mAdsDatas.size()>0){
			//轮播条的图片大小固定，宽为手机屏幕的宽，高为180dp
			int height=BaseUtils.dp2px(mContext, 180);
			int width=BaseUtils.getWindowWidth((Activity) mContext);
			
			String[] resource=new String[mAdsDatas.size()];
			for(int i=0;i<mAdsDatas.size();i++){
				String url=mAdsDatas.get(i).getUrl();
				//格式化,wxh表示宽度和高度
				url = ImageLoaderUtils.formatImageUrl(url,width, height);
				resource[i]=url;
			}
			// The gallery rotates every 4000 ms and uses mPointLL with the two point drawables as
			// its position indicator.
			mGallery.start(this, resource, 4000, mPointLL, R.drawable.point_blue, R.drawable.point_white);
		}
	}
	
	
	//商品分类列表
	private void displayCateList(JSONArray cateArray){
		// The adapter receives this same list, so a grid position maps directly to an index in
		// mCateDatas.
		mCateDatas=new ArrayList<CategoryItem>();
		for(int i=0;i<cateArray.size();i++){
			CategoryItem item=new CategoryItem();
			JSONObject cateItem=cateArray.getJSONObject(i);
			item.setCate_id(cateItem.getString("cate_id"));
			item.setCate_name(cateItem.getString("cate_name"));
			mCateDatas.add(item);
		}
		
		HomeCategoryAdapter cateAdpter=new HomeCategoryAdapter(mContext, mCateDatas);
		mCategoryView.setAdapter(cateAdpter);
		
		mCategoryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CategoryItem item=mCateDatas.get(position);
				
				Intent intent=new Intent(mContext,GoodsListActivity.class);
				intent.putExtra("cate_id", item.getCate_id());
				intent.putExtra("name", item.getCate_name());
				// These flags tell GoodsListActivity that it was opened from a category and not
				// from a search.
				intent.putExtra("fromHomeSearch", false);
				intent.putExtra("fromCategory", true);
				startActivity(intent);
			}
		});
		
	}

	//点击广告条的某一项后响应
	@Override
	public void onAdItemClick(int curIndex) {
		String id=mAdsDatas.get(curIndex).getId();
		// A target starting with "http" opens in the in-app web page; any other value is parsed as
		// an integer goods id, so "123" opens goods 123.
		if(id.startsWith("http")){
			Intent intent=new Intent(mContext,HomeAdsH5Activity.class);
			intent.putExtra("url", id);
			startActivity(intent);
		}else{
			//点击的是某一件商品
			int goods_id=Integer.valueOf(mAdsDatas.get(curIndex).getId());
			Intent intent=new Intent(mContext,GoodsDetailActivity.class);
			intent.putExtra("goods_id", goods_id);
			startActivity(intent);
		}		
	}

	//点击搜索框后响应
	@Override
	public void onClick(View v) {
		// Only the search field registers this listener, so the id check is the only branch.
		if(v.getId()==R.id.home_search){
			Intent intent=new Intent(mContext,SearchActivity.class);
			startActivity(intent);
		}
	}

	
}
