package com.cisco.ccm.admin.utilities;

/**
 * The build type of the active installation, "restricted" or "unrestricted", read from the
 * system property build.type (restricted when it is not set).
 */
public class BuildType {

	public static boolean isActiveUnrestricted() {
		return "unrestricted".equalsIgnoreCase(System.getProperty("build.type", "restricted"));
	}
}
