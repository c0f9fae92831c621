/*
 * Checks that an Alarms object, once uninitialized, initializes itself again on its next sendAlarm
 * and passes every alarm parameter through. The test reads this from the lines written to the file
 * that the alarm.log system property names.
 */
package com.cisco.alarmutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AlarmsTest
{
	@Test
	void sendAfterUninitializeInitializesAgainAndPassesEveryParameter(@TempDir Path dir) throws Exception
	{
		Path log = dir.resolve("alarm.log");
		// The property has to be set before the constructor runs, because the constructor's init
		// line is the first line the test expects in the file.
		System.setProperty("alarm.log", log.toString());
		Alarms alarms = new Alarms("Facility", "Catalog", "path", false);
		assertEquals(0, alarms.uninitialize());

		Hashtable<String, String> params = new Hashtable<>();
		params.put("Reason", "r1");
		params.put("Node", "n1");
		assertEquals(0, alarms.sendAlarm("WDStarted", params));

		List<String> lines = Files.readAllLines(log);
		// Four lines in order: init, uninit, a second init identical to the first, then the alarm.
		// A Hashtable has no fixed order, so each parameter is checked with contains instead of as
		// one joined string.
		assertEquals(4, lines.size(), lines.toString());
		assertEquals("init facility=Facility catalog=Catalog path=path validate=0", lines.get(0));
		assertEquals("uninit facility=Facility catalog=Catalog", lines.get(1));
		assertEquals(lines.get(0), lines.get(2));
		String alarm = lines.get(3);
		assertTrue(alarm.startsWith("alarm WDStarted catalog=Catalog params="), alarm);
		assertTrue(alarm.contains("Reason=r1") && alarm.contains("Node=n1"), alarm);
	}
}
