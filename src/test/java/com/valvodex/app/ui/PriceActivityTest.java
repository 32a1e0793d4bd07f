/*
 * Checks the price screen for the stored current city: the list holds a header row followed by one
 * row per time slot, plus a note text picked for each city. row joins an ObjInfo's two strings so
 * that one assertion covers a slot and its cost. Tests set the city through SharePreferenceUtil
 * before start, choose one through SeleceCityActivity and hand its result back, or replace the
 * server's answer to shape the list.
 */
package com.valvodex.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvodex.app.entity.ObjInfo;
import com.valvodex.app.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PriceActivityTest extends AppTestBase {
	private static String row(ListAdapter prices, int position) {
		ObjInfo info = (ObjInfo) prices.getItem(position);
		return info.getStr1() + " " + info.getStr2();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void defaultCityPricesAndNote() throws Exception {
		PriceActivity price = Robolectric.setupActivity(PriceActivity.class);
		final ListView list = (ListView) price.findViewById(R.id.price_listview);
		// Four rows are the header plus three slots for the default city.
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("深圳", text(price, R.id.xmlHeaderRightUser));
		assertEquals("时间段 10公里起步价", row(list.getAdapter(), 0));
		assertEquals("07:00-21:59 39元", row(list.getAdapter(), 1));
		assertEquals(price.getString(R.string.mytextshenzhen), text(price, R.id.mytext));
	}

	@Test
	public void chosenCityIsStoredAndItsPricesLoad() throws Exception {
		final PriceActivity price = Robolectric.setupActivity(PriceActivity.class);
		price.findViewById(R.id.xmlHeaderRightUser).performClick();
		Intent choose = shadowOf(price).getNextStartedActivity();
		assertEquals("深圳", choose.getStringExtra("currentCity"));

		SeleceCityActivity select = Robolectric.buildActivity(SeleceCityActivity.class, choose).setup().get();
		final ListView cities = (ListView) select.findViewById(R.id.listView);
		waitFor(() -> cities.getAdapter().getCount() == 5);
		assertEquals("厦门", cities.getAdapter().getItem(3));
		cities.performItemClick(null, 3, 0);
		// The select screen's result intent is handed back to the price screen with the request
		// code 404 that the test gives, as onActivityResult would receive it.
		shadowOf(price).receiveResult(choose, 404, shadowOf(select).getResultIntent());

		// The choice is stored for later starts, and the header, note and list all follow it.
		assertEquals("厦门", new SharePreferenceUtil(context()).getCurCity());
		assertEquals("厦门", text(price, R.id.xmlHeaderRightUser));
		assertEquals(price.getString(R.string.mytextxiamen), text(price, R.id.mytext));
		final ListView list = (ListView) price.findViewById(R.id.price_listview);
		// The wait is on the last row's text rather than the count, since the count could be read
		// before the old city's rows are replaced.
		waitFor(() -> "22:00-06:59 69元".equals(row(list.getAdapter(), list.getAdapter().getCount() - 1)));
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void rowsOfAllZeroAreLeftOut() throws Exception {
		new SharePreferenceUtil(context()).setCurCity("广州");
		PriceActivity price = Robolectric.setupActivity(PriceActivity.class);
		final ListView list = (ListView) price.findViewById(R.id.price_listview);
		// Waiting for more than the header row; the slot whose values are all zero is dropped,
		// leaving two slots after the header.
		waitFor(() -> list.getAdapter().getCount() > 1);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("22:00-06:59 59元", row(list.getAdapter(), 2));
	}

	@Test
	public void twoRowCityWithOneRowShowsIt() throws Exception {
		new SharePreferenceUtil(context()).setCurCity("东莞");
		try (AutoCloseable oneRow = serverAnswers(200,
				"{\"succ\":true,\"msg\":[{\"startTime\":\"07:00\",\"endTime\":\"21:59\",\"cost\":\"49\"}]}")) {
			PriceActivity price = Robolectric.setupActivity(PriceActivity.class);
			final ListView list = (ListView) price.findViewById(R.id.price_listview);
			waitFor(() -> list.getAdapter().getCount() == 2);
			assertEquals("07:00-21:59 49元", row(list.getAdapter(), 1));
		}
	}

	@Test
	public void cityTheBackendDoesNotServeShowsNetworkView() throws Exception {
		new SharePreferenceUtil(context()).setCurCity("北京");
		final PriceActivity price = Robolectric.setupActivity(PriceActivity.class);
		// A city the backend does not serve shows the network view and hides the prices.
		waitFor(() -> price.findViewById(R.id.network_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, price.findViewById(R.id.price_layout).getVisibility());
	}
}
