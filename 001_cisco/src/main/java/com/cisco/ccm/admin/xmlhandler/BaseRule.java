/*
 * Holds three string settings; the nullable setting falls back to "false" whenever it is unset or
 * blank.
 */
package com.cisco.ccm.admin.xmlhandler;

public class BaseRule {
	protected String nullable = "false";
	protected String defaultVal = "";
	protected String defaultString = "";


	public String getNullable() {
		// Null or whitespace-only values such as "  " give "false"; other values come back
		// untrimmed.
		return (nullable == null || nullable.trim().length() == 0) ? "false" : nullable;
	}
	public void setNullable( String nullable ) {
		this.nullable = nullable;
	}
	public String getDefaultVal() {
		return defaultVal;
	}
	public void setDefaultVal( String defaultVal ) {
		this.defaultVal = defaultVal;
	}
	public String getDefaultString() {
		return defaultString;
	}
	public void setDefaultString( String defaultString ) {
		this.defaultString = defaultString;
	}

}
