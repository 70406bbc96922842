/*
 * Drives the goods detail screen and the screens it opens (spec window, login, cart, image viewer,
 * favourites and camera try-on) under Robolectric against ShopServer. Each test starts logged out
 * and logs in only where it needs to. The detail screen is built with a goods_id extra, and the
 * helpers wait for the goods name to load. The spec window is a PopupWindow found through the
 * application shadow and laid out by hand so that its grids have child views. Results from login
 * are fed back with receiveResult, because separately built activities are not linked.
 */
package cn.altavex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.altavex.R;
import cn.altavex.Robo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.bean.UserInfo;
import com.evrivel.dualmode.view.DualModeTitlebar;
import com.evrivel.dualmode.view.GoodsDetailFirstView;
import com.evrivel.dualmode.view.MyAdGallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest {

	@Before
	public void loggedOut() {
		// Calls ShopServer.shared() before logging out, so each test starts with the shop in place
		// and no user.
		ShopServer.shared();
		Robo.logout();
	}

	/**
	 * Reads a goods record straight from the server, so expected stock, sales, spec stock and
	 * image URLs are compared with live data rather than fixed numbers.
	 */
	private static JSONObject info(int id) {
		return JSON.parseObject(Robo.post("goods", "get_goods_info", "goods_id=" + id));
	}

	private static GoodsDetailActivity detail(int id) {
		GoodsDetailActivity a = Robolectric.buildActivity(GoodsDetailActivity.class,
				new Intent().putExtra("goods_id", id)).setup().get();
		// The goods name is filled only after the detail request returns, so a non-empty name
		// marks the end of loading.
		Robo.until(() -> text(a, R.id.tv_goods_name).length() > 0);
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Opens the spec window and lays it out as the window manager would. */
	private static View popup(Activity a) {
		// The add-to-cart button opens the spec window. A PopupWindow's content is never measured
		// in the test, so measuring and laying it out at 480×800 creates the GridView children
		// that pick and the enabled and colour checks read.
		a.findViewById(R.id.btn_add_cart).performClick();
		View v = window().getContentView();
		v.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
		return v;
	}

	private static PopupWindow window() {
		// Returns null when no popup has been shown, which unknownGoodsToastsAndOpensNoSpecs
		// relies on.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void pick(View popup, int grid, int pos) {
		// Clicks position pos using the grid's laid-out child view, so popup must have laid the
		// window out first.
		GridView g = popup.findViewById(grid);
		g.performItemClick(g.getChildAt(pos), pos, pos);
	}

	private static String badge(Activity a) {
		// Reads the cart count shown on the titlebar badge, which the spec window updates after a
		// successful add.
		return ((DualModeTitlebar) a.findViewById(R.id.titlebar)).mBadge.getText().toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void detailShowsGoodsTabsAndImages() {
		Robo.loginNewUser(false);
		GoodsDetailActivity a = detail(1);
		JSONObject g = info(1).getJSONObject("goods");
		assertEquals("纯棉圆领T恤", text(a, R.id.tv_goods_name));
		assertEquals("会员价 ¥49.00", text(a, R.id.tv_goods_price));
		assertEquals("¥59.00", text(a, R.id.tv_orgin_price));
		// The original price carries the strike-through paint flag.
		assertTrue((((TextView) a.findViewById(R.id.tv_orgin_price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("库存：" + g.getString("stock") + "件", text(a, R.id.tv_stock_count));
		assertEquals("销量：" + g.getString("sales") + "件", text(a, R.id.tv_sales_count));
		assertEquals("品牌：棉语", text(a, R.id.tv_brand));
		assertEquals("所属分类：T恤", text(a, R.id.tv_category));
		assertEquals("包邮", text(a, R.id.tv_free_shipping));
		assertEquals(View.GONE, a.findViewById(R.id.tv_goods_try).getVisibility());
		WebView web = a.findViewById(R.id.prodect_webview);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("精梳纯棉，柔软透气。"));
		ListView params = a.findViewById(R.id.prodect_list);
		assertEquals(2, params.getAdapter().getCount());
		// The parameter and picture tabs switch between the parameter list and the web
		// description, one visible at a time.
		a.findViewById(R.id.product_param).performClick();
		assertEquals(View.VISIBLE, params.getVisibility());
		assertEquals(View.GONE, web.getVisibility());
		a.findViewById(R.id.pic_detail).performClick();
		assertEquals(View.GONE, params.getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());

		MyAdGallery gallery = a.findViewById(R.id.adgallery);
		assertEquals(3, gallery.getAdapter().getCount());
		assertEquals(3, ((android.view.ViewGroup) a.findViewById(R.id.pointLL)).getChildCount());
		// A tap on gallery item 1 opens the full image viewer; a tap there closes it.
		gallery.performItemClick(null, 1, 1);
		GoodsImageActivity big = Robolectric.buildActivity(GoodsImageActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		MyAdGallery all = big.findViewById(R.id.adgallery);
		assertEquals(3, all.getAdapter().getCount());
		assertEquals(info(1).getJSONArray("image_list").getJSONObject(2).getString("image_url"), all.getAdapter().getItem(2));
		all.performItemClick(null, 0, 0);
		assertTrue(big.isFinishing());
	}

	@Test
	public void singleSpecLoggedOutGoesToLoginAndResumes() {
		Robo.loginNewUser(false);
		// The name is kept so the login screen below can sign the same user back in after the
		// logout.
		String name = UserInfo.getInstance().getUserName();
		Robo.logout();
		GoodsDetailActivity a = detail(2);
		assertEquals("¥69.00", text(a, R.id.tv_goods_price));
		// For this goods the original price is shown empty and there is no free shipping.
		assertEquals("", text(a, R.id.tv_orgin_price));
		assertEquals("不包邮", text(a, R.id.tv_free_shipping));
		View p = popup(a);
		p.findViewById(R.id.sure_btn).performClick();
		assertEquals("亲，请选择商品的规格", toast());
		assertTrue(window().isShowing());

		// + stops at the goods' stock, choosing a spec clamps the count to the spec's stock and + stops there
		String stock = info(2).getJSONArray("spec_list").getJSONObject(2).getString("stock");
		EditText num = p.findViewById(R.id.goods_num);
		// Thirty taps on + are more than the goods' stock, so the count stops at that stock;
		// picking spec 2 then lowers it to the spec's own stock.
		for (int i = 0; i < 30; i++) {
			p.findViewById(R.id.add_btn).performClick();
		}
		assertEquals(info(2).getJSONObject("goods").getString("stock"), num.getText().toString());
		pick(p, R.id.gridview_size_list, 2);
		assertEquals("¥ 69.00", text(p, R.id.goods_price));
		assertEquals("库存  " + stock, text(p, R.id.goods_stock));
		assertEquals(stock, num.getText().toString());
		p.findViewById(R.id.add_btn).performClick();
		assertEquals(stock, num.getText().toString());
		for (int i = 0; i < 30; i++) {
			p.findViewById(R.id.sub_btn).performClick();
		}
		assertEquals("1", num.getText().toString());
		// an emptied count: - keeps it, + starts at 1; confirm refuses no count and one above the stock
		num.setText("");
		// With the field empty, − leaves it empty and + sets it to 1.
		p.findViewById(R.id.sub_btn).performClick();
		p.findViewById(R.id.add_btn).performClick();
		assertEquals("1", num.getText().toString());
		num.setText("");
		p.findViewById(R.id.sure_btn).performClick();
		assertEquals("请输入购买的数量", toast());
		num.setText(String.valueOf(Integer.parseInt(stock) + 1));
		p.findViewById(R.id.sure_btn).performClick();
		assertEquals("亲，不好意思，库存不足了", toast());
		// A refused confirm does not open the login screen.
		assertEquals(null, shadowOf(a).getNextStartedActivityForResult());
		num.setText("1");

		p.findViewById(R.id.sure_btn).performClick();
		// Confirming while logged out opens the login screen for a result. After the user signs in
		// and the result is fed back, the screen reloads and shows the member price.
		ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
		((EditText) l.findViewById(R.id.user_name_view)).setText(name);
		((EditText) l.findViewById(R.id.user_password_view)).setText("secret1");
		l.findViewById(R.id.btn_login).performClick();
		Robo.until(l::isFinishing);
		shadowOf(a).receiveResult(login.intent, shadowOf(l).getResultCode(), null);
		Robo.until(() -> text(a, R.id.tv_goods_price).equals("会员价 ¥59.00"));
	}

	@Test
	public void twoSpecAddToCartTwiceAndOpenCart() {
		String uid = Robo.loginNewUser(false);
		// Goods 17 has two spec dimensions, size and strap. Picking size 0 enables strap 0 but not
		// strap 1, and confirming with only a size still asks for a spec.
		GoodsDetailActivity a = detail(17);
		View p = popup(a);
		GridView straps = p.findViewById(R.id.gridview_color_list);
		pick(p, R.id.gridview_size_list, 0);
		assertTrue(straps.getChildAt(0).isEnabled());
		assertFalse(straps.getChildAt(1).isEnabled());
		p.findViewById(R.id.sure_btn).performClick();
		assertEquals("亲，请选择商品的规格", toast());

		// Here spec_list is an object keyed by dimension and then by value, with spec id 1701
		// under 白色 holding the stock.
		String stock = info(17).getJSONObject("spec_list").getJSONObject("spec_1").getJSONObject("白色")
				.getJSONObject("1701").getString("stock");
		pick(p, R.id.gridview_color_list, 0);
		assertEquals("¥ 1799.00", text(p, R.id.goods_price));
		assertEquals("库存  " + stock, text(p, R.id.goods_stock));
		// a value with no combination shows lighter, and a tap on it changes nothing
		assertEquals(a.getColor(R.color.default_bg), ((ColorDrawable) straps.getChildAt(1).getBackground().getCurrent()).getColor());
		pick(p, R.id.gridview_color_list, 1);
		assertEquals(Color.WHITE, ((TextView) straps.getChildAt(0)).getCurrentTextColor());
		assertTrue(((GridView) p.findViewById(R.id.gridview_size_list)).getChildAt(0).isEnabled());
		assertEquals("¥ 1799.00", text(p, R.id.goods_price));
		// Ten taps on + are capped at the spec's stock, so after the add the badge equals that
		// stock.
		for (int i = 0; i < 10; i++) {
			p.findViewById(R.id.add_btn).performClick();
		}
		p.findViewById(R.id.sure_btn).performClick();
		Robo.until(() -> !window().isShowing());
		assertEquals(stock, badge(a));

		// the cart holds all of that spec now: the shop refuses one more, the window stays for another choice
		p = popup(a);
		pick(p, R.id.gridview_size_list, 0);
		pick(p, R.id.gridview_color_list, 0);
		p.findViewById(R.id.sure_btn).performClick();
		// The cart already holds the whole stock of spec 1701, so the shop refuses one more and
		// the window stays open for another choice.
		Robo.until(() -> "库存不足".equals(toast()));
		assertTrue(window().isShowing());
		// After size 0 is tapped again, strap 1 is enabled, so the size no longer restricts the
		// straps; size 1 with the selected strap adds one more piece, making the badge stock + 1.
		pick(p, R.id.gridview_size_list, 0);
		assertTrue(((GridView) p.findViewById(R.id.gridview_color_list)).getChildAt(1).isEnabled());
		pick(p, R.id.gridview_size_list, 1);
		assertEquals("¥ 1799.00", text(p, R.id.goods_price));
		p.findViewById(R.id.sure_btn).performClick();
		Robo.until(() -> !window().isShowing());
		assertEquals(String.valueOf(Integer.parseInt(stock) + 1), badge(a));

		a.findViewById(R.id.fl_cart_layout).performClick();
		Intent cart = shadowOf(a).getNextStartedActivity();
		assertTrue(cart.getBooleanExtra("isFromDetail", false));
		CartActivity c = Robolectric.buildActivity(CartActivity.class, cart).setup().get();
		ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) c.findViewById(R.id.refresh_listview)).getRefreshableView();
		// Two cart rows are expected; the adapter count includes the pull list's header and footer
		// views, so they are added to the expected count.
		Robo.until(() -> rows.getAdapter().getCount() == 2 + rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		c.findViewById(R.id.titlebar_fl_back).performClick();
		assertTrue(c.isFinishing());
	}

	@Test
	public void unknownGoodsToastsAndOpensNoSpecs() {
		GoodsDetailActivity a = Robolectric.buildActivity(GoodsDetailActivity.class,
				new Intent().putExtra("goods_id", 999)).setup().get();
		// Goods 999 is unknown to the server, so a toast shows and the add-to-cart button opens no
		// spec window.
		Robo.until(() -> "商品不存在".equals(toast()));
		a.findViewById(R.id.btn_add_cart).performClick();
		assertEquals(null, window());
	}

	@Test
	public void collectAddsToFavourites() {
		GoodsDetailActivity a = detail(5);
		a.findViewById(R.id.btn_collect).performClick();
		// When logged out, collecting opens the login screen; once logged in it succeeds, and the
		// favourites list then opens goods 5 on a tap.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		Robo.loginNewUser(false);
		a.findViewById(R.id.btn_collect).performClick();
		Robo.until(() -> "收藏成功".equals(toast()));
		FavoriteActivity f = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		ListView list = f.findViewById(R.id.listview);
		Robo.until(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(5, shadowOf(f).getNextStartedActivity().getIntExtra("goods_id", 0));
	}

	@Test
	public void tryOnTakesAndStoresPhoto() throws Exception {
		// Goods 14 shows the try-on button. A tap downloads the try-on image into
		// GoodsDetailFirstView.tryBitmap before the camera screen is started.
		GoodsDetailActivity a = detail(14);
		View tryButton = a.findViewById(R.id.tv_goods_try);
		assertEquals(View.VISIBLE, tryButton.getVisibility());
		tryButton.performClick();
		Intent[] next = new Intent[1];
		Robo.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertTrue(GoodsDetailFirstView.tryBitmap != null);
		CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, next[0]).setup().get();
		View preview = cam.findViewById(R.id.sv_camera_preview);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) preview).getFakeSurfaceHolder();
		// The fake surface holder does not call its callbacks on its own, so surfaceCreated and a
		// 1080×1920 change are sent by hand to start the preview.
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(0, 1080, 1920);
		Button take = cam.findViewById(R.id.btn_take), store = cam.findViewById(R.id.btn_store);
		// Store stays unclickable until a photo is taken; taking one switches the button to 重新拍照.
		assertFalse(store.isClickable());
		take.performClick();
		Robo.until(store::isClickable);
		assertEquals("重新拍照", take.getText().toString());

		File dir = Environment.getExternalStorageDirectory();
		store.performClick();
		assertEquals("保存成功", toast());
		// Storing writes exactly one .jpg into the external storage directory and makes store
		// unclickable again.
		assertEquals(1, dir.list((d, n) -> n.endsWith(".jpg")).length);
		assertFalse(store.isClickable());
		take.performClick();
		assertEquals("拍照", take.getText().toString());
		assertEquals(View.VISIBLE, preview.getVisibility());

		// a picked image is stored as shown, unturned, and take goes back to the camera
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A 40×30 PNG is fed back as the picked image, which hides the preview. After it is
		// stored, take returns to the camera and clears the image.
		cam.DoChoosePicture();
		shadowOf(cam).receiveResult(shadowOf(cam).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(png)));
		ImageView image = cam.findViewById(R.id.iv_image);
		assertEquals(View.GONE, preview.getVisibility());
		store.performClick();
		assertEquals(null, image.getBackground());
		take.performClick();
		assertEquals("拍照", take.getText().toString());
		assertEquals(View.VISIBLE, preview.getVisibility());
		assertEquals(null, image.getDrawable());
	}

	@Test
	public void tryOnDownloadFailureToasts() {
		GoodsDetailActivity a = detail(14);
		// The try-on tap is made while offline, so the download fails, a toast shows and no camera
		// screen is started.
		Robo.offline(() -> a.findViewById(R.id.tv_goods_try).performClick(), () -> "获取试戴图片失败,请重试!".equals(toast()));
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}
}
