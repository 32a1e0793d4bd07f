/*
 * Exercises the main screen, which hosts the map, price, invitation and more activities in a
 * TabHost, with a bottom bar that switches tabs and a slide-out menu whose open state is kept in
 * the application's menuShowing field. Tests reach the hosted activity through TabHostShadow,
 * drive the bar with synthetic touches rather than clicks, and read started intents to see where
 * menu rows and dialogs lead. The update test joins the download thread and drains the looper
 * between two downloads, so results from the first cannot leak into the second.
 */
package com.valvodex.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.valvodex.app.entity.MyDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {
	/**
	 * Sends a DOWN and then an UP at the centre of child, in parent's coordinates, so child must
	 * be a laid-out direct child of parent; both events share one timestamp, so the gesture has no
	 * duration and reads as a tap.
	 */
	static void tap(View parent, View child) {
		float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void startWithoutPhoneAsksToBindAndOkOpensBinding() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		TabHost host = (TabHost) main.findViewById(R.id.xmlMainTab);
		assertEquals("aa", host.getCurrentTabTag());
		// Shadow.extract returns the project's TabHostShadow for the host, which exposes the
		// activity behind the current tab.
		assertTrue(((TabHostShadow) Shadow.extract(host)).getCurrentActivity() instanceof MapActivity);
		Dialog dialog = null;
		// Several dialogs may be showing, so the loop keeps the last MyDialog in show order
		// instead of trusting the latest dialog to be this one.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			dialog = shown instanceof MyDialog ? shown : dialog;
		}
		assertTrue(dialog != null && dialog.isShowing());
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		assertEquals(BindPhoneActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void boundPhoneShowsAccountLineThatOpensPay() {
		bindPhone("13812345678");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		TextView title = (TextView) main.findViewById(R.id.tv_title);
		// The title puts the bound number after a label and a line break, so the expected text
		// includes the newline.
		assertEquals("我的账户:\n13812345678", title.getText().toString());
		title.performClick();
		assertEquals(PayActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void bottomTabsSwitchActivitiesAndMoreOpensMenu() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		View bar = main.findViewById(R.id.bottom_menu);
		TabHost host = (TabHost) main.findViewById(R.id.xmlMainTab);
		TabHostShadow tabs = Shadow.extract(host);
		// The touch goes through the bar's dispatch rather than a click on the tab view, so the
		// bar's own touch handling picks the tab.
		tap(bar, main.findViewById(R.id.xmlMainTabPrice));
		assertEquals("cc", host.getCurrentTabTag());
		assertTrue(tabs.getCurrentActivity() instanceof PriceActivity);
		// its prices come back within this test, not into the next one's looper
		final ListView prices = (ListView) tabs.getCurrentActivity().findViewById(R.id.price_listview);
		waitFor(() -> prices.getAdapter().getCount() == 4);
		assertTrue(main.findViewById(R.id.xmlMainTabPrice).isSelected());
		tap(bar, main.findViewById(R.id.xmlMainTabInvitation));
		assertTrue(tabs.getCurrentActivity() instanceof InvitationActivity);
		tap(bar, main.findViewById(R.id.test));
		assertEquals("ee", host.getCurrentTabTag());
		assertTrue(tabs.getCurrentActivity() instanceof MoreActivity);
		// Selecting the more tab also opens the slide-out menu, which the application's flag
		// records.
		assertTrue(((MapApplication) main.getApplication()).menuShowing);
		// closed, the menu opens again from the selected 更多
		main.doAnimation();
		tap(bar, main.findViewById(R.id.test));
		assertTrue(((MapApplication) main.getApplication()).menuShowing);
	}

	@Test
	public void menuRowsOpenFeedbackAndOrdersOnlyWhenBound() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		// Five rows: position 0 calls the hotline, 1 opens feedback, 2 checks for updates and 4
		// opens orders.
		assertEquals(5, menu.getAdapter().getCount());
		menu.performItemClick(null, 1, 0);
		assertEquals(FeedbackActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		// Row 4 checks for a bound phone: without one it opens binding, and after bindPhone the
		// same row opens the order list.
		menu.performItemClick(null, 4, 0);
		assertEquals(BindPhoneActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		bindPhone("13812345678");
		menu.performItemClick(null, 4, 0);
		assertEquals(MYOrderActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		menu.performItemClick(null, 0, 0);
		Intent call = nextStarted(main);
		// The hotline row places a direct call rather than opening the dialer.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-555-0100", call.getDataString());
	}

	/** The last download dialog shown (MapActivity's update notice may show beside it). */
	private static AlertDialog downloadDialog() {
		AlertDialog found = null;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			// getShownDialogs returns plain Dialogs, so the AlertDialog cast is needed; matching
			// on the progress view tells the download dialog apart from the update notice.
			found = shown.findViewById(R.id.update_progress) != null ? (AlertDialog) shown : found;
		}
		return found;
	}

	@Test
	public void menuUpdateDownloadsAgainAfterACancel() throws Exception {
		// The storage state is set before the activity starts so that the download can run.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		menu.performItemClick(null, 2, 0);
		waitFor(() -> downloadDialog() != null);
		final AlertDialog first = downloadDialog();
		first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Cancel only signals the download thread, so every thread whose class name ends in
		// downloadApkThread is joined; this makes sure the first download has stopped before the
		// second begins.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().endsWith("downloadApkThread")) {
				thread.join();
			}
		}
		// Idling the main looper delivers any progress or finish messages the thread posted before
		// it ended.
		shadowOf(Looper.getMainLooper()).idle();
		// Draining every queued started intent leaves the later wait to see only the second
		// download's.
		while (nextStarted(main) != null) {
			// the first download's install intent, when it ended before the cancel
		}
		menu.performItemClick(null, 2, 0);
		// Waiting for a dialog other than first proves that the second click opened a new download
		// dialog rather than reusing the cancelled one.
		waitFor(() -> downloadDialog() != first);
		waitFor(() -> nextStarted(main) != null);
		// The label is read only after the second download's install intent has appeared, so it
		// holds its final value.
		TextView percent = (TextView) downloadDialog().findViewById(R.id.public_msg_txt_loadnum);
		assertEquals("100%", percent.getText().toString());
		assertEquals(Color.WHITE, percent.getCurrentTextColor());
	}

	@Test
	public void tapOnContentOrBackClosesMenuThenBackAsksAgainToQuit() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		MapApplication app = (MapApplication) main.getApplication();
		// doAnimation toggles the menu: here it opens it, and later it reopens the menu after the
		// content touch has closed it.
		main.doAnimation();
		assertTrue(app.menuShowing);
		View content = main.findViewById(R.id.tobhost112);
		long now = SystemClock.uptimeMillis();
		// A single DOWN on the content area is enough to close the menu; no UP is sent.
		content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertFalse(app.menuShowing);
		main.doAnimation();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// With the menu open, the first back press only closes the menu.
		main.dispatchKeyEvent(back);
		assertFalse(app.menuShowing);
		// back once more only asks; a second press within two seconds would end the app (and the JVM)
		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}
}
