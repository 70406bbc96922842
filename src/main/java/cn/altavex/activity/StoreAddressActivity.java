/*
 * Shows the store address in a WebView. onCreate sets the title, configures the WebView with
 * JavaScript off and caching bypassed, then requests company info. GetWebInfoCallBack takes
 * data.store_address from the JSON reply, wraps it in a small styled HTML page and loads it as
 * data.
 */
package cn.altavex.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;

import cn.altavex.R;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.ResponseInfo;
import com.evrivel.dualmode.util.MyHttpCallback;
import com.evrivel.dualmode.util.MyHttpUtils;
import com.evrivel.dualmode.view.DualModeTitlebar;

@SuppressLint("SetJavaScriptEnabled")
public class StoreAddressActivity extends BaseActivity {

	private WebView mWebView;
	private DualModeTitlebar mTitleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_web);
		mTitleBar = (DualModeTitlebar) findViewById(R.id.titlebar);
		mTitleBar.setTitle("联系我们");
		mHttp = new MyHttpUtils(this);
		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setDatabaseEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setJavaScriptEnabled(false);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setRenderPriority(RenderPriority.HIGH);
		webSettings.setAppCacheEnabled(true);
		// LOAD_NO_CACHE makes loads skip the cache and go to the network, even though app cache is
		// enabled above.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mHttp.doGet("http://api.shop.example/mobile/index.php?app=home&act=get_company_info&flag=1",
				new GetWebInfoCallBack());
	}

	class GetWebInfoCallBack extends MyHttpCallback {

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String ret = responseInfo.result;
			// The address value is placed into the body as raw HTML, so any markup it holds is
			// rendered.
			String webContent = JSON.parseObject(ret).getJSONObject("data").getString("store_address");
			String strUrl = "<html> \n" + "<head> \n" + "<style type=\"text/css\"> \n" + "body {"
					+ "text-align:justify;" + "color:#333; " + "font-size: 16px; " + "line-height: 24px}\n"
					+ "</style> \n" + "</head> \n" + "<body>" + webContent + "</body> \n </html>";
			// The page is built entirely from the response string, not fetched from a URL.
			mWebView.loadDataWithBaseURL(null, strUrl, "text/html", "utf-8", null);
		}
	};
}
