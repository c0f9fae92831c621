/*
 * Stand-in for the platform API's InstalledComponent (README.md, "Stand-ins"): one web
 * application installed on this node, as SoftwareManager reports it.
 */
package com.cisco.vos.platform.api.element;

public class InstalledComponent {
	private final String displayName;
	private final String id;
	private final String adminUrl;

	/** The version is not kept: no caller asks for it. */
	public InstalledComponent(String displayName, String version, String id, String adminUrl) {
		this.displayName = displayName;
		this.id = id;
		this.adminUrl = adminUrl;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getId() {
		return id;
	}

	/** The context path of the web application, or the full URL of one on another server. */
	public String getAdminUrl() {
		return adminUrl;
	}
}
