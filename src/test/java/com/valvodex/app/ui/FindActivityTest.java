/*
 * Tests the find screen, where food and KTV share one pull-to-refresh list. A cuisine dialog
 * filters food, and a radio button swaps in the KTV rows. A refresh must end even when the server
 * fails, a new location changes which food comes first, and tapping a shop opens WebActivity on
 * that shop's netUrl.
 */
package com.valvodex.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.baidu.mapapi.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvodex.app.entity.FoodBean;
import com.valvodex.app.entity.KtvBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FindActivityTest extends AppTestBase {
	@Test
	public void cuisineReloadsFoodAndTabsSwapLists() throws Exception {
		FindActivity find = Robolectric.setupActivity(FindActivity.class);
		final PullToRefreshListView list = (PullToRefreshListView) find.findViewById(R.id.pull_refresh_list);
		// The first food load is expected to give four rows before any filter is chosen.
		waitFor(() -> rows(list).getCount() == 4);
		find.findViewById(R.id.share_erweima).performClick();
		Dialog cuisines = ShadowDialog.getLatestDialog();
		ListView choices = (ListView) cuisines.findViewById(R.id.list);
		assertEquals("川菜", choices.getAdapter().getItem(2));
		// Clicking choice 2 reloads food for that cuisine, which leaves a single row.
		choices.performItemClick(null, 2, 0);
		waitFor(() -> rows(list).getCount() == 1);
		assertEquals("蜀香川菜馆", ((FoodBean) rows(list).getItem(0)).getName());

		((RadioButton) find.findViewById(R.id.share_sina)).setChecked(true);
		// Read with no waitFor, so switching to the KTV tab makes its rows available at once.
		ListAdapter ktv = rows(list);
		assertEquals(1, ktv.getCount());
		assertEquals("星光KTV", ((KtvBean) ktv.getItem(0)).getName());
	}

	@Test
	public void refreshEndsOnFailureAndFollowsTheShownTab() throws Exception {
		FindActivity find = Robolectric.setupActivity(FindActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) find.findViewById(R.id.pull_refresh_list);
		waitFor(() -> rows(list).getCount() == 4);
		((RadioButton) find.findViewById(R.id.share_sina)).setChecked(true);
		// While the block runs, every request gets a 500, and the pull must still leave the
		// refreshing state; closing brings the backend back.
		try (AutoCloseable down = serverAnswers(500, "error")) {
			final PullToRefreshListView ktv = pull(list);
			waitFor(() -> !ktv.isRefreshing());
		}
		// opened again, the screen shows food, and a pull after a move refreshes food
		find.finish();
		// A new FindActivity starts on food, even though KTV was shown last time.
		FindActivity again = Robolectric.setupActivity(FindActivity.class);
		final PullToRefreshListView food = (PullToRefreshListView) again.findViewById(R.id.pull_refresh_list);
		waitFor(() -> rows(food).getCount() == 4);
		// The static location is saved and restored in finally, because
		// MapApplication.currentLocation outlives this test.
		LatLng before = MapApplication.currentLocation;
		MapApplication.currentLocation = new LatLng(22.52, 113.94);
		try {
			pull(food);
			// The refresh after the move to 22.52, 113.94 must put 老北京涮肉 first.
			waitFor(() -> "老北京涮肉".equals(((FoodBean) rows(food).getItem(0)).getName()));
		} finally {
			MapApplication.currentLocation = before;
		}
	}

	@Test
	public void shopOpensItsPage() throws Exception {
		FindActivity find = Robolectric.setupActivity(FindActivity.class);
		final PullToRefreshListView list = (PullToRefreshListView) find.findViewById(R.id.pull_refresh_list);
		waitFor(() -> rows(list).getCount() > 0);
		String url = ((FoodBean) rows(list).getItem(0)).getNetUrl();
		// Clicking a row view built by the adapter must start WebActivity with that shop's netUrl
		// as the url extra.
		rows(list).getView(0, null, list.getRefreshableView()).performClick();
		Intent page = nextStarted(find);
		assertEquals(url, page.getStringExtra("url"));
		WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
		// WebActivity sets the WebView itself as its content view, so it is the first child of
		// android.R.id.content.
		WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
	}
}
