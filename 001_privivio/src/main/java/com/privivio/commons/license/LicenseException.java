/*
 * Checked exception that LicenseReader and SignatureVerifier raise for unreadable, corrupt or
 * unverifiable licenses. Only this package can construct it.
 */
package com.privivio.commons.license;

public class LicenseException extends Exception {
	
	LicenseException() {
		super();
	}
	
	LicenseException(String message) {
		super(message);
	}

	LicenseException(String message, Throwable cause) {
		super(message,cause);
	}
	
	LicenseException(Throwable cause) {
		super(cause);
	}
}
