/*
 * Shows an ad page in a WebView, loading the URL passed in the "url" intent extra. initView binds
 * the views and applies settings through initWebView. It then installs a WebViewClient that keeps
 * every navigation inside this WebView and shows the progress bar while a page loads, and finally
 * loads the URL.
 */
package cn.altavex.htmt5;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.altavex.R;

import com.evrivel.dualmode.view.DualModeTitlebar;

public class HomeAdsH5Activity extends Activity {

	private DualModeTitlebar mTitleBar;
	private String mUrl;
	private WebView mWebView;
	private WebSettings settings;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_h5_home_ads);
		// getStringExtra gives null when the caller omits "url", and that value is passed on to
		// loadUrl.
		mUrl = getIntent().getStringExtra("url");
		initView();
	}

	private void initView() {
		mTitleBar = (DualModeTitlebar) findViewById(R.id.titlebar);
		mWebView = (WebView) findViewById(R.id.webview);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mTitleBar.setTitle("广告详情");
		// initWebView reads the settings from the WebView itself and returns the same instance it
		// was given.
		mWebView = initWebView(settings, mWebView);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) { 
				// Loading the URL here and returning true keeps link taps inside this WebView
				// instead of handing them to another app.
				loadurl(view, url);
				return true;
			}
			

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgressBar.setVisibility(View.GONE);
			}
			

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The bar stays visible from each page start until that page finishes.
				mProgressBar.setVisibility(View.VISIBLE);
			}
		});
		loadurl(mWebView,mUrl);
	}
	/**
	 * Later calls override earlier ones, so the layout algorithm ends as NORMAL. File access,
	 * including from file URLs, is off while JavaScript stays on.
	 */
	public WebView initWebView(WebSettings settings, WebView mWebView) {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSupportZoom(false);
		webSettings.setUseWideViewPort(true); 
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLightTouchEnabled(true);
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(false);
		webSettings.setAllowFileAccess(false);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.NORMAL);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadWithOverviewMode(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setWebChromeClient(new WebChromeClient());
		return mWebView;
	}
	
	/**
	 * load url
	 */
	private void loadurl(final WebView view, final String url) {
		// Single path for both the first load and intercepted navigations.
		view.loadUrl(url);
	}

}
