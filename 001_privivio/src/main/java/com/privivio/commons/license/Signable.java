/*
 * Implemented by the license parts that push their data, in a fixed order, into a Signer for
 * verification.
 */
package com.privivio.commons.license;

interface Signable {
	
	void updateSignature(Signer signer);
}
