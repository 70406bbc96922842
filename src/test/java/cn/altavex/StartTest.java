/*
 * Checks that the start path survives a missing server. Before each test the JVM HTTP proxy is
 * pointed at a closed local port, so every request is refused; afterwards the old settings are put
 * back. LoadingActivity must still hand over to MainActivity with all six tabs.
 */
package cn.altavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import cn.altavex.activity.LoadingActivity;
import cn.altavex.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private String proxyHost;
	private String proxyPort;

	@Before
	public void noServer() throws Exception {
		proxyHost = System.getProperty("http.proxyHost");
		proxyPort = System.getProperty("http.proxyPort");
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
	}

	@After
	public void restore() {
		restore("http.proxyHost", proxyHost);
		restore("http.proxyPort", proxyPort);
	}

	private static void restore(String key, String value) {
		// Null means the property was unset. clearProperty restores that, since setProperty
		// rejects a null value.
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	@Test
	public void loadingWithoutServerOpensMainWithItsTabs() {
		ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
		// The toast marks the failed request. Idling the paused clock for two seconds then runs
		// the tasks the screen posted with a delay.
		Robo.until(() -> ShadowToast.getLatestToast() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		Intent next = shadowOf(loading.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		TabHost tabs = main.getTabHost();
		// Tags as the app registers them, spelling included.
		for (String tag : new String[] {"home", "catagory", "car", "msg", "buy", "login"}) {
			assertNotNull(tag, shadowOf(tabs).getSpecByTag(tag));
		}
		assertEquals("home", tabs.getCurrentTabTag());
	}
}
