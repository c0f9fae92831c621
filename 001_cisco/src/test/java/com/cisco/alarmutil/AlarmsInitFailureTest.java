package com.cisco.alarmutil;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** Runs in a JVM of its own (surefire reuseForks=false): Alarms keeps its state in statics. */
class AlarmsInitFailureTest
{
	@Test
	void failedInitIsRetriedBySendAlarm()
	{
		Exception first = assertThrows(Exception.class, () -> new Alarms(null, "Catalog", "path", false));
		assertEquals("Initialization error:2", first.getMessage());
		// the handle is kept, later constructors skip init, and sendAlarm tries init again
		Alarms alarms = assertDoesNotThrow(() -> new Alarms("Facility", "Catalog", "path", false));
		Exception retry = assertThrows(Exception.class, () -> alarms.sendAlarm("WDStarted", null));
		assertEquals("Initialization error:2", retry.getMessage());
	}
}
