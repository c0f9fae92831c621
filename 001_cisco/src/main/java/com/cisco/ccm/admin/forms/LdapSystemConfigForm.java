package com.cisco.ccm.admin.forms;

/**
 * The LDAP system settings: synchronisation from an LDAP server on or off, the server (its type
 * key) and the attribute that holds the user id. LdapSystemConfigFormHandler stores them.
 */
public class LdapSystemConfigForm extends BaseItemForm {
	private boolean syncEnabled;
	private long tkLdapServer;
	private String userIdAttributeName;

	public boolean isSyncEnabled() {
		return syncEnabled;
	}

	public void setSyncEnabled(boolean syncEnabled) {
		this.syncEnabled = syncEnabled;
	}

	public long getTkLdapServer() {
		return tkLdapServer;
	}

	public void setTkLdapServer(long tkLdapServer) {
		this.tkLdapServer = tkLdapServer;
	}

	public String getUserIdAttributeName() {
		return userIdAttributeName;
	}

	public void setUserIdAttributeName(String userIdAttributeName) {
		this.userIdAttributeName = userIdAttributeName;
	}
}
