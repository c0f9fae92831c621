package com.cisco.alarmutil;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * All state is static, so every instance shares one ServicabilityAlarm handle and the settings
 * given to the first constructor.
 */
public class Alarms
{
	private static ServicabilityAlarm _alarmHandle	=	null;
	private static String _Catalog	=	null;
	private static String _Facility = null;
	private static String _DSN = null;
	private static boolean _bUseDataBase = false;
	private static boolean _initialized = false;
	
	// Initalize alarm resources
	public Alarms (String Facility ,String Catalog , String DSN , boolean bUseDatabase) throws Exception
	{
		// Only the first construction initializes. If init fails, the handle is kept and
		// _initialized stays false, so later constructors skip init, but sendAlarm retries it with
		// the stored settings.
		if(_alarmHandle == null)
		{
			_alarmHandle	=	new ServicabilityAlarm();
			_Catalog	= Catalog;
			_Facility = Facility;
			_DSN	= DSN;
			_bUseDataBase	= bUseDatabase;
			int ret = _alarmHandle.init(_Facility,_Catalog , _DSN , _bUseDataBase);
			System.out.println(Thread.currentThread() + ":Alarms:Alarm Initalization returned:" + ret );
			if(ret != 0)
			{
				throw new Exception("Initialization error:" + ret);
			}
			_initialized = true;
		}
		else
		{
			System.out.println(Thread.currentThread() + ":Alarms:Alarm Already intializes:" + Catalog + " " + Facility + " ");
		}
	}
	
	/* Send Alarm to Serviceability alarm framework
	AlarmName :- The name of Alarm TO BE SENT has to be Present here  ( Can be seen as event code on talset)
	
	params :- Hashtable of Parameters 
	 
	*/
	public int sendAlarm( String AlarmName , Hashtable params) throws Exception
	{
		// Re-initializes after a failed constructor or after uninitialize.
		if(!_initialized )
		{
			int ret = _alarmHandle.init(_Facility,_Catalog , _DSN , _bUseDataBase);
			if(ret != 0)
			{
				throw new Exception("Initialization error:" + ret);
			}
			_initialized = true;
		}
				
		if(params == null || params.size() == 0)
		{
			return 	_alarmHandle.sendAlarm(AlarmName);
		}
		else
		{
			// Keys and values must be Strings. Parameter order follows Hashtable enumeration, not
			// insertion order.
			Enumeration keys = params.keys();
			AlarmParams[] alarmParams = new AlarmParams[params.size()];
			int iCnt = 0;
			while(keys.hasMoreElements())
			{
				String name = (String)keys.nextElement();
				alarmParams[iCnt++] = new AlarmParams( name,(String)params.get(name) );
			}
			return _alarmHandle.sendAlarm(AlarmName,alarmParams);
		}
	}
	
	// This should be called for uninitializing the Alarm Library
	public int uninitialize()
	{
		if(_initialized)
		{
			// Clearing the flag means the next sendAlarm initializes again.
			_initialized = false;
			return _alarmHandle.uninitialize();
		}
		else
		{
			return 0;
		}

	}
	public int reRead()
	{
		if(_alarmHandle != null)
		{
			return _alarmHandle.reRead();	
		}
		return 0;
	}	
}
