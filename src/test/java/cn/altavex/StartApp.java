/*
 * Walks through the app's start as a user would see it and prints the result rather than asserting
 * it. LoadingActivity runs until it starts its next screen, and MainActivity is built from that
 * intent. Robolectric only records tab content, so the home tab's intent is used to build
 * HomeActivity by hand. Its ad gallery, category grid and three goods grids are then printed.
 */
package cn.altavex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.altavex.activity.HomeActivity;
import cn.altavex.activity.LoadingActivity;
import cn.altavex.activity.MainActivity;

import com.evrivel.dualmode.bean.CategoryItem;
import com.evrivel.dualmode.bean.Goods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shop.ShopServer;

/**
 * The README's start: the shop's server replacement, then the app launched as Android would
 * (LoadingActivity hands over to MainActivity), and what its home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		ShopServer.shared();
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// One-slot array so the lambda can keep the intent it sees. getNextStartedActivity removes
		// the intent from the queue, so a second call would return null.
		Intent[] next = new Intent[1];
		Robo.until(() -> (next[0] = shadowOf(loading).getNextStartedActivity()) != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		Intent home = Robo.currentTabIntent(main.getTabHost());
		System.out.println("MainActivity, tab " + main.getTabHost().getCurrentTabTag() + ": " + home.getComponent().getShortClassName());

		HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		GridView categories = homeActivity.findViewById(R.id.category_view);
		// Only the category grid is awaited; the ads and goods grids are read as they stand at
		// that moment.
		Robo.until(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 0);
		Adapter ads = ((android.widget.AdapterView<?>) homeActivity.findViewById(R.id.adgallery)).getAdapter();
		for (int i = 0; i < ads.getCount(); i++) {
			System.out.println("ad: " + ads.getItem(i));
		}
		StringBuilder names = new StringBuilder("categories:");
		for (int i = 0; i < categories.getAdapter().getCount(); i++) {
			names.append(' ').append(((CategoryItem) categories.getAdapter().getItem(i)).getCate_name());
		}
		System.out.println(names);
		// Each of the three sections has its own title and grid inside the included view.
		for (int id : new int[] {R.id.home_new_view, R.id.home_hot_view, R.id.home_recommed_view}) {
			android.view.View grid = homeActivity.findViewById(id);
			StringBuilder goods = new StringBuilder(((TextView) grid.findViewById(R.id.title_name)).getText() + ":");
			Adapter adapter = ((GridView) grid.findViewById(R.id.gridview)).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				goods.append(' ').append(((Goods) adapter.getItem(i)).getGoods_name());
			}
			System.out.println(goods);
		}
	}
}
