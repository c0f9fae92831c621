/*
 * Pairs a service name with a raw ArrayList; both are null until set, and the getter returns the
 * stored list itself.
 */
package com.cisco.ccm.admin.xmlhandler;

import java.util.ArrayList;

public class VendorConfigHelp {


	private String serviceName = null;
	ArrayList xmlList;
	
	
	public String getServiceName () { return this.serviceName;}
	public ArrayList getXmlList() { return this.xmlList;}
	public void setServiceName (String serviceName) {this.serviceName = serviceName;}
	public void setXmlList(ArrayList list) { this.xmlList = list;}
	
	

}
