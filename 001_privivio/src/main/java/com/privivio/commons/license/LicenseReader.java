/*
 * Parses license XML into a License and checks it against the signature stored in the same
 * document. Each read loads the DOM and builds the feature tree and package groups. It replaces a
 * top-level internal feature with the enabled entries of an optional second document, and only
 * then verifies. Verification runs over the built License, so the checked data is whatever
 * updateSignature feeds, not the raw XML. Both entry points are synchronized on the class, so
 * reads run one at a time.
 */
package com.privivio.commons.license;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class LicenseReader {

	private LicenseReader() {
	}
	
	/**
	 * With no internal entries supplied, any internal feature in the license becomes one with no
	 * children.
	 */
	public static synchronized License read(InputStream in) throws LicenseException {
		Document document = loadLicenseDocument(in);
		License license = createLicense(document);
		// Verification runs after building, so parse errors surface before signature errors. Null
		// signature text makes the verifier constructor throw "Signature is corrupt."
		if (!((new SignatureVerifier(getSignature(document))).verify(license))) { 
			throw new LicenseException("License authenticity and integrity check failed: License has been tampered with.");
		}
		return license;
	}

	public static synchronized License read(InputStream licenseIn, InputStream internalFeaturesIn) throws LicenseException {
		Document document = loadLicenseDocument(licenseIn);
		Document internalFeaturesDocument = loadInternalFeaturesDocument(internalFeaturesIn);
		// The signature is checked after the internal substitution, so the names of the enabled
		// internal entries are part of the data that must match.
		License license = createLicense(document, internalFeaturesDocument);
		if (!((new SignatureVerifier(getSignature(document))).verify(license))) { 
			throw new LicenseException("License authenticity and integrity check failed: License has been tampered with.");
		}
		return license;
	}
	
	private static Document loadDocument(InputStream in) throws ParserConfigurationException, IOException, SAXException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities or external DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(in);
		// normalize merges adjacent text nodes, so each element's text content reads as one
		// string.
		document.getDocumentElement().normalize();
		return document;
	}
	
	/**
	 * Wraps any parse or configuration failure, keeping the cause, in a message that names which
	 * input failed.
	 */
	private static Document loadLicenseDocument(InputStream in) throws LicenseException {
		try {
			return loadDocument(in);
		} catch (Exception e) {
			throw new LicenseException("Failed to read license: " + e.getMessage(), e);
		}
	}

	private static Document loadInternalFeaturesDocument(InputStream in) throws LicenseException {
		try {
			return loadDocument(in);
		} catch (Exception e) {
			throw new LicenseException("Failed to read internal features: " + e.getMessage(), e);
		}
	}
	
	private static String getSignature(Document document) {
		Node child = XMLUtil.getChild(document, LicenseConsts.LICENSE);
		return XMLUtil.getChildContent(child, LicenseConsts.SIGNATURE);
	}
	
	/**
	 * Shared builder for both read forms. internalFeatures is only iterated when the license has a
	 * top-level internal feature.
	 */
	private static License createLicense(Document document, SequenceSet<InternalFeature> internalFeatures) throws LicenseException {
		Node node = XMLUtil.getChild(document, LicenseConsts.LICENSE);
		
		String schemaId = XMLUtil.getAttribute(node, LicenseConsts.SCHEMA);
		// A malformed uuid attribute throws IllegalArgumentException from UUID.fromString, which
		// is not wrapped in a LicenseException.
		UUID uuid = UUID.fromString(XMLUtil.getAttribute(node, LicenseConsts.UUID));
		String identifier = XMLUtil.getChildContent(node, LicenseConsts.IDENTIFIER);
		String description = XMLUtil.getChildContent(node, LicenseConsts.DESCRIPTION);
		String expirationDate = XMLUtil.getChildContent(node, LicenseConsts.EXPIRATION_DATE);
		String licensee = XMLUtil.getChildContent(node, LicenseConsts.LICENSEE);
		String poc = XMLUtil.getChildContent(node, LicenseConsts.POC);
		String pocAddress = XMLUtil.getChildContent(node, LicenseConsts.POC_ADDRESS);
		String sseReference = XMLUtil.getChildContent(node, LicenseConsts.SSE_REFERENCE);
		String sseProject = XMLUtil.getChildContent(node, LicenseConsts.SSE_PROJECT);
		// Features come from the features child, recursively; the root's own properties are not
		// read.
		SequenceSet<Feature> features = getFeatures(node);
		
		// The internal feature in the license file only acts as a marker. Its properties and
		// children are dropped and replaced by a new internal feature. SequenceSet iterates sorted
		// by name, so adding it last doesn't change its place in the signed order.
		if (features.contains(LicenseConsts.INTERNAL_LICENSE_FEATURE)) {
			features.remove(LicenseConsts.INTERNAL_LICENSE_FEATURE);
			features.add(createInternalFeature(internalFeatures));
		}
		
		SequenceSet<PackageGroup> packageGroups = getPackageGroups(node);
		
		return new License(schemaId, uuid, identifier, description, expirationDate, licensee, poc, pocAddress, sseReference, sseProject, features, packageGroups);
	}

	/**
	 * Collects the enabled entries, in name order, as children of a fresh internal feature with no
	 * properties. Example: entries a (enabled) and b (disabled) give an internal feature whose
	 * only child is a.
	 */
	private static Feature createInternalFeature(SequenceSet<InternalFeature> internalFeatures) throws LicenseException {
		SequenceSet<Feature> features = new SequenceSet<Feature>();
		for (InternalFeature feature : internalFeatures) {
			if (feature.isEnabled()) {
				features.add(feature);
			}
		}
		
		return new Feature(LicenseConsts.INTERNAL_LICENSE_FEATURE, new SequenceSet<Property>(), features);
	}
	
	private static License createLicense(Document document) throws LicenseException {
		// With an empty set, the internal marker, if present, becomes a feature with no children.
		SequenceSet<InternalFeature> internalFeatures = new SequenceSet<InternalFeature>();
		return createLicense(document, internalFeatures);
	}
	
	private static License createLicense(Document document, Document internalFeaturesDocument) throws LicenseException {
		// The entries come from the internalfeatures element of the second document.
		Node root = XMLUtil.getChild(internalFeaturesDocument, LicenseConsts.INTERNAL_FEATURES);
		SequenceSet<InternalFeature> internalFeatures = getInternalFeatures(root);
		return createLicense(document, internalFeatures);
	}
	
	/**
	 * Each element child of the properties child becomes a property named by its tag with its text
	 * as the value. Children named features or signature are skipped, matched case-insensitively.
	 * A dotted name or blank text makes the Property constructor throw an unwrapped
	 * IllegalArgumentException.
	 */
	private static SequenceSet<Property> getProperties(Node parent) throws LicenseException {
		SequenceSet<Property> properties = new SequenceSet<Property>();
		Node node = XMLUtil.getChild(parent, LicenseConsts.PROPERTIES);
		for (Node child : XMLUtil.getChildNodes(node, Node.ELEMENT_NODE)) {
			if (!child.getNodeName().equalsIgnoreCase(LicenseConsts.FEATURES) && !child.getNodeName().equalsIgnoreCase(LicenseConsts.SIGNATURE)) {
				Property property = new Property(child.getNodeName(), child.getTextContent());
				// add returns the element it replaced, so a repeated name is reported instead of
				// silently overwriting the first one.
				if (properties.add(property) != null) {
					throw new LicenseException("License file is corrupt: Found multiple properties with the same name: '" + property.getName() + "'");
				}
			}
		}
		return properties;
	}

	/**
	 * Each element child of the features child is one feature named by its tag. Together with
	 * parseFeature this recurses as deep as the XML nests.
	 */
	private static SequenceSet<Feature> getFeatures(Node parent) throws LicenseException {
		SequenceSet<Feature> features = new SequenceSet<Feature>();
		Node node = XMLUtil.getChild(parent, LicenseConsts.FEATURES);
		for (Node child : XMLUtil.getChildNodes(node, Node.ELEMENT_NODE)) {
			Feature feature = parseFeature(child);
			if (features.add(feature) != null) {
				throw new LicenseException("License file is corrupt: Found multiple features with the same name: '" + feature.getName() + "'");
			}
		}
		return features;
	}
	
	private static SequenceSet<InternalFeature> getInternalFeatures(Node parent) throws LicenseException {
		SequenceSet<InternalFeature> features = new SequenceSet<InternalFeature>();
		for (Node child : XMLUtil.getChildNodes(parent, Node.ELEMENT_NODE)) {
			// Only elements named feature count and others are ignored. A duplicate name is an
			// error even when one of the copies is disabled.
			if (child.getNodeName().equals(LicenseConsts.INTERNAL_FEATURE)) {
				InternalFeature feature = parseInternalFeature(child);
				if (features.add(feature) != null) {
					throw new LicenseException("Found multiple internal features with the same name: '" + feature.getName() + "'");
				}
			}
		}
		return features;
	}
	
	private static Feature parseFeature(Node node) throws LicenseException {
		SequenceSet<Property> properties = getProperties(node);
		SequenceSet<Feature> features = getFeatures(node);
		String name = node.getNodeName();
		return new Feature(name, properties, features);
	}
	
	private static InternalFeature parseInternalFeature(Node node) {
		boolean isEnabled = XMLUtil.getAttribute(node, LicenseConsts.INTERNAL_FEATURE_ENABLED, false);
		// The trimmed element text is the name, so a blank or dotted name throws
		// IllegalArgumentException from validateName.
		String name = node.getTextContent().trim();
		return new InternalFeature(name, isEnabled, new SequenceSet<Property>(), new SequenceSet<Feature>());
	}
	
	/**
	 * Unlike properties and features, a repeated tag is not an error: add replaces the earlier
	 * group, so the last one wins. The text is stored untrimmed.
	 */
	private static SequenceSet<PackageGroup> getPackageGroups(Node parent) throws LicenseException {
		SequenceSet<PackageGroup> packageGroups = new SequenceSet<PackageGroup>();
		Node node = XMLUtil.getChild(parent, LicenseConsts.PACKAGEGROUPS);
		for (Node child : XMLUtil.getChildNodes(node, Node.ELEMENT_NODE)) {
			PackageGroup packageGroup = new PackageGroup(child.getNodeName(),child.getTextContent());
			packageGroups.add(packageGroup);
		}
		return packageGroups;
	}
}
