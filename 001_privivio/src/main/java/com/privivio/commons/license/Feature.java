/*
 * A named feature in a license tree. It keeps its own properties and sub-features through
 * FeatureContainer, and its trimmed name may not contain a dot.
 */
package com.privivio.commons.license;

public class Feature extends FeatureContainer implements Signable, NamedElement {

	private String name;
	
	Feature(String name, SequenceSet<Property> properties, SequenceSet<Feature> features) throws IllegalArgumentException {
		super(properties, features);
		this.name = LicenseUtil.validateName(name);
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public void updateSignature(Signer signer) {
		super.updateSignature(signer);
		// The name is fed after the properties and features, so reordering these calls changes the
		// data that must match the stored signature.
		signer.update(name);
	}
	
	@Override
	public String toString() {
		return "feature: " + name;
	}
}
