/*
 * Checks three static helpers of ALAppController against the JVM's default locale and clock: the
 * country key picked from the device locale, the date cut-off check, and the md5 hex string.
 */
package ly.appt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ALAppControllerTest {
	/**
	 * Captured when the test instance is built, so tearDown can put back the default locale that
	 * the country test changes.
	 */
	Locale locale = Locale.getDefault();

	@After
	public void tearDown() {
		Locale.setDefault(locale);
	}

	@Test
	public void countryMapsDeviceCountryAndNeverNull() {
		Locale.setDefault(new Locale("en", "GB"));
		assertEquals("countryUK", ALAppController.getCountry());
		Locale.setDefault(new Locale("es", "PE"));
		assertEquals("countrySpanishLatAm", ALAppController.getCountry());
		Locale.setDefault(new Locale("en"));
		assertEquals("countryOther", ALAppController.getCountry());
	}

	/** PhotoListFragment passes months counted from 1 (7 is July). */
	@Test
	public void laterThanDateCountsMonthsFromOne() {
		Calendar c = Calendar.getInstance();
		// Stepping one day back and then two days forward puts the date just before and just after
		// now, so both sides of the cut-off are checked.
		c.add(Calendar.DAY_OF_MONTH, -1);
		assertTrue(later(c));
		c.add(Calendar.DAY_OF_MONTH, 2);
		assertFalse(later(c));
	}

	static boolean later(Calendar c) {
		return ALAppController.isLaterThanDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void md5IsLowerCaseHexWithLeadingZeros() {
		// The expected digest begins with 0, so the check fails if a byte's leading zero is
		// dropped.
		assertEquals("0cc175b9c0f1b6a831c399e269772661", ALAppController.md5("a"));
	}
}
