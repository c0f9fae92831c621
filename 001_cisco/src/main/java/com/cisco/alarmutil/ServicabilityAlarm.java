/*
 * Declares package-private native bindings that the static initializer links by loading the
 * AlarmUtilJNI library when the class is first initialized.
 */
package com.cisco.alarmutil;

public class ServicabilityAlarm
{
	static
	{
		System.loadLibrary("AlarmUtilJNI");
	}

	native int init(String Facility,String CatalogName,String catPath,boolean validateCatalog);
	native int bindCatalog(String CatalogName);
	native int addMonitors(String monitorName);
	native int sendAlarm(String AlarmName);
	native int sendAlarm(String AlarmName,Object parameterList[]);
	native int uninitialize();
	native int reRead();

	
}
