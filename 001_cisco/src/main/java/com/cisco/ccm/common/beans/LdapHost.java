/*
 * Carries one LDAP server's host name, SSL flag, port and protocol number as independently
 * settable fields.
 */
package com.cisco.ccm.common.beans;

/**
 * Object to hold data about an LDAP server
 *
*/
public class LdapHost
{
	private String hostname = null;
	private boolean useSsl = false;
	private long protocol = 0;
	/**
	 * Defaults to 389, the standard plain LDAP port; setUseSsl leaves it unchanged.
	 */
	private long port = 389;
	
	public String toString()
	{
		// Puts each field on its own line, tab-indented after the first; a new instance ends with
		// "\n\tprotocol = 0".
		String s = "hostname = " + this.hostname;
		s += "\n\tuseSSL = " + this.useSsl;
		s += "\n\tport = " + this.port;
		s += "\n\tprotocol = " + this.protocol;
		return s;
	}
	
	public String getHostname() {
		return hostname;
	}

	public void setHostname(String host) {
		this.hostname = host;
	}
	
	public boolean isUseSsl() {
		return useSsl;
	}
	
	public void setUseSsl(boolean bUseSsl) {
		this.useSsl = bUseSsl;
	}
	
	public long getPort() {
		return port;
	}

	
	public void setPort(long portNum) {
		this.port = portNum;
	}
	
	public long getProtocol() {
		return protocol;
	}
	
	public void setProtocol(long proto) {
		this.protocol = proto;
	}
}
