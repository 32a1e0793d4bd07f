package com.valvodex.app.ui;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BindPhoneActivityTest extends AppTestBase {
	@Test
	public void isPhoneAcceptsMobilePrefixesAndMaskedTails() {
		assertTrue(BindPhoneActivity.isPhone("13812345678"));
		assertTrue(BindPhoneActivity.isPhone("138-12345***"));
		assertFalse(BindPhoneActivity.isPhone("12812345678"));
		assertFalse(BindPhoneActivity.isPhone(""));
	}
}
