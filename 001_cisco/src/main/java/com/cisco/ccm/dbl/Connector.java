package com.cisco.ccm.dbl;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * One connection to the database, opened with the settings of database.properties (on H2, the
 * stand-in for the platform's database server; see README.md).
 */
public class Connector {

	private static final Properties SETTINGS = new Properties();

	static {
		try (InputStream in = Connector.class.getResourceAsStream("/database.properties")) {
			SETTINGS.load(in);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	protected final Connection connection;

	/**
	 * The user names the caller's login on the platform's server; the H2 stand-in has the one login
	 * of the settings.
	 */
	public Connector(String user) throws SQLException {
		connection = DriverManager.getConnection(setting("db.url"), setting("db.user"),
				setting("db.password"));
	}

	/**
	 * A setting of database.properties, or the system property of the same name when it is set.
	 */
	public static String setting(String name) {
		return System.getProperty(name, SETTINGS.getProperty(name));
	}

	public void beginTransaction() throws SQLException {
		connection.setAutoCommit(false);
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		return connection.createStatement().executeQuery(sql);
	}

	/**
	 * Ends the connection; a transaction still open is rolled back.
	 */
	public void close() {
		try {
			connection.close();
		} catch (SQLException e) {
			System.err.println("Connector.close: " + e);
		}
	}
}
