/*
 * Wraps a native alarm handle (GenericAlarmJNI) in a Java API that sends named alarms from a
 * catalog, registers and updates monitors, and sends audit alarms. All state is static: one
 * handle, the facility and catalog it was first initialized with, an initialized flag and an audit
 * switch. Every instance, whether made by getInstance or by the public constructor, therefore
 * drives the same handle. The constructor creates and initializes the handle once, and the send
 * and AddMonitors methods re-run init lazily whenever the flag is false, such as after
 * uninitialize or a failed first init. Parameter tables of String pairs are turned into
 * AlarmParams arrays before each native send.
 */
package com.cisco.alarmutil;

import java.util.Enumeration;
import java.util.Hashtable;

public class GenericAlarms
{

	/**
	 * Shared by all instances; it is non-null from the first construction onward, even if the
	 * native init then failed.
	 */
	private static GenericAlarmJNI _alarmHandle = null;
	/**
	 * Stored with the facility so that lazy re-init in the send methods can reuse the first
	 * constructor's arguments.
	 */
	private static String _Catalog = null;
	private static String _Facility = null;
	private static String _serverName = null;

	/**
	 * True only between a successful native init and uninitialize; UpdateMonitor and addCatalog
	 * throw while it is false, and the other methods re-init instead.
	 */
	private static boolean _initialized = false;
	/**
	 * Audit alarms go out only when this equals exactly 1, so the default of 0 keeps auditing off
	 * until SetAuditTraceEnable(1) is called.
	 */
	private static int nAuditTraceEnabled = 0;
	private static GenericAlarms _thisInstance =null;

	/**
	 * Synchronized, so concurrent first calls create one instance, and arguments of later calls
	 * are ignored once it exists. If construction throws, the error is printed and rethrown and
	 * _thisInstance stays null, so the next call retries. By then the handle is already set, so
	 * that retry skips init and leaves it to the lazy path in the send methods.
	 */
	public static synchronized GenericAlarms getInstance(String Facility, String Catalog) throws
	Exception
	{
		if (_thisInstance == null)
		{
			try
			{
				_thisInstance = new GenericAlarms(Facility, Catalog);
			}
			catch (Exception e)
			{
				System.out.println("Error creating genericAlarms "+e.getMessage());
				throw e;
			}
		}
		return _thisInstance;
	}

	/**
	 * Only the first construction in the process creates and initializes the handle; later ones,
	 * whatever their arguments, just log and share it. Facility and catalog are stored before
	 * init, so when a non-zero return code throws here, the lazy init in the send methods can
	 * retry with them.
	 */
	public GenericAlarms(String Facility, String Catalog) throws Exception
	{
		if (_alarmHandle == null)
		{
			_alarmHandle = new GenericAlarmJNI();
			_Catalog = Catalog;
			_Facility = Facility;
			int returnCode = 0;
			returnCode = _alarmHandle.init(Facility, Catalog);
			if (returnCode != 0)
			{
				throw new Exception("Initialization error:" + returnCode);
			}
			_initialized = true;
		}
		else
			System.out.println(Thread.currentThread()+":Alarms:Alarm Already intializes:" + Catalog+ " " +Facility+ " ");
	}

	/**
	 * Initializes lazily with the stored facility and catalog and throws on a non-zero init code;
	 * otherwise it returns the native code unchanged.
	 */
	public int AddMonitors(String MonitorName, String dsn, String name, String description) throws Exception
	{
		int returnCode = 0;
		if (!_initialized)
		{
			returnCode = _alarmHandle.init(_Facility, _Catalog);
			if (returnCode != 0)
			{
				throw new Exception("Initialization error:" + returnCode);
			}
			_initialized = true;
		}

		// The native call takes the last three arguments in reverse order
		returnCode = _alarmHandle.addMonitors(MonitorName, description, name, dsn);
		return returnCode;
	}


	/**
	 * Does not re-init the way the send methods do; it throws while the flag is false, for example
	 * after uninitialize.
	 */
	public int UpdateMonitor(String monitorName,String filterValue,int levels,int enabled)
		throws Exception
	{
		if(!_initialized)
		{
			throw new Exception("Initialization error: Not initialized");
		}
		return _alarmHandle.updateMonitor(monitorName,filterValue,levels,enabled);
	}

	/**
	 * Registers an extra catalog on the already initialized handle, throwing rather than
	 * re-initializing.
	 */
	public int addCatalog(String Catalog) throws Exception
	{
		if (_initialized == false)
		{
			throw new Exception("Alarm Not Initialized:");
		}
		else
		{
			return _alarmHandle.addCatalog(Catalog);
		}
	}

	/**
	 * A null or empty table sends the bare alarm name; otherwise each entry becomes one
	 * AlarmParams. Keys and values must be Strings, or the casts throw ClassCastException. The
	 * array is sized from size() and filled in the Hashtable's enumeration order, which is
	 * unspecified. For example, a table holding SearchString mapped to some text gives a
	 * one-element array holding that pair.
	 */
	public int sendAlarm(String AlarmName, Hashtable parameterList) throws
					 Exception
	{
		int returnCode = 0;
		if (!_initialized)
		{
			returnCode = _alarmHandle.init(_Facility, _Catalog);
			if (returnCode != 0)
			{
				throw new Exception("Initialization error:" + returnCode);
			}
			_initialized = true;
		}

		if (parameterList == null || parameterList.size() == 0)
		{
			return _alarmHandle.sendAlarm(AlarmName);
		}
		else
		{
			//Get Set of Keys and create an array of AlarmParams
			Enumeration keys = parameterList.keys();
			AlarmParams Params[] = new AlarmParams[parameterList.size()];
			int i = 0;
			String key;
			while (keys.hasMoreElements())
			{
				key = (String) keys.nextElement();
				Params[i++] = new AlarmParams(key, (String) parameterList.get(key));
			}

			returnCode = _alarmHandle.sendAlarm(AlarmName, Params);
			return returnCode;
		}
	}

	/**
	 * Converts the table as sendAlarm does but uses the native big-buffer send; a null or empty
	 * table falls back to the plain native sendAlarm.
	 */
	public int sendAlarmWithBigBuffer(String AlarmName, Hashtable parameterList) throws
					 Exception
	{
		int returnCode = 0;
		if (!_initialized)
		{
			returnCode = _alarmHandle.init(_Facility, _Catalog);
			if (returnCode != 0)
			{
				throw new Exception("Initialization error:" + returnCode);
			}
			_initialized = true;
		}

		if (parameterList == null || parameterList.size() == 0)
		{
			return _alarmHandle.sendAlarm(AlarmName);
		}
		else
		{
			//Get Set of Keys and create an array of AlarmParams
			Enumeration keys = parameterList.keys();
			AlarmParams Params[] = new AlarmParams[parameterList.size()];
			int i = 0;
			String key;
			while (keys.hasMoreElements())
			{
				key = (String) keys.nextElement();
				Params[i++] = new AlarmParams(key, (String) parameterList.get(key));
			}

			returnCode = _alarmHandle.sendAlarmwithBigBuffer(AlarmName, Params);
			return returnCode;
		}
	}

	/**
	 * Passes BufferSize between the name and the parameters. The size has no effect when the table
	 * is null or empty, because that case uses the plain send.
	 */
	public int sendAlarmWithBigBuffer(String AlarmName, Hashtable parameterList,int BufferSize) throws
					 Exception
	{
		int returnCode = 0;
		if (!_initialized)
		{
			returnCode = _alarmHandle.init(_Facility, _Catalog);
			if (returnCode != 0)
			{
				throw new Exception("Initialization error:" + returnCode);
			}
			_initialized = true;
		}

		if (parameterList == null || parameterList.size() == 0)
		{
			return _alarmHandle.sendAlarm(AlarmName);
		}
		else
		{
			//Get Set of Keys and create an array of AlarmParams
			Enumeration keys = parameterList.keys();
			AlarmParams Params[] = new AlarmParams[parameterList.size()];
			int i = 0;
			String key;
			while (keys.hasMoreElements())
			{
				key = (String) keys.nextElement();
				Params[i++] = new AlarmParams(key, (String) parameterList.get(key));
			}

			returnCode = _alarmHandle.sendAlarmwithBigBuffer(AlarmName, BufferSize,Params);
			return returnCode;
		}
	}
	/**
	 * The dsn argument does double duty: lazy init uses it in place of the stored catalog, and
	 * both branches pass it to the native send. Lazy init here does not change the stored catalog.
	 */
	public int sendAlarm(String AlarmName, Hashtable parameterList,String dsn) throws
					 Exception
	{
		int returnCode = 0;
		if (!_initialized)
		{
			returnCode = _alarmHandle.init(_Facility, dsn);
			if (returnCode != 0)
			{
				throw new Exception("Initialization error:" + returnCode);
			}
			_initialized = true;
		}

		if (parameterList == null || parameterList.size() == 0)
		{
			return _alarmHandle.sendAlarm(AlarmName,dsn);
		}
		else
		{
			//Get Set of Keys and create an array of AlarmParams
			Enumeration keys = parameterList.keys();
			AlarmParams Params[] = new AlarmParams[parameterList.size()];
			int i = 0;
			String key;
			while (keys.hasMoreElements())
			{
				key = (String) keys.nextElement();
				Params[i++] = new AlarmParams(key, (String) parameterList.get(key));
			}

			returnCode = _alarmHandle.sendAlarm(AlarmName, Params,dsn);
			return returnCode;
		}
	}

	/**
	 * Like the dsn overload of sendAlarm, except that a non-empty table goes to the big-buffer
	 * native send with dsn last.
	 */
	public int sendAlarmWithBigBuffer(String AlarmName, Hashtable parameterList,String dsn) throws
					 Exception
	{
		int returnCode = 0;
		if (!_initialized)
		{
			returnCode = _alarmHandle.init(_Facility, dsn);
			if (returnCode != 0)
			{
				throw new Exception("Initialization error:" + returnCode);
			}
			_initialized = true;
		}

		if (parameterList == null || parameterList.size() == 0)
		{
			return _alarmHandle.sendAlarm(AlarmName,dsn);
		}
		else
		{
			//Get Set of Keys and create an array of AlarmParams
			Enumeration keys = parameterList.keys();
			AlarmParams Params[] = new AlarmParams[parameterList.size()];
			int i = 0;
			String key;
			while (keys.hasMoreElements())
			{
				key = (String) keys.nextElement();
				Params[i++] = new AlarmParams(key, (String) parameterList.get(key));
			}

			returnCode = _alarmHandle.sendAlarmwithBigBuffer(AlarmName, Params,dsn);
			return returnCode;
		}
	}

	/**
	 * Combines the dsn and buffer-size variants; the native call takes BufferSize right after the
	 * name and dsn last, unlike the order of this method's parameters.
	 */
	public int sendAlarmWithBigBuffer(String AlarmName, Hashtable parameterList,String dsn,int BufferSize) throws
					 Exception
	{
		int returnCode = 0;
		if (!_initialized)
		{
			returnCode = _alarmHandle.init(_Facility, dsn);
			if (returnCode != 0)
			{
				throw new Exception("Initialization error:" + returnCode);
			}
			_initialized = true;
		}

		if (parameterList == null || parameterList.size() == 0)
		{
			return _alarmHandle.sendAlarm(AlarmName,dsn);
		}
		else
		{
			//Get Set of Keys and create an array of AlarmParams
			Enumeration keys = parameterList.keys();
			AlarmParams Params[] = new AlarmParams[parameterList.size()];
			int i = 0;
			String key;
			while (keys.hasMoreElements())
			{
				key = (String) keys.nextElement();
				Params[i++] = new AlarmParams(key, (String) parameterList.get(key));
			}

			returnCode = _alarmHandle.sendAlarmwithBigBuffer(AlarmName,BufferSize, Params,dsn);
			return returnCode;
		}
	}


// Audit Functionality

	public static void SetAuditTraceEnable(int nEnable)
	{
		nAuditTraceEnabled = nEnable;
	}

	/**
	 * Returns 0 without sending unless audit tracing is exactly 1. It builds a fixed eight-field
	 * parameter set, with integer codes turned into text by the nested lookup classes. For
	 * example, severity 3 becomes "3", event 1 becomes "UserLogging" and status 0 becomes
	 * "Success", while unmatched codes become "Unknown". It sends to a fixed catalog without
	 * checking the initialized flag. Any exception is printed and swallowed, so the method then
	 * returns 0.
	 */
	public int sendAuditAlarm(String sCaller, String sAlarmName, String sAuditString, String sClientAddress, String sUserID, int nSeverity, int nEvent, int nResource, int nStatus)
	{
		int nReturnCode = 0;
	  String sCatalogName = "GenericAlarmCatalog";

	  if(nAuditTraceEnabled != 1)
	  {
	  	return nReturnCode;
	  }

		AlarmParams Params[] = new AlarmParams[8];
		Params[0] = new AlarmParams("UserID",sUserID);
		Params[1] = new AlarmParams("ClientAddress",sClientAddress);
		//Severity
		StringBuffer sSeverity = new StringBuffer();
		sSeverity.append(nSeverity);
		Params[2] = new AlarmParams("Severity",sSeverity.toString());
		//EventType
		String sEvent = EventTypeClass.getEvent(nEvent);
		Params[3] = new AlarmParams("EventType",sEvent);
		//ResourceAccessed
		UserResource objResource  = new UserResource();
		String sResource = objResource.getResource(nResource);
		Params[4] = new AlarmParams("ResourceAccessed",sResource);
		//EventStatus
		String sEventStatus = EventStatusClass.getEventStatus(nStatus);
		Params[5] = new AlarmParams("EventStatus",sEventStatus);
		Params[6] = new AlarmParams("AuditDetails",sAuditString);
		Params[7] = new AlarmParams("ComponentID",sCaller);

		try
		{
			nReturnCode = _alarmHandle.sendAlarm(sAlarmName, Params,sCatalogName);
		}
		catch(Exception e)
		{
			System.out.println("Error while sending alarm "+e.getMessage());
		}
		return nReturnCode;
	}

	/**
	 * Same as the integer-resource overload, except that the caller supplies the resource text
	 * directly, so no lookup and no "Unknown" fallback apply to it.
	 */
	public int sendAuditAlarm(String sCaller, String sAlarmName, String sAuditString, String sClientAddress, String sUserID, int nSeverity, int nEvent, String sResource, int nStatus)
	{
		int nReturnCode = 0;
	  String sCatalogName = "GenericAlarmCatalog";

	  if(nAuditTraceEnabled != 1)
	  {
	  	return nReturnCode;
	  }

		AlarmParams Params[] = new AlarmParams[8];
		Params[0] = new AlarmParams("UserID",sUserID);
		Params[1] = new AlarmParams("ClientAddress",sClientAddress);
		//Severity
		StringBuffer sSeverity = new StringBuffer();
		sSeverity.append(nSeverity);
		Params[2] = new AlarmParams("Severity",sSeverity.toString());
		//EventType
		String sEvent = EventTypeClass.getEvent(nEvent);
		Params[3] = new AlarmParams("EventType",sEvent);
		//ResourceAccessed
		Params[4] = new AlarmParams("ResourceAccessed",sResource);
		//EventStatus
		String sEventStatus = EventStatusClass.getEventStatus(nStatus);
		Params[5] = new AlarmParams("EventStatus",sEventStatus);
		Params[6] = new AlarmParams("AuditDetails",sAuditString);
		Params[7] = new AlarmParams("ComponentID",sCaller);

		try
		{
			nReturnCode = _alarmHandle.sendAlarm(sAlarmName, Params,sCatalogName);
		}
		catch(Exception e)
		{
			System.out.println("Error while sending alarm "+e.getMessage());
		}
		return nReturnCode;
	}



	/**
	 * Maps event codes 0 to 8 to the text sent as EventType; any other code gives "Unknown".
	 */
	private static class EventTypeClass
	{
		public final static int EVENTTYPE_SERVICESTATUSUPDATED = 0;
		public final static int EVENTTYPE_USERLOGGING = 1;
		public final static int EVENTTYPE_USERROLEMEMBERSHIPUPDATE = 2;
		public final static int EVENTTYPE_ROLEUPDATE = 3;
		public final static int EVENTTYPE_DEVICEUPDATE = 4;
		public final static int EVENTTYPE_SERVERCONFIGURATIONUPDATE = 5;
		public final static int EVENTTYPE_GENERALCRONFIGURATIONUPDATE = 6;
		public final static int EVENTTYPE_USERACCESS = 7;
		public final static int EVENTTYPE_CLICOMMANDS = 8;

		private static String getEvent(int nEvent)
		{
	  	String sEvent;

	  	switch(nEvent)
	  	{
	  		case EVENTTYPE_SERVICESTATUSUPDATED:
	  			sEvent = "ServiceStatusUpdated";
	  		break;
	  		case EVENTTYPE_USERLOGGING:
	  			sEvent = "UserLogging";
	  		break;
	  		case EVENTTYPE_USERROLEMEMBERSHIPUPDATE:
	  			sEvent = "UserRoleMembershipUpdate";
	  		break;
	  		case EVENTTYPE_ROLEUPDATE:
	  			sEvent = "RoleUpdate";
	  		break;
	  		case EVENTTYPE_DEVICEUPDATE:
	  			sEvent = "DeviceUpdate";
	  		break;
	  		case EVENTTYPE_SERVERCONFIGURATIONUPDATE:
	  			sEvent = "ServerConfigurationUpdate";
	  		break;
	  		case EVENTTYPE_GENERALCRONFIGURATIONUPDATE:
	  			sEvent = "GeneralConfigurationUpdate";
	  		break;
	  		case EVENTTYPE_USERACCESS:
	  			sEvent = "UserAccess";
	  		break;
	  		case EVENTTYPE_CLICOMMANDS:
	  			sEvent = "CLICommand";
	  		break;
	  		default:
	  			sEvent = "Unknown";
	  		break;
	  	}

	  	return sEvent;
		}
	}

	/**
	 * Maps 0 and 1 to the EventStatus text; any other code gives "Unknown".
	 */
	private static class EventStatusClass
	{
		public final static int EVENTSTATUS_SUCCESS = 0;
		public final static int EVENTSTATUS_FAILURE = 1;

		private static String getEventStatus(int nEventStatus)
		{
	  	String sEventStatus;

	  	switch(nEventStatus)
	  	{
	  		case EVENTSTATUS_SUCCESS:
	  			sEventStatus = "Success";
	  		break;
	  		case EVENTSTATUS_FAILURE:
	  			sEventStatus = "Failure";
	  		break;
	  		default:
	  			sEventStatus = "Unknown";
	  		break;
	  	}

	  	return sEventStatus;
		}
	}

	/**
	 * Maps resource codes 0 to 6 to the ResourceAccessed text, with "Unknown" for any other code.
	 */
	private static class UserResource
	{
		public final static int RESOURCE_CUCMSERVICABILITY = 0;
		public final static int RESOURCE_CUCMADMIN = 1;
		public final static int RESOURCE_CUCMPLATFORM = 2;
		public final static int RESOURCE_CUCMCLI = 3;
		public final static int RESOURCE_CUCCLI = 4;
		public final static int RESOURCE_VOSCLI = 5;
		public final static int RESOURCE_GENERICCLI = 6;

		private String getResource(int nResource)
		{
	  	String sResource;

	  	switch(nResource)
	  	{
	  		case RESOURCE_CUCMSERVICABILITY:
	  			sResource = "CUCMServiceability";
	  		break;
	  		case RESOURCE_CUCMADMIN:
	  			sResource = "CUCMAdmin";
	  		break;
	  		case RESOURCE_CUCMPLATFORM:
	  			sResource = "CUCMPlatform";
	  		break;
	  		case RESOURCE_CUCMCLI:
	  			sResource = "CUCMCLI";
	  		break;
	  		case RESOURCE_CUCCLI:
	  			sResource = "CUCCLI";
	  		break;
	  		case RESOURCE_VOSCLI:
	  			sResource = "VOSCLI";
	  		break;
	  		case RESOURCE_GENERICCLI:
	  			sResource = "GenericCLI";
	  		break;
	  		default:
	  			sResource = "Unknown";
	  		break;
	  	}

	  	return sResource;
		}
	}

	/**
	 * Clears the flag before the native call, so the flag stays false even when the native
	 * uninitialize fails. A second call returns 0 without touching the handle. Afterwards the send
	 * and AddMonitors methods re-init lazily, while UpdateMonitor and addCatalog throw.
	 */
	public int uninitialize()
	{
		if (_initialized)
		{
			_initialized = false;
			return _alarmHandle.uninitialize();
		}
		else
			return 0;
	}

	/**
	 * Works whatever the initialized flag says, and returns 0 only when no handle was ever
	 * created.
	 */
	public int reRead()
	{
		if (_alarmHandle != null)
		{
			return _alarmHandle.reRead();
		}
		else
			return 0;
	}
}
