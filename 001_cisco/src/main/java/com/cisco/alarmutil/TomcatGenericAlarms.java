/*
 * Thin delegate over a GenericAlarms instance, constructible only from this package or subclasses,
 * exposing its catalog, monitor and send calls.
 */
package com.cisco.alarmutil;

import java.util.Hashtable;

public class TomcatGenericAlarms
{
  private GenericAlarms genericAlarms;

  protected TomcatGenericAlarms(GenericAlarms ga)
  {
    genericAlarms=ga;
  }

  public int addCatalog(String Catalog) throws Exception
  {
     return genericAlarms.addCatalog(Catalog);
  }

  public int addMonitors(String MonitorName,String dsn,String name,String description) throws Exception
  {
      return genericAlarms.AddMonitors(MonitorName,dsn,name,description);
  }

  /**
   * A non-null catalog is passed as the dsn argument of GenericAlarms.sendAlarm, which also uses
   * it for lazy init; a null catalog falls back to the stored one.
   */
  public int sendAlarm(String alarmName,Hashtable parameterList,String catalog) throws Exception
  {
     int returnCode = 0;

     if(catalog != null)
     {
     	 returnCode = genericAlarms.sendAlarm(alarmName,parameterList,catalog);

     }
     else
     {
		returnCode = genericAlarms.sendAlarm(alarmName,parameterList);
     }

     return returnCode;
  }

}
