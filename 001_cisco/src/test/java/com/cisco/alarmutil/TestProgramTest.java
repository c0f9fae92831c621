/*
 * Runs the alarm package's Test program with no arguments. From stdout it checks that the program
 * initializes, sends fourteen alarms that each return 0, and uninitializes. From the alarm log it
 * checks that reasons arrive as Reason parameters and that an alarm without parameters is logged
 * with an empty list.
 */
package com.cisco.alarmutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TestProgramTest
{
	@Test
	void sendsEveryAlarmAndUninitializes(@TempDir Path dir) throws Exception
	{
		Path log = dir.resolve("alarm.log");
		System.setProperty("alarm.log", log.toString());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try
		{
			// Written fully qualified because Test is also the imported JUnit annotation.
			com.cisco.alarmutil.Test.main(new String[0]);
		}
		finally
		{
			System.setOut(stdout);
		}
		String printed = out.toString();
		assertTrue(printed.contains(":Alarms:Alarm Initalization returned:0"), printed);
		// With a limit of -1 the split keeps trailing empty pieces, so 15 pieces means 14 matches.
		assertEquals(14, printed.split("Alarm send returned:0", -1).length - 1, printed);
		assertTrue(printed.contains("Alarm uninit returned:0"), printed);

		List<String> lines = Files.readAllLines(log);
		assertTrue(lines.contains("alarm IPMAOverloaded catalog=JavaApplications params=Reason=Just testing IPMA monitors="), lines.toString());
		assertTrue(lines.contains("alarm BDINotStarted catalog=JavaApplications params=Reason=Just testing BDI monitors="), lines.toString());
		assertTrue(lines.contains("alarm EMAppStarted catalog=JavaApplications params= monitors="), lines.toString());
		// 16 lines: two more than the fourteen alarms.
		assertEquals(16, lines.size(), lines.toString());
	}
}
