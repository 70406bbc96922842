/*
 * Drives the cart, checkout, order confirmation, payment and order-list screens under Robolectric
 * against the ShopServer backend. Each test logs in a fresh user and seeds server state through
 * Robo.post calls (add, order). It then starts activities and waits on asynchronous loads with
 * Robo.until. Results between screens are not routed automatically, so helpers such as ship take
 * the started intent with next, run the target activity themselves and feed its result back with
 * receiveResult. The counting and row helpers unwrap header-wrapped adapters so that positions and
 * counts refer to data rows only.
 */
package cn.altavex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.altavex.R;
import cn.altavex.Robo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import shop.ShopServer;

/** Cart, checkout entry, order confirmation, payment and orders against the shop replacement. */
@RunWith(RobolectricTestRunner.class)
public class CartOrderTest {

	/**
	 * Id of the user logged in for the current test; every server call in the helpers is made for
	 * this user.
	 */
	private String uid;

	@Before
	public void login() {
		// The user is made with true here, and order() reads the first entry of get_address_list,
		// so the address it relies on comes from this login;
		// buyWithoutAddressAddsOneThenGoesToConfirmation logs in again with false to start with
		// none.
		uid = Robo.loginNewUser(true);
		// Clears toasts from earlier tests so that assertNull on the latest toast and the toast
		// waits only see this test's messages.
		ShadowToast.reset();
	}

	/**
	 * Adds n pieces of the given spec to this user's cart directly at the server, bypassing the
	 * UI.
	 */
	private void add(int spec, int n) {
		Robo.post("cart", "add", "user_id=" + uid + "&spec_id=" + spec + "&quantity=" + n);
	}

	/** An unpaid order of one piece of spec, made at the server; returns its data. */
	private JSONObject order(int spec) {
		// confirm_order below turns the cart into the order, so the piece must be in the cart
		// first; with shipping_id 1 and the first address the result is one unpaid order.
		add(spec, 1);
		String addr = JSON.parseObject(Robo.post("user", "get_address_list", "user_id=" + uid)).getJSONArray("data")
				.getJSONObject(0).getString("addr_id");
		return JSON.parseObject(Robo.post("order", "confirm_order", "user_id=" + uid + "&addr_id=" + addr + "&shipping_id=1"))
				.getJSONObject("data");
	}

	/**
	 * Builds the activity through its full setup lifecycle; a null intent is accepted, as the cart
	 * and confirmation tests use.
	 */
	private static <T extends Activity> T start(Class<T> cls, Intent in) {
		return Robolectric.buildActivity(cls, in).setup().get();
	}

	private static <T extends Activity> T load(Class<T> cls, Intent in) {
		T a = start(cls, in);
		// The progress bar being GONE marks the end of the screen's first server load, so callers
		// can read lists and totals right away.
		Robo.until(() -> vis(a, R.id.progressBar) == View.GONE);
		return a;
	}

	private static Intent next(Activity a, Class<?> cls) {
		// Waits for a start request, then consumes it with getNextStartedActivity so the next call
		// to next sees only a later start; the class assertion fails the test if a different
		// screen was opened.
		Robo.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), in.getComponent().getClassName());
		return in;
	}

	/**
	 * Resolves a view id against an Activity, a Dialog or a plain View (such as a list row), so
	 * the click, text, type and vis helpers work on all three.
	 */
	private static View find(Object o, int id) {
		return o instanceof Activity ? ((Activity) o).findViewById(id)
				: o instanceof Dialog ? ((Dialog) o).findViewById(id) : ((View) o).findViewById(id);
	}

	private static void click(Object o, int id) {
		find(o, id).performClick();
	}

	private static String text(Object o, int id) {
		return ((TextView) find(o, id)).getText().toString();
	}

	private static void type(Object o, int id, String s) {
		((EditText) find(o, id)).setText(s);
	}

	private static int vis(Object o, int id) {
		return find(o, id).getVisibility();
	}

	private static void toast(String s) {
		Robo.until(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static ListView list(Activity a, int id) {
		View v = a.findViewById(id);
		// PullToRefreshListView wraps the real ListView, so the refreshable view is unwrapped;
		// other ids are cast straight to ListView.
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	private static int count(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// Header and footer views of a pull-to-refresh list wrap the adapter in a
		// HeaderViewListAdapter; counting the wrapped adapter gives data rows only, so an empty
		// cart counts 0 rather than the number of headers.
		return (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a).getCount();
	}

	private static View row(ListView lv, int i) {
		// Builds a fresh row view for data index i; the header count is added because the list's
		// own adapter counts headers first, so row(lv, 0) is the first data row.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	private static void pull(Activity a, int id) {
		PullToRefreshListView v = a.findViewById(id);
		// Passes the list to Robo.pull after setRefreshing(false); both the cart and order tests
		// use this to make the screen reload or page.
		v.setRefreshing(false);
		Robo.pull(v, false);
	}

	/** Picks the i-th shipping on the confirmation's shipping screen and hands its answer back. */
	private static void ship(OrderSubmitActivity s, int i) {
		click(s, R.id.ll_shipping);
		Intent pick = next(s, OrderShippingSelectActivity.class);
		OrderShippingSelectActivity sh = start(OrderShippingSelectActivity.class, pick);
		ListView lv = list(sh, R.id.listview);
		assertEquals(3, count(lv));
		lv.performItemClick(row(lv, i), i, i);
		Robo.until(sh::isFinishing);
		shadowOf(s).receiveResult(pick, shadowOf(sh).getResultCode(), shadowOf(sh).getResultIntent());
	}

	private static void confirm() {
		// Presses the positive button of the most recent AlertDialog, the confirm step of the
		// delete and cancel dialogs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	// ---- job 1: cart

	@Test
	public void cartLoggedOutShowsEmptyViewAndGoAroundReturnsHome() {
		// MainActivity is started first to own the tab host; the cart screen's go-around button is
		// expected to switch that host's tab to home.
		MainActivity main = start(MainActivity.class, null);
		Robo.logout();
		main.getTabHost().setCurrentTabByTag("car");
		CartActivity a = start(CartActivity.class, null);
		assertEquals(View.VISIBLE, vis(a, R.id.ll_empty_cart));
		assertEquals(View.GONE, vis(a, R.id.ll_cart_list_view));
		click(a, R.id.btn_go_around);
		assertEquals("home", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void cartListsGoodsAndPlusMinusChangeQuantityOnServer() {
		// Spec 101 costs ¥49 and 201 costs ¥59, so the cart totals 2×49 + 59 = 157; after + on row
		// 0 it is 3×49 + 59 = 206.
		add(101, 2);
		add(201, 1);
		CartActivity a = load(CartActivity.class, null);
		ListView lv = list(a, R.id.refresh_listview);
		View r = row(lv, 0);
		assertEquals("纯棉圆领T恤", text(r, R.id.goods_name));
		assertEquals("¥49.00", text(r, R.id.tv_vip_price));
		assertEquals("¥98.00", text(r, R.id.tv_subtotal_price));
		assertEquals("合计：¥157.00", text(a, R.id.tv_vip_total_price));
		click(r, R.id.btn_add);
		Robo.until(() -> text(row(lv, 0), R.id.et_goods_num).equals("3"));
		assertEquals("¥147.00", text(row(lv, 0), R.id.tv_subtotal_price));
		assertEquals("合计：¥206.00", text(a, R.id.tv_vip_total_price));
		click(row(lv, 0), R.id.btn_sub);
		Robo.until(() -> text(row(lv, 0), R.id.et_goods_num).equals("2"));
		// at 1 minus sends nothing, so the next tap goes through
		click(row(lv, 1), R.id.btn_sub);
		click(row(lv, 1), R.id.btn_add);
		Robo.until(() -> text(row(lv, 1), R.id.et_goods_num).equals("2"));
		// No toast means none of the quantity changes produced an error message.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void quantityDialogSetsTypedQuantityAndRefusesEmptyOrOverStock() {
		add(101, 1);
		CartActivity a = load(CartActivity.class, null);
		ListView lv = list(a, R.id.refresh_listview);
		click(row(lv, 0), R.id.et_goods_num);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's own + raises the shown count from 1 to 2 before anything is typed.
		click(d, R.id.btn_add);
		assertEquals("2", text(d, R.id.et_goods_num));
		type(d, R.id.et_goods_num, "");
		click(d, R.id.btn_ok);
		// An empty count is refused locally, so the toast is there at once; the over-stock count
		// is checked at the server, so the toast below is waited for.
		assertEquals("请输入购买的数量", ShadowToast.getTextOfLatestToast());
		type(d, R.id.et_goods_num, "999");
		click(d, R.id.btn_ok);
		toast("亲，库存不足哦");
		click(row(lv, 0), R.id.et_goods_num);
		d = ShadowAlertDialog.getLatestAlertDialog();
		type(d, R.id.et_goods_num, "4");
		click(d, R.id.btn_ok);
		Robo.until(() -> text(row(lv, 0), R.id.et_goods_num).equals("4"));
		// A typed quantity of 4 at ¥49 gives the ¥196 total.
		assertEquals("合计：¥196.00", text(a, R.id.tv_vip_total_price));
	}

	@Test
	public void deleteAsksThenRemovesRowsUntilEmptyAndPullReloads() throws Exception {
		add(101, 1);
		CartActivity a = load(CartActivity.class, null);
		ListView lv = list(a, R.id.refresh_listview);
		// This piece is added at the server after the screen has loaded, so it only appears after
		// the pull reloads the list.
		add(201, 2);
		pull(a, R.id.refresh_listview);
		Robo.until(() -> count(lv) == 2);
		click(row(lv, 0), R.id.btn_delete_item);
		confirm();
		Robo.until(() -> count(lv) == 1);
		// Row 0 was spec 101; what remains is two of spec 201 at ¥59, that is ¥118.
		assertEquals("合计：¥118.00", text(a, R.id.tv_vip_total_price));
		click(row(lv, 0), R.id.btn_delete_item);
		confirm();
		Robo.until(() -> vis(a, R.id.ll_empty_cart) == View.VISIBLE);
	}

	// ---- job 2: checkout entry

	@Test
	public void buyWithoutAddressAddsOneThenGoesToConfirmation() {
		// Logging in again with false gives a user without an address, so buying has to go through
		// the address form first.
		uid = Robo.loginNewUser(false);
		add(101, 1);
		CartActivity a = load(CartActivity.class, null);
		click(a, R.id.btn_buy);
		AddressAddActivity addr = start(AddressAddActivity.class, next(a, AddressAddActivity.class));
		type(addr, R.id.et_user_name, "张三");
		type(addr, R.id.et_add_phoned, "13900139000");
		type(addr, R.id.et_add_detail, "天河路2号");
		click(addr, R.id.rl_add_area);
		// The area picker's answer is injected as its RESULT_OK with area text and region id
		// instead of running the picker.
		shadowOf(addr).receiveResult(shadowOf(addr).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("area", "广东省 广州市 天河区").putExtra("region_id", "10101"));
		click(addr, R.id.btn_save);
		next(addr, OrderSubmitActivity.class);
		// Saving the address both opens the confirmation and closes the form.
		assertTrue(addr.isFinishing());

		// With the address now stored, a second buy opens the confirmation directly.
		click(a, R.id.btn_buy);
		next(a, OrderSubmitActivity.class);
	}

	// ---- job 3: order confirmation

	@Test
	public void confirmationShowsOrderPicksShippingAndSubmits() {
		add(201, 1);
		// without the order's data (its request failed) the rows open nothing
		OrderSubmitActivity[] off = new OrderSubmitActivity[1];
		// The activity is built while offline and the wait ends when the failed load hides the
		// progress bar; every tap below then has no order data to act on.
		Robo.offline(() -> off[0] = start(OrderSubmitActivity.class, null), () -> vis(off[0], R.id.progressBar) == View.GONE);
		for (int id : new int[] { R.id.rl_addr, R.id.ll_shipping, R.id.rl_credits, R.id.ll_goods, R.id.btn_submit_order }) {
			click(off[0], id);
		}
		assertNull(shadowOf(off[0]).getNextStartedActivity());

		OrderSubmitActivity s = load(OrderSubmitActivity.class, null);
		assertEquals("收货人：Tester", text(s, R.id.tv_addr_username));
		assertEquals("广东省 广州市 天河区天河路1号", text(s, R.id.tv_addr_addr));
		assertEquals("条纹短袖T恤", text(s, R.id.tv_goods_name));
		assertEquals("¥59.00", text(s, R.id.tv_amount));
		click(s, R.id.btn_submit_order);
		// Submitting before a shipping method is chosen is refused with a toast.
		assertEquals("请选择快递方式", ShadowToast.getTextOfLatestToast());

		ship(s, 1);
		assertEquals("顺丰速运", text(s, R.id.tv_shipping_type));
		assertEquals("+ ¥22.00", text(s, R.id.tv_shipping_fee));
		// ¥59 for the goods plus ¥22 for shipping 1 gives ¥81, and the same amount is passed to
		// the pay screen.
		assertEquals("¥81.00", text(s, R.id.tv_amount));

		click(s, R.id.btn_submit_order);
		Intent pay = next(s, OrderPayActivity.class);
		assertEquals("81.00", pay.getStringExtra("order_amount"));
		assertTrue(s.isFinishing());
		// Submitting the order empties the cart at the server.
		assertTrue(Robo.post("cart", "display_cart", "user_id=" + uid).contains("\"goods_list\":[]"));
	}

	@Test
	public void creditsRowAppliesAndRemovesPoints() {
		add(201, 1);
		OrderSubmitActivity s = load(OrderSubmitActivity.class, null);
		// 1000 points are worth ¥10, which applied to the ¥59 goods leaves ¥49.
		assertEquals("可用积分1000, 抵¥ 10.00", text(s, R.id.tv_credits_avaliable));
		click(s, R.id.rl_credits);
		Robo.until(() -> vis(s, R.id.fl_credits_count) == View.VISIBLE);
		assertEquals("- ¥10.00", text(s, R.id.tv_coin_money));
		assertEquals("¥49.00", text(s, R.id.tv_amount));
		click(s, R.id.rl_credits);
		Robo.until(() -> vis(s, R.id.fl_credits_count) == View.GONE);
		assertEquals("¥59.00", text(s, R.id.tv_amount));

		// the shipping screen keeps the points on, however often it is used; the order charges what is shown
		click(s, R.id.rl_credits);
		Robo.until(() -> vis(s, R.id.fl_credits_count) == View.VISIBLE);
		for (int i = 0; i < 2; i++) {
			ship(s, 2);
			// Shipping 2 costs ¥5, so with the points on the amount is 59 + 5 − 10 = ¥54, and it
			// stays the same after a second pick.
			assertEquals("¥54.00", text(s, R.id.tv_amount));
		}
		click(s, R.id.btn_submit_order);
		assertEquals("54.00", next(s, OrderPayActivity.class).getStringExtra("order_amount"));
	}

	@Test
	public void goodsRowShowsOneTwoOrMoreAndListsAll() {
		add(101, 2);
		OrderSubmitActivity s = load(OrderSubmitActivity.class, null);
		// One spec shows its count as X2 and a single image; two specs show 共N件 and a second
		// image; three specs show a third image.
		assertEquals("X2", text(s, R.id.tv_goods_count));
		assertEquals(View.GONE, vis(s, R.id.iv_goods_img_2));
		add(201, 1);
		s = load(OrderSubmitActivity.class, null);
		assertEquals("共3件", text(s, R.id.tv_goods_count));
		assertEquals(View.VISIBLE, vis(s, R.id.iv_goods_img_2));
		assertEquals(View.GONE, vis(s, R.id.iv_goods_img_3));
		add(501, 1);
		s = load(OrderSubmitActivity.class, null);
		assertEquals(View.VISIBLE, vis(s, R.id.iv_goods_img_3));
		click(s, R.id.ll_goods);
		OrderGoodsListActivity g = start(OrderGoodsListActivity.class, next(s, OrderGoodsListActivity.class));
		ListView lv = list(g, R.id.listview);
		assertEquals(3, count(lv));
		// The list holds every goods line in the order they were added, so the third row is spec
		// 501.
		assertEquals("牛津纺衬衫", text(row(lv, 2), R.id.tv_goods_name));
	}

	@Test
	public void anotherOrEditedAddressReloadsShippingForItsRegion() {
		// A second address in region 30101 is added at the server so the picker has two rows and a
		// different region to choose.
		Robo.post("user", "address_add", "user_id=" + uid + "&consignee=Li&region_id=30101&region_name=北京市 北京市 朝阳区"
				+ "&address=建国路1号&phone_mob=13700137000");
		add(201, 1);
		OrderSubmitActivity s = load(OrderSubmitActivity.class, null);
		click(s, R.id.rl_addr);
		Intent pick = next(s, OrderAddressSelectActivity.class);
		OrderAddressSelectActivity sel = start(OrderAddressSelectActivity.class, pick);
		ListView lv = list(sel, R.id.listview);
		Robo.until(() -> count(lv) == 2);
		// Row 0 is the address the confirmation is currently using.
		assertEquals("选中地址", text(row(lv, 0), R.id.tv_default_address));

		click(row(lv, 1), R.id.ll_edit);
		Intent edit = next(sel, AddressAddActivity.class);
		AddressAddActivity e = start(AddressAddActivity.class, edit);
		type(e, R.id.et_add_detail, "建国路9号");
		click(e, R.id.btn_save);
		Robo.until(e::isFinishing);
		// Only the result code is fed back from the edit form; the picker reloads its list, which
		// the next wait sees through the changed address text.
		shadowOf(sel).receiveResult(edit, shadowOf(e).getResultCode(), null);
		Robo.until(() -> text(row(lv, 1), R.id.tv_address).endsWith("建国路9号"));

		// Tapping the default icon of a row chooses that address and closes the picker with it as
		// the result.
		click(row(lv, 1), R.id.iv_default_address);
		Robo.until(sel::isFinishing);
		shadowOf(s).receiveResult(pick, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
		assertEquals("北京市 北京市 朝阳区建国路9号", text(s, R.id.tv_addr_addr));
		click(s, R.id.ll_shipping);
		OrderShippingSelectActivity sh = start(OrderShippingSelectActivity.class, next(s, OrderShippingSelectActivity.class));
		ListView ships = list(sh, R.id.listview);
		// The new region offers only one shipping method, so the shipping list is reloaded for the
		// chosen address rather than kept from before.
		assertEquals(1, count(ships));
		assertEquals("申通快递", text(row(ships, 0), R.id.tv_shipping_name));
	}

	// ---- job 4: payment

	@Test
	public void payRefusedUntilMarkedPaidThenSuccessReloadsOrders() {
		JSONObject od = order(101);
		// The unpaid-orders list is opened first so that, at the end, it can be seen to reload to
		// empty after the payment succeeds.
		OrderActivity orders = load(OrderActivity.class, new Intent().putExtra("type", OrderActivity.TYPE_NO_PAY_ORDER));
		assertEquals(1, count(list(orders, R.id.order_list)));

		OrderPayActivity p = start(OrderPayActivity.class, new Intent().putExtra("order_id", od.getString("order_id"))
				.putExtra("order_sn", od.getString("order_sn")).putExtra("order_amount", od.getString("order_amount"))
				.putExtra("store_name", od.getString("store_name")));
		assertEquals("应付金额：¥" + od.getString("order_amount"), text(p, R.id.tv_order_amount));
		assertEquals("店铺：优选商城", text(p, R.id.tv_store_name));
		click(p, R.id.btn_pay);
		// The shop reports the order as unpaid, so the pay screen stays open and starts nothing.
		toast("订单尚未付款，请完成支付后再试");
		assertFalse(p.isFinishing());
		assertNull(shadowOf(p).peekNextStartedActivity());

		// markPaid switches the order to paid at the server, so the second tap leads on to the
		// success screen.
		ShopServer.shared().markPaid(od.getString("order_id"));
		click(p, R.id.btn_pay);
		Intent ok = next(p, PaySuccessActivity.class);
		assertEquals(od.getString("order_sn"), ok.getStringExtra("order_sn"));
		PaySuccessActivity done = start(PaySuccessActivity.class, ok);
		assertEquals("订单编号：" + od.getString("order_sn"), text(done, R.id.tv_pay_order_sn));
		Robo.until(() -> vis(orders, R.id.rl_order_null) == View.VISIBLE);
	}

	// ---- job 5: orders

	@Test
	public void ordersPageUpTabsAndPay() throws Exception {
		// Six single-piece orders; the list shows the newest first and pages five at a time.
		int[] specs = { 101, 102, 201, 501, 901, 1201 };
		JSONObject last = null;
		for (int spec : specs) {
			last = order(spec);
		}
		OrderActivity a = load(OrderActivity.class, new Intent());
		ListView lv = list(a, R.id.order_list);
		assertEquals(5, count(lv));
		View r = row(lv, 0);
		assertEquals("订单号：" + last.getString("order_sn"), text(r, R.id.tv_order_sn));
		assertEquals("通勤双肩包", text(((ViewGroup) find(r, R.id.ll_order_goods)).getChildAt(0), R.id.tv_goods_name));
		// The first pull loads the sixth order; the second finds none left and toasts.
		pull(a, R.id.order_list);
		Robo.until(() -> count(lv) == 6);
		pull(a, R.id.order_list);
		toast("没有更多订单数据了!");

		click(row(lv, 0), R.id.btn_pay_order);
		Intent pay = next(a, OrderPayActivity.class);
		for (String k : new String[] { "order_id", "order_sn", "order_amount" }) {
			assertEquals(last.getString(k), pay.getStringExtra(k));
		}
		assertEquals("优选商城", pay.getStringExtra("store_name"));
		// Besides the order fields, the list passes the store name and the payment code to the pay
		// screen.
		assertEquals("alipay", pay.getStringExtra("payment_code"));

		ShopServer.shared().markPaid(last.getString("order_id"));
		// The pay call after markPaid moves the order out of the unpaid set, so the not-shipped
		// tab should list just this one.
		Robo.post("order", "pay", "user_id=" + uid + "&order_id=" + last.getString("order_id"));
		click(a, R.id.tv_nosend_order);
		// the list learns at once that the former tab's rows are gone
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
		Robo.until(() -> count(lv) == 1 && vis(a, R.id.progressBar) == View.GONE);
		// a paid order can no longer be paid or cancelled
		assertEquals(View.GONE, vis(row(lv, 0), R.id.btn_pay_order));
		assertEquals(View.GONE, vis(row(lv, 0), R.id.btn_cancel_order));
		// a tab tapped before the former tab's orders arrive shows its own orders alone
		click(a, R.id.tv_all_order);
		click(a, R.id.tv_nopayment_order);
		Robo.until(() -> count(lv) == 5 && vis(a, R.id.progressBar) == View.GONE);
		// After the unpaid tab's five rows arrive, it waits another 300 ms and checks the count
		// again, so a late answer for the all-orders tab tapped just before cannot replace them.
		long settled = System.currentTimeMillis() + 300;
		Robo.until(() -> System.currentTimeMillis() > settled);
		assertEquals(5, count(lv));
		assertEquals(View.VISIBLE, vis(row(lv, 0), R.id.btn_cancel_order));

		// a shipped order is listed under 待收货, then under 已完成 once received
		ShopServer.shared().setOrderStatus(last.getString("order_id"), "30");
		click(a, R.id.tv_receiver_order);
		Robo.until(() -> count(lv) == 1 && vis(a, R.id.progressBar) == View.GONE);
		ShopServer.shared().setOrderStatus(last.getString("order_id"), "40");
		click(a, R.id.tv_finish_order);
		Robo.until(() -> count(lv) == 1 && vis(a, R.id.progressBar) == View.GONE);
		assertEquals("订单号：" + last.getString("order_sn"), text(row(lv, 0), R.id.tv_order_sn));
		click(a, R.id.tv_receiver_order);
		Robo.until(() -> vis(a, R.id.rl_order_null) == View.VISIBLE);
	}

	@Test
	public void cancelAsksThenRemovesOrderUntilEmpty() {
		// Two unpaid orders; each cancel is confirmed in a dialog and removes one row, so after
		// the second the empty view shows.
		order(102);
		order(201);
		OrderActivity a = load(OrderActivity.class, new Intent().putExtra("type", OrderActivity.TYPE_NO_PAY_ORDER));
		ListView lv = list(a, R.id.order_list);
		assertEquals(2, count(lv));
		click(row(lv, 0), R.id.btn_cancel_order);
		confirm();
		toast("取消成功");
		assertEquals(1, count(lv));
		ShadowToast.reset();
		click(row(lv, 0), R.id.btn_cancel_order);
		confirm();
		toast("取消成功");
		assertEquals(View.VISIBLE, vis(a, R.id.rl_order_null));
		// With no orders left, the server answers get_order_list with an empty string as data.
		assertTrue(Robo.post("user", "get_order_list", "user_id=" + uid).contains("\"data\":\"\""));
	}
}
