/*
 * Drives the invitation screen under Robolectric, where the share radio buttons act as one-shot
 * triggers that always fall back to the scan button. Each test taps a share button, checks the
 * side effect (a toast, a notification or a started SMS intent), then checks that the scan button
 * is checked again. The first test runs offline, then online, and advances the main looper's clock
 * to see the completion notification removed.
 */
package com.valvodex.app.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InvitationActivityTest extends AppTestBase {
	@Test
	public void weiboShareAfterAnOfflineTryEndsInNotificationThatIsCancelled() throws Exception {
		// setupActivity takes the activity through create, start and resume, so the layout and its
		// check listeners are live before any tap.
		InvitationActivity invitation = Robolectric.setupActivity(InvitationActivity.class);
		final RadioButton scan = (RadioButton) invitation.findViewById(R.id.share_erweima);
		assertTrue(scan.isChecked());
		final NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		RadioButton sina = (RadioButton) invitation.findViewById(R.id.share_sina);
		// offline, either share says so and goes back to the scan button, so a later tap runs
		setOnline(false);
		((RadioButton) invitation.findViewById(R.id.share_weixin)).setChecked(true);
		assertTrue(scan.isChecked());
		sina.setChecked(true);
		assertEquals("请连接网络！", ShadowToast.getTextOfLatestToast());
		assertTrue(scan.isChecked());
		setOnline(true);
		sina.setChecked(true);
		// The notification is posted off the test thread, so the test waits for exactly one rather
		// than reading the manager at once.
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(invitation.getString(R.string.share_completed),
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(scan.isChecked());
		// Advancing the main looper's clock by two seconds runs the delayed cancel, and the count
		// of zero shows the notification was removed, not replaced.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void smsShareOpensMessagingWithTheInvitation() {
		InvitationActivity invitation = Robolectric.setupActivity(InvitationActivity.class);
		((RadioButton) invitation.findViewById(R.id.share_message)).setChecked(true);
		// nextStarted takes the intent the activity tried to start; the SMS address is left empty,
		// so no recipient is chosen for the user.
		Intent sms = nextStarted(invitation);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("我刚用过开心代驾的服务"));
	}
}
