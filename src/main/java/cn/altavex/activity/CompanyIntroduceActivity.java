/*
 * Shows the company introduction page. onCreate sets up the title bar and a WebView with
 * JavaScript off and LOAD_NO_CACHE, then issues a GET through the inherited mHttp.
 * GetWebInfoCallBack reads data.company_info from the JSON reply, wraps that fragment in a small
 * HTML page with justified 16px body text, and loads it into the WebView.
 */
package cn.altavex.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.altavex.R;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.ResponseInfo;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;

/**
 * 公司介绍
 */
@SuppressLint("SetJavaScriptEnabled") public class CompanyIntroduceActivity extends BaseActivity{

	private DualModeTitlebar mTitleBar;
	private WebView mWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_web);
		mTitleBar = (DualModeTitlebar) findViewById(R.id.titlebar);
		mTitleBar.setTitle("企业介绍");
		mHttp = new MyHttpUtils(this);
		
		mWebView=(WebView)findViewById(R.id.webview);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setDatabaseEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setJavaScriptEnabled(false);  //服务器返回的HTML不运行JS脚本
		webSettings.setSupportMultipleWindows(false);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);  //设置渲染优先级  
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		// This request must come after mWebView is assigned, because the callback writes into it
		// as soon as the reply arrives.
		mHttp.doGet("http://m.shop.example/mobile/index.php?"
				+ "app=home&act=get_company_info&flag=1", new GetWebInfoCallBack());
	}
	/**
	 * 获取服务器信息
	 */
	 class GetWebInfoCallBack extends MyHttpCallback{

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String ret=responseInfo.result;
			String webContent=JSON.parseObject(ret).getJSONObject("data").getString("company_info");
			String strUrl="<html> \n<head> \n<style type=\"text/css\"> \nbody {text-align:justify;color:#333; font-size: 16px; line-height: 24px}\n</style> \n</head> \n<body>" 
				+webContent+"</body> \n </html>";
			// With a null base URL, relative links or image paths inside company_info do not
			// resolve against the server.
			mWebView.loadDataWithBaseURL(null, strUrl, "text/html", "utf-8", null);
		}
		 
	 }
}
