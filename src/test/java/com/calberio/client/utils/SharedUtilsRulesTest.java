/*
 * Plain JUnit checks, run without Robolectric, of three static Utils rules: which phone numbers
 * are legal, how byte counts are formatted, and whether two millisecond times fall on the same
 * day.
 */
package com.calberio.client.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/** The rules of the shared utils that the account screens, the cleaner and the task timer use. */
public class SharedUtilsRulesTest {

	@Test
	public void onlyElevenDigitMobileNumbersAreLegal() {
		assertTrue(Utils.isLegalPhoneNumber("13800000000"));
		assertTrue(Utils.isLegalPhoneNumber("19912345678"));
		// An eleven-digit number starting with 12 is rejected while the 13 and 19 prefixes pass.
		// Ten or twelve digits, a letter, the empty string and null all fail.
		assertFalse(Utils.isLegalPhoneNumber("12800000000"));
		assertFalse(Utils.isLegalPhoneNumber("1380000000"));
		assertFalse(Utils.isLegalPhoneNumber("138000000001"));
		assertFalse(Utils.isLegalPhoneNumber("1380000000a"));
		assertFalse(Utils.isLegalPhoneNumber(""));
		assertFalse(Utils.isLegalPhoneNumber(null));
	}

	@Test
	public void sizesTakeTheLargestUnitBelowTheirValue() {
		assertEquals("0B", Utils.convertSize(0));
		assertEquals("1023B", Utils.convertSize(1023));
		assertEquals("1.00KB", Utils.convertSize(1024));
		// 1536 / 1024 = 1.5, shown with two decimals as 1.50KB; values below 1024 stay whole bytes
		// with no decimals.
		assertEquals("1.50KB", Utils.convertSize(1536));
		assertEquals("1023.00KB", Utils.convertSize(1023 * 1024));
		// 2359296 / 1024 / 1024 = 2.25, so MB is chosen; 1023 * 1024 is still below 1 MB and stays
		// at 1023.00KB.
		assertEquals("2.25MB", Utils.convertSize(2359296));
		assertEquals("3.00GB", Utils.convertSize(3L * 1024 * 1024 * 1024));
		// GB is the largest unit, so 2048 GB is not carried into a larger one.
		assertEquals("2048.00GB", Utils.convertSize(2048L * 1024 * 1024 * 1024));
	}

	@Test
	public void sameDayMeansTheSameCalendarDate() {
		Calendar morning = Calendar.getInstance();
		// Morning and night are one second inside each end of the same date, and nextDay is the
		// first second of the following date.
		morning.set(2016, Calendar.MAY, 26, 0, 0, 1);
		Calendar night = Calendar.getInstance();
		night.set(2016, Calendar.MAY, 26, 23, 59, 59);
		Calendar nextDay = Calendar.getInstance();
		nextDay.set(2016, Calendar.MAY, 27, 0, 0, 0);
		Calendar nextYear = Calendar.getInstance();
		nextYear.set(2017, Calendar.MAY, 26, 12, 0, 0);
		assertTrue(Utils.isSameDay(morning.getTimeInMillis(), night.getTimeInMillis()));
		assertFalse(Utils.isSameDay(night.getTimeInMillis(), nextDay.getTimeInMillis()));
		// The same month and day one year later is not the same day, so the year is compared too;
		// time 0 also differs from the 2016 date.
		assertFalse(Utils.isSameDay(morning.getTimeInMillis(), nextYear.getTimeInMillis()));
		assertFalse(Utils.isSameDay(0, morning.getTimeInMillis()));
	}
}
