/*
 * Checks Utils helpers: the mobile-number and URL checks, the 万 abbreviation of large counts, and
 * the year-month-day text of formatDate.
 */
package com.ixlador.Lyra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void checkPhoneTakesOnlyElevenDigitMobileNumbers() {
		assertTrue(Utils.checkPhone("13812345678"));
		// A second digit of 2, ten or twelve digits, a letter, or null are each refused; only the
		// eleven-digit 138 number passes.
		assertFalse(Utils.checkPhone("12812345678"));
		assertFalse(Utils.checkPhone("1381234567"));
		assertFalse(Utils.checkPhone("138123456789"));
		assertFalse(Utils.checkPhone("1381234567a"));
		assertFalse(Utils.checkPhone(null));
	}

	@Test
	public void formatCountShowsTenThousandsIn万() {
		assertEquals("9999", Utils.formatCount(9999));
		assertEquals("1.0万", Utils.formatCount(10000));
		// 9999 stays plain, while 12345 shows one decimal of ten thousands, 1.2万.
		assertEquals("1.2万", Utils.formatCount(12345));
	}

	@Test
	public void isUrlTakesHttpAndHttpsOnly() {
		assertTrue(Utils.isUrl("http://127.0.0.1/act/1"));
		assertTrue(Utils.isUrl("https://example.org/a?b=c"));
		assertFalse(Utils.isUrl("ftp://example.org"));
		assertFalse(Utils.isUrl("example.org"));
		assertFalse(Utils.isUrl(""));
		assertFalse(Utils.isUrl(null));
	}

	@Test
	public void formatDateGivesYearMonthDaySplitByHyphens() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(1990, Calendar.MAY, 7);
		// Month and day are compared as numbers, so the check holds whether or not formatDate
		// zero-pads them.
		String[] s = Utils.formatDate(c.getTimeInMillis()).split("-");
		assertEquals("1990", s[0]);
		assertEquals(5, Integer.parseInt(s[1]));
		assertEquals(7, Integer.parseInt(s[2]));
	}
}
