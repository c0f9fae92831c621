/*
 * Runs three admin form handlers against the database that AlarmDatabase.use points the settings
 * at. The LDAP custom filter handler is tested for insert, update and select by key. The LDAP
 * system config handler is tested for updates to its single row, refusal to delete, and an
 * unchanged row after a failing update. The licensing user detail handler is tested for how usage
 * counts become a tier, license and device counts, and resource lines. Every test shares one
 * database, so rows persist across tests.
 */
package com.cisco.ccm.admin.formhandlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cisco.alarmutil.AlarmDatabase;
import com.cisco.ccm.admin.beans.LicenseUserBean;
import com.cisco.ccm.admin.forms.LdapCustomFilterForm;
import com.cisco.ccm.admin.forms.LdapSystemConfigForm;
import com.cisco.ccm.admin.forms.LicensingUserDetailForm;
import com.cisco.ccm.dbl.Connector;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;

/** The three form handlers as the admin action layer calls them, on the H2 stand-in. */
class FormHandlersTest {
	@TempDir
	static Path dir;

	@BeforeAll
	static void database() {
		AlarmDatabase.use(dir);
	}

	/**
	 * select reads the key parameter, and the preferred locale decides the language of tier names,
	 * as the French case shows.
	 */
	static MockHttpServletRequest request(String key, Locale locale) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("key", key);
		request.addPreferredLocale(locale);
		return request;
	}

	/** The single ldapsystemconfig row: sync flag, server and user-id attribute. */
	static String ldapSystemConfig() throws SQLException {
		// Opens its own JDBC connection, so it sees the table as another process would. It asserts
		// exactly one row, rendered like "t 2 uid".
		try (Connection c = DriverManager.getConnection(Connector.setting("db.url"), Connector.setting("db.user"),
				Connector.setting("db.password"));
				ResultSet rs = c.createStatement().executeQuery("SELECT * FROM LdapSystemConfig")) {
			assertTrue(rs.next());
			String row = rs.getString("syncenabled") + " " + rs.getInt("tkldapserver") + " "
					+ rs.getString("useridattributename");
			assertFalse(rs.next());
			return row;
		}
	}

	@Test
	void ldapCustomFilterInsertUpdateAndSelect() throws Exception {
		LdapCustomFilterForm form = new LdapCustomFilterForm();
		form.setName("staff");
		form.setFilter("(objectClass=person)");
		LdapCustomFilterFormHandler handler = new LdapCustomFilterFormHandler(form);
		handler.insert();
		String key = form.getPkid();
		// insert fills the form's pkid with a generated lowercase UUID, which later serves as the
		// select key.
		assertTrue(key.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"), key);
		form.setFilter("(&(objectClass=person)(mail=*))");
		handler.update();

		LdapCustomFilterForm loaded = new LdapCustomFilterForm();
		assertTrue(handler.select(request(key, Locale.ENGLISH), loaded, null));
		assertEquals("staff (&(objectClass=person)(mail=*))", loaded.getName() + " " + loaded.getFilter());
		// An unknown key makes select return false instead of throwing.
		assertFalse(handler.select(request("no such key", Locale.ENGLISH), new LdapCustomFilterForm(), null));
	}

	@Test
	void ldapSystemConfigTurnsSyncOnAndOffAndRefusesDelete() throws Exception {
		LdapSystemConfigForm form = new LdapSystemConfigForm();
		form.setSyncEnabled(true);
		form.setTkLdapServer(2);
		form.setUserIdAttributeName("uid");
		LdapSystemConfigFormHandler handler = new LdapSystemConfigFormHandler(form);
		handler.insert();
		assertEquals("t 2 uid", ldapSystemConfig());
		form.setSyncEnabled(false);
		form.setUserIdAttributeName("mail");
		handler.update();
		// With sync turned off, the attribute name stays uid even though the form holds mail. The
		// update at 815, with sync on, does write its new attribute.
		assertEquals("f 2 uid", ldapSystemConfig());
		assertEquals("Delete not allowed", assertThrows(Exception.class, handler::delete).getMessage());
	}

	@Test
	void ldapSystemConfigUpdateIsRolledBackOnError() throws Exception {
		LdapSystemConfigForm form = new LdapSystemConfigForm();
		form.setSyncEnabled(true);
		form.setTkLdapServer(3);
		// The 65-character attribute is longer than the column allows, so the update fails with
		// error code 22001, the value-too-long error.
		form.setUserIdAttributeName("x".repeat(65));
		LdapSystemConfigFormHandler handler = new LdapSystemConfigFormHandler(form);
		String before = ldapSystemConfig();
		assertEquals(22001, assertThrows(SQLException.class, handler::update).getErrorCode());
		// The row is compared before and after the failure to prove nothing from the failed update
		// remained.
		assertEquals(before, ldapSystemConfig());
		form.setUserIdAttributeName("cn");
		handler.update();
		// After the failure the same handler still works: the server changes to 3 and the
		// attribute to cn.
		assertEquals("t 3 cn", ldapSystemConfig());
	}

	@Test
	void licensingUserDetailTiers() throws Exception {
		// end user: tin copper bronze silver gold telepresence adjunct unknowndevice snr em
		// -> tier, licenses (blocks of ten units), devices, TelePresence Room licenses and devices, em, snr
		String[][] cases = {
				{"standard", "0 0 12 0 0 0 0 0 f f", "Standard 2 12 0 0 false false"},
				{"enhancedplus", "0 1 1 0 0 0 0 0 f f", "Enhanced Plus 1 2 0 0 false false"},
				{"enhanced", "0 0 1 0 0 0 0 0 f t", "Enhanced 1 1 0 0 true false"},
				{"adjunct", "0 0 0 0 0 0 1 0 f f", "Enhanced 1 1 0 0 false false"},
				{"basic", "0 1 0 0 0 0 0 0 f f", "Basic 1 1 0 0 false false"},
				{"snr", "1 0 0 0 0 0 0 0 t f", "Basic 1 1 0 0 false true"},
				{"essential", "1 0 0 0 0 0 0 0 f f", "Essential 1 1 0 0 false false"},
				{"room", "0 0 1 0 0 1 0 0 f f", "TelePresence Room 0 0 1 2 false false"},
				{"none", "0 0 0 0 0 0 0 0 f f", "TelePresence Room 0 0 0 0 false false"}};
		// Each case inserts an EndUser and one usage row, then compares the rendered tier. For
		// example, "standard" with 12 bronze gives Standard, 2 licenses and 12 devices.
		// "essential" (tin 1) and "snr" (tin 1 with snr set) differ only in the snr flag, yet give
		// Essential and Basic. "none" with all zeros gives the TelePresence Room tier with zero
		// counts.
		for (String[] c : cases) {
			AlarmDatabase.execute("INSERT INTO EndUser (pkid, userid) VALUES (?, ?)", c[0], c[0] + "-id");
			AlarmDatabase.execute("INSERT INTO LicensingResourceUsage (tin, copper, bronze, silver, gold, telepresence,"
					+ " adjunct, unknowndevice, snr, em, fkenduser) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					(Object[]) (c[1] + " " + c[0]).split(" "));
			assertEquals(c[2], tier(c[0], Locale.ENGLISH), c[0]);
		}

		// both kinds of rows, tier names in the request's locale, the license lines
		AlarmDatabase.execute("INSERT INTO EndUser (pkid, userid) VALUES ('both', 'ann')");
		// The row sets only bronze and telepresence; every other column keeps its table default.
		AlarmDatabase.execute("INSERT INTO LicensingResourceUsage (fkenduser, bronze, telepresence) VALUES ('both', 3, 1)");
		// The same counts give the tier name in French, translated by the request's locale.
		assertEquals("Am\u00e9lior\u00e9 Plus 1 2 1 2 false false", tier("both", Locale.FRENCH));
		LicensingUserDetailForm form = new LicensingUserDetailForm();
		new LicensingUserDetailFormHandler(form).select(request("both", Locale.ENGLISH), form, null);
		assertEquals("ann", form.getUserName());
		StringBuilder lines = new StringBuilder();
		// Only the two resources the row sets appear as lines, each with its units.
		for (Object bean : form.getLicenseUserBeanList())
			lines.append(((LicenseUserBean) bean).getResource()).append(' ').append(((LicenseUserBean) bean).getUnits()).append(';');
		assertEquals("bronze 3;telepresence 1;", lines.toString());
	}

	/**
	 * Runs select for the key in the given locale, asserts the user was found, and renders the
	 * fields in the order of each case's third string.
	 */
	static String tier(String key, Locale locale) throws Exception {
		LicensingUserDetailForm form = new LicensingUserDetailForm();
		assertTrue(new LicensingUserDetailFormHandler(form).select(request(key, locale), form, null));
		return form.getLicenseType() + " " + form.getLicenses() + " " + form.getDevices() + " " + form.getTelePresence()
				+ " " + form.getTelePresenceDevices() + " " + form.isEm() + " " + form.isSnr();
	}
}
