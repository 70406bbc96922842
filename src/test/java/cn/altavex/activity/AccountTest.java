/*
 * Robolectric tests of the account screens against the shared shop server: login, registration
 * with its three-level area picker, the personal centre, profile edits and settings. Each test
 * starts logged out with a fresh MainActivity, whose static tabHost the login and logout paths
 * switch. A screen a test opens is built by hand from the intent Robolectric recorded, and its
 * result goes back through receiveResult. The build, click and result steps therefore follow the
 * order of a real run.
 */
package cn.altavex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.altavex.R;
import cn.altavex.Robo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.bean.AreaBean;
import com.evrivel.dualmode.bean.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private MainActivity main;

	@Before
	public void setUp() {
		// UserInfo is a singleton that outlives each test, so its login and profile fields are
		// cleared here. Building MainActivity sets MainActivity.tabHost, which later steps read.
		ShopServer.shared();
		Robo.logout();
		UserInfo u = UserInfo.getInstance();
		u.setPhone_mob(null);
		u.setReal_name(null);
		u.setEmail(null);
		u.setGender(null);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * The same file and mode 0 the app uses for the login keys.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void text(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	private static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Waits rather than reads, since many toasts follow an HTTP answer.
	 */
	private static void toastIs(String expected) {
		Robo.until(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Takes and removes the next recorded intent, checks its target, and builds that screen from
	 * it.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Returns -1 while the name is not yet listed, which the waits below rely on.
	 */
	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(((AreaBean) list.getItemAtPosition(i)).getRegion_name())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void loginChecksInputShowsRefusalThenStoresLoginAndSwitchesToBuy() {
		// A new user with password secret1 is made on the server and then logged out, so the
		// screen must do a real login.
		String userId = Robo.loginNewUser(false);
		String name = UserInfo.getInstance().getUserName();
		Robo.logout();
		main.findViewById(R.id.main_tab_person).performClick();
		assertEquals("login", MainActivity.tabHost.getCurrentTabTag());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, Robo.currentTabIntent(MainActivity.tabHost))
				.setup().get();

		// The checks run in order: empty name, empty password, then the server's refusal of a
		// wrong password. None of them logs the user in.
		click(login, R.id.btn_login);
		toastIs("请输入用户名");
		text(login, R.id.user_name_view, name);
		click(login, R.id.btn_login);
		toastIs("请输入密码");
		text(login, R.id.user_password_view, "wrong1");
		click(login, R.id.btn_login);
		toastIs("用户名或密码错误");
		assertFalse(UserInfo.getInstance().isLogin());

		text(login, R.id.user_password_view, "secret1");
		click(login, R.id.btn_login);
		// A successful login switches the main tab to buy.
		Robo.until(() -> "buy".equals(MainActivity.tabHost.getCurrentTabTag()));
		assertTrue(UserInfo.getInstance().isLogin());
		assertEquals(name, UserInfo.getInstance().getUserName());
		assertEquals(userId, UserInfo.getInstance().getUserId());
		assertTrue(prefs().getBoolean("isLogin", false));
		assertEquals(userId, prefs().getString("user_id", null));
		// The password is not kept in the preferences.
		assertFalse(prefs().contains("password"));

		// A fresh login screen fills in the last user name from the preferences and leaves the
		// password empty. Its about and register links open their screens.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(name, shown(again, R.id.user_name_view));
		assertEquals("", shown(again, R.id.user_password_view));
		click(again, R.id.tv_about_app);
		next(again, MoreActivity.class);
		click(again, R.id.btn_register);
		next(again, RegisterActivity.class);
	}

	@Test
	public void loginFromDetailReturnsOk() {
		Robo.loginNewUser(false);
		String name = UserInfo.getInstance().getUserName();
		Robo.logout();
		// With isFromDetail the screen must finish with RESULT_OK.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("isFromDetail", true);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		text(login, R.id.user_name_view, name);
		text(login, R.id.user_password_view, "secret1");
		click(login, R.id.btn_login);
		Robo.until(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(UserInfo.getInstance().isLogin());
	}

	@Test
	public void registerChecksEachRuleInOrder() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each row fills name, email, phone, password and repeat, and names the toast expected.
		// Each row fixes the previous failure, which proves the order: name present, email present
		// and well-formed, phone present and well-formed, passwords matching, name 4 to 20,
		// password 6 to 20, area chosen. So "ab" passes the empty check and only fails on length
		// once the passwords match.
		String[][] steps = {
				{ "", "", "", "", "", "用户名不能为空" },
				{ "ab", "", "", "", "", "邮箱不能为空" },
				{ "ab", "bad", "", "", "", "邮箱格式不正确" },
				{ "ab", "a@b.cn", "", "", "", "手机号码不能为空" },
				{ "ab", "a@b.cn", "12345", "", "", "手机号码格式不正确" },
				{ "ab", "a@b.cn", "13800138000", "abc", "abd", "两次输入的密码不一致" },
				{ "ab", "a@b.cn", "13800138000", "abc", "abc", "用户名长度应为4到20个字符" },
				{ "abcd", "a@b.cn", "13800138000", "abc", "abc", "密码长度应为6到20个字符" },
				{ "abcd", "a@b.cn", "13800138000", "secret1", "secret1", "请选择所在地区" } };
		for (String[] s : steps) {
			text(reg, R.id.user_name_view, s[0]);
			text(reg, R.id.user_email_view, s[1]);
			text(reg, R.id.et_phone_mob, s[2]);
			text(reg, R.id.user_password_view, s[3]);
			text(reg, R.id.repeat_user_password_view, s[4]);
			click(reg, R.id.btn_register);
			// Read without waiting, since these checks answer at once on the click.
			assertEquals(s[5], ShadowToast.getTextOfLatestToast());
		}
		// the area text alone is not enough: the region id must come back from the area screen
		text(reg, R.id.et_area, "广东省广州市天河区");
		click(reg, R.id.btn_register);
		assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
		click(reg, R.id.et_area);
		// The area screen is started for a result, and the test answers it directly with the area
		// text and region_id extras.
		Intent pick = shadowOf(reg).getNextStartedActivityForResult().intent;
		shadowOf(reg).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("area", "广东省广州市天河区").putExtra("region_id", "10101"));
		click(reg, R.id.btn_register);
		// Reaching the real-name check shows the returned region id was accepted; the screen stays
		// open.
		assertEquals("真实姓名不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(reg.isFinishing());
	}

	@Test
	public void registerPicksAreaOnThreeLevelsThenRegistersAndLogsIn() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		click(reg, R.id.et_area);
		Intent pick = shadowOf(reg).getNextStartedActivityForResult().intent;
		AddressAreaSelectActivity area = Robolectric.buildActivity(AddressAreaSelectActivity.class, pick).setup().get();
		ListView list = area.findViewById(R.id.listview);
		// a next level that fails to load leaves the shown level and the area text as they were
		Robo.until(() -> position(list, "广东省") >= 0);
		// First click made offline: once the progress bar hides, the failed load is over.
		Robo.offline(() -> list.performItemClick(null, position(list, "广东省"), 0),
				() -> area.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertEquals("", shown(area, R.id.tv_address));
		String[] names = { "广东省", "广州市", "天河区" };
		// Each level comes from the server, so it is awaited; clicking the third level sets the
		// result.
		for (String n : names) {
			Robo.until(() -> position(list, n) >= 0);
			list.performItemClick(null, position(list, n), 0);
		}
		Intent result = shadowOf(area).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(area).getResultCode());
		assertEquals("广东省广州市天河区", result.getStringExtra("area"));
		assertEquals("10101", result.getStringExtra("region_id"));
		shadowOf(reg).receiveResult(pick, Activity.RESULT_OK, result);
		assertEquals("广东省广州市天河区", shown(reg, R.id.et_area));

		// nanoTime modulo a million keeps the name unique between runs: "reg" plus at most six
		// digits.
		String name = "reg" + System.nanoTime() % 1000000;
		text(reg, R.id.user_name_view, name);
		text(reg, R.id.user_email_view, name + "@example.com");
		text(reg, R.id.et_phone_mob, "13800138000");
		text(reg, R.id.user_password_view, "secret1");
		text(reg, R.id.repeat_user_password_view, "secret1");
		text(reg, R.id.et_real_name, "张三");
		text(reg, R.id.et_address, "天河路1号");
		click(reg, R.id.btn_register);
		Robo.until(reg::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		String userId = UserInfo.getInstance().getUserId();
		assertTrue(UserInfo.getInstance().isLogin());
		assertEquals(name, prefs().getString("userName", null));
		assertEquals(userId, prefs().getString("user_id", null));
		assertFalse(prefs().contains("password"));
		// The first stored address must carry the picked region id, so the registration sent it.
		JSONObject addr = JSON.parseObject(Robo.post("user", "get_address_list", "user_id=" + userId))
				.getJSONArray("data").getJSONObject(0);
		assertEquals("10101", addr.getString("region_id"));
	}

	/** Opens the "buy" tab as the user would and waits for the profile. */
	private PersonalActivity personal() {
		main.findViewById(R.id.main_tab_person).performClick();
		assertEquals("buy", MainActivity.tabHost.getCurrentTabTag());
		PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class, Robo.currentTabIntent(MainActivity.tabHost))
				.setup().get();
		// setUp cleared the gender, so its return marks the profile as loaded.
		Robo.until(() -> UserInfo.getInstance().getGender() != null);
		return p;
	}

	@Test
	public void personalCentreLoadsProfileAndOpensEachScreen() {
		Robo.loginNewUser(false);
		PersonalActivity p = personal();
		assertEquals(UserInfo.getInstance().getUserName(), shown(p, R.id.tv_user_name));
		assertEquals("13800138000", UserInfo.getInstance().getPhone_mob());
		assertEquals("Tester", UserInfo.getInstance().getReal_name());
		assertEquals("0", UserInfo.getInstance().getGender());
		// The head image arrives separately and is awaited on its own.
		Robo.until(() -> UserInfo.getInstance().getUserHeadBmp() != null);

		click(p, R.id.ll_user_info);
		next(p, PersonalEditActivity.class);
		// Pairs each order row with the type extra OrderActivity must receive.
		int[][] orders = { { R.id.tv_all_order, OrderActivity.TYPE_ALL_ORDER },
				{ R.id.tv_nopayment_order, OrderActivity.TYPE_NO_PAY_ORDER },
				{ R.id.tv_nosend_order, OrderActivity.TYPE_NO_SEND_ORDER },
				{ R.id.tv_receiver_order, OrderActivity.TYPE_NO_RECE_ORDER },
				{ R.id.tv_finish_order, OrderActivity.TYPE_FINISH_ORDER } };
		for (int[] o : orders) {
			click(p, o[0]);
			Intent intent = shadowOf(p).getNextStartedActivity();
			assertEquals(OrderActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(o[1], intent.getIntExtra("type", -1));
		}
		click(p, R.id.tv_favorite);
		next(p, FavoriteActivity.class);
		click(p, R.id.tv_address);
		next(p, AddressManagerActivity.class);
		click(p, R.id.tv_coupon);
		next(p, CouponActivity.class);
		View setting = p.findViewById(R.id.fl_setting_layout);
		assertEquals(View.VISIBLE, setting.getVisibility());
		setting.performClick();
		next(p, SettingActivity.class);
	}

	@Test
	public void profileEditsSaveOnServerAndShowNewValues() {
		String userId = Robo.loginNewUser(false);
		// Sets the real name, the phone and an empty email on the server first, so the edit screen
		// shows its placeholder for the email.
		Robo.post("user", "edit_user", "user_id=" + userId + "&real_name=Tester&phone_mob=13800138000&email=");
		PersonalActivity p = personal();
		click(p, R.id.ll_user_info);
		PersonalEditActivity edit = next(p, PersonalEditActivity.class);
		assertEquals("13800138000", shown(edit, R.id.tv_phone));
		assertEquals("Tester", shown(edit, R.id.tv_real_name));
		assertEquals("点击编辑", shown(edit, R.id.tv_email));
		assertEquals("保密", shown(edit, R.id.tv_sex));

		click(edit, R.id.rl_sex);
		// The sex screen returns its choice. Its result code and intent are fed back to the edit
		// screen as Android would.
		Intent intent = shadowOf(edit).getNextStartedActivityForResult().intent;
		PersonalEditSexActivity sex = Robolectric.buildActivity(PersonalEditSexActivity.class, intent).setup().get();
		click(sex, R.id.rl_sex_girl);
		Robo.until(sex::isFinishing);
		shadowOf(edit).receiveResult(intent, shadowOf(sex).getResultCode(), shadowOf(sex).getResultIntent());
		Robo.until(() -> "女".equals(shown(edit, R.id.tv_sex)));

		// each edit sends the whole profile: a later edit must not undo an earlier one
		String[][] edits = { { "13900139000", "phone_mob" }, { "bad", "email" }, { "t@example.com", "email" } };
		int[] rows = { R.id.rl_phone, R.id.rl_email, R.id.rl_email };
		int[] views = { R.id.tv_phone, R.id.tv_email, R.id.tv_email };
		for (int i = 0; i < rows.length; i++) {
			click(edit, rows[i]);
			intent = shadowOf(edit).getNextStartedActivityForResult().intent;
			assertEquals(edits[i][1], intent.getStringExtra("update_key"));
			PersonalEditOtherActivity other = Robolectric.buildActivity(PersonalEditOtherActivity.class, intent).setup().get();
			text(other, R.id.et_edit_info, edits[i][0]);
			click(other, R.id.btn_save);
			// The refused email stays on its screen with no result to pass back, so the loop moves
			// on.
			if (i == 1) {
				toastIs("邮箱格式不正确");
				assertFalse(other.isFinishing());
				continue;
			}
			Robo.until(other::isFinishing);
			shadowOf(edit).receiveResult(intent, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
			// Runs what the edit screen posts on receiving the result before the shown value is
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(edits[i][0], shown(edit, views[i]));
		}

		// The server must hold all the edits together: gender 2 from the earlier sex choice, and
		// the real name untouched.
		JSONObject saved = JSON.parseObject(Robo.post("user", "get_user_info", "user_id=" + userId)).getJSONObject("data");
		assertEquals("13900139000", saved.getString("phone_mob"));
		assertEquals("t@example.com", saved.getString("email"));
		assertEquals("2", saved.getString("gender"));
		assertEquals("Tester", saved.getString("real_name"));
	}

	@Test
	public void settingsShowAndClearCacheCheckVersionFlipNetworkAndLogOut() throws Exception {
		Robo.loginNewUser(false);
		// Starts on the buy tab so that logging out gives a visible switch to login.
		MainActivity.tabHost.setCurrentTabByTag("buy");
		File cache = RuntimeEnvironment.getApplication().getCacheDir();
		// 3 × 1024 bytes, shown as 3K; clearing must leave the cache directory empty.
		try (FileOutputStream out = new FileOutputStream(new File(cache, "junk"))) {
			out.write(new byte[3 * 1024]);
		}
		SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("3K", shown(set, R.id.tv_cache_size));
		assertEquals("检查新版本(1.0)", shown(set, R.id.tv_version));

		click(set, R.id.rl_clear_cache);
		// Clearing asks first, and the positive button confirms.
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Robo.until(() -> "0K".equals(shown(set, R.id.tv_cache_size)));
		assertEquals(0, cache.list().length);
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());

		click(set, R.id.rl_version);
		toastIs("已经是最新版本");
		// Raising the server's version above the app's 1.0 makes the check show an update popup.
		// finally resets it, since later tests share the server.
		ShopServer.shared().setVersion("1.5");
		try {
			click(set, R.id.rl_version);
			Robo.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
			assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		} finally {
			ShopServer.shared().setVersion("1.0");
		}

		View net = set.findViewById(R.id.iv_set_network);
		click(set, R.id.iv_set_network);
		// Each click flips the switch's background between the on and off drawables.
		assertEquals(R.drawable.switch_on, shadowOf(net.getBackground()).getCreatedFromResId());
		click(set, R.id.iv_set_network);
		assertEquals(R.drawable.switch_off, shadowOf(net.getBackground()).getCreatedFromResId());

		click(set, R.id.btn_logout);
		assertTrue(set.isFinishing());
		assertEquals("login", MainActivity.tabHost.getCurrentTabTag());
		assertFalse(UserInfo.getInstance().isLogin());
		assertNull(UserInfo.getInstance().getUserId());
		assertFalse(prefs().getBoolean("isLogin", true));
		// Logout leaves user_id as an empty string in the preferences rather than removing it.
		assertEquals("", prefs().getString("user_id", null));
	}
}
