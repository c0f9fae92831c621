package com.cisco.ccm.admin.utilities;

import com.cisco.ccm.dbl.Connector;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A connection of the admin web application to the database, opened with the settings of
 * database.properties (Connector; on H2, see README.md).
 */
public class CCMConnector extends Connector {

	public CCMConnector() throws SQLException {
		super(setting("db.user"));
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		return connection.createStatement(resultSetType, resultSetConcurrency);
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return connection.prepareStatement(sql);
	}

	public void commitTransaction() throws SQLException {
		connection.commit();
	}

	public void rollbackTransaction() throws SQLException {
		connection.rollback();
	}
}
