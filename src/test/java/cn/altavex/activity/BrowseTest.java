/*
 * Robolectric tests of browsing against the shared shop server's fixed catalogue: the category
 * tree, a category's goods list with sorting and paging, search with its hot tags and history, and
 * search results. Expected names, ids and prices come from that catalogue. Loads are awaited with
 * Robo.until, and paging is driven with Robo.pull. SearchResultActivity's page size is shrunk by
 * reflection to force several pages.
 */
package cn.altavex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.altavex.R;
import cn.altavex.Robo;

import com.evrivel.dualmode.bean.Goods;
import com.evrivel.dualmode.view.FlowLayout;
import com.evrivel.dualmode.view.tree.Node;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	@Before
	public void setUp() {
		ShopServer.shared();
		// Tests run logged out unless they log in. The logged-in goods list shows a member price;
		// the search results show a plain one.
		Robo.logout();
	}

	@Test
	public void categoryTreeOpensOneBranchPerLevelAndLeafOpensItsGoods() {
		CategoryActivity act = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		ListView lv = act.findViewById(R.id.listview);
		Robo.until(() -> lv.getAdapter().getCount() > 0);
		// Only the three roots show at first.
		assertEquals("[服装, 鞋包, 配饰]", names(lv));
		assertEquals(android.R.drawable.arrow_down_float, ((Node) lv.getAdapter().getItem(0)).getIcon());
		// Row 0 opens 服装. Clicking row 3, 鞋包, closes 服装, since one branch per level stays open.
		// Row 2 is then 鞋靴; row 5, 箱包, closes 鞋靴 at the same level. Row 5 is then 旅行箱, a leaf
		// without an icon.
		lv.performItemClick(null, 0, 0);
		assertEquals("[服装, 男装, 女装, 鞋包, 配饰]", names(lv));
		lv.performItemClick(null, 3, 0);
		assertEquals("[服装, 鞋包, 鞋靴, 箱包, 配饰]", names(lv));
		lv.performItemClick(null, 2, 0);
		assertEquals("[服装, 鞋包, 鞋靴, 休闲鞋, 运动鞋, 箱包, 配饰]", names(lv));
		lv.performItemClick(null, 5, 0);
		assertEquals("[服装, 鞋包, 鞋靴, 箱包, 双肩包, 旅行箱, 配饰]", names(lv));
		assertEquals(-1, ((Node) lv.getAdapter().getItem(5)).getIcon());

		// A leaf opens its goods list with its name and cate_id.
		lv.performItemClick(null, 5, 0);
		Intent goods = shadowOf(act).getNextStartedActivity();
		assertEquals(GoodsListActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("旅行箱", goods.getStringExtra("name"));
		assertEquals("222", goods.getStringExtra("cate_id"));
		GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, goods).setup().get();
		Robo.until(() -> goodsAdapter(list).getCount() == 1);
		assertEquals(13, ((Goods) goodsAdapter(list).getItem(0)).getGoods_id());
		assertEquals("旅行箱", ((TextView) list.findViewById(R.id.titlebar_tv_title)).getText().toString());

		// Closing 鞋包 closes its descendants too, so reopening it shows 箱包 closed again.
		lv.performItemClick(null, 1, 0);
		assertEquals("[服装, 鞋包, 配饰]", names(lv));
		lv.performItemClick(null, 1, 0);
		assertEquals("[服装, 鞋包, 鞋靴, 箱包, 配饰]", names(lv));

		act.findViewById(R.id.et_search).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void goodsListSortsFlipsPagesAndOpensRowLoggedIn() throws Exception {
		Robo.loginNewUser(false);
		Intent in = new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class)
				.putExtra("cate_id", "1").putExtra("name", "服装").putExtra("fromCategory", true);
		GoodsListActivity act = Robolectric.buildActivity(GoodsListActivity.class, in).setup().get();
		ListAdapter rows = goodsAdapter(act);
		// First page of six, in the default upload-time order marked by the first arrow.
		Robo.until(() -> rows.getCount() == 6);
		assertEquals("[7, 3, 6, 5, 2, 8]", ids(rows));
		assertSort(act, R.id.tv_category_uptime, R.id.iv_category_uptime, R.drawable.select_price_desc);
		PullToRefreshListView ptr = act.findViewById(R.id.listView);
		ListView lv = ptr.getRefreshableView();
		TextView price = lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_goods_price);
		// Logged in, the price row carries the member label.
		assertEquals("会员价 ¥529.00", price.getText().toString());

		// The first click on sales sorts one way with the descending arrow; the second flips to
		// ascending.
		act.findViewById(R.id.rl_category_sales).performClick();
		Robo.until(() -> rows.getCount() == 6);
		assertEquals("[1, 6, 2, 8, 5, 3]", ids(rows));
		assertSort(act, R.id.tv_category_sales, R.id.iv_category_sales, R.drawable.select_price_desc);
		act.findViewById(R.id.rl_category_sales).performClick();
		Robo.until(() -> rows.getCount() == 6);
		assertEquals("[7, 4, 3, 5, 8, 2]", ids(rows));
		assertSort(act, R.id.tv_category_sales, R.id.iv_category_sales, R.drawable.select_price_increse);
		act.findViewById(R.id.rl_category_uptime).performClick();
		Robo.until(() -> rows.getCount() == 6);
		// Back on upload time, the first order returns.
		assertEquals("[7, 3, 6, 5, 2, 8]", ids(rows));
		act.findViewById(R.id.rl_category_prices).performClick();
		Robo.until(() -> rows.getCount() == 6);
		assertEquals(7, ((Goods) rows.getItem(0)).getGoods_id());
		assertSort(act, R.id.tv_category_prices, R.id.iv_category_prices, R.drawable.select_price_desc);

		// One footer while pages remain. Pulling up adds the next page, taking 6 rows to 8. A pull
		// that finds nothing adds the "all loaded" footer and leaves only pull-down refresh.
		assertEquals(1, lv.getFooterViewsCount());
		Robo.pull(ptr, true);
		Robo.until(() -> rows.getCount() == 8);
		assertEquals("[7, 6, 4, 5, 8, 3, 2, 1]", ids(rows));
		assertEquals(1, lv.getFooterViewsCount());
		Robo.pull(ptr, true);
		Robo.until(() -> lv.getFooterViewsCount() == 2);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());
		// the "all loaded" footer is no goods: a tap on it opens nothing
		lv.performItemClick(null, lv.getCount() - 1, 0);
		assertNull(shadowOf(act).getNextStartedActivity());

		// Position 2 opens goods 6, the second row, because one header row sits before the goods.
		lv.performItemClick(null, 2, 0);
		Intent detail = shadowOf(act).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(6, detail.getIntExtra("goods_id", 0));
	}

	@Test
	public void searchFromTagAndTypedKeywordKeepsHistory() {
		clearHistory();
		SearchActivity act = Robolectric.buildActivity(SearchActivity.class).setup().get();
		FlowLayout tags = act.findViewById(R.id.fl_hot_search);
		// Six hot tags come from the server; with no history the empty notice shows.
		Robo.until(() -> tags.getChildCount() == 6);
		assertEquals(View.VISIBLE, act.findViewById(R.id.tv_search_history_null).getVisibility());
		tags.getChildAt(1).performClick();
		assertEquals("连衣裙", shadowOf(act).getNextStartedActivity().getStringExtra("keyword"));

		// Spaces around the keyword are trimmed. Searching it again adds no second entry, and the
		// newest entry comes first.
		search(act, " 衬衫 ");
		Intent result = shadowOf(act).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("衬衫", result.getStringExtra("keyword"));
		search(act, "衬衫");
		assertEquals("[衬衫, 连衣裙]", history(act));

		// History is kept in preferences, so a new screen reads the same list; a third screen
		// checks again that clearing it took effect.
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals("[衬衫, 连衣裙]", history(again));
		assertEquals(View.VISIBLE, again.findViewById(R.id.ll_show_history_list).getVisibility());
		again.findViewById(R.id.btn_clear_history).performClick();
		assertEquals("[]", history(again));
		assertEquals(View.VISIBLE, again.findViewById(R.id.tv_search_history_null).getVisibility());
		assertEquals("[]", history(Robolectric.buildActivity(SearchActivity.class).setup().get()));
	}

	@Test
	public void emptyOrInvalidKeywordToastsAndDoesNotSearch() {
		clearHistory();
		SearchActivity act = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// A blank keyword and one with an inner space are both refused: nothing starts and the
		// history stays empty.
		search(act, "   ");
		assertEquals(act.getString(R.string.search_keyword_not_null), ShadowToast.getTextOfLatestToast());
		search(act, "T 恤");
		assertEquals(act.getString(R.string.search_keyword_invalid), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());
		assertEquals("[]", history(act));
	}

	@Test
	public void searchResultStripsSpacesAndOpensTheRowTapped() {
		// The results screen strips the inner space, so this matches like 连衣裙, and its title shows
		// the stripped keyword.
		SearchResultActivity act = result("连 衣裙", 20);
		ListView lv = ((PullToRefreshListView) act.findViewById(R.id.search_result_list)).getRefreshableView();
		ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		Robo.until(() -> rows.getCount() == 2);
		assertEquals("[7, 6]", ids(rows));
		assertEquals("\" 连衣裙 \"的搜索结果", ((TextView) act.findViewById(R.id.titlebar_tv_title)).getText().toString());
		TextView price = lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_goods_price);
		// Logged out, the price has no member label.
		assertEquals("¥599.00", price.getText().toString());
		// Fewer rows than a page means everything is loaded, so both footers show at once.
		assertEquals(2, lv.getFooterViewsCount());
		lv.performItemClick(null, 2, 0);
		assertEquals(6, shadowOf(act).getNextStartedActivity().getIntExtra("goods_id", 0));
	}

	@Test
	public void searchResultPagesToTheLastAndShowsNotFound() throws Exception {
		// A page size of 2 splits the three matching goods into pages of 2 and 1.
		SearchResultActivity act = result("T恤", 2);
		PullToRefreshListView ptr = act.findViewById(R.id.search_result_list);
		ListView lv = ptr.getRefreshableView();
		ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		Robo.until(() -> rows.getCount() == 2);
		assertEquals(1, lv.getFooterViewsCount());
		Robo.pull(ptr, true);
		Robo.until(() -> rows.getCount() == 3);
		assertEquals("[3, 2, 1]", ids(rows));
		Robo.pull(ptr, true);
		Robo.until(() -> lv.getFooterViewsCount() == 2);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());
		lv.performItemClick(null, lv.getCount() - 1, 0);
		assertNull(shadowOf(act).getNextStartedActivity());
		// a refresh that fails keeps the rows shown
		Robo.offline(() -> Robo.pull(ptr, false), () -> act.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		// The list's own count must still match its adapter after the failed refresh.
		assertEquals(3, rows.getCount());
		assertEquals(lv.getAdapter().getCount(), lv.getCount());

		// a keyword with a character reserved in addresses reaches the shop whole
		SearchResultActivity cotton = result("100%纯棉", 20);
		Robo.until(() -> cotton.findViewById(R.id.rl_not_found).getVisibility() == View.VISIBLE);

		SearchResultActivity none = result("xyz", 20);
		Robo.until(() -> none.findViewById(R.id.rl_not_found).getVisibility() == View.VISIBLE);
		// The not-found view replaces the list, and its button closes the screen.
		assertEquals(View.GONE, none.findViewById(R.id.search_result_list).getVisibility());
		none.findViewById(R.id.btn_not_found).performClick();
		assertTrue(none.isFinishing());
	}

	/** Builds the results screen; a page size other than 20 stands for a catalogue bigger than the shop's. */
	private static SearchResultActivity result(String keyword, int pageLimit) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("keyword", keyword);
		ActivityController<SearchResultActivity> c = Robolectric.buildActivity(SearchResultActivity.class, in);
		try {
			// Set on the built but not yet created activity, so the first request made during
			// setup already uses it.
			Field f = SearchResultActivity.class.getDeclaredField("pageLimit");
			f.setAccessible(true);
			f.setInt(c.get(), pageLimit);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return c.setup().get();
	}

	/**
	 * The chosen column's text is red and its arrow shows arrowRes; the other two keep the neutral
	 * colour and icon.
	 */
	private static void assertSort(Activity act, int text, int arrow, int arrowRes) {
		int red = act.getResources().getColor(R.color.default_bg_red);
		for (int id : new int[] {R.id.tv_category_uptime, R.id.tv_category_sales, R.id.tv_category_prices}) {
			assertEquals(id == text ? red : act.getResources().getColor(R.color.goods_cnd_txt),
					((TextView) act.findViewById(id)).getCurrentTextColor());
		}
		for (int id : new int[] {R.id.iv_category_uptime, R.id.iv_category_sales, R.id.iv_category_prices}) {
			assertEquals(id == arrow ? arrowRes : R.drawable.select_price_icon,
					shadowOf(((ImageView) act.findViewById(id)).getBackground()).getCreatedFromResId());
		}
	}

	private static ListAdapter goodsAdapter(GoodsListActivity act) {
		ListView lv = ((PullToRefreshListView) act.findViewById(R.id.listView)).getRefreshableView();
		// Unwraps the header and footer wrapper so counts and items are goods only.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static String ids(ListAdapter rows) {
		List<Integer> out = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			out.add(((Goods) rows.getItem(i)).getGoods_id());
		}
		return out.toString();
	}

	private static String names(ListView lv) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Rows are Node objects, so the names follow the tree's shown order.
			out.add(((Node) lv.getAdapter().getItem(i)).getName());
		}
		return out.toString();
	}

	private static void search(SearchActivity act, String keyword) {
		((EditText) act.findViewById(R.id.et_search)).setText(keyword);
		act.findViewById(R.id.btn_search).performClick();
	}

	private static String history(SearchActivity act) {
		ListAdapter a = ((ListView) act.findViewById(R.id.lv_history_search)).getAdapter();
		List<Object> out = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			out.add(a.getItem(i));
		}
		return out.toString();
	}

	private static void clearHistory() {
		// Empties the history file so each search test starts with no entries.
		RuntimeEnvironment.getApplication().getSharedPreferences("search_history_config", 0).edit().clear().commit();
	}
}
