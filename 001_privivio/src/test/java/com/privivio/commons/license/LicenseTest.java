/*
 * Builds License objects directly through package constructors, so no signature is involved, and
 * checks lookups by dotted path, typed property values, package groups, expiry and constructor
 * validation. The public license helper builds the licences that the framework's bundle tests
 * register.
 */
package com.privivio.commons.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.UUID;

import org.junit.Test;

/**
 * Tests of what comes after the signature check, on licences built in this package. The framework's tests build theirs here too.
 */
public class LicenseTest {

	/**
	 * Each name becomes a feature with no properties or subfeatures. A null expirationDate gives a
	 * licence that is never expired, as the expiry test shows.
	 */
	public static License license(String expirationDate, String... featureNames) throws LicenseException {
		SequenceSet<Feature> features = new SequenceSet<Feature>();
		for (String name : featureNames) {
			features.add(new Feature(name, null, null));
		}
		return license(expirationDate, features);
	}

	private static License license(String expirationDate, SequenceSet<Feature> features) throws LicenseException {
		// Every licence gets the one package group maps, so package lookups can be tested on any
		// of them.
		return new License("1.0", UUID.randomUUID(), "TEST-1", null, expirationDate, null, null, null, null, null, features,
				new SequenceSet<PackageGroup>(new PackageGroup("maps", "com.privivio-maps")));
	}

	@Test
	public void featuresAndPropertiesByDottedPath() throws Exception {
		Feature map = new Feature("map", new SequenceSet<Property>(new Property("since", "01-02-2026"), new Property("bad", "x")), null);
		// The value " 10 " has surrounding spaces, and the expected 10 shows that integer parsing
		// trims them.
		Feature main = new Feature("main", new SequenceSet<Property>(new Property("max-users", " 10 ")), new SequenceSet<Feature>(map));
		License license = license(null, new SequenceSet<Feature>(main));

		assertTrue(license.hasFeature("main.map"));
		assertFalse(license.hasFeature("main.other"));
		assertFalse(license.hasFeature(""));
		assertEquals(Integer.valueOf(10), license.getProperty("main.max-users").getIntegerValue());
		// Dates read as day-month-year: "01-02-2026" is 1 February 2026 at midnight in the default
		// time zone.
		assertEquals(new GregorianCalendar(2026, Calendar.FEBRUARY, 1).getTime(), license.getProperty("main.map.since").getDateValue());
		// A value that parses as neither integer nor date gives null from both getters rather than
		// throwing.
		assertNull(license.getProperty("main.map.bad").getIntegerValue());
		assertNull(license.getProperty("main.map.bad").getDateValue());
		assertFalse(license.hasProperty("other.max-users"));
	}

	@Test
	public void packageGroupsAndExpiry() throws Exception {
		License license = license("31-12-2027");

		// The stored package com.privivio-maps comes back with its hyphen replaced by a space.
		assertEquals("com.privivio maps", license.getPackage("maps"));
		assertNull(license.getPackage("other"));
		// A licence expiring 31-12-2027 is not expired at the start of that day but is at the
		// start of the next.
		assertFalse(license.isExpired(new GregorianCalendar(2027, Calendar.DECEMBER, 31)));
		assertTrue(license.isExpired(new GregorianCalendar(2028, Calendar.JANUARY, 1)));
		assertFalse(license(null).isExpired());
	}

	@Test
	public void badValuesRejected() {
		// Unparseable expiry dates, dots in feature names and blank property values are all
		// rejected when the object is built.
		assertThrows(IllegalArgumentException.class, () -> license("soon"));
		assertThrows(IllegalArgumentException.class, () -> new Feature("main.map", null, null));
		assertThrows(IllegalArgumentException.class, () -> new Property("empty", " "));
	}
}
