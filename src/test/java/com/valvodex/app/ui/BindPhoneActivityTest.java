/*
 * Tests phone binding across two screens. BindPhoneActivity checks the number and requests a code,
 * finishing once the code is sent. YanZhengActivity, started with the client_phone extra, then
 * takes the code read from the SMS outbox file and stores the phone as the user id. Wrong, short
 * and resent codes are covered too.
 */
package com.valvodex.app.ui;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.valvodex.app.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BindPhoneActivityTest extends AppTestBase {
	@Test
	public void isPhoneAcceptsMobilePrefixesAndMaskedTails() {
		// The masked form 138-12345*** is accepted as well, so isPhone is not a digits-only check;
		// a leading 128 and the empty string are refused.
		assertTrue(BindPhoneActivity.isPhone("13812345678"));
		assertTrue(BindPhoneActivity.isPhone("138-12345***"));
		assertFalse(BindPhoneActivity.isPhone("12812345678"));
		assertFalse(BindPhoneActivity.isPhone(""));
	}

	/**
	 * The bind screen finishing signals that the code was sent; the intent it started is returned
	 * so the verify screen can be built from it.
	 */
	private static Intent requestCode(String phone) throws Exception {
		final BindPhoneActivity bind = Robolectric.setupActivity(BindPhoneActivity.class);
		((EditText) bind.findViewById(R.id.editText_phone)).setText(phone);
		bind.findViewById(R.id.button1).performClick();
		waitFor(() -> bind.isFinishing());
		return nextStarted(bind);
	}

	@Test
	public void sentCodeBindsThePhone() throws Exception {
		Intent verify = requestCode("13512345678");
		assertEquals("13512345678", verify.getStringExtra("client_phone"));
		// Built from the captured intent, so the verify screen gets the same client_phone extra.
		final YanZhengActivity yanZheng = Robolectric.buildActivity(YanZhengActivity.class, verify).setup().get();
		// Waits until the countdown text reads 59 before reading the code from the outbox.
		waitFor(() -> "59".equals(((TextView) yanZheng.findViewById(R.id.textView8)).getText().toString()));
		((EditText) yanZheng.findViewById(R.id.verify_phone)).setText(lastSmsCode("13512345678"));
		yanZheng.findViewById(R.id.button1).performClick();
		waitForToast("绑定成功！");
		// The stored user id proves the binding, beyond the toast.
		assertEquals("13512345678", new SharePreferenceUtil(context()).getUserId());
	}

	@Test
	public void wrongOrShortCodeIsRefusedAndCodeCanBeSentAgain() throws Exception {
		Intent verify = requestCode("13612345670");
		String code = lastSmsCode("13612345670");
		YanZhengActivity yanZheng = Robolectric.buildActivity(YanZhengActivity.class, verify).setup().get();
		EditText input = (EditText) yanZheng.findViewById(R.id.verify_phone);
		// The toast is checked right after the click, with no waiting, so the two-digit code is
		// refused synchronously.
		input.setText("12");
		yanZheng.findViewById(R.id.button1).performClick();
		assertEquals("验证码有误！", ShadowToast.getTextOfLatestToast());
		// Picks a four-digit code that always differs from the real one: 2222 when the sent code
		// is 1111, otherwise 1111.
		input.setText(code.equals("1111") ? "2222" : "1111");
		yanZheng.findViewById(R.id.button1).performClick();
		waitForToast("验证码与手机号不匹配,绑定失败!");
		// A failed bind leaves the stored user id empty.
		assertEquals("", new SharePreferenceUtil(context()).getUserId());
		// button2 requests a new code, and its toast confirms the request; the newest outbox line
		// for the phone then holds that code.
		yanZheng.findViewById(R.id.button2).performClick();
		waitForToast("请稍候...");
		// the code sent again binds
		input.setText(lastSmsCode("13612345670"));
		yanZheng.findViewById(R.id.button1).performClick();
		waitForToast("绑定成功！");
	}

	@Test
	public void invalidNumberSendsNoCode() throws Exception {
		// 12812345678 fails isPhone, so no code is written for it, no screen starts and the bind
		// screen stays open.
		BindPhoneActivity bind = Robolectric.setupActivity(BindPhoneActivity.class);
		((EditText) bind.findViewById(R.id.editText_phone)).setText("12812345678");
		bind.findViewById(R.id.button1).performClick();
		assertEquals("手机号码有误！", ShadowToast.getTextOfLatestToast());
		assertNull(lastSmsCode("12812345678"));
		assertNull(nextStarted(bind));
		assertFalse(bind.isFinishing());
	}
}
