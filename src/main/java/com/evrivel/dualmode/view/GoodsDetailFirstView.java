/*
 * Scrollable first page of a goods detail screen: init binds child views and the image gallery,
 * and setData fills price, stock, shipping and brand text from a JSON object and loads the images
 * into the gallery at screen width. Touch handling hands upward drags to the grandparent container
 * once the page is scrolled to the bottom. A try-on button downloads the goods picture in an
 * AsyncTask and opens CameraActivity when it succeeds. Tapping a gallery image opens
 * GoodsImageActivity with the image list.
 */
package com.evrivel.dualmode.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.altavex.R;
import cn.altavex.activity.CameraActivity;
import cn.altavex.activity.GoodsImageActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.bean.ImageAdsBean;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.util.BaseUtils;
import com.evrivel.dualmode.util.ImageLoaderUtils;
import com.evrivel.dualmode.util.StringUtils;
import com.evrivel.dualmode.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GoodsDetailFirstView extends ScrollView implements MyAdGallery.MyOnItemClickListener {
	private MyAdGallery mGallery;
	private LinearLayout pointLL;
	private TextView tv_goods_price, tv_goods_name, tv_sales_count, tv_free_shipping,
		tv_brand, tv_orgin_price, tv_category, tv_stock_count, tv_goods_try;
	
	private List<ImageAdsBean> mAdsDatas;
	
	/**
	 * Set while a try-on download runs, so repeated taps don't start a second one.
	 */
	private boolean isDownloadTryImg;
	/**
	 * Public and static so code outside this view can read the downloaded try-on picture once the
	 * task has finished.
	 */
	public static Bitmap tryBitmap;
	private String app_picture;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Last vertical scroll offset, kept by onScrollChanged for the bottom check in onTouchEvent.
	 */
	private int t;
	private int mHeight;
	private Context mContext;
	public GoodsDetailFirstView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		// Window height minus 90 dp, the height onTouchEvent compares against; the context must be
		// an Activity.
		mHeight = BaseUtils.getWindowHeight((Activity)context) - BaseUtils.dp2px(context, 90);
		
	}
	
	/**
	 * Must run after the children exist, since every field is found with findViewById; setData and
	 * the try-on button depend on it.
	 */
	public void init() {
		tv_goods_price = (TextView) findViewById(R.id.tv_goods_price);
		tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
		tv_sales_count = (TextView) findViewById(R.id.tv_sales_count);
		tv_free_shipping = (TextView) findViewById(R.id.tv_free_shipping);
		tv_brand = (TextView) findViewById(R.id.tv_brand);
		tv_orgin_price = (TextView) findViewById(R.id.tv_orgin_price);
		tv_category = (TextView) findViewById(R.id.tv_category);
		tv_stock_count = (TextView) findViewById(R.id.tv_stock_count);
		tv_goods_try = (TextView) findViewById(R.id.tv_goods_try);
		mGallery = (MyAdGallery) findViewById(R.id.adgallery);
		// The gallery starts with no images; displayAds restarts it once setData supplies URLs.
		mGallery.setAutoPlay(false);
		mGallery.setSameSize(true);
		mGallery.setListener(this);
		mGallery.start(mContext, null, 4000, pointLL, R.drawable.point_blue,
				R.drawable.point_white);
		pointLL = (LinearLayout) findViewById(R.id.pointLL);
		
		tv_goods_try.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// setData makes the button visible only when the try-on flag is 1 and app_picture
				// is non-empty.
				if(!isDownloadTryImg) {
					isDownloadTryImg = true;
					new BitmaTask().execute(app_picture);
				}
			}
		});
	}
	
	public void setData(JSONObject jobj) {
		
		// Expects a "goods" object and an "image_list" array next to the try-on flag; without
		// "goods", the reads below throw a NullPointerException.
		int if_try_wear = jobj.getIntValue("if_try_wear");
		JSONObject goodsObject = jobj.getJSONObject("goods");
        String totalStock = goodsObject.getString("stock");
        String brand_name = goodsObject.getString("brand_name");
        String cate_name = goodsObject.getString("cate_name");
        String goods_name = goodsObject.getString("goods_name");
        String sales = goodsObject.getString("sales");
        app_picture = goodsObject.getString("app_picture");
        
        if(if_try_wear == 1 && !StringUtils.isEmpty(app_picture)) {
			tv_goods_try.setVisibility(View.VISIBLE);
		}
        if(!StringUtils.isEmpty(cate_name)) {
			tv_category.setText("所属分类：" + cate_name);
		}
		if(!StringUtils.isEmpty(brand_name)) {
			tv_brand.setText("品牌：" + brand_name);
		}
		tv_goods_name.setText(goods_name);
		// A shipping label is shown either way; only the value "1" means free shipping.
		if("1".equals(goodsObject.getString("is_free_shipping"))) {
			tv_free_shipping.setVisibility(View.VISIBLE);
			tv_free_shipping.setText("包邮");
		} else {
			tv_free_shipping.setVisibility(View.VISIBLE);
			tv_free_shipping.setText("不包邮");
		}
		
		// Logged-in users see buy_price as the member price with the regular price struck through;
		// others see only the regular price.
		if(UserInfo.getInstance().isLogin()) {
			String buy_prcie = goodsObject.getString("buy_price");
			tv_goods_price.setText("会员价 ¥" + buy_prcie);
			tv_orgin_price.setText("¥" + goodsObject.getString("price"));
			tv_orgin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		} else {
			String goods_price = goodsObject.getString("price");
			tv_goods_price.setText("¥" + goods_price);
		}

		tv_stock_count.setText("库存：" + totalStock + "件");
		tv_sales_count.setText("销量：" + sales + "件");
		JSONArray imgArray = jobj.getJSONArray("image_list");
		if (!StringUtils.isEmpty(imgArray)) {
			displayAds(imgArray);
		} 
	};
	
	/**
	 * Builds one ImageAdsBean per entry's image_url and keeps them in mAdsDatas for onAdItemClick,
	 * then restarts the gallery with square resized URLs.
	 */
	private void displayAds(JSONArray adsArray) {
		mAdsDatas = new ArrayList<ImageAdsBean>();
		for(int i=0; i<adsArray.size(); i++) {
			JSONObject adsData = adsArray.getJSONObject(i);
			ImageAdsBean bean = new ImageAdsBean();
			bean.setUrl(adsData.getString("image_url"));
			
			mAdsDatas.add(bean);
		}
		if(mAdsDatas.size() > 0){
			int width = BaseUtils.getWindowWidth(((Activity)mContext));
			// Square images at screen width: on a 1080-pixel-wide screen each URL gets
			// "@1080w_1080h_4e" plus its extension.
			int height = width;
			String[] resource = new String[mAdsDatas.size()];
			for(int i=0; i<mAdsDatas.size(); i++) {
				String url = mAdsDatas.get(i).getUrl();
				url = ImageLoaderUtils.formatImageUrl(url, width, height);
				resource[i] = url;
			}
			mGallery.start(mContext, resource, 4000, pointLL, 
					R.drawable.point_blue, R.drawable.point_white);
		}		
	}

	private float oldY;
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// On touch down the grandparent is asked not to intercept, so this page scrolls first.
			this.getParent().getParent().requestDisallowInterceptTouchEvent(true);
			oldY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			this.getParent().getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float Y = ev.getY();
			float Ys = Y - oldY;
			int childHeight = getChildAt(0).getMeasuredHeight();
			// Content height minus scroll offset; example: child height 2000 and t 900 give 1100,
			// which equals an mHeight of 1100 and so marks the bottom.
			int padding = childHeight - t;
			// Scrolled to the bottom and still dragging up: let the outer container take over
			if (Ys < 0 && padding == mHeight) {
				this.getParent().getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		this.t = t;
		super.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * Downloads the try-on picture off the main thread into tryBitmap while a progress dialog is
	 * shown.
	 */
	class BitmaTask extends AsyncTask<String, Void, Void> {
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		// The dialog is created once and reused for later downloads.
    		if(progressDialog == null){
                progressDialog = CustomProgressDialog.createDialog(mContext);
                progressDialog.setMessage("正在获取图片...");
            }
            progressDialog.show();
    	};

		@Override
		protected Void doInBackground(String... params) {
			tryBitmap = ImageLoaderUtils.downLoadImage(params[0]);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Clears the guard on both outcomes, so the user can retry after a failure.
			isDownloadTryImg = false;
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
			// A null bitmap means the download or decoding failed, and a toast asks the user to
			// retry.
			if(tryBitmap == null) {
				ToastUtils.shortToast(mContext, "获取试戴图片失败,请重试!");
			} else {
				Intent intent = new Intent(mContext, CameraActivity.class);
				((Activity) mContext).startActivity(intent);
			}
		}
    }

	/**
	 * Passes the whole image list under "imgs"; curIndex is not put in the intent.
	 */
	@Override
	public void onAdItemClick(int curIndex) {
		// Does nothing until setData has supplied images.
		if(mAdsDatas!=null && mAdsDatas.size()>0) {
			Intent intent = new Intent(mContext, GoodsImageActivity.class);
			Bundle bd = new Bundle();
			bd.putSerializable("imgs", (Serializable) mAdsDatas);
			intent.putExtras(bd);
			((Activity)mContext).startActivity(intent);
		}
	}
}
