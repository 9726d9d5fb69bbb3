package com.privivio.commons.license;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Example: reads a licence file, and an internal-features file when a second one is given, and prints the licence's
 * identifier, features and package groups, or why it was refused.
 */
public class LicenseExample {

	public static void main(String[] args) throws IOException {
		// A null resource is allowed in try-with-resources and is not closed, so one argument
		// reads the licence alone.
		try (InputStream licenseIn = new FileInputStream(args[0]);
				InputStream internalFeaturesIn = args.length > 1 ? new FileInputStream(args[1]) : null) {
			print(internalFeaturesIn != null ? LicenseReader.read(licenseIn, internalFeaturesIn) : LicenseReader.read(licenseIn));
		} catch (LicenseException e) {
			System.out.println(e.getMessage());
			// Only a refused licence exits with 1; an IOException is not caught here and
			// propagates out of main.
			System.exit(1);
		}
	}

	/**
	 * Prints the licence's identifier, features and package groups.
	 */
	public static void print(License license) {
		System.out.println("identifier: " + license.getIdentifier());
		print(license.getFeatures(), "");
		for (PackageGroup packageGroup : license.getPackageGroups()) {
			System.out.println(packageGroup);
		}
	}

	private static void print(SequenceSet<Feature> features, String indent) {
		for (Feature feature : features) {
			System.out.println(indent + feature);
			// Nested features print under their parent, each level two spaces deeper.
			print(feature.getFeatures(), indent + "  ");
		}
	}
}
