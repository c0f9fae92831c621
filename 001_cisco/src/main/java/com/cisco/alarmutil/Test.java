/*
 * Standalone check of the Alarms class. It builds the object from a fixed facility, catalog,
 * connection string and validate flag, then sends a fixed list of alarm names, some with a
 * one-entry Reason table. Finally it uninitializes and prints each return code.
 */
package com.cisco.alarmutil;

import java.util.Hashtable;

public class Test
{
		public static void main(String args[])
		{
			String sFacility = "Cisco Extended Functions";
		    String sCatalog = "JavaApplications";
    		String sCatPath = "/home/testuser/catalogs/JavaApplications.xml";
	    	String sDSN = "DSN=sqlserver;UID=testuser;PWD=<password>;DATABASE=ccm0300;";
    		boolean bValidateCatalog = true;
    		
			// Stays null if construction throws; the first send below then raises an exception,
			// which the second catch prints.
			Alarms alarms=null;
			try
			{
				alarms = new Alarms(sFacility,sCatalog,sDSN,bValidateCatalog);
			}
			catch(Exception e)
			{
				System.out.println("Alarm Initialization throws  an exception");
		        e.printStackTrace();
			}
			
			// Two one-entry tables give the two groups of alarm names different Reason texts, and
			// the remaining sends pass null.
			Hashtable htParameterList = new Hashtable();
    		    		
    		htParameterList.put("Reason", "Just testing IPMA");
    		
			Hashtable htParameterList1 = new Hashtable();
    		    		
    		htParameterList1.put("Reason", "Just testing BDI");
	    	
			// All sends share one try block, so the first exception skips every later send and the
			// uninitialize call.
			try
			{
				System.out.println("Alarm send returned:" +alarms.sendAlarm("EMAppNotStarted",null));
                System.out.println("Alarm send returned:" +alarms.sendAlarm("EMAppStarted",null));
				System.out.println("Alarm send returned:" +alarms.sendAlarm("EMAppStopped",null));
                System.out.println("Alarm send returned:" +alarms.sendAlarm("EMAppServiceError",null));
				System.out.println("Alarm send returned:" +alarms.sendAlarm("IPMAStarted",null));
                System.out.println("Alarm send returned:" +alarms.sendAlarm("IPMAStopped",null));
				System.out.println("Alarm send returned:" +alarms.sendAlarm("IPMANotStarted",htParameterList));
                System.out.println("Alarm send returned:" +alarms.sendAlarm("IPMAApplicationError",htParameterList));
               	System.out.println("Alarm send returned:" +alarms.sendAlarm("IPMAOverloaded",htParameterList));
				System.out.println("Alarm send returned:" +alarms.sendAlarm("BDIStarted",null));
                System.out.println("Alarm send returned:" +alarms.sendAlarm("BDIStopped",null));
				System.out.println("Alarm send returned:" +alarms.sendAlarm("BDINotStarted",htParameterList1));
                System.out.println("Alarm send returned:" +alarms.sendAlarm("BDIApplicationError",htParameterList1));
               	System.out.println("Alarm send returned:" +alarms.sendAlarm("BDIOverloaded",htParameterList1));
               	System.out.println("Alarm uninit returned:" +alarms.uninitialize());
               	
			}
			catch(Exception e)
			{
				System.out.println("Send alarm threw an exception");
				e.printStackTrace();
			}
			
		}
}
