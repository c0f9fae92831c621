/*
 * Loads and stores one row of table ldapcustomfilter, each call opening its own CCMConnector and
 * closing it in finally. populate fills pkid, name and filter from the row. store writes name and
 * filter, either as a new row under the form's pkid or over the row of that pkid.
 */
package com.cisco.ccm.admin.forms;

import com.cisco.ccm.admin.utilities.CCMConnector;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A custom LDAP filter: a name and the filter text, one record of table ldapcustomfilter.
 */
public class LdapCustomFilterForm extends BaseItemForm {
	private String name;
	private String filter;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	/** Loads the record with that pkid; false when there is none. */
	public boolean populate(String pkid) throws Exception {
		CCMConnector con = new CCMConnector();
		try {
			PreparedStatement st = con.prepareStatement("SELECT name, filter FROM ldapcustomfilter WHERE pkid = ?");
			st.setString(1, pkid);
			ResultSet rs = st.executeQuery();
			// With no matching row the form's fields, pkid included, keep their previous values.
			if (!rs.next())
				return false;
			setPkid(pkid);
			name = rs.getString("name");
			filter = rs.getString("filter");
			return true;
		} finally {
			con.close();
		}
	}

	public void store(boolean isNew) throws Exception {
		CCMConnector con = new CCMConnector();
		try {
			// Both statements take name, filter and pkid in that order, so the one binding below
			// serves insert and update alike.
			PreparedStatement st = con.prepareStatement(isNew
					? "INSERT INTO ldapcustomfilter (name, filter, pkid) VALUES (?, ?, ?)"
					: "UPDATE ldapcustomfilter SET name = ?, filter = ? WHERE pkid = ?");
			st.setString(1, name);
			st.setString(2, filter);
			st.setString(3, pkid);
			st.executeUpdate();
		} finally {
			con.close();
		}
	}
}
