/*
 * Declares the native entry points behind the alarm calls, package-private so only this package
 * can reach them. Overloads differ only in adding a value array, a catalog name or, for the
 * big-buffer variants, a buffer size; every method returns an int status.
 */
package com.cisco.alarmutil;

public class GenericAlarmJNI {
	static {
		// Runs once when the class is initialized; if the library cannot be found, that first use
		// fails with UnsatisfiedLinkError.
		System.loadLibrary("GenericAlarmJNI");
	}
	
	native int init(String appID, String catalogName);
	native int bindCatalog(String applicationName);
	native int addCatalog(String applicationName);
	native int addMonitors(String sMonitorName, String applicationName, String appID,
			String remoteNode);
	native int updateMonitor(String monitorName, String remoteNode, int severity, int status);
	native int sendAlarm(String eventCode);
	native int sendAlarm(String eventCode, String catalogName);
	native int sendAlarm(String eventCode, Object[] values);
	native int sendAlarm(String eventCode, Object[] values, String catalogName);
	native int sendAlarmwithBigBuffer(String eventCode, Object[] values);
	native int sendAlarmwithBigBuffer(String eventCode, Object[] values,String catalogName);
	native int sendAlarmwithBigBuffer(String eventCode, int bufferSize, Object[] values);
	native int sendAlarmwithBigBuffer(String eventCode, int bufferSize, Object[] values, String catalogName);
	native int uninitialize();
	native int reRead();
}
