package com.cisco.alarmutil;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cisco.ccm.dbl.Connector;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper: a database and an alarm log of the test's own, and waits for what a poll brings. */
public final class AlarmDatabase
{
	private AlarmDatabase()
	{
	}

	/** Points the settings at a new database in dir, read every 100 ms, and the alarm log at dir. */
	public static Path use(Path dir)
	{
		System.setProperty("db.url", Connector.setting("db.url").replaceFirst("^jdbc:h2:[^;]*",
				"jdbc:h2:" + dir.resolve("ccm").toString().replace("\\", "/")));
		System.setProperty("db.poll", "100");
		Path log = dir.resolve("alarm.log");
		System.setProperty("alarm.log", log.toString());
		return log;
	}

	/** Runs one statement, as another process would, with the values as its parameters. */
	public static void execute(String sql, Object... values) throws Exception
	{
		try (Connection c = DriverManager.getConnection(Connector.setting("db.url"),
				Connector.setting("db.user"), Connector.setting("db.password"));
				PreparedStatement s = c.prepareStatement(sql))
		{
			for (int i = 0; i < values.length; i++)
				s.setObject(i + 1, values[i]);
			s.executeUpdate();
		}
	}

	/** Waits up to ten seconds for the alarm log to hold that line. */
	static void awaitLine(Path log, String line) throws Exception
	{
		await(() -> lines(log).contains(line), log + " has no line " + line);
	}

	static void await(BooleanSupplier done, String message) throws Exception
	{
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(50))
			assertTrue(System.currentTimeMillis() < end, message);
	}

	static List<String> lines(Path log)
	{
		try
		{
			return Files.exists(log) ? Files.readAllLines(log) : List.of();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
}
