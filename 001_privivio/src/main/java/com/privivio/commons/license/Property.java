/*
 * A named text value attached to a license level or feature, trimmed and never empty, with helpers
 * that read it as a date or an integer. It feeds its name and then its value to the signer.
 */
package com.privivio.commons.license;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Property implements Signable, NamedElement, Serializable {

	private String name;
	private String value;
	
	Property(String name, String value) throws IllegalArgumentException {
		this.name = LicenseUtil.validateName(name);
		this.value = LicenseUtil.nullTrim(value);
		if (this.value == null) {
			throw new IllegalArgumentException("value is null/empty");
		}
	}

	@Override
	public String getName() {
		return name;
	}
	
	public String getValue() {
		return value;
	}
	
	/**
	 * Parses with a clone of the shared dd-MM-yyyy format and returns null instead of throwing
	 * when parsing fails.
	 */
	public Date getDateValue() {
		try {
			SimpleDateFormat dateFormat = (SimpleDateFormat)LicenseConsts.DATE_FORMAT.clone();
			return dateFormat.parse(value);
		} catch (ParseException e) {
			return null;
		}
	}
	
	/**
	 * "12" gives 12, while "1.5" or a number outside the int range gives null.
	 */
	public Integer getIntegerValue() {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}
		
	@Override 
	public void updateSignature(Signer signer) {
		signer.update(name);
		signer.update(value);
	}
	
	@Override
	public String toString() {
		return "property: " + name + "='" + value + "'";
	}
}
