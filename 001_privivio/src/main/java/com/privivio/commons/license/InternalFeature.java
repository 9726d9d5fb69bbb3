/*
 * A Feature that also carries an enabled flag from the internal features document. LicenseReader
 * keeps only the enabled ones, as children of the internal feature.
 */
package com.privivio.commons.license;

class InternalFeature extends Feature {

	private boolean isEnabled;
	
	InternalFeature(String name, boolean isEnabled, SequenceSet<Property> properties, SequenceSet<Feature> features) throws IllegalArgumentException {
		super(name, properties, features);
		this.isEnabled = isEnabled;
	}

	public boolean isEnabled() {
		return isEnabled;
	}
	
}
