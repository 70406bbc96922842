/*
 * Static helpers shared by the Robolectric tests. until drives the paused main looper while the
 * app's HTTP work finishes on other threads. offline points the JVM HTTP proxy at a dead port for
 * one step. loginNewUser and logout put the UserInfo singleton and the "userinfo" preferences in
 * the state the login and settings screens leave. post talks to the shop server directly, to set
 * up or check server data.
 */
package cn.altavex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.bean.UserInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import shop.ShopServer;

/** Helpers of the Robolectric runs. */
public final class Robo {

	private Robo() {
	}

	/** Runs the main looper until a condition holds: the app's HTTP answers arrive from a worker thread. */
	public static void until(BooleanSupplier condition) {
		// Wall-clock limit of 15 seconds. Each round runs the queued main-thread tasks, checks the
		// condition, then sleeps 20 ms so worker threads can deliver.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Runs a step with the app's proxy on a closed port, so each request it sends fails, and runs the
	 * main looper until the screen shows the failure.
	 */
	public static void offline(Runnable step, BooleanSupplier failed) {
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 takes a free port, and closing it at once leaves nothing listening there,
		// so each connection through the proxy is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		try {
			step.run();
			until(failed);
		} finally {
			// Runs in finally, so the old port comes back even when the step or the wait fails,
			// and later tests reach the server again.
			System.setProperty("http.proxyPort", port);
		}
	}

	/** The intent of the tab host's current tab: Robolectric records it and does not start the child. */
	public static Intent currentTabIntent(TabHost tabHost) {
		TabHost.TabSpec spec = shadowOf(tabHost).getCurrentTabSpec();
		return ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
	}

	/**
	 * A released pull (up or down) on a pull-to-refresh view: the library calls the listener the screen
	 * set only on a touch, so it is read from its field.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static void pull(PullToRefreshBase view, boolean up) {
		try {
			// Both listener fields are tried. A one-way listener refreshes whatever the direction;
			// a two-way one gets the up or the down callback.
			for (String name : new String[] {"mOnRefreshListener", "mOnRefreshListener2"}) {
				Field field = PullToRefreshBase.class.getDeclaredField(name);
				field.setAccessible(true);
				Object listener = field.get(view);
				if (listener instanceof PullToRefreshBase.OnRefreshListener) {
					((PullToRefreshBase.OnRefreshListener) listener).onRefresh(view);
				} else if (listener instanceof PullToRefreshBase.OnRefreshListener2 && up) {
					((PullToRefreshBase.OnRefreshListener2) listener).onPullUpToRefresh(view);
				} else if (listener instanceof PullToRefreshBase.OnRefreshListener2) {
					((PullToRefreshBase.OnRefreshListener2) listener).onPullDownToRefresh(view);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Registers a new user on the shared shop server (with a default address in 广州市天河区 when asked) and
	 * stores the login as LoginActivity does; returns the user's id.
	 */
	public static String loginNewUser(boolean withAddress) {
		ShopServer.shared();
		// A counter shared across tests plus a nanoTime remainder keeps names unique between tests
		// and reruns, e.g. "user3x" followed by up to five digits.
		String name = "user" + (++users) + "x" + System.nanoTime() % 100000;
		String form = "username=" + name + "&password=secret1&password_confirm=secret1&email=" + name
				+ "@example.com&phone_mob=13800138000&real_name=Tester"
				+ (withAddress ? "&region_id=10101&region_name=" + encode("广东省 广州市 天河区") + "&address=" + encode("天河路1号") : "");
		JSONObject answer = JSON.parseObject(post("user", "user_register", form));
		String userId = answer.getString("user_id");
		UserInfo.getInstance().setLogin(true);
		UserInfo.getInstance().setUserName(name);
		UserInfo.getInstance().setUserId(userId);
		// Written with commit, which saves before returning, so the screens built next read the
		// login at once.
		RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().putBoolean("isLogin", true)
				.putString("userName", name).putString("user_id", userId).commit();
		return userId;
	}

	/** Logs out as SettingActivity does. */
	public static void logout() {
		UserInfo.getInstance().setUserName(null);
		UserInfo.getInstance().setLogin(false);
		UserInfo.getInstance().setUserId(null);
		// clear drops every key of the file, not only the three login ones.
		RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit().clear().commit();
	}

	/** A POST to the shared shop server, as the app would send it; returns the answer's text. */
	public static String post(String app, String act, String form) {
		ShopServer.shared();
		try {
			// HttpURLConnection honours the http.proxyHost and http.proxyPort properties, so this
			// request follows the same proxy that offline redirects.
			HttpURLConnection conn = (HttpURLConnection) new URL(
					"http://m.mall.example/mobile/index.php?app=" + app + "&act=" + act).openConnection();
			conn.setDoOutput(true);
			conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			try (InputStream in = conn.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			// Any IOException fails the test, including the one getInputStream throws for an error
			// status.
			throw new AssertionError(e);
		}
	}

	private static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	private static int users;
}
