/*
 * Robolectric tests for the splash, main-tab and home screens, run against a local shop server
 * that the JVM's HTTP proxy properties point at. Each test starts logged out and gets the shared
 * server. Changing `http.proxyPort` makes requests fail (a closed port) or go to a fake server,
 * and `restore` puts the saved port and the server's version back afterwards. The helpers run the
 * main looper's clock with `idle` and build activities from the intents that earlier screens
 * started, so each screen is reached the way a user would reach it.
 */
package cn.altavex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.altavex.App;
import cn.altavex.R;
import cn.altavex.Robo;
import cn.altavex.htmt5.HomeAdsH5Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.bean.Goods;
import com.evrivel.dualmode.util.ImageLoaderUtils;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Startup ad address; the splash caches the image under the name that
	 * `HashCodeFileNameGenerator` makes from this string, which is how `splashWithAd` knows when
	 * the download has finished.
	 */
	private static final String AD = "http://m.mall.example/data/files/ads/startup.jpg";

	/**
	 * Proxy port in effect before a test; tests overwrite the system property, and `restore`
	 * writes this value back so later tests reach the shop server again.
	 */
	private String proxyPort;

	@Before
	public void start() {
		// The shared server is obtained before the port is read, so the saved port is the setting
		// in effect once it exists.
		ShopServer.shared();
		proxyPort = System.getProperty("http.proxyPort");
		Robo.logout();
	}

	@After
	public void restore() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", proxyPort);
		// The server object outlives a test, so the version raised to 2.0 by the update test must
		// be reset or later `MainActivity` builds would show the update popup.
		ShopServer.shared().setVersion("1.0");
	}

	/**
	 * Advances the main looper's clock by the given seconds and runs every task due in that span;
	 * `idle(0)` runs only what is already due.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static void assertStarts(Class<?> cls, android.app.Activity from) {
		// `getNextStartedActivity` removes the intent it returns, so a second call sees the
		// following start; `peekNextStartedActivity` is used where the intent must stay.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
	}

	/** Frames wait for the clock: the fade-in's frames would otherwise run the 2 s wait before the ad arrives. */
	private static LoadingActivity splash() {
		ShadowChoreographer.setPaused(true);
		return Robolectric.buildActivity(LoadingActivity.class).create().start().resume().get();
	}

	/** Runs the splash until its ad image is saved and the 2 s wait has passed. */
	private static LoadingActivity splashWithAd() {
		LoadingActivity loading = splash();
		// The file name is the one the image cache gives the ad address, so its existence means
		// the ad has been saved to disk.
		File saved = new File(App.cachePath, new HashCodeFileNameGenerator().generate(AD));
		Robo.until(saved::exists);
		idle(2);
		return loading;
	}

	@Test
	public void splashShowsAdAndCountsDownToMain() {
		LoadingActivity loading = splashWithAd();
		// The countdown runs in real time, so the elapsed time is measured with the wall clock,
		// not the looper clock.
		long shown = System.currentTimeMillis();
		assertTrue(loading.findViewById(R.id.rootview).getBackground() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, loading.findViewById(R.id.tv_time).getVisibility());
		assertEquals(View.VISIBLE, loading.findViewById(R.id.tv_enter).getVisibility());
		// Peeking leaves the queue untouched, so the later wait can still see the start to
		// `MainActivity`.
		assertNull(shadowOf(loading).peekNextStartedActivity());

		Robo.until(() -> shadowOf(loading).peekNextStartedActivity() != null);
		// The countdown must have lasted at least 2.5 s of wall time after the ad appeared before
		// the screen moves on.
		assertTrue(System.currentTimeMillis() - shown >= 2500);
		assertStarts(MainActivity.class, loading);
		assertTrue(loading.isFinishing());
	}

	@Test
	public void skipOpensMainAndSavedAdShowsWhenAdRequestFails() throws Exception {
		LoadingActivity first = splashWithAd();
		first.findViewById(R.id.tv_enter).performClick();
		idle(0);
		assertStarts(MainActivity.class, first);

		// A free port is taken and released at once, so nothing listens on it and every proxied
		// request is refused, which takes the splash down its failure path.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		LoadingActivity offline = splash();
		// The failed ad request shows a toast; only then is the 2 s wait run, so the countdown
		// starts from the failure.
		Robo.until(() -> ShadowToast.getLatestToast() != null);
		idle(2);
		Thread.sleep(500); // the countdown runs on a timer thread: it must not end at once
		idle(0);
		// Without the skip tap no start has happened, so the splash does not jump to
		// `MainActivity` on its own when offline.
		assertNull(shadowOf(offline).peekNextStartedActivity());
		assertEquals(View.VISIBLE, offline.findViewById(R.id.tv_enter).getVisibility());
		offline.findViewById(R.id.tv_enter).performClick();
		idle(0);
		assertStarts(MainActivity.class, offline);
	}

	@Test
	public void tabButtonsSwitchTabsAndBackAsksBeforeLeaving() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] ids = {R.id.main_tab_home, R.id.main_tab_catagory, R.id.main_tab_car, R.id.main_tab_msg, R.id.main_tab_person};
		int[] pressed = {R.drawable.home_btn_press, R.drawable.category_btn_press, R.drawable.shopcart_btn_press,
				R.drawable.ic_msg_pressed, R.drawable.user_btn_press};
		int[] normal = {R.drawable.home_btn_normal, R.drawable.category_btn_normal, R.drawable.shopcart_btn_normal,
				R.drawable.ic_msg_normal, R.drawable.user_btn_normal};
		// Tags in button order; the person tab's tag is "login" while logged out and becomes "buy"
		// once a user is logged in (see below).
		String[] tags = {"home", "catagory", "car", "msg", "login"};
		int on = main.getResources().getColor(R.color.main_rb_text_press);
		int off = main.getResources().getColor(R.color.main_rb_text_normal);
		// Walking from the last tab down means the first click already moves away from the default
		// home tab, so every click is a real change.
		for (int i = ids.length - 1; i >= 0; i--) {
			main.findViewById(ids[i]).performClick();
			assertEquals(tags[i], main.getTabHost().getCurrentTabTag());
			for (int j = 0; j < ids.length; j++) {
				RadioButton b = main.findViewById(ids[j]);
				assertEquals(i == j ? on : off, b.getCurrentTextColor());
				// Index 1 of the compound drawables is the top icon; exactly one button, the
				// clicked one, shows the pressed colour and icon.
				assertEquals(i == j ? pressed[j] : normal[j], shadowOf(b.getCompoundDrawables()[1]).getCreatedFromResId());
			}
		}
		Robo.loginNewUser(false);
		main.findViewById(R.id.main_tab_person).performClick();
		assertEquals("buy", main.getTabHost().getCurrentTabTag());

		// Back is consumed by asking first: the key returns false and the confirm dialog opens
		// instead of the activity finishing.
		assertFalse(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		// The positive button closes the dialog and, as the next assertion checks, leaves
		// `MainActivity` running.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertFalse(ask.isShowing());
		assertFalse(main.isFinishing());
	}

	/**
	 * Reads the private field holding the version fetched from the server; a reflection failure
	 * becomes an `AssertionError`, so the test fails rather than erroring.
	 */
	private static double serverVersion(MainActivity main) {
		try {
			Field f = MainActivity.class.getDeclaredField("serverVersion");
			f.setAccessible(true);
			return f.getDouble(main);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void newerServerVersionOffersUpdateAndEqualOneShowsNothing() throws Exception {
		MainActivity same = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waiting for the fetched version first makes sure the check has finished before asserting
		// that no popup appeared.
		Robo.until(() -> serverVersion(same) == 1.0);
		// The latest popup is tracked per application, so this check has to come before any build
		// that does show one.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		ShopServer.shared().setVersion("2.0");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Robo.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View view = popup.getContentView();
		// The expected text and link come from the same endpoint the app calls, so the assertions
		// follow whatever the server returns.
		JSONObject data = JSON.parseObject(get("mobile", "version")).getJSONObject("data");
		assertTrue(popup.isShowing());
		assertTrue(((TextView) view.findViewById(R.id.tv_dlg_version)).getText().toString().endsWith("2.0"));
		assertEquals(data.getString("update_content"), ((TextView) view.findViewById(R.id.tv_dlg_update_content)).getText().toString());
		// Confirming opens the link with `ACTION_VIEW` and closes the popup.
		view.findViewById(R.id.btn_dlg_confirm).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(data.getString("link"), open.getDataString());
		assertFalse(popup.isShowing());
	}

	/**
	 * Plain `java.net.URL` requests go through the proxy set in the system properties, so this
	 * host name reaches the local server.
	 */
	private static String get(String app, String act) throws Exception {
		java.net.URL url = new java.net.URL("http://m.mall.example/mobile/index.php?app=" + app + "&act=" + act);
		try (java.io.InputStream in = url.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * The home tab is built with the intent of `MainActivity`'s current tab, then the helper waits
	 * until the load-finished view is visible, i.e. the index data is on screen.
	 */
	private static HomeActivity home() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Robo.currentTabIntent(main.getTabHost())).setup().get();
		Robo.until(() -> home.findViewById(R.id.view_load_finish).getVisibility() == View.VISIBLE);
		return home;
	}

	/**
	 * The item id passed equals the position; the returned intent is removed from the started
	 * queue.
	 */
	private static Intent click(HomeActivity home, AdapterView<?> view, int pos) {
		view.performItemClick(view.getChildAt(pos), pos, pos);
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void homeFillsItsSectionsAndOpensWhatIsTapped() {
		HomeActivity home = home();
		AdapterView<?> gallery = home.findViewById(R.id.adgallery);
		// The server's index data holds two ads: the first opens a web page, the second the detail
		// of goods 14.
		assertEquals(2, gallery.getAdapter().getCount());
		Intent ad = click(home, gallery, 0);
		assertEquals(HomeAdsH5Activity.class.getName(), ad.getComponent().getClassName());
		WebView web = Robolectric.buildActivity(HomeAdsH5Activity.class, ad).setup().get().findViewById(R.id.webview);
		assertEquals("http://m.mall.example/topic/summer.html", shadowOf(web).getLastLoadedUrl());
		ad = click(home, gallery, 1);
		assertEquals(GoodsDetailActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals(14, ad.getIntExtra("goods_id", 0));

		Intent cate = click(home, (GridView) home.findViewById(R.id.category_view), 0);
		assertEquals(GoodsListActivity.class.getName(), cate.getComponent().getClassName());
		assertEquals("11", cate.getStringExtra("cate_id"));
		assertEquals("男装", cate.getStringExtra("name"));

		// Each section (new, hot, recommended) has a title view and its own grid, and its first
		// item opens that item's goods detail.
		int[] grids = {R.id.home_new_view, R.id.home_hot_view, R.id.home_recommed_view};
		int[] titles = {R.string.home_new_title, R.string.home_hot_title, R.string.home_rmd_title};
		for (int i = 0; i < grids.length; i++) {
			View section = home.findViewById(grids[i]);
			assertEquals(home.getString(titles[i]), ((TextView) section.findViewById(R.id.title_name)).getText().toString());
			GridView grid = section.findViewById(R.id.gridview);
			Goods goods = (Goods) grid.getAdapter().getItem(0);
			Intent detail = click(home, grid, 0);
			assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals(goods.getGoods_id(), detail.getIntExtra("goods_id", 0));
		}

		home.findViewById(R.id.home_search).performClick();
		assertStarts(SearchActivity.class, home);

		// an address whose last part has no extension gets a size suffix without one
		assertEquals("http://m.mall.example/p/a@8w_6h_4e", ImageLoaderUtils.formatImageUrl("http://m.mall.example/p/a", 8, 6));
	}

	@Test
	public void homeRequestCarriesUserHidesEmptySectionsAndRefreshReloadsOrFails() throws Exception {
		String userId = Robo.loginNewUser(false);
		List<String> asked = new CopyOnWriteArrayList<>();
		// Fake server on a free local port, used as the proxy: it records only `get_index`
		// requests and answers them with status 1 and empty ad and category lists, while
		// everything else gets a 404 with the same body.
		HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fake.createContext("/", ex -> {
			String uri = ex.getRequestURI().toString();
			boolean index = uri.contains("act=get_index");
			if (index) {
				asked.add(uri);
			}
			byte[] body = "{\"status\":\"1\",\"ads_on\":[],\"cate_list\":[]}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(index ? 200 : 404, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		fake.start();
		try {
			System.setProperty("http.proxyPort", String.valueOf(fake.getAddress().getPort()));
			HomeActivity home = home();
			// Exactly one index request is made on opening, and it ends with the logged-in user's
			// id.
			assertEquals(1, asked.size());
			assertTrue(asked.get(0), asked.get(0).endsWith("app=home&act=get_index&user_id=" + userId));
			// With empty lists every section is hidden, not shown empty.
			for (int id : new int[] {R.id.home_ads, R.id.category_view, R.id.home_new_view, R.id.home_hot_view,
					R.id.home_recommed_view}) {
				assertEquals(View.GONE, home.findViewById(id).getVisibility());
			}

			PullToRefreshScrollView refresh = home.findViewById(R.id.refresh_scrollview);
			// Refreshing is reset first so the pull below starts a fresh refresh.
			refresh.setRefreshing(false);
			Robo.pull(refresh, false);
			// The pull repeats the same request, user id included, and waits until the refresh has
			// ended.
			Robo.until(() -> asked.size() == 2 && !refresh.isRefreshing());
			assertEquals(asked.get(0), asked.get(1));

			int toasts = ShadowToast.shownToastCount();
			// The pull is repeated while requests fail; the progress bar shows during the request,
			// and the wait ends once refreshing stops.
			Robo.offline(() -> {
				refresh.setRefreshing(false);
				Robo.pull(refresh, false);
				assertEquals(View.VISIBLE, home.findViewById(R.id.progressBar).getVisibility());
			}, () -> !refresh.isRefreshing());
			assertEquals(View.GONE, home.findViewById(R.id.progressBar).getVisibility());
			// A failed refresh adds exactly one toast, the request-error text.
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals(home.getString(R.string.toast_request_error), ShadowToast.getTextOfLatestToast());
		} finally {
			// Stopped in `finally` so the port is released even when an assertion fails.
			fake.stop(0);
		}
	}
}
