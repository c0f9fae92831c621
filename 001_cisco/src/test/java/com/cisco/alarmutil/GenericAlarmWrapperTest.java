/*
 * Checks GenericAlarmWrapper against database rows. init reads the AlarmConfig row for this host's
 * service and sets monitors from it. Later inserts, updates and deletes made on another connection
 * are picked up by polling, every 100 ms as AlarmDatabase.use sets it, and they show up as monitor
 * or reread lines in the alarm log. tomcatOnThisHost builds the rows and is shared with
 * GenericAlarmWrapperAppTest.
 */
package com.cisco.alarmutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GenericAlarmWrapperTest
{
	/** This host runs "Cisco Tomcat" (node service pns-1) with its Sys Log at severity 3 to syslog-host. */
	static Path tomcatOnThisHost(Path dir, String service) throws Exception
	{
		Path log = AlarmDatabase.use(dir);
		// The ProcessNode row carries the local host name, so the node lookup for this host finds
		// it.
		AlarmDatabase.execute("INSERT INTO ProcessNode (pkid, name) VALUES (?, ?)", "pn-1",
				InetAddress.getLocalHost().getHostName());
		AlarmDatabase.execute("INSERT INTO TypeService (Enum, Name) VALUES (?, ?)", 1, service);
		AlarmDatabase.execute("INSERT INTO ProcessNodeService (pkid, fkProcessNode, tkService) VALUES (?, ?, ?)",
				"pns-1", "pn-1", 1);
		// Monitor type 1 at severity 3, enabled, with server syslog-host; the expected log shows
		// it as the Sys Log monitor.
		AlarmDatabase.execute("INSERT INTO AlarmConfig (pkid, fkProcessNodeService, tkMonitor, tkAlarmSeverity,"
				+ " MonitorStatus, Server) VALUES (?, ?, ?, ?, ?, ?)", "ac-1", "pns-1", 1, 3, true, "syslog-host");
		return log;
	}

	@Test
	void initSetsTheMonitorsFromAlarmConfigAndFollowsItsChanges(@TempDir Path dir) throws Exception
	{
		Path log = tomcatOnThisHost(dir, "Cisco Tomcat");
		String host = InetAddress.getLocalHost().getHostName();
		GenericAlarmWrapper.init();
		assertTrue(GenericAlarmWrapper.readFromDB());
		Hashtable<String, String> params = new Hashtable<>();
		params.put("Reason", "test");
		// A null third argument keeps the catalog given at init, which is JavaApplications in the
		// expected alarm line.
		assertEquals(0, GenericAlarmWrapper.getGenericAlarms().sendAlarm("TomcatAlarm", params, null));
		List<String> lines = AlarmDatabase.lines(log);
		assertEquals(List.of("init facility=Cisco Tomcat catalog=JavaApplications",
				"monitor Sys Log severity=7 status=1 host=" + host,
				"monitor SNMP Traps severity=7 status=1 host=" + host,
				"monitor Sys Log severity=3 status=1 host=syslog-host",
				"alarm TomcatAlarm catalog=JavaApplications params=Reason=test monitors="
						+ "[Sys Log severity=3 host=syslog-host][SNMP Traps severity=7 host=" + host + "]"), lines);

		// changes made in the table by another process reach AlarmChangeListener
		AlarmDatabase.execute("UPDATE AlarmConfig SET tkAlarmSeverity = ?, MonitorStatus = ? WHERE pkid = ?",
				5, false, "ac-1");
		// awaitLine re-reads the log every 50 ms for up to ten seconds, leaving time for the 100
		// ms poll to notice the change.
		AlarmDatabase.awaitLine(log, "monitor Sys Log severity=5 status=0 host=syslog-host");
		AlarmDatabase.execute("INSERT INTO AlarmConfig (pkid, fkProcessNodeService, tkMonitor, tkAlarmSeverity,"
				+ " MonitorStatus) VALUES (?, ?, ?, ?, ?)", "ac-2", "pns-1", 6, 2, true);
		// The row has no Server, so this monitor is logged with an empty host; monitor type 6
		// shows as SNMP Traps.
		AlarmDatabase.awaitLine(log, "monitor SNMP Traps severity=2 status=1 host=");
		AlarmDatabase.execute("DELETE FROM AlarmConfig WHERE pkid = ?", "ac-1");
		// A deleted row gives a reread line rather than a monitor line, and after it only the ac-2
		// monitor is left.
		AlarmDatabase.awaitLine(log, "reread facility=Cisco Tomcat");

		// A non-null third argument replaces the catalog for this alarm only.
		assertEquals(0, GenericAlarmWrapper.getGenericAlarms().sendAlarm("TomcatAlarm", null, "OtherCatalog"));
		lines = AlarmDatabase.lines(log);
		assertEquals("alarm TomcatAlarm catalog=OtherCatalog params= monitors=[SNMP Traps severity=2 host=]",
				lines.get(lines.size() - 1));
	}
}
