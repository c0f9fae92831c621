package com.cisco.ccm.admin.beans;

/**
 * One line of an end user's license usage: either the user's name, or a class of devices
 * (a column of LicensingResourceUsage) and the units the user holds of it.
 */
public class LicenseUserBean {
	private final String userName;
	private final String resource;
	private final int units;

	public LicenseUserBean(String userName, String resource, int units) {
		this.userName = userName;
		this.resource = resource;
		this.units = units;
	}

	/** The user's name on the line that names the user, else null. */
	public String getUserName() {
		return userName;
	}

	public String getResource() {
		return resource;
	}

	public int getUnits() {
		return units;
	}
}
