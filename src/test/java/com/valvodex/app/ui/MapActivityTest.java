/*
 * Tests the map screen and the driver screens it leads to, against a backend that serves seeded
 * drivers, visits and orders. startWithDrivers fixes the device location and waits for the
 * pull-to-refresh list to fill, so each test begins with the nearby drivers loaded. rowText builds
 * a fresh row from the same adapter to read one field. Other tests move the location and pull
 * again, make the server fail for a while through serverAnswers, or query the backend to see the
 * order a call placed.
 */
package com.valvodex.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvodex.app.entity.ObjInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapActivityTest extends AppTestBase {
	private MapActivity startWithDrivers() throws Exception {
		// The location is set before the activity starts because the first driver query is built
		// from it; the 265 metre distance asserted later depends on these coordinates.
		setLocation(22.56, 114.064);
		MapActivity map = Robolectric.setupActivity(MapActivity.class);
		final ListAdapter rows = rows(map.findViewById(R.id.pull_refresh_list));
		// The rows arrive from an asynchronous request, so the helper waits for at least one
		// before any test reads them.
		waitFor(() -> rows.getCount() > 0);
		return map;
	}

	private static String rowText(MapActivity map, int position, int id) {
		ListView list = ((PullToRefreshListView) map.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// getView with a null convertView inflates a new row, so the text can be read without the
		// list having laid out any rows.
		View row = rows(map.findViewById(R.id.pull_refresh_list)).getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void driversNearTheDeviceLocationAreListedAndMarked() throws Exception {
		MapActivity map = startWithDrivers();
		// the driver who is off duty is left out; free and busy ones are listed nearest first
		assertEquals(3, rows(map.findViewById(R.id.pull_refresh_list)).getCount());
		assertEquals("王建国", rowText(map, 0, R.id.user_item_name));
		assertEquals(" 空   闲 ", rowText(map, 0, R.id.user_item_status));
		assertEquals("距离:265米", rowText(map, 0, R.id.user_item_dlicense));
		assertEquals("服务中", rowText(map, 1, R.id.user_item_status));
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.xmlMapView)).getMap();
		// Three markers match the three rows, so the off-duty driver gets no marker either.
		assertEquals(3, baiduMap.getMarkers().size());
		assertEquals(22.5615, baiduMap.getMarkers().get(0).getPosition().latitude, 1e-9);
		// The my-location point stays at the device latitude that was set, apart from the driver
		// markers.
		assertEquals(22.56, baiduMap.getMyLocationData().latitude, 1e-9);
		// the header tabs switch between the map and the list
		map.findViewById(R.id.xmlHeaderTabLeft).performClick();
		assertEquals(View.VISIBLE, map.findViewById(R.id.xmlMapListLayout).getVisibility());
		assertEquals(View.GONE, map.findViewById(R.id.xmlMapViewLayout).getVisibility());
		// the header's right button opens the coupons
		map.findViewById(R.id.xmlHeaderRightUser).performClick();
		assertEquals(CouponsActivity.class.getName(), nextStarted(map).getComponent().getClassName());
	}

	@Test
	public void pullWhereNoDriverIsFreeOrNearEmptiesTheList() throws Exception {
		MapActivity map = startWithDrivers();
		// The left header tab shows the list layout, where the pull and the empty notice live.
		map.findViewById(R.id.xmlHeaderTabLeft).performClick();
		final ListAdapter rows = rows(map.findViewById(R.id.pull_refresh_list));
		// the one driver near Nanjing is off duty
		setLocation(32.06, 118.79);
		// pull starts a refresh and returns the view, so the same view can be pulled again below.
		final PullToRefreshListView pull = pull(map.findViewById(R.id.pull_refresh_list));
		// The wait also requires the indicator to have stopped, since the list could read empty
		// before the refresh ends.
		waitFor(() -> rows.getCount() == 0 && !pull.isRefreshing());
		// none near Hangzhou at all
		setLocation(30.25, 120.17);
		pull(pull);
		waitFor(() -> !pull.isRefreshing());
		assertEquals(0, rows.getCount());
		// isShown also requires every parent to be visible, so this proves the empty notice is on
		// screen and not just set visible.
		assertTrue(map.findViewById(R.id.user_notnull).isShown());
	}

	@Test
	public void failedRefreshOfVisitsStopsTheIndicator() throws Exception {
		Intent intent = new Intent(context(), EvaluationActivity.class).putExtra("jobNumber", "KX1002");
		EvaluationActivity evaluation = Robolectric.buildActivity(EvaluationActivity.class, intent).setup().get();
		final ListAdapter visits = rows(evaluation.findViewById(R.id.pull_refresh_list));
		// Both screens first load with the normal server: the evaluation list holds one visit, and
		// the driver screen, started without a driver, shows its empty notice.
		waitFor(() -> visits.getCount() == 1);
		final UserDriverActivity driver = Robolectric.setupActivity(UserDriverActivity.class);
		waitFor(() -> driver.findViewById(R.id.user_notnull).isShown());
		// serverAnswers makes the server answer status 500 until it is closed, and
		// try-with-resources closes it even if an assertion fails.
		try (AutoCloseable down = serverAnswers(500, "error")) {
			for (Activity screen : new Activity[] { evaluation, driver }) {
				final PullToRefreshListView pull = pull(screen.findViewById(R.id.pull_refresh_list));
				// A failed refresh must still stop the indicator; otherwise this wait would never
				// end.
				waitFor(() -> !pull.isRefreshing());
				assertEquals(screen.getString(R.string.error_data),
						((TextView) screen.findViewById(R.id.user_notnull)).getText().toString());
			}
		}
		// After the failure the earlier visit is still listed: the error changes the notice text,
		// not the loaded rows.
		assertEquals(1, visits.getCount());
	}

	@Test
	public void callWithBoundPhonePreordersAndCallsNearestFreeDriver() throws Exception {
		bindPhone("13712345678");
		MapActivity map = startWithDrivers();
		// With a bound phone, the button dials the nearest free driver and also places an order
		// for that phone, which the backend query then returns.
		map.findViewById(R.id.call_latest_driver).performClick();
		Intent call = nextStarted(map);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900001001", call.getDataString());
		// The order is posted asynchronously, so the test waits until the backend lists it for the
		// bound phone.
		waitFor(() -> backendGet("/API/OrderListHandler.ashx?clientTel=13712345678").contains("\"jobNumber\":\"KX1001\""));
	}

	@Test
	public void callWithoutPhoneGoesToBinding() throws Exception {
		MapActivity map = startWithDrivers();
		map.findViewById(R.id.call_latest_driver).performClick();
		assertEquals("呼叫司机前务必先绑定手机!", ShadowToast.getTextOfLatestToast());
		// The first started intent is the binding screen, so no call was started before the toast.
		assertEquals(BindPhoneActivity.class.getName(), nextStarted(map).getComponent().getClassName());
	}

	@Test
	public void markerOpensDriverDetailsWithHisVisitsAndCall() throws Exception {
		MapActivity map = startWithDrivers();
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.xmlMapView)).getMap();
		// Calling the registered listener with the first marker acts as a tap on that marker.
		baiduMap.getOnMarkerClickListener().onMarkerClick(baiduMap.getMarkers().get(0));
		Intent details = nextStarted(map);
		assertEquals("KX1001", ((ObjInfo) details.getSerializableExtra("obj")).getStr1());

		bindPhone("13612345678");
		// The details intent is reused to build the driver screen, so it carries the same ObjInfo
		// extra; the phone is bound first so that the call button places an order.
		UserDriverActivity driver = Robolectric.buildActivity(UserDriverActivity.class, details).setup().get();
		assertEquals("王建国", ((TextView) driver.findViewById(R.id.user_item_name)).getText().toString());
		assertEquals("驾龄:12年", ((TextView) driver.findViewById(R.id.user_item_drivingyears)).getText().toString());
		final ListAdapter visits = rows(driver.findViewById(R.id.pull_refresh_list));
		// The visits come from a request, so the test waits until both are loaded.
		waitFor(() -> visits.getCount() == 2);
		assertEquals("路线熟悉，下次还找王师傅。", ((ObjInfo) visits.getItem(0)).getStr1());
		driver.findViewById(R.id.btnCode).performClick();
		assertEquals("tel:13900001001", nextStarted(driver).getDataString());
		waitFor(() -> backendGet("/API/OrderListHandler.ashx?clientTel=13612345678").contains("KX1001"));
	}

	@Test
	public void evaluationsOfADriverAreListed() throws Exception {
		Intent intent = new Intent(context(), EvaluationActivity.class).putExtra("jobNumber", "KX1002");
		EvaluationActivity evaluation = Robolectric.buildActivity(EvaluationActivity.class, intent).setup().get();
		final ListAdapter visits = rows(evaluation.findViewById(R.id.pull_refresh_list));
		waitFor(() -> visits.getCount() == 1);
		// The visitor's phone comes back masked in the middle.
		assertEquals("137****0003", ((ObjInfo) visits.getItem(0)).getStr2());
	}

	@Test
	public void newerVersionAtStartOffersUpdate() throws Exception {
		MapActivity map = Robolectric.setupActivity(MapActivity.class);
		// The version check is asynchronous, so the notice is waited for; its neutral button
		// accepts the update.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本，立即更新吗？", shadowOf(notice).getMessage().toString());
		notice.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Idling runs the work the click posted, so the notice is replaced by the download dialog,
		// recognised by its update_progress view.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != notice);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.update_progress) != null);
	}

	@Test
	public void offlineShowsNetworkView() {
		// Going offline before start makes the screen show only the network view and hide both the
		// map and the list.
		setOnline(false);
		MapActivity map = Robolectric.setupActivity(MapActivity.class);
		assertEquals(View.VISIBLE, map.findViewById(R.id.network_layout).getVisibility());
		assertEquals(View.GONE, map.findViewById(R.id.xmlMapViewLayout).getVisibility());
		assertEquals(View.GONE, map.findViewById(R.id.xmlMapListLayout).getVisibility());
	}
}
