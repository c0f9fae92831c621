/*
 * Runs GenericJNITest in Alert mode and checks that it adds Data Collector and Sys Log monitors
 * and sends the trace collection alarm. A second run with only one argument must report that
 * adding the monitor failed and still send the alarm.
 */
package com.cisco.alarmutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GenericJNITestTraceCollectionTest
{
	@Test
	void updatesSysLogAndSendsTraceCollectionAlarmAndStillSendsWithTooFewArguments(@TempDir Path dir)
			throws Exception
	{
		Path log = AlarmDatabase.use(dir);
		// The arguments are the mode, an action and the host given to the Sys Log monitor.
		String printed = GenericJNITestSnmpTrapTest.run("Alert", "Update", "collector-host");
		assertTrue(printed.contains("Alarm send returned:0"), printed);
		List<String> lines = AlarmDatabase.lines(log);
		assertEquals(List.of("init facility=Cisco Trace Collection Service catalog=LpmTctCatalog",
				"monitor Data Collector severity=7 status=1 host=127.0.0.1",
				"monitor Sys Log severity=7 status=1 host=collector-host",
				"alarm TraceCollectionAlarm catalog=LpmTctCatalog params=SearchString=searchString found successfully"
						+ " monitors=[Data Collector severity=7 host=127.0.0.1][Sys Log severity=7 host=collector-host]"),
				lines);

		// args[1] is missing: the monitors stay as they are, the alarm still goes out
		printed = GenericJNITestSnmpTrapTest.run("Syslog");
		assertTrue(printed.contains("Add Monitor throws  an exception"), printed);
		assertTrue(printed.contains("Alarm send returned:0"), printed);
		// The first line the second run appends, at index 4, is the same alarm line as the first
		// run's at index 3, so that run wrote no init or monitor line before it.
		assertEquals(lines.get(3), AlarmDatabase.lines(log).get(4));
	}
}
