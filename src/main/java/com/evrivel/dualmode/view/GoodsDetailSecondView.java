/*
 * Builds the lower page of the goods detail screen, where two tab labels switch between a WebView
 * showing the HTML description and a ListView of name/value parameters. init wires the child views
 * and must run before setData, which fills both views from one JSON object. Touch listeners on the
 * WebView and the list decide, on each event, whether the enclosing GoodsDetailView may take over
 * the gesture. A downward drag from the top of the content hands control back to that outer view
 * so it can page back up. The y1 and y2 fields are shared by both listeners.
 */
package com.evrivel.dualmode.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.altavex.R;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.adapter.list.GoodsParameterAdapter;
import com.evrivel.dualmode.bean.GoodsParamaterBean;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetailSecondView extends RelativeLayout implements View.OnClickListener{
	
	private TextView pic_detail,product_param;
	private ListView prodect_list;
	private List<GoodsParamaterBean> para_lists;
	private GoodsParameterAdapter list_adapter;
	private Context mContext;
	/**
	 * Touch y of the last ACTION_DOWN (y1) and the last ACTION_UP (y2), shared by both child
	 * listeners. y2 changes only on UP, so MOVE events compare against the release point of the
	 * previous gesture.
	 */
	private float y1 = 0;
	private float y2 = 0;
	private boolean istop=true;
	/**
	 * Outer pager, set in init; the child touch listeners toggle its intercept flag.
	 */
	private GoodsDetailView mScrollView;
	
	public GoodsDetailSecondView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext=context;
	}

	private WebView prodct_webView;
	
	
	
	/**
	 * Must run after the layout is inflated, so findViewById can find the children, and before
	 * setData. Starts on the picture tab, with pic_detail red and product_param gray, matching the
	 * pic_detail branch of onClick.
	 */
	public void init(GoodsDetailView scrollView){
		this.mScrollView=scrollView;
		para_lists=new ArrayList<GoodsParamaterBean>();
		prodect_list=(ListView)findViewById(R.id.prodect_list);
		pic_detail=(TextView) findViewById(R.id.pic_detail);
		product_param=(TextView) findViewById(R.id.product_param);
		pic_detail.setTextColor(getResources().getColor(R.color.default_bg_red));
		product_param.setTextColor(getResources().getColor(R.color.goods_cnd_txt));
		pic_detail.setOnClickListener(this);
		product_param.setOnClickListener(this);
		
		prodct_webView=(WebView)findViewById(R.id.prodect_webview);
		// These settings fit the page to the screen width through a single-column layout, overview
		// mode and a wide viewport, with JavaScript on and caching off.
		prodct_webView.getSettings().setDefaultTextEncodingName("utf-8");
		prodct_webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		prodct_webView.getSettings().setLoadWithOverviewMode (true);
		prodct_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		prodct_webView.getSettings().setLoadWithOverviewMode(true);
		prodct_webView.getSettings().setBlockNetworkImage(false);   
		prodct_webView.getSettings().setAppCacheEnabled(true);
		prodct_webView.getSettings().setSupportMultipleWindows(false);
		prodct_webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); 
		prodct_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		prodct_webView.getSettings().setJavaScriptEnabled(true);
		prodct_webView.getSettings().setBuiltInZoomControls(false);
		prodct_webView.getSettings().setSupportZoom(true);
		prodct_webView.getSettings().setUseWideViewPort(true);
		prodct_webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		
		
		prodct_webView.setOnTouchListener(new View.OnTouchListener() {// 页面下滑到顶部时交还父控件处理，自动回弹
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					y1 = event.getY();
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					y2 = event.getY();
				}
				// Example: down at y1=200 and up at y2=280 gives 80 > 50; if the page is also at
				// scroll 0, the outer view may intercept and page back up. Every other case keeps
				// the gesture inside the WebView.
				if (y2 - y1 > 50
						&& prodct_webView.getScrollY() == 0) {
					mScrollView.requestDisallowInterceptTouchEvent(false);
				}
				else{
					mScrollView.requestDisallowInterceptTouchEvent(true);
				}
				// Returning false leaves the event to the WebView's own scrolling; this listener
				// only steers the parent.
				return false;
			}
		});
		
		prodect_list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					y1 = event.getY();
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					y2 = event.getY();
				}
				// Same rule as the WebView listener, but the at-top test reads the istop flag
				// instead of a scroll position.
				if (y2 - y1 > 50
						&& istop) {
					mScrollView.requestDisallowInterceptTouchEvent(false);
				}
				else{
					mScrollView.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
				
	}
	
	
	
	/**
	 * Requires the key prop, an array of objects with pro_name and value, and
	 * goods.wap_description. Rows are appended to para_lists, so a second call adds to the earlier
	 * rows, and a new adapter is set on each call.
	 */
	public void setData(JSONObject jobj){
		
		JSONArray ja=jobj.getJSONArray("prop");
		for(int i=0;i<ja.size();i++){
			GoodsParamaterBean gpb=new GoodsParamaterBean();
			JSONObject object_para=ja.getJSONObject(i);
			String pro_name=object_para.getString("pro_name");
			String value=object_para.getString("value");
			gpb.setPro_name(pro_name);
			gpb.setValue(value);
			para_lists.add(gpb);
		}
		list_adapter=new GoodsParameterAdapter(mContext, para_lists);
		prodect_list.setAdapter(list_adapter);
		
		String detail_str=jobj.getJSONObject("goods").getString("wap_description");
		
		// The description becomes the body of a small page whose CSS stretches images to full
		// width with proportional height and narrows tables to 95%, so wide content fits the
		// column.
		String strUrl =
				"<html> \n" +
						"<head> \n" +
						"<style type='text/css'>"
							+ "body{ font-size:10pt} "
							+ "img{width: 100% !important;"
							+ "height: auto;}"
							+ "table{width:95%!important}"
							+ "p{margin:0;padding;0}"
							+ "br{height:0;display:none;}"
						 +"</style>\n"
						+"<script>" +
						"function ResizeImages(){" +
							"var myimg,oldwidth;" +
							"var maxwidth=320;" +
				             "for(i=0;i <document.images.length;i++){" +
				                "myimg = document.images[i];" +
				                "if(myimg.width > maxwidth){" +
				                	"oldwidth = myimg.width;" +
				                	"myimg.width = maxwidth;" +
				                	"myimg.height = myimg.height * (maxwidth/oldwidth);" +
				                "}" +
				            "}" +
				        "</script>" +
						"<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\">" +
						"<body>" 
						 		+ detail_str +
						"</body> \n" +
						" </html>"
						;
		// Loaded as UTF-8 HTML text rather than from a URL, matching the default encoding set in
		// init.
		prodct_webView.loadDataWithBaseURL(null, strUrl, "text/html", "utf-8", null);	
	}
	
	@Override
	public void onClick(View v) {
		// The tapped label turns red and the other gray, and only the matching content view is
		// shown; GONE also removes the hidden view from layout.
		if(v.getId()==R.id.pic_detail){
			pic_detail.setTextColor(getResources().getColor(R.color.default_bg_red));
			product_param.setTextColor(getResources().getColor(R.color.goods_cnd_txt));
			prodct_webView.setVisibility(View.VISIBLE);
			prodect_list.setVisibility(View.GONE);
		}else if(v.getId()==R.id.product_param){
			pic_detail.setTextColor(getResources().getColor(R.color.goods_cnd_txt));
			product_param.setTextColor(getResources().getColor(R.color.default_bg_red));
			prodct_webView.setVisibility(View.GONE);
			prodect_list.setVisibility(View.VISIBLE);
			
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
	// On down and up the grandparent is told not to intercept. During a move, a downward drag
	// while t is 0 releases it. Example: oldY 100 and Y 130 gives 30 > 0.
	switch (ev.getAction()) {
	case MotionEvent.ACTION_DOWN:
	//当手指按下的时候
		getParent().getParent().requestDisallowInterceptTouchEvent(true);//通知父控件不要干扰
		oldY=ev.getY();
	break;
	case MotionEvent.ACTION_UP:
		getParent().getParent().requestDisallowInterceptTouchEvent(true);
		break;
	case MotionEvent.ACTION_MOVE://当手指移动的时候
		 float Y = ev.getY();
		    if(Y-oldY>0&&t==0){
		    	getParent().getParent().requestDisallowInterceptTouchEvent(false);
		    }
		break;
	default:
		break;
	}
	
	return super.onTouchEvent(ev);
	}
	
	
	
	
	private float oldY;//手指按下的y坐标
	private int t;//变化的ScrollY
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
	//当本控件的scrollY改变的时候记录
	this.t=t;
	super.onScrollChanged(l, t, oldl, oldt);
	}
	
	
	
	
}
