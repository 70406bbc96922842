/*
 * Shows a message's HTML content in a WebView. onCreate reads a serialized MessageBean from the
 * "bean" extra. initView titles the screen with the bean's title, configures the WebView, and
 * routes navigations back into it with a progress bar during loads. getMessageInfo then wraps the
 * bean's content in an HTML page and loads it as data. The extra must hold a MessageBean, since
 * its title and content are read directly.
 */
package cn.altavex.htmt5;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.altavex.R;

import com.evrivel.dualmode.bean.MessageBean;
import com.evrivel.dualmode.view.DualModeTitlebar;

public class MessageDetailH5Activity extends Activity {
	private MessageBean mBean;
	private DualModeTitlebar mTitleBar;
	private WebView mWebView;
	private WebSettings settings;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_h5_msg_detail);
		// The cast throws ClassCastException if the extra holds some other Serializable type.
		mBean = (MessageBean) getIntent().getSerializableExtra("bean");
		initView();
	}

	private void initView() {
		mTitleBar = (DualModeTitlebar) findViewById(R.id.titlebar);
		mWebView = (WebView) findViewById(R.id.webview);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mTitleBar.setTitle(mBean.getTitle());
		mWebView = initWebView(settings, mWebView);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
				mProgressBar.setVisibility(View.VISIBLE);
			}
		});
		getMessageInfo();
	}

	public WebView initWebView(WebSettings settings, WebView mWebView) {
		WebSettings webSettings = mWebView.getSettings();
		// UTF-8 matches the charset that getMessageInfo declares for the page.
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);

		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadWithOverviewMode(true);

		webSettings.setBlockNetworkImage(false);
		webSettings.setAppCacheEnabled(true);

		// JavaScript is enabled again below; the repeated calls leave the same final state.
		webSettings.setJavaScriptEnabled(true);

		webSettings.setSupportMultipleWindows(false);

		webSettings.setRenderPriority(RenderPriority.HIGH);

		// Caching is bypassed, so each load of linked pages goes to the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		// With the wide viewport off, the page width follows the WebView width, and the 100% image
		// width in getMessageInfo scales to it.
		webSettings.setUseWideViewPort(false);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		mWebView.setWebChromeClient(new WebChromeClient());
		return mWebView;
	}

	/**
	 * loadurl
	 */
	private void loadurl(final WebView view, final String url) {
		view.loadUrl(url);

	}

	/**
	 * Builds a page around the bean's content, which goes into the body as raw HTML. The CSS sets
	 * body text to 11pt, stretches every image to full width with proportional height, and makes
	 * tables 95% wide. This keeps wide content from overflowing the screen.
	 */
	private void getMessageInfo() {
		String str = mBean.getContent();
		String strUrl = "<html> \n"
				+ "<head> \n"
				+ "<style type='text/css'>body{ font-size:11pt} img{width: 100% !important;height: auto;}table{width:95%!important} </style>\n"
				+ "<script>" + "function ResizeImages(){" + "var myimg,oldwidth;" + "var maxwidth=320;"
				+ "for(i=0;i <document.images.length;i++){" + "myimg = document.images[i];" + "if(myimg.width > maxwidth){"
				+ "oldwidth = myimg.width;" + "myimg.width = maxwidth;" + "myimg.height = myimg.height * (maxwidth/oldwidth);"
				+ "}" + "}" + "</script>" + "<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\">"
				+ "<body>" + str + "</body> \n </html>";
		// The utf-8 argument and the meta tag both declare the encoding, so non-ASCII text in the
		// content decodes correctly.
		mWebView.loadDataWithBaseURL(null, strUrl, "text/html", "utf-8", null);
	}

}
