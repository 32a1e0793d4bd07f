/*
 * Covers the more screen's rows, the update check behind row 2, the feedback form,
 * ServiceActivity's call button and the shake listener that calls a driver. clickRow builds a row
 * view straight from the adapter and clicks it, so the row's own listeners run without a laid-out
 * list. The update tests accept the notice and read the started install intent, or change the
 * installed version so that no update is offered. The feedback test puts a failing server in place
 * for one send, then sends again.
 */
package com.valvodex.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvodex.app.entity.Mysensorlistener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoreActivityTest extends AppTestBase {
	private static void clickRow(MoreActivity more, int position) {
		ListView list = (ListView) more.findViewById(R.id.main_listview);
		// The click goes to the row view, not the list, so listeners that the adapter set on the
		// row run instead of an item click listener.
		list.getAdapter().getView(position, null, list).performClick();
	}

	@Test
	public void rowsCallHotlineAndOpenFeedbackAndAgreement() {
		MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
		ListView list = (ListView) more.findViewById(R.id.main_listview);
		TextView right = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.more_item_right);
		// The hotline row shows MoreActivity.PHONE and dials that same value.
		assertEquals(MoreActivity.PHONE, right.getText().toString());
		clickRow(more, 0);
		assertEquals("tel:" + MoreActivity.PHONE, nextStarted(more).getDataString());
		clickRow(more, 1);
		assertEquals(FeedbackActivity.class.getName(), nextStarted(more).getComponent().getClassName());
		clickRow(more, 3);
		Intent agreement = nextStarted(more);
		assertEquals(ProtocolActivity.class.getName(), agreement.getComponent().getClassName());
		// Building ProtocolActivity from the captured intent checks that the intent leads to the
		// agreement page with its title.
		Activity protocol = Robolectric.buildActivity(ProtocolActivity.class, agreement).setup().get();
		assertEquals("代驾协议", ((TextView) protocol.findViewById(R.id.xmlHeaderTitle)).getText().toString());
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		// Storage is marked mounted before start so that the download can write the package file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
		clickRow(more, 2);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		// The neutral button accepts the update; idling the looper then brings up the dialog
		// holding the progress bar.
		notice.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ProgressBar progress = (ProgressBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.update_progress);
		// A one-slot array holds the intent because a lambda can capture only effectively final
		// locals; the wait both stores it and tests it.
		final Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = nextStarted(more)) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		// The file name and its 65536-byte size show the whole file was written before install,
		// and progress at 100 shows the bar followed it to the end.
		assertEquals("user2.2", apk.getName());
		assertEquals(65536, apk.length());
		assertEquals(100, progress.getProgress());
	}

	@Test
	public void sameVersionIsTheLatest() throws Exception {
		PackageInfo info = shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName());
		// Setting the installed versionCode to 3 makes the check report the current version as the
		// latest.
		info.versionCode = 3;
		MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
		clickRow(more, 2);
		waitForToast("当前版本已是最新！");
	}

	@Test
	public void feedbackIsSentAndEmptyOneRefused() throws Exception {
		final FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
		feedback.findViewById(R.id.button_comi).performClick();
		// Validation happens in order: empty feedback text is refused first, then an empty
		// contact.
		assertEquals("意见或建议不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.feedback_title)).setText("司机很专业");
		feedback.findViewById(R.id.button_comi).performClick();
		assertEquals("联系方式不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.feedback_phone)).setText("13812345678");
		// a page in front of the server: not sent, the form stays
		try (AutoCloseable page = serverAnswers(200, "<html><body>请先登录</body></html>")) {
			feedback.findViewById(R.id.button_comi).performClick();
			waitForToast("提交失败！");
		}
		// A failed send leaves the form open so it can be sent again, and only the successful send
		// finishes the activity.
		assertFalse(feedback.isFinishing());
		feedback.findViewById(R.id.button_comi).performClick();
		waitForToast("提交成功！一经采纳，公司会给予一定奖励！");
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void updateManaFinishesWhenServerNameDiffers() throws Exception {
		Activity activity = Robolectric.setupActivity(ServiceActivity.class);
		// update runs with ServiceActivity as its host, and with the backend's answer it ends by
		// finishing that host.
		new UpdateMana(activity).update();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void serviceButtonCalls() {
		ServiceActivity service = Robolectric.setupActivity(ServiceActivity.class);
		service.findViewById(R.id.btnCode).performClick();
		assertEquals(Intent.ACTION_CALL, nextStarted(service).getAction());
	}

	@Test
	public void strongShakeCallsGentleMoveDoesNot() {
		Activity activity = Robolectric.setupActivity(ServiceActivity.class);
		Mysensorlistener listener = new Mysensorlistener(activity, "13900001001");
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// A large z reading alone starts no call, while the strong x reading that follows does.
		listener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 1f, 9.8f, 16.9f }).build());
		assertNull(nextStarted(activity));
		listener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { -18f, 9.8f, 0f }).build());
		assertEquals("tel:13900001001", nextStarted(activity).getDataString());
		// the rest of the same shake calls no more
		listener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { -19f, 9.8f, 0f }).build());
		assertNull(nextStarted(activity));
	}
}
