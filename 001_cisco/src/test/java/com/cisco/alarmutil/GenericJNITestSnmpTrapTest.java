/*
 * Runs GenericJNITest in TestSNMPTrap mode with a remote host. It checks that nine test alarms are
 * each reported sent with return code 0, and that they go to Sys Log and SNMP Traps monitors on
 * that host. The run helper is also used by the other GenericJNITest tests.
 */
package com.cisco.alarmutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GenericJNITestSnmpTrapTest
{
	@Test
	void sendsTheNineTestAlarmsToSysLogAndSnmpTrapsOfTheRemoteHost(@TempDir Path dir) throws Exception
	{
		Path log = AlarmDatabase.use(dir);
		String printed = run("TestSNMPTrap", "trap-host");

		// A split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
		// match count; both cases of the R are accepted.
		assertEquals(9, printed.split("sent \\[[Rr]eturncode=0\\]", -1).length - 1, printed);
		List<String> lines = AlarmDatabase.lines(log);
		// 12 lines: the init line, then 12 − 1 − 9 = 2 monitor lines, then the nine alarms ending
		// with TestAlarmWindows at index 11.
		assertEquals(12, lines.size(), lines.toString());
		assertEquals("init facility=Cisco CallManager catalog=TestAlarmCatalog", lines.get(0));
		assertEquals("monitor SNMP Traps severity=7 status=1 host=trap-host", lines.get(2));
		assertTrue(lines.contains("alarm TestAlarmEmergency catalog=TestAlarmCatalog params= monitors="
				+ "[Sys Log severity=7 host=trap-host][SNMP Traps severity=7 host=trap-host]"), lines.toString());
		assertTrue(lines.get(11).startsWith("alarm TestAlarmWindows "), lines.toString());
	}

	/** Runs GenericJNITest and gives what it printed. */
	static String run(String... args)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Output is captured through an autoflushing stream, and stdout is restored in finally
		// even if main throws.
		System.setOut(new PrintStream(out, true));
		try
		{
			GenericJNITest.main(args);
		}
		finally
		{
			System.setOut(stdout);
		}
		return out.toString();
	}
}
