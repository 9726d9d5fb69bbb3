/*
 * A name paired with package text from the packagegroups element, which License.getPackage looks
 * up by name. It does not implement Signable, so package groups are outside the verified data.
 */
package com.privivio.commons.license;

import java.io.Serializable;

//Package Objects
public class PackageGroup implements NamedElement, Serializable{

	private String packag;
    private String name;
	
    public PackageGroup(String name, String packageName) {
		packag = packageName;
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getPackage() {
		return packag;
	}
	
	@Override
	public String toString() {
		return "Package Group: " + getName() + "Package: " + getPackage();
	}
}
