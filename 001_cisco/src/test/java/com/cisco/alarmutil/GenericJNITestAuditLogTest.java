/*
 * Checks GenericJNITest in TestAuditLog mode. With enableauditlog true on this host's ProcessNode
 * row, it sets an Audit Log monitor and sends a single audit alarm. When another connection then
 * turns the flag off, the poll picks up the change, and a later sendAuditAlarm still returns 0 but
 * adds no line to the log.
 */
package com.cisco.alarmutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GenericJNITestAuditLogTest
{
	@Test
	void sendsTheAuditAlarmWhileThisHostHasAuditLogOn(@TempDir Path dir) throws Exception
	{
		Path log = AlarmDatabase.use(dir);
		String host = InetAddress.getLocalHost().getHostName();
		// The row is keyed by the local host name, because the audit setting is looked up for this
		// host.
		AlarmDatabase.execute("INSERT INTO ProcessNode (pkid, name, enableauditlog) VALUES (?, ?, ?)",
				"pn-1", host, true);

		GenericJNITestSnmpTrapTest.run("TestAuditLog");
		List<String> lines = AlarmDatabase.lines(log);
		// Index 1 is the Audit Log monitor; the line at index 0 is not checked.
		assertEquals("monitor Audit Log severity=7 status=1 host=" + host, lines.get(1));
		String audit = "alarm AuditEventGenerated catalog=GenericAlarmCatalog params=UserID=CCMAdministrator;"
				+ "ClientAddress=127.0.0.1;Severity=3;EventType=UserLogging;ResourceAccessed=CUCMServiceability;"
				+ "EventStatus=Success;AuditDetails=User stopping CallManager Service;"
				+ "ComponentID=Cisco CCM Servicability monitors=[Audit Log severity=7 host=" + host + "]";
		// Every line after the monitor must be exactly this one audit alarm.
		assertEquals(List.of(audit), lines.subList(2, lines.size()));

		// another process turns audit logging off: AuditSettingsChangeListener takes it up
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// The reread is seen only as printed text, so stdout is captured and the previous stream
		// is restored in finally even if the wait fails.
		System.setOut(new PrintStream(out, true));
		try
		{
			AlarmDatabase.execute("UPDATE ProcessNode SET enableauditlog = ? WHERE pkid = ?", false, "pn-1");
			AlarmDatabase.await(() -> out.toString().contains("AuditTraceEnabled value is 0"), "no reread");
		}
		finally
		{
			System.setOut(stdout);
		}
		assertEquals(0, GenericAlarmWrapper.getAuditInstance("Cisco CCM Servicability").sendAuditAlarm(
				"caller", "AuditEventGenerated", "details", "client", "user", 3, 1, 0, 0));
		// Still three lines, so the alarm sent with audit logging off wrote nothing.
		assertEquals(3, AlarmDatabase.lines(log).size());
	}
}
