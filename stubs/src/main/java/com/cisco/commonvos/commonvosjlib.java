/*
 * Stand-in for the platform's commonvosjlib (README.md, "Stand-ins"): the product's entries of the
 * navigation menu and whether disaster recovery is on, read from the platform settings file
 * (stubs.PlatformSettings).
 */
package com.cisco.commonvos;

import java.util.Properties;

import stubs.PlatformSettings;

public class commonvosjlib {
	private final Properties settings = PlatformSettings.read();

	/**
	 * The navigation element of the installed web application with that admin URL, as
	 * "value=message key", or " " when it has none; callers test for that very " " with !=.
	 */
	public String addProductElement(String adminUrl) {
		for (String[] c : PlatformSettings.components(settings))
			if (c[2].equals(adminUrl) && !c[3].isEmpty())
				return c[3];
		return " ";
	}

	/** Setting drf.enabled: the disaster recovery system is available. */
	public boolean enableDRF() {
		return PlatformSettings.flag(settings, "drf.enabled");
	}

	/** Setting drf.required: the disaster recovery system must be set up. */
	public boolean isDrfRequried() {
		return PlatformSettings.flag(settings, "drf.required");
	}
}
