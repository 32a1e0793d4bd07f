/*
 * A single Robolectric test that runs the app and reports on it rather than asserting. It sets a
 * GPS fix, starts MainActivity, reaches the activity behind the selected tab and waits for the
 * driver list to fill. It then prints the visible text tree and one line per driver row, and draws
 * the decor view to a PNG. Backend startup, waiting and list unwrapping come from AppTestBase.
 */
package com.valvodex.app.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start of the app (README): Robolectric is the Android host. It does the host's part and no
 * more: the backend stand-in (started when it is not running), a device location, MainActivity
 * launched, the first requests let come back; then it prints what the main screen and its
 * selected tab show and writes a PNG of the window to target/main-screen.png.
 * Run: mvn -q test -Dtest=AppLauncher
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {
	@Test
	public void launch() throws Exception {
		// Set before the activity starts, so a last known GPS fix at latitude 22.56, longitude
		// 114.064 already exists when it is created.
		setLocation(22.56, 114.064);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		TabHost host = (TabHost) main.findViewById(R.id.xmlMainTab);
		// The activity behind the current tab comes from TabHostShadow, which is registered
		// through AppTestBase's Config.
		final Activity tab = ((TabHostShadow) Shadow.extract(host)).getCurrentActivity();
		final ListView list = ((PullToRefreshListView) tab.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// rows strips the pull-to-refresh header and footer, so getCount is the number of drivers
		// rather than the number of list children.
		final ListAdapter drivers = rows(tab.findViewById(R.id.pull_refresh_list));
		// Rows appear only after the driver request returns, and waitFor lets that happen by
		// idling the main looper.
		waitFor(() -> drivers.getCount() > 0);
		System.out.println("== main screen ==");
		print(main.findViewById(R.id.tobhost112).getRootView(), "");
		System.out.println("== selected tab \"" + host.getCurrentTabTag() + "\": " + tab.getClass().getSimpleName() + " ==");
		for (int i = 0; i < drivers.getCount(); i++) {
			// Each row is built fresh with a null convertView just to read its texts; the list on
			// screen is not touched.
			View row = drivers.getView(i, null, list);
			System.out.println("  driver: " + text(row, R.id.user_item_name) + " " + text(row, R.id.user_item_status).trim()
					+ " " + text(row, R.id.user_item_dlicense));
		}
		View window = main.getWindow().getDecorView();
		// The window's size comes from the layout pass that setupActivity ran, and NATIVE graphics
		// mode makes draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// A relative path, so the file lands under target in the working directory, which must
		// already exist or FileOutputStream throws.
		File png = new File("target/main-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("window drawn to " + png.getAbsolutePath());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only non-empty text is printed. Newlines are flattened so each view stays on one line,
		// and selected views, such as the chosen tab, get a marker.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText().toString().replace('\n', ' ')
					+ (view.isSelected() ? "  [selected]" : ""));
		}
		// Hidden views end the walk for their whole subtree, and ListView children are skipped
		// because the driver rows are printed from the adapter.
		if (view instanceof ViewGroup && !(view instanceof ListView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
