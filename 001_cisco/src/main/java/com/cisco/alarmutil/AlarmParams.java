/*
 * Name and value pair fixed at construction; Alarms.sendAlarm builds one per entry of its
 * parameter Hashtable.
 */
package com.cisco.alarmutil;

public class AlarmParams
{
	private String _name	=	null;
	private String _value	=	null;
	
	public AlarmParams(String name, String value)
	{
		_name	=	name;	
		_value	=	value;
	}
	
	public String getName()
	{
		return _name;
	}

	public String getValue()
	{
		return _value;
	}
	
}
