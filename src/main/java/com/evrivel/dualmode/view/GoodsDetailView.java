/*
 * Two-page vertical pager: a ScrollView holding a first and a second detail view, each sized to
 * the window height minus 90dp, that snaps to one page or the other when a drag ends. initView
 * must run before the first measure pass and before setViewData, which passes one JSON object to
 * both pages. ispageOne records which page was last snapped to and selects the threshold rule.
 */
package com.evrivel.dualmode.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

import cn.altavex.R;

import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.util.BaseUtils;

public class GoodsDetailView extends ScrollView {

	private GoodsDetailFirstView mDetailFirstView;
	private GoodsDetailSecondView mDetailSecondView;
	private boolean ispageOne = true;
	
	private int mHeight;
	public GoodsDetailView(Context context) {
		this(context, null);
	}
	/**
	 * mHeight is set only here; the one-argument constructor reaches it through this chain, and
	 * the context must be an Activity.
	 */
	public GoodsDetailView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		mHeight = BaseUtils.getWindowHeight((Activity) context) - BaseUtils.dp2px(context, 90);
	}
	
	public GoodsDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public void initView(){
		
		mDetailFirstView = (GoodsDetailFirstView) findViewById(R.id.first_view);
		mDetailFirstView.init();
		
		mDetailSecondView = (GoodsDetailSecondView) findViewById(R.id.second_view);
		mDetailSecondView.init(this);
	}
	
	public void setViewData(JSONObject resultObj){
		
		mDetailFirstView.setData(resultObj);
		mDetailSecondView.setData(resultObj);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
			
			super.onLayout(changed, l, t, r, b);
	}
	
	/**
	 * Forces both pages to mHeight before measuring, so scrolling by exactly mHeight moves from
	 * page one to page two.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		//设置第一页面高度
		ViewGroup.LayoutParams firstParams = mDetailFirstView.getLayoutParams();
		firstParams.height = mHeight;
		//设置第二页面高度
		ViewGroup.LayoutParams secondParams = mDetailSecondView.getLayoutParams();
		secondParams.height = mHeight;
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = true;
		
		//判断当前取得的是第几页数据
		int action = ev.getAction();
		// On release the snap takes the place of ScrollView's own up handling, since super is not
		// called for UP. The threshold is a quarter page: with mHeight 1000, page one advances
		// once scrollY passes 250, and page two returns once scrollY drops to 750 or less (padding
		// at least 250).
		if ( action == MotionEvent.ACTION_UP){
			int scrollY = getScrollY(); //获取scrollViwe滑动的Y
			int creteria = mHeight / 4;
			if ( ispageOne ){
				if ( scrollY <= creteria  ){
					smoothScrollTo(0, 0);
				}else{
					smoothScrollTo(0, mHeight);
					ispageOne = false;
				}
			}else{
				int scrollpadding = mHeight - scrollY;
				if ( scrollpadding >= creteria ){
					smoothScrollTo(0, 0);
					ispageOne = true;
				}else{
					smoothScrollTo(0, mHeight);
				}
			}
		}else{
			result = super.onTouchEvent(ev);
		}
		
		return result;
	}
}
