/*
 * The root of a parsed license: header fields, top-level features and named package groups. The
 * constructor trims every text field to null when it is blank and rejects a missing schema id or
 * uuid. It parses the expiration date with a cloned shared format and keeps the trimmed text.
 * updateSignature feeds the header fields in a fixed order, then the inherited properties and
 * features. Package groups are not fed to the signer.
 */
package com.privivio.commons.license;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public final class License extends FeatureContainer implements Serializable {
	
	private String schemaId;
	private UUID uuid;
	private String identifier;
	private String description;
	private Date expirationDate;
	private String expirationDateValue;
	private String licensee;
	private String poc;
	private String pocAddress;
	private String sseReference;
	private String sseProject;
	private SequenceSet<PackageGroup> packageGroups;

	License(String schemaId, UUID uuid, String identifier, String description, String expirationDate, String licensee, String poc, String pocAddress, String sseReference, String sseProject, SequenceSet<Feature> features, SequenceSet<PackageGroup> packageGroups) throws LicenseException {
		// The root level never has its own properties; FeatureContainer turns the null into an
		// empty immutable set.
		super(null, features);
		
		this.schemaId = LicenseUtil.nullTrim(schemaId);
		// Stored as given, with no copy or null check; getPackage needs it to be non-null.
		this.packageGroups = packageGroups;
		if (this.schemaId == null) {
			throw new IllegalArgumentException("schemaId is null/empty");
		}
		
		if (uuid == null) {
			throw new IllegalArgumentException("uuid is null");
		}
		this.uuid = uuid;

		this.identifier = LicenseUtil.nullTrim(identifier);
		this.description = LicenseUtil.nullTrim(description);
		
		if (LicenseUtil.nullTrim(expirationDate) != null) {
			try {
				// The trimmed text is kept because updateSignature feeds this string, not the
				// parsed Date.
				this.expirationDateValue = LicenseUtil.nullTrim(expirationDate);				
				// SimpleDateFormat is not thread-safe, so each parse uses its own clone of the
				// shared dd-MM-yyyy instance.
				SimpleDateFormat dateFormat = (SimpleDateFormat)LicenseConsts.DATE_FORMAT.clone();
				this.expirationDate = dateFormat.parse(this.expirationDateValue);
			} catch (ParseException e) {
				// Callers see an unchecked IllegalArgumentException here, for example for text
				// that is not day-month-year separated by dashes.
				throw new IllegalArgumentException("expirationDate is invalid: " + e.getMessage());
			}
		}
		
		this.licensee = LicenseUtil.nullTrim(licensee);
		this.poc = LicenseUtil.nullTrim(poc);
		this.pocAddress = LicenseUtil.nullTrim(pocAddress);
		this.sseReference = LicenseUtil.nullTrim(sseReference);
		this.sseProject = LicenseUtil.nullTrim(sseProject);
	}
	
	public String getSchemaId() {
		return schemaId;
	}
	
	public UUID getUUID() {
		return uuid;
	}
	
	public String getIdentifier() {
		return identifier;
	}
	
	public String getDescription() {
		return description;
	}
	
	public Date getExpirationDate() {
		return expirationDate;
	}
	
	String getExpirationDateAsString() {
		return expirationDateValue;
	}
	
	public String getLicensee() {
		return licensee;
	}
	
	public String getPoc() {
		return poc;
	}
	
	public String getPocAddress() {
		return pocAddress;
	}
	
	public String getSSEReference() {
		return sseReference;
	}
	
	public String getSSEProject() {
		return sseProject;
	}
	
	SequenceSet<PackageGroup> getPackageGroups(){
		return packageGroups;
	}
	
	/**
	 * Looks up a group by its element name and returns its package text with each '-' turned into
	 * a space, so "pro-edition" becomes "pro edition". It returns null for a null or empty name,
	 * an unknown group or a null package.
	 */
	public String getPackage(String name) {
		if (name != null && name.length() > 0) {			
			PackageGroup packageGroup = packageGroups.get(name);
			if (packageGroup != null && packageGroup.getPackage() != null) {
				return packageGroup.getPackage().replace('-', ' ');
			}
		}
		return null;
	}
	
	public boolean isExpired() {
		return isExpired(new Date());
	}

	public boolean isExpired(Calendar calendar) {
		return isExpired(calendar.getTime());
	}

	/**
	 * The comparison is strict, so the exact expiration instant is not yet expired, and a license
	 * with no date never expires. The parsed date is midnight at the start of the given day in the
	 * default time zone, so any later moment of that day already counts as expired.
	 */
	public boolean isExpired(Date date) {
		return expirationDate != null && date.getTime() > expirationDate.getTime();
	}

	@Override
	public void updateSignature(Signer signer) {
		signer.update(schemaId);
		// Uppercased so the signed text doesn't depend on the lowercase hex that UUID.toString
		// produces.
		signer.update(uuid.toString().toUpperCase());
		signer.update(identifier);
		signer.update(description);
		signer.update(expirationDateValue);
		signer.update(licensee);
		signer.update(poc);
		signer.update(pocAddress);
		signer.update(sseReference);
		signer.update(sseProject);
		// The inherited part comes after the header. Because the root has no properties, an empty
		// properties set is fed before the features.
		super.updateSignature(signer);
	}
}
