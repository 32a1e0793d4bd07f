/*
 * The common base for the app's Robolectric tests, run with TabHostShadow installed. A real HTTP
 * backend loaded from stubs/backend/data.txt is started once per test class. The helpers let a
 * test swap that backend for a fixed-answer server, run the main looper until a condition holds,
 * set location and connectivity, pre-bind a phone, read the SMS outbox file, query the backend
 * directly and drive pull-to-refresh lists. A typical test sets device state, starts an activity,
 * then calls waitFor on the network reply before asserting.
 */
package com.valvodex.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.valvodex.app.util.SharePreferenceUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the backend stand-in (started for each test class when it is not running,
 * stopped after), waiting for the app's network replies, the device's location, a bound phone and
 * the SMS stand-in's outbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TabHostShadow.class)
public abstract class AppTestBase {
	/**
	 * Set only when this class started the backend; null means something else already holds the
	 * port, and stopBackend then leaves it running.
	 */
	private static Backend backend;

	@BeforeClass
	public static void startBackend() throws IOException {
		Backend candidate = new Backend("stubs/backend/data.txt");
		try {
			candidate.start();
			backend = candidate;
		} catch (BindException running) {
			candidate.stop();
		}
	}

	@AfterClass
	public static void stopBackend() {
		if (backend != null) {
			backend.stop();
			backend = null;
		}
	}

	/**
	 * Puts a server that answers every request with this status and body in the backend's place
	 * (a failing backend, or a page in front of it); closing it brings the backend back.
	 */
	protected static AutoCloseable serverAnswers(final int status, final String body) throws IOException {
		// The backend is stopped first so ports 3000 and 55555 are free; if this class did not
		// start it, create throws BindException.
		stopBackend();
		final List<HttpServer> servers = new ArrayList<>();
		// Both ports answer with the same status and body, so every request the app makes sees
		// this answer.
		for (int port : new int[] { 3000, 55555 }) {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", ex -> {
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				// The content length is the UTF-8 byte count, not the character count; for the
				// body "error" both are 5.
				ex.sendResponseHeaders(status, bytes.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(bytes);
				}
			});
			server.start();
			servers.add(server);
		}
		// Closing stops both servers immediately and calls startBackend again, so
		// try-with-resources restores the backend even when its block throws.
		return () -> {
			for (HttpServer server : servers) {
				server.stop(0);
			}
			startBackend();
		};
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, while the app's requests come back. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// A 15 000 ms budget. Each pass idles the looper for 5 ms, checks the condition, then
		// sleeps 5 ms so background HTTP threads can finish.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// idleFor runs the main-thread tasks due within 5 ms, which is where response
			// callbacks posted to the main looper run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
			if (condition.call()) {
				return;
			}
			Thread.sleep(5);
		}
		fail("timed out waiting");
	}

	protected static void waitForToast(final String text) throws Exception {
		// Compares against the latest toast only, so a matching toast no longer counts once
		// another toast has replaced it.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void bindPhone(String phone) {
		// Stores the phone as the user id, the value CouponsActivityTest later sees prefilled as
		// the bound phone.
		new SharePreferenceUtil(context()).setUserId(phone);
	}

	protected static void setLocation(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// The 30 m accuracy and the current time make the fix look fresh; only the GPS provider
		// receives it.
		location.setAccuracy(30);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	protected static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			// Mobile and Wi-Fi are both set, so a connectivity check on either type gives the same
			// answer.
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED
					: NetworkInfo.DetailedState.DISCONNECTED, type, 0, online, state));
		}
	}

	/** The code that the SMS stand-in last sent to this phone. */
	protected static String lastSmsCode(String phone) throws IOException {
		// The sms.outbox system property chooses the file; without it, the file is
		// valvodex-sms.log in the temp directory.
		File outbox = new File(System.getProperty("sms.outbox",
				new File(System.getProperty("java.io.tmpdir"), "valvodex-sms.log").getPath()));
		if (!outbox.exists()) {
			return null;
		}
		List<String> lines = Files.readAllLines(outbox.toPath(), StandardCharsets.UTF_8);
		// Scans from the last line so the newest code for the phone wins, returning the text after
		// the phone and one space: "13512345678 4821" yields "4821". Returns null when the file or
		// a matching line is missing.
		for (int i = lines.size() - 1; i >= 0; i--) {
			if (lines.get(i).startsWith(phone + " ")) {
				return lines.get(i).substring(phone.length() + 1);
			}
		}
		return null;
	}

	/** A GET to the backend stand-in, as a check reads its state. */
	protected static String backendGet(String pathAndQuery) throws IOException {
		// Always port 55555 on loopback, so it reaches whatever is listening there, including a
		// server from serverAnswers.
		URLConnection conn = new URL("http://127.0.0.1:55555" + pathAndQuery).openConnection();
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The rows of a pull-to-refresh list, without the loading header and footer it adds. */
	protected static ListAdapter rows(View pullToRefreshList) {
		ListAdapter adapter = ((PullToRefreshListView) pullToRefreshList).getRefreshableView().getAdapter();
		// A ListView with headers or footers wraps its adapter in HeaderViewListAdapter;
		// unwrapping gives the app's own adapter.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** A user's pull on a pull-to-refresh list: the indicator spins and the list's refresh listener runs. */
	@SuppressWarnings("unchecked")
	protected static PullToRefreshListView pull(View pullToRefreshList) throws ReflectiveOperationException {
		PullToRefreshListView pull = (PullToRefreshListView) pullToRefreshList;
		pull.setRefreshing(false);
		// The listener is read by reflection from PullToRefreshBase's private field
		// mOnRefreshListener and then called with the list, as a user's release after pulling
		// would trigger it.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(pull)).onRefresh(pull);
		return pull;
	}

	protected static Intent nextStarted(Activity activity) {
		// Takes the next started-activity intent off the shadow application's queue, so each call
		// returns a later intent, or null when none is left.
		return shadowOf(activity.getApplication()).getNextStartedActivity();
	}
}
