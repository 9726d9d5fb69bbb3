/*
 * Static helpers for hex conversion and for the trimming and naming rules the license model
 * applies when it is constructed.
 */
package com.privivio.commons.license;

class LicenseUtil {
	
	static String bytesToHexString(byte[] in) {
	    StringBuilder out = new StringBuilder(in.length * 2);
	    for (int n = 0; n < in.length; n++) {
	        // High nibble, then low nibble. For example, byte 0x3F gives '3' and 'f', which the
	        // final uppercase turns into "3F".
	        out.append(Character.forDigit((in[n] & 0xF0) >> 4, 16));
	        out.append(Character.forDigit((in[n] & 0xF), 16));
	    }
	    return out.toString().toUpperCase();
	}

	static byte[] hexStringToBytes(String in) {
		// Two characters per byte, so "3F" gives one byte of value 63. An odd trailing character
		// is dropped.
		byte[] os = new byte[in.length() / 2];
		for (int n = 0; n < os.length; n++) {
			os[n] = (byte)(Character.digit(in.charAt(2 * n), 16) << 4 | Character.digit(in.charAt(2 * n + 1), 16));
		}
	    return os;
	} 

	/**
	 * Blank input of any length, including whitespace only, becomes null, so callers test for null
	 * alone.
	 */
	static String nullTrim(String value) {
		if (value != null) {
			value = value.trim();
			if (value.length() > 0) {
				return value;
			}
		}
		return null;
	}

	/**
	 * Dots are rejected because FeatureContainer uses them as path separators.
	 */
	static String validateName(String name) throws IllegalArgumentException {
		name = nullTrim(name);
		if (name == null) {
			throw new IllegalArgumentException("name is null/empty");
		} else if (name.contains(".")) {
			throw new IllegalArgumentException("name must not contain '.': " + name);
		} 
		return name;
	}
}
