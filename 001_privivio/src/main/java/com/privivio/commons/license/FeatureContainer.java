/*
 * Holds one level of a license tree, its properties and child features, as immutable SequenceSets,
 * and resolves dotted paths through them. getProperty splits at the last dot, looking up the
 * prefix as a feature path and the tail as a property. getFeature splits at the first dot and
 * recurses into each named child. updateSignature feeds the properties first, then the features.
 */
package com.privivio.commons.license;

import java.io.Serializable;

class FeatureContainer implements Signable, Serializable {

	private SequenceSet<Property> properties;
	private SequenceSet<Feature> features;
	
	public FeatureContainer(SequenceSet<Property> properties, SequenceSet<Feature> features) {
		// A null argument becomes an empty set, and the stored copies throw on add.
		this.properties = (properties != null ? properties : new SequenceSet<Property>()).toImmutableInstance();
		this.features = (features != null ? features : new SequenceSet<Feature>()).toImmutableInstance();
	}
	
	SequenceSet<Property> getProperties() {
		return properties;
	}
	
	SequenceSet<Feature> getFeatures() {
		return features;
	}
	
	public boolean hasProperty(String name) {
		return getProperty(name) != null;
	}
	
	public Property getProperty(String name) {
		// Example: "a.b.limit" resolves feature path "a.b" and then property "limit" on it. The
		// name must be non-null here.
		int index = name.lastIndexOf(".");
		if (index == -1) {
			return properties.get(name);
		} else {
			Feature feature = getFeature(name.substring(0, index));
			return feature != null ? feature.getProperty(name.substring(index + 1)) : null;
		}
	}

	public boolean hasFeature(String name) {
		return getFeature(name) != null;
	}
	
	public Feature getFeature(String name) {
		// This also covers an empty prefix, so getProperty(".x") yields null.
		if (name == null || name.length() <= 0) {
			return null;
		}
		
		int index = name.indexOf(".");
		if (index == -1) {
			return features.get(name);
		} else {
			Feature feature = features.get(name.substring(0, index));
			return feature != null ? feature.getFeature(name.substring(index + 1)) : null;
		}
	}
	
	@Override
	public void updateSignature(Signer signer) {
		signer.update(properties);
		signer.update(features);
	}
}
