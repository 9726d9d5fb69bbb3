/*
 * Checks that LicenseReader.read refuses bad input with a message starting with a given text.
 * Licences are mostly built in memory as a root element with a fixed schema and uuid around a
 * given body, and read alone or with an internal-features document.
 */
package com.privivio.commons.license;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class LicenseReaderTest {

	/**
	 * 256 hex characters, enough for the reader to accept the element and go on to the
	 * authenticity check, which then fails.
	 */
	private static final String SIGNATURE = "<signature>" + "0123456789ABCDEF".repeat(16) + "</signature>";

	private static InputStream xml(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	private static InputStream license(String body) {
		return xml("<license schema='1.0' uuid='3f2b8c1e-5a7d-4e9b-8c21-6d0f4a9b7e13'>" + body + "</license>");
	}

	/**
	 * Passes only if read throws LicenseException whose message begins with expected. A successful
	 * read fails the test, and any other exception propagates.
	 */
	private static void assertRefused(String expected, InputStream licenseIn, InputStream internalFeaturesIn) {
		try {
			if (internalFeaturesIn == null) {
				LicenseReader.read(licenseIn);
			} else {
				LicenseReader.read(licenseIn, internalFeaturesIn);
			}
			fail("read a licence that should have been refused");
		} catch (LicenseException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(expected));
		}
	}

	@Test
	public void readEndsInTheSignatureCheck() throws Exception {
		assertRefused("License authenticity and integrity check failed", new FileInputStream("sample/license.xml"), null);
		// no <properties>, <features> or <packagegroups>: still read up to the check
		assertRefused("License authenticity and integrity check failed", license(SIGNATURE), null);
	}

	@Test
	public void readRejectsCorruptLicences() {
		// A licence with no signature element is reported as a corrupt signature.
		assertRefused("Signature is corrupt.", license("<features><a/></features>"), null);
		// Duplicate feature names, and on the next line duplicate property names, make the file
		// corrupt even with a signature present.
		assertRefused("License file is corrupt", license("<features><a/><a/></features>" + SIGNATURE), null);
		assertRefused("License file is corrupt", license("<features><a><properties><p>1</p><p>2</p></properties></a></features>" + SIGNATURE), null);
		assertRefused("Failed to read license", xml("not xml"), null);
	}

	@Test
	public void readWithInternalFeatures() throws Exception {
		assertRefused("License authenticity and integrity check failed",
				new FileInputStream("sample/license.xml"), new FileInputStream("sample/internalfeatures.xml"));
		// Two internal features named x are refused with their own message instead of reaching the
		// authenticity check.
		assertRefused("Found multiple internal features with the same name",
				license("<features><internal/></features>" + SIGNATURE),
				xml("<internalfeatures><feature enabled='true'>x</feature><feature>x</feature></internalfeatures>"));
		// An unclosed root element is a parse error, reported as a failure to read internal
		// features.
		assertRefused("Failed to read internal features", license(SIGNATURE), xml("<internalfeatures>"));
	}
}
