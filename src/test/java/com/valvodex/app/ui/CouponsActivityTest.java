/*
 * Tests coupon binding. With a phone already bound, the phone field is prefilled and disabled; a
 * successful submit clears the coupon number, and resubmitting the same number shows the backend's
 * message that it is used. With empty fields, the coupon number is checked before the phone.
 */
package com.valvodex.app.ui;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class CouponsActivityTest extends AppTestBase {
	@Test
	public void couponIsBoundToTheBoundPhone() throws Exception {
		// Bound before the activity starts, so its phone field is filled from the stored user id.
		bindPhone("13812345678");
		CouponsActivity coupons = Robolectric.setupActivity(CouponsActivity.class);
		EditText phone = (EditText) coupons.findViewById(R.id.coupon_phone);
		EditText number = (EditText) coupons.findViewById(R.id.coupon_num);
		assertEquals("13812345678", phone.getText().toString());
		assertFalse(phone.isEnabled());
		number.setText("YH20261201");
		// The header's right button submits the form.
		coupons.findViewById(R.id.xmlHeaderRightUser).performClick();
		waitForToast("优惠券绑定成功!");
		assertEquals("", number.getText().toString());
		assertEquals("13812345678", phone.getText().toString());
		// a used coupon on the same screen: the backend's message
		number.setText("YH20261201");
		coupons.findViewById(R.id.xmlHeaderRightUser).performClick();
		waitForToast("优惠券已被使用!");
	}

	@Test
	public void emptyFieldsAreRefused() {
		CouponsActivity coupons = Robolectric.setupActivity(CouponsActivity.class);
		// No phone is bound in this test, so once the number is filled, the phone check is the one
		// that fails.
		coupons.findViewById(R.id.xmlHeaderRightUser).performClick();
		assertEquals("优惠券号码不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) coupons.findViewById(R.id.coupon_num)).setText("YH20261202");
		coupons.findViewById(R.id.xmlHeaderRightUser).performClick();
		assertEquals("手机号码不能为空!", ShadowToast.getTextOfLatestToast());
	}
}
