/*
 * Tests the wallet screen of a bound phone. payWith opens the amount dialog, optionally clicks a
 * choice by id, and confirms, after which the screen either draws a pay QR code or refuses with a
 * toast. openAccount waits for the balance text because it arrives from a request.
 */
package com.valvodex.app.ui;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PayActivityTest extends AppTestBase {
	private static PayActivity openAccount() throws Exception {
		bindPhone("13912345678");
		final PayActivity pay = Robolectric.setupActivity(PayActivity.class);
		assertEquals("13912345678", ((TextView) pay.findViewById(R.id.phone_number_tv)).getText().toString());
		// 30 in the seed data, less what an earlier pay code holds
		waitFor(() -> ((TextView) pay.findViewById(R.id.wallet_balance_tv)).getText().length() > 0);
		return pay;
	}

	private static void payWith(PayActivity pay, int choice) {
		pay.findViewById(R.id.pay_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Choice 0 keeps the dialog's default amount, which the first test expects to be within
		// the balance.
		if (choice != 0) {
			dialog.findViewById(choice).performClick();
		}
		dialog.findViewById(R.id.sure_btn).performClick();
	}

	@Test
	public void amountWithinBalanceShowsPayQrCode() throws Exception {
		final PayActivity pay = openAccount();
		payWith(pay, 0);
		final ImageView code = (ImageView) pay.findViewById(R.id.imageView);
		// The code is drawn after a request, so the test waits for a bitmap drawable to appear.
		waitFor(() -> code.getDrawable() instanceof BitmapDrawable);
		assertTrue(((BitmapDrawable) code.getDrawable()).getBitmap().getWidth() > 0);
	}

	@Test
	public void amountBeyondBalanceOrZeroIsRefused() throws Exception {
		PayActivity pay = openAccount();
		payWith(pay, R.id.radio4);
		assertEquals("余额不足，请充值！", ShadowToast.getTextOfLatestToast());
		pay.findViewById(R.id.pay_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText other = (EditText) dialog.findViewById(R.id.other_money_et);
		other.performClick();
		other.setText("0");
		dialog.findViewById(R.id.sure_btn).performClick();
		assertEquals("请输入大于0元的数值", ShadowToast.getTextOfLatestToast());
		// Neither refusal draws a code, so the image stays empty.
		assertNull(((ImageView) pay.findViewById(R.id.imageView)).getDrawable());
	}
}
