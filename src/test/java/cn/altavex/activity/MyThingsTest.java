/*
 * Robolectric tests for the personal-area screens: addresses, favourites, messages, feedback, the
 * "more" pages, the coupon screen and the WeChat entry. Each test logs in a fresh user; with
 * `true` that user has one saved address in Guangzhou, and with `false` none. Screens are reached
 * by clicking the view that starts them and then building the started intent, and results that
 * Robolectric does not pass between separately built activities are handed over with
 * `receiveResult`. The expected values come from the app's toasts, from the adapters' rows, or
 * from the server directly through `Robo.post`.
 */
package cn.altavex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.altavex.R;
import cn.altavex.Robo;
import cn.altavex.htmt5.MessageDetailH5Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.bean.AddressBean;
import com.evrivel.dualmode.bean.AreaBean;
import com.evrivel.dualmode.bean.MessageBean;
import com.evrivel.dualmode.wxapi.WXEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyThingsTest {

	/**
	 * Id of the user logged in for the current test; tests that log in again replace it.
	 */
	private String userId;

	@Before
	public void login() {
		userId = Robo.loginNewUser(true);
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// Checks the intent targets the expected screen before building it, so a wrong navigation
		// fails here, not as a class-cast or null error later.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Clicks a view of the screen and builds the screen it starts. */
	private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
		from.findViewById(id).performClick();
		return start(cls, shadowOf(from).getNextStartedActivity());
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.titlebar_tv_title)).getText().toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static View row(ListView lv, int pos) {
		// Builds a new row view from the adapter rather than taking a laid-out child, so rows can
		// be reached whether or not the list has been laid out.
		return lv.getAdapter().getView(pos, null, lv);
	}

	private static void confirm() {
		// Idling after the click runs the work the button posts, such as starting a request or an
		// activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static JSONArray addresses(String userId) {
		// Reads the user's addresses from the server, not the UI, to confirm that a change was
		// really stored.
		return JSON.parseObject(Robo.post("user", "get_address_list", "user_id=" + userId)).getJSONArray("data");
	}

	private AddressManagerActivity addressManager(int rows) {
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		AddressManagerActivity m = open(personal, R.id.tv_address, AddressManagerActivity.class);
		ListView lv = m.findViewById(R.id.listview);
		// Waits until the expected number of addresses has loaded: 0 for a user made with `false`,
		// 1 for one made with `true`.
		Robo.until(() -> lv.getAdapter().getCount() == rows);
		return m;
	}

	private static void saved(Activity from, AddressAddActivity add) {
		add.findViewById(R.id.btn_save).performClick();
		Robo.until(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// The add screen's result is passed to the manager by hand so its result handling runs, as
		// it would when the add screen closes.
		shadowOf(from).receiveResult(new Intent(from, AddressAddActivity.class), Activity.RESULT_OK, null);
	}

	@Test
	public void addressAddChecksEachFieldInOrderThenSaves() {
		userId = Robo.loginNewUser(false);
		AddressManagerActivity m = addressManager(0);
		AddressAddActivity add = open(m, R.id.btn_add_addr, AddressAddActivity.class);
		// Each pair is an input and the toast it must produce. Steps 0–1 fill the name (empty,
		// then set, which moves the check on to the phone) and steps 2–3 the phone: "1380013" is
		// too short, and a valid number moves the check on to the region.
		String[][] steps = { { "", "请填写收货人姓名" }, { "张三", "请填写手机号码" }, { "1380013", "请输入正确的手机号码" },
				{ "13912345678", "请选择所在地区" } };
		for (int i = 0; i < steps.length; i++) {
			set(add, i < 2 ? R.id.et_user_name : R.id.et_add_phoned, steps[i][0]);
			add.findViewById(R.id.btn_save).performClick();
			assertEquals(steps[i][1], toast());
		}
		AddressAreaSelectActivity sel = open(add, R.id.rl_add_area, AddressAreaSelectActivity.class);
		ListView areas = sel.findViewById(R.id.listview);
		// The three levels load one after another; each wait lasts until that level's list holds
		// the name, and picking the last level finishes the selector.
		for (String name : new String[] { "广东省", "深圳市", "南山区" }) {
			Robo.until(() -> pos(areas, name) >= 0);
			int p = pos(areas, name);
			areas.performItemClick(row(areas, p), p, p);
		}
		assertTrue(sel.isFinishing());
		// The selector's result intent is given to the add screen, which then shows the chosen
		// region.
		shadowOf(add).receiveResult(new Intent(add, AddressAreaSelectActivity.class), Activity.RESULT_OK,
				shadowOf(sel).getResultIntent());
		add.findViewById(R.id.btn_save).performClick();
		assertEquals("请输入详细地址", toast());
		set(add, R.id.et_add_detail, "科技园1号");
		saved(m, add);
		ListView lv = m.findViewById(R.id.listview);
		Robo.until(() -> lv.getAdapter().getCount() == 1);
		AddressBean a = (AddressBean) lv.getAdapter().getItem(0);
		// The region name is stored joined without spaces, and region id 10201 belongs to the
		// district picked.
		assertEquals("广东省深圳市南山区", a.getRegion_name());
		assertEquals("10201", a.getRegion_id());
		assertEquals("张三", a.getConsignee());
	}

	/**
	 * Linear search by region name; returns -1 when absent, which the wait above treats as not
	 * loaded yet.
	 */
	private static int pos(ListView lv, String name) {
		Adapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			if (name.equals(((AreaBean) ad.getItem(i)).getRegion_name())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void addressEditShowsItAndKeepsItsRegion() {
		AddressManagerActivity m = addressManager(1);
		ListView lv = m.findViewById(R.id.listview);
		row(lv, 0).findViewById(R.id.ll_edit).performClick();
		AddressAddActivity edit = start(AddressAddActivity.class, shadowOf(m).getNextStartedActivity());
		assertEquals("修改地址", title(edit));
		// The edit screen shows the stored region with spaces between the levels.
		assertEquals("广东省 广州市 天河区", ((TextView) edit.findViewById(R.id.tv_area)).getText().toString());
		assertEquals("天河路1号", ((EditText) edit.findViewById(R.id.et_add_detail)).getText().toString());
		set(edit, R.id.et_add_detail, "天河路2号");
		saved(m, edit);
		Robo.until(() -> "天河路2号".equals(((AddressBean) lv.getAdapter().getItem(0)).getAddress()));
		// Only the detail line changed, so the stored region id stays 10101.
		assertEquals("10101", addresses(userId).getJSONObject(0).getString("region_id"));
	}

	@Test
	public void addressDefaultMarksOneClearsOthersAndDeleteAsksFirst() {
		// A second address is added directly on the server, so the manager lists two rows.
		Robo.post("user", "address_add", "user_id=" + userId
				+ "&consignee=Li&region_id=10102&region_name=x&address=y&phone_mob=13900000000");
		AddressManagerActivity m = addressManager(2);
		ListView lv = m.findViewById(R.id.listview);
		row(lv, 1).findViewById(R.id.iv_default_address).performClick();
		Robo.until(() -> "设置成功".equals(toast()));
		assertEquals("设为默认", ((TextView) row(lv, 0).findViewById(R.id.tv_default_address)).getText().toString());
		assertEquals("默认地址", ((TextView) row(lv, 1).findViewById(R.id.tv_default_address)).getText().toString());
		// The server agrees with the rows: only the second address is default.
		assertEquals("Y", addresses(userId).getJSONObject(1).getString("is_default"));
		assertEquals("N", addresses(userId).getJSONObject(0).getString("is_default"));

		row(lv, 0).findViewById(R.id.ll_delete).performClick();
		// Tapping delete only asks; nothing is removed until the dialog is confirmed.
		assertEquals(2, addresses(userId).size());
		confirm();
		Robo.until(() -> "删除成功".equals(toast()));
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Li", ((AddressBean) lv.getAdapter().getItem(0)).getConsignee());
		assertEquals(1, addresses(userId).size());

		// leaving while the default is being set closes its dialog, and the late answer still lands
		ActivityController<AddressManagerActivity> c = Robolectric.buildActivity(AddressManagerActivity.class).setup();
		ListView left = c.get().findViewById(R.id.listview);
		Robo.until(() -> left.getAdapter().getCount() == 1);
		row(left, 0).findViewById(R.id.iv_default_address).performClick();
		Dialog setting = ShadowDialog.getLatestDialog();
		assertTrue(setting.isShowing());
		c.pause().stop().destroy();
		assertFalse(setting.isShowing());
		Robo.until(() -> "设置成功".equals(toast()));
	}

	@Test
	public void favouritesListOpenAndCancel() {
		Robo.post("favorite", "add", "user_id=" + userId + "&goods_id=1");
		// The stored favourite is read from the server so the price can be compared with the row,
		// which shows it after a "¥" sign.
		JSONObject fav = JSON.parseObject(Robo.post("favorite", "get_favorite_list", "user_id=" + userId))
				.getJSONArray("data").getJSONObject(0);
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		FavoriteActivity f = open(personal, R.id.tv_favorite, FavoriteActivity.class);
		ListView lv = f.findViewById(R.id.listview);
		Robo.until(() -> lv.getAdapter().getCount() == 1);
		assertEquals("¥" + fav.getString("price"),
				((TextView) row(lv, 0).findViewById(R.id.tv_goods_price)).getText().toString());
		lv.performItemClick(row(lv, 0), 0, 0);
		assertEquals(1, shadowOf(f).getNextStartedActivity().getIntExtra("goods_id", 0));

		// The long-click listener is called directly; it asks before cancelling the favourite.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 0, 0);
		confirm();
		Robo.until(() -> lv.getAdapter().getCount() == 0);
		assertEquals("已取消收藏", toast());
		assertEquals("[]", JSON.parseObject(Robo.post("favorite", "get_favorite_list", "user_id=" + userId))
				.getString("data"));
	}

	private static int rows(ListView lv) {
		// The pull-to-refresh list wraps its adapter to add header views, so the wrapped adapter's
		// count is the number of messages.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void messagesLoadPageByPageAreStoredAndOpen() throws Exception {
		Robo.logout();
		MessageActivity m = Robolectric.buildActivity(MessageActivity.class).setup().get();
		assertEquals("消息列表", title(m));
		PullToRefreshListView refresh = m.findViewById(R.id.refresh_listview);
		ListView lv = refresh.getRefreshableView();
		Robo.until(() -> rows(lv) == 10);
		// The first page of 10 messages is also written to the local database table for
		// `MessageBean`.
		List<?> stored = DbUtils.create(RuntimeEnvironment.getApplication())
				.findDbModelAll(new SqlInfo("select * from com_evrivel_dualmode_bean_MessageBean"));
		assertEquals(10, stored.size());

		// Each pull loads one more page: 10 rows become 12, and a further pull only shows the
		// no-more-data toast.
		Robo.pull(refresh, false);
		Robo.until(() -> rows(lv) == 12);
		Robo.pull(refresh, false);
		Robo.until(() -> "没有更多数据了!".equals(toast()));
		assertEquals(12, rows(lv));

		// Position 1 is the first message, after the header; the item id passed is 0.
		MessageBean first = (MessageBean) lv.getAdapter().getItem(1);
		lv.performItemClick(row(lv, 1), 1, 0);
		MessageDetailH5Activity d = start(MessageDetailH5Activity.class, shadowOf(m).getNextStartedActivity());
		assertEquals(first.getTitle(), title(d));
		WebView web = d.findViewById(R.id.webview);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(first.getContent()));
	}

	@Test
	public void messagesLoggedInLoadAndOfflineRunsTheGivenSql() {
		MessageActivity m = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView lv = ((PullToRefreshListView) m.findViewById(R.id.refresh_listview)).getRefreshableView();
		Robo.until(() -> rows(lv) == 10);

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the screen reads the local store instead of asking the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		MessageActivity off = Robolectric.buildActivity(MessageActivity.class).setup().get();
		// the given SQL names a table in a schema "cn" that does not exist: the stored rows stay unread
		assertEquals(0, rows(((PullToRefreshListView) off.findViewById(R.id.refresh_listview)).getRefreshableView()));
	}

	/**
	 * Feedback is reached as a user would: Login, then More, then the feedback screen, checking
	 * each title on the way.
	 */
	private static LeaveMessageActivity feedback() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		MoreActivity more = open(login, R.id.tv_about_app, MoreActivity.class);
		assertEquals("更多", title(more));
		LeaveMessageActivity l = open(more, R.id.tv_leave_message, LeaveMessageActivity.class);
		assertEquals("意见反馈", title(l));
		return l;
	}

	@Test
	public void feedbackChecksTitleAndContentThenSendsAndClears() {
		LeaveMessageActivity l = feedback();
		l.findViewById(R.id.btn_submit).performClick();
		assertEquals("标题不能为空", toast());
		set(l, R.id.et_msg_title, "发货");
		l.findViewById(R.id.btn_submit).performClick();
		assertEquals("留言信息不能为空", toast());
		set(l, R.id.et_message, "请尽快发货");
		l.findViewById(R.id.btn_submit).performClick();
		Robo.until(() -> "提交留言成功".equals(toast()));
		assertEquals("", ((EditText) l.findViewById(R.id.et_msg_title)).getText().toString());
		assertEquals("", ((EditText) l.findViewById(R.id.et_message)).getText().toString());
	}

	@Test
	public void feedbackQqListsServiceNumbersAndPhoneDialsAfterAsking() throws Exception {
		LeaveMessageActivity l = feedback();
		// The private list of service numbers is read by reflection to wait until both numbers
		// have arrived.
		java.lang.reflect.Field f = LeaveMessageActivity.class.getDeclaredField("mQQList");
		f.setAccessible(true);
		List<?> qq = (List<?>) f.get(l);
		Robo.until(() -> qq.size() == 2);
		l.findViewById(R.id.btn_service).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		ListView lv = dlg.findViewById(R.id.lv_qq_service);
		View second = row(lv, 1);
		assertEquals("QQ:800100201", ((TextView) second.findViewById(R.id.tv_qq_item)).getText().toString());
		// Picking a number closes the dialog and starts an intent whose data carries that number.
		lv.performItemClick(second, 1, 1);
		assertTrue(!dlg.isShowing());
		assertTrue(shadowOf(l).getNextStartedActivity().getDataString().contains("uin=800100201"));

		l.findViewById(R.id.btn_phone).performClick();
		// The phone button only asks; the call starts after confirming, as `ACTION_CALL` to the
		// service number.
		assertEquals(null, shadowOf(l).getNextStartedActivity());
		confirm();
		Intent call = shadowOf(l).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-800-1234", call.getDataString());

		// a tap before the numbers arrive: the window lists them once they have
		LeaveMessageActivity early = Robolectric.buildActivity(LeaveMessageActivity.class).create().get();
		early.findViewById(R.id.btn_service).performClick();
		ListView later = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_qq_service);
		Robo.until(() -> later.getAdapter() != null && later.getAdapter().getCount() == 2);
	}

	@Test
	public void moreCompanyPagesLoadTheirHtml() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		MoreActivity more = open(login, R.id.tv_about_app, MoreActivity.class);
		Activity company = open(more, R.id.tv_company_introduce, CompanyIntroduceActivity.class);
		Activity store = open(more, R.id.tv_store_address, StoreAddressActivity.class);
		assertEquals("企业介绍", title(company));
		assertEquals("联系我们", title(store));
		// Both pages' HTML comes from one company-info response; each activity is paired with the
		// key of its HTML.
		JSONObject info = JSON.parseObject(Robo.post("home", "get_company_info", "flag=1")).getJSONObject("data");
		for (Object[] p : new Object[][] { { company, "company_info" }, { store, "store_address" } }) {
			WebView web = ((Activity) p[0]).findViewById(R.id.webview);
			Robo.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
			assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(info.getString((String) p[1])));
			// the server's HTML runs no script
			assertFalse(web.getSettings().getJavaScriptEnabled());
		}
	}

	@Test
	public void couponOpensWithTitleAndWeChatEntryStarts() {
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		assertEquals("优惠券", title(open(personal, R.id.tv_coupon, CouponActivity.class)));
		// The WeChat entry screen finishes as soon as it is set up.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
	}
}
