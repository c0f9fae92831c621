/*
 * Renders the navigation cell of CMUINavigationTag for several web applications and pages and
 * compares the HTML with expected strings. database seeds AppServer and ProcessNode rows once for
 * the whole class. render builds a mock request, response and page context for a given context
 * path and servlet path, drives the tag's start and end calls, and returns what was written. Rows
 * inserted by one test stay in place for any test that runs after it.
 */
package com.cisco.ccm.common.taglibs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cisco.alarmutil.AlarmDatabase;

import java.nio.file.Path;

import javax.servlet.jsp.tagext.Tag;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

/**
 * The navigation cell on the H2 stand-in with the shipped platform settings (stubs'
 * platform.properties: ccmadmin, ccmservice, cmplatform, drf, cucreports installed).
 */
class CMUINavigationTagTest {
	@TempDir
	static Path dir;

	@BeforeAll
	static void database() throws Exception {
		// Points AlarmDatabase at the temporary directory before any of the inserts below.
		AlarmDatabase.use(dir);
		String server = "INSERT INTO AppServer (name, tkappserver, administrationurl, enduserurl) VALUES (?, ?, ?, ?)";
		// Of these two application servers, only mobility, which has a non-empty administration
		// URL, shows up as an option on the admin page.
		AlarmDatabase.execute(server, "mobility", 4, "https://mobility.example/admin", null);
		AlarmDatabase.execute(server, "no admin page", 4, "", null);
		String node = "INSERT INTO ProcessNode (pkid, name, tkprocessnoderole, tknodeusage) VALUES (?, ?, ?, ?)";
		AlarmDatabase.execute(node, "1", "presence1", 2, 0);
		AlarmDatabase.execute(node, "2", "presence2", 2, 1);
		AlarmDatabase.execute(node, "3", "callnode", 1, 0);
	}

	/** The tag's output on a page of that web application, as the JSP container drives it. */
	static String render(String webapp, String page) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setContextPath(webapp);
		request.setServletPath(page);
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockPageContext context = new MockPageContext(new MockServletContext(), request, response);
		CMUINavigationTag tag = new CMUINavigationTag();
		tag.setPageContext(context);
		// The tag must include its body and let the page continue.
		assertEquals(Tag.EVAL_BODY_INCLUDE, tag.doStartTag());
		assertEquals(Tag.EVAL_PAGE, tag.doEndTag());
		// Fails the render if the tag stored an exception in the request under that key.
		assertNull(request.getAttribute("GLOBALS_EXCEPTION_KEY"));
		// Flushes the page writer so its buffered output reaches the response before it is read.
		context.getOut().flush();
		return response.getContentAsString();
	}

	@Test
	void adminPageJumpsToInstalledApplicationsAndServers() throws Exception {
		// The option of the current web application carries selected, and Go calls cmuiJumpMenuGo
		// on the appNav select.
		assertEquals("<td align='right' rowspan='2' width='30%' style='color: #FFFFFF' class='cuesHeaderNavArea' "
				+ "nowrap='nowrap'><div id='navJump'><label for='appNav'>Navigation</label>&nbsp;"
				+ "<select name='appNav' id='appNav' class='cuesHeaderNavLink'>"
				+ "<option selected='selected' value='ccmadmin'>Administration</option>"
				+ "<option value='ccmservice'>Serviceability</option>"
				+ "<option value='cmplatform'>Platform Administration</option>"
				+ "<option value='drf'>Disaster Recovery System</option>"
				+ "<option value='cucreports'>Reporting</option>"
				+ "<option value='https://mobility.example/admin'>mobility</option>"
				+ "<option value='https://presence1/cucreports'>Presence Reporting</option></select>&nbsp;"
				+ "<input value='Go' style='font-size: 12; color:#FFFFFF; background:#3A6A9E; border:#2A4A6E' name='go' "
				+ "onclick=\"cmuiJumpMenuGo('appNav','window','/', 1)\" type='button'/></div></td>",
				render("/ccmadmin", "/main.jsp"));
	}

	@Test
	void userPageListsEndUserServersAndRecoveryPageNothing() throws Exception {
		// Before any end-user server exists, the user page gets an empty cell.
		String empty = "<td align='right' rowspan='2' width='30%' class='cuesHeaderNavArea' nowrap='nowrap'></td>";
		assertEquals(empty, render("/ccmuser", "/main.jsp"));
		// A server with only an end-user URL; from here on it stays in the database.
		AlarmDatabase.execute("INSERT INTO AppServer (name, tkappserver, enduserurl) VALUES (?, ?, ?)", "emergency", 5,
				"https://emergency.example/user");
		String html = render("/ccmuser", "/main.jsp");
		assertTrue(html.contains("<select name='appNav' id='appNav' class='cuesHeaderNavLink'>"
				+ "<option value='https://emergency.example/user'>emergency</option></select>"), html);
		// Recovery pages get no output at all, not even the empty cell.
		assertEquals("", render("/ccmadmin", "/recovery.jsp"));
		assertEquals("", render("/cmplatform", "/recoveryLogin.jsp"));
	}
}
