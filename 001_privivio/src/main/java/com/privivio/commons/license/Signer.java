/*
 * Feeds licence content into one JCA Signature for SHA1withRSA. String values go in as encoded
 * bytes, and each element of a set adds its own content by calling back into this signer.
 */
package com.privivio.commons.license;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;

abstract class Signer {

	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

	private Signature signature;

	Signer() throws LicenseException {
		try {
			signature = Signature.getInstance(SIGNATURE_ALGORITHM);
		} catch (NoSuchAlgorithmException e) {
			throw new LicenseException("Signature algorithm is not available.", e);
		}
	}

	Signature getSignatureAlgorithm() {
		return signature;
	}

	void update(String value) {
		// A null value adds nothing to the signed bytes rather than failing.
		if (value == null) {
			return;
		}
		try {
			signature.update(value.getBytes(LicenseConsts.CHARACTER_ENCODING));
		} catch (SignatureException | UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	<T extends NamedElement & Signable> void update(SequenceSet<T> set) {
		// Each element receives this signer and adds its own content, in the set's iteration
		// order.
		for (T element : set) {
			element.updateSignature(this);
		}
	}
}
