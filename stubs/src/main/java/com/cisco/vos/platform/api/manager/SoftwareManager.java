/*
 * Stand-in for the platform API's SoftwareManager (README.md, "Stand-ins"): what is installed on
 * this node, read from the platform settings file (stubs.PlatformSettings).
 */
package com.cisco.vos.platform.api.manager;

import com.cisco.vos.platform.api.element.InstalledComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import stubs.PlatformSettings;

public class SoftwareManager {
	private final Properties settings;

	private SoftwareManager(Properties settings) {
		this.settings = settings;
	}

	public static SoftwareManager getInstance() {
		return new SoftwareManager(PlatformSettings.read());
	}

	/** The instance holds no connection to the platform; there is nothing to give back. */
	public void releaseInstance() {
	}

	/** Setting deployed.standalone: this node is not part of a cluster. */
	public static boolean isDeployedStandalone() {
		return PlatformSettings.flag(PlatformSettings.read(), "deployed.standalone");
	}

	/** Whether one of the products is among the installed ones (setting products, comma-separated). */
	public static boolean isProductInstalled(String[] products) {
		List<String> installed = Arrays.asList(PlatformSettings.read().getProperty("products", "").trim().split("\\s*,\\s*"));
		for (String product : products)
			if (installed.contains(product))
				return true;
		return false;
	}

	/** A new list of the installed web applications, in the order of the settings. */
	public ArrayList<InstalledComponent> getInstalledComponents() {
		ArrayList<InstalledComponent> list = new ArrayList<>();
		for (String[] c : PlatformSettings.components(settings))
			list.add(new InstalledComponent(c[1], "", c[0], c[2]));
		return list;
	}
}
