/*
 * Checks that getGenericAlarms, given a service name, catalog and third argument, reads that
 * service's AlarmConfig row from the same setup GenericAlarmWrapperTest uses. An alarm sent with
 * null parameters must then go to the resulting monitors.
 */
package com.cisco.alarmutil;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetAddress;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GenericAlarmWrapperAppTest
{
	@Test
	void getGenericAlarmsOfAnApplicationSetsItsMonitorsFromAlarmConfig(@TempDir Path dir) throws Exception
	{
		Path log = GenericAlarmWrapperTest.tomcatOnThisHost(dir, "Cisco App's Service");
		String host = InetAddress.getLocalHost().getHostName();
		GenericAlarms alarms = GenericAlarmWrapper.getGenericAlarms("Cisco App's Service", "AppCatalog", "dbapp");
		assertEquals(0, alarms.sendAlarm("AppAlarm", null));
		// Two default monitors at severity 7 on this host come first. The configured Sys Log row
		// then sets severity 3 toward syslog-host, and the alarm lists exactly those two monitors.
		assertEquals(List.of("init facility=Cisco App's Service catalog=AppCatalog",
				"monitor Sys Log severity=7 status=1 host=" + host,
				"monitor SNMP Traps severity=7 status=1 host=" + host,
				"monitor Sys Log severity=3 status=1 host=syslog-host",
				"alarm AppAlarm catalog=AppCatalog params= monitors="
						+ "[Sys Log severity=3 host=syslog-host][SNMP Traps severity=7 host=" + host + "]"),
				AlarmDatabase.lines(log));
	}
}
