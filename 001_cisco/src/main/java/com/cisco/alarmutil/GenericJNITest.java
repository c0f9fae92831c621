/*
 * Manual driver for GenericAlarms, whose mode is chosen by the first argument. With no argument or
 * TestSNMPTrap, it adds syslog and trap monitors and then sends a set of test alarms without
 * parameters. TestAuditLog sends one audit alarm through an instance taken from
 * GenericAlarmWrapper. Any other argument runs a trace-collection test, where the first argument
 * may be Syslog, Alert or Traps and the second may be Update. Results and errors go to standard
 * output.
 */
package com.cisco.alarmutil;

import java.util.Hashtable;

public class GenericJNITest
{
	public static void main(String[] args)
	{
		String sCatalog = null;
		String sFacility;
		int bSyslog = 0;
		int bTraps = 0;
		int bAlert = 0;
		String sRemoteHost = "127.0.0.1";
		int TraceCollectionTrace = 0;
		int TestAuditTrace = 0;
	if(args.length == 0 || args[0].equals("TestSNMPTrap")) {
		sCatalog = "TestAlarmCatalog";
		sFacility = "Cisco CallManager";
		bTraps = 1;
		bSyslog = 1;
		bAlert = 1;

		// An optional second argument replaces the loopback default as the last value passed to
		// AddMonitors below.
		if(args.length > 1)
		{
			sRemoteHost = args[1];
		System.out.println("Test SNMP Trap starts with RemoteHostName" + sRemoteHost );
		}
		else
		{
		System.out.println("Test SNMP Trap starts with Local Host Name, Specify a Remote Sever Name to test Remote Syslog");
		}
	}
	else
	if(args.length > 0 && args[0].equals("TestAuditLog"))
	{
		TestAuditTrace = 1;
		sFacility = "Cisco CCM Servicability";
	}
	else
	{
		TraceCollectionTrace = 1;
		sCatalog = "LpmTctCatalog";
		sFacility = "Cisco Trace Collection Service";
		bSyslog = 0;
		bTraps = 0;
		bAlert = 0;
		for (int i = 0; i < args.length; i++)
		{
			System.out.println(" Arg value is" + args[i]);
		}
		if (args.length > 0)
		{
			if (args[0].equals("Syslog"))
			{
				bSyslog = 1;
			}
			else if (args[0].equals("Alert"))
			{
				bAlert = 1;
			}
			else if (args[0].equals("Traps"))
			{
				bTraps = 1;
			}
		}
	 }

		// Stays null if construction fails; the calls below then throw and end in their catch
		// blocks.
		GenericAlarms alarms = null;
		if(TestAuditTrace == 1)
		{
			try
			{
			alarms = GenericAlarmWrapper.getAuditInstance(sFacility);

			}
			catch (Exception e)
			{
			System.out.println("Alarm Initialization throws  an exception");
			e.printStackTrace();
			}
		}
		else
		{
		try
		{
			alarms = new GenericAlarms(sFacility, sCatalog);
		}
		catch (Exception e)
		{
			System.out.println("Alarm Initialization throws  an exception");
			e.printStackTrace();
		}
		}

		try
		{
			if(TraceCollectionTrace == 1)
			{
				if (bAlert == 1)
				{
					alarms.AddMonitors("Data Collector", sFacility, sFacility, sRemoteHost);
				}
				// In trace mode the second argument is read in every case. When it is Update, the
				// third argument becomes the filter for the syslog monitor, set to level 7 and
				// enabled.
				if(args[1].equals("Update"))
				{
			    	alarms.UpdateMonitor("Sys Log",args[2], 7,1);
				}
			}
			else if(TestAuditTrace != 1)
			{
				alarms.AddMonitors("Sys Log", sFacility, sFacility, sRemoteHost);
				alarms.AddMonitors("SNMP Traps", sFacility, sFacility, sRemoteHost);
			}
		}
		catch (Exception e)
		{
			System.out.println("Add Monitor throws  an exception");
		  e.printStackTrace();
		}

		String sSearchString = "searchString found successfully";
		Hashtable htParameterList = new Hashtable();
		htParameterList.put("SearchString", sSearchString);

		try
		{
			if(TestAuditTrace == 1)
			{
				// The codes map to severity "3", event "UserLogging", resource code 0 and status
				// "Success". Nothing is sent unless audit tracing has been set to 1 beforehand.
				alarms.sendAuditAlarm(sFacility,"AuditEventGenerated","User stopping CallManager Service","127.0.0.1","CCMAdministrator",3,1,0,0);
			}
			else if(TraceCollectionTrace == 1)
		System.out.println("Alarm send returned:" +alarms.sendAlarm("TraceCollectionAlarm",htParameterList));
		else
		{
		// Each test alarm passes a null table, so GenericAlarms uses the bare-name native send.
		System.out.println("TestAlarmInformational sent [Returncode="+alarms.sendAlarm("TestAlarmInformational", null)+"]");
		System.out.println("TestAlarmEmergency sent [Returncode="+alarms.sendAlarm("TestAlarmEmergency", null)+"]");
		System.out.println("TestAlarmAlert sent [returncode="+alarms.sendAlarm("TestAlarmAlert", null)+"]");
		System.out.println("TestAlarmCritical sent [Returncode="+alarms.sendAlarm("TestAlarmCritical", null)+"]");
		System.out.println("TestAlarmDebug sent [Returncode="+alarms.sendAlarm("TestAlarmDebug", null)+"]");
		System.out.println("TestAlarmNotice sent [Returncode="+alarms.sendAlarm("TestAlarmNotice", null)+"]");
		System.out.println("TestAlarmWarning sent [Returncode="+alarms.sendAlarm("TestAlarmWarning", null)+"]");
		System.out.println("TestAlarmError sent [Returncode="+alarms.sendAlarm("TestAlarmError", null)+"]");

		if (!System.getProperty("os.name").startsWith("Windows"))
		System.out.println("TestAlarmWindows sent [Returncode="+alarms.sendAlarm("TestAlarmWindows", null)+"]");
		else
		System.out.println("TestAlarmAppliance sent [Returncode="+alarms.sendAlarm("TestAlarmAppliance", null)+"]");
		}
		}
		catch (Exception e)
		{
			// Trace mode prints the stack trace and returns normally, while the other modes end
			// the JVM with exit status 0.
			System.out.println("Send alarm threw an exception");
			if(TraceCollectionTrace == 1)
				e.printStackTrace();
			else
				System.exit(0);
		}
	}
}
