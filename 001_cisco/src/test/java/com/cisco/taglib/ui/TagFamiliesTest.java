/*
 * Renders each family of UI tags into HTML and checks the result by fragments. Every tag is
 * created with r.tag, given its parent tag or null, configured through setters, and run with
 * r.run. The lambda passed to r.run forms the tag body: it writes text through r.text and creates
 * and runs child tags, so nesting in the code mirrors nesting in a page. r.html then returns
 * everything written; has asserts that it holds each expected fragment, and count checks how often
 * a fragment occurs.
 */
package com.cisco.taglib.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * One test per tag family, each driving the tags of its view (src/main/webapp/*.jsp) as the JSP
 * container does, on the "base" skin (style version 60).
 */
class TagFamiliesTest {
	/**
	 * Fails on the first missing fragment; the message is built only on failure and shows the
	 * whole HTML.
	 */
	static void has(String html, String... parts) {
		for (String p : parts) assertTrue(html.contains(p), () -> "missing " + p + " in\n" + html);
	}

	/**
	 * Counts non-overlapping occurrences by splitting on the quoted literal. The -1 limit keeps
	 * trailing empty pieces, so a fragment at the very end still counts: "abab" split on b gives
	 * a, a and an empty piece, 3 parts, so the count is 2.
	 */
	static int count(String html, String part) {
		return html.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	void pageHeaderBannerAndContentTitle() throws Exception {
		TagRunner r = new TagRunner();
		PageHeaderTag header = r.tag(new PageHeaderTag(), null);
		header.setTitle("Administration");
		header.setNavlink("go()");
		header.setLogoutlink("logout.jsp");
		// The body's option ends up both in the navigation select and in the header text area, as
		// the expected fragments show.
		r.run(header, () -> r.text("<option>A</option>"));
		ProductBannerTag banner = r.tag(new ProductBannerTag(), null);
		// A one-element array lets the lambda count body runs; the same banner tag object is run
		// twice, with its image set before each use.
		int[] runs = {0};
		for (int use = 0; use < 2; use++) {
			banner.setImage("about.gif");
			r.run(banner, () -> {
				// Stops a body that keeps repeating; across both uses the body must run exactly 6
				// times, as checked below.
				if (++runs[0] > 6) throw new AssertionError("banner body runs on");
				r.text("|");
			});
		}
		ContentTitleTag title = r.tag(new ContentTitleTag(), null);
		title.setText("help");
		// With textaskey set, the text help is looked up in cuesStrings and shows as Help.
		title.setTextaskey("true");
		title.setBundle("cuesStrings");
		title.setHelplink("help.jsp");
		r.run(title, () -> r.text("body"));
		String html = r.html();
		has(html, "src=\"/cues/cues_skins/base/images/HeaderLogo.gif\" align=\"absmiddle\" title=\"Company Logo\"",
			"<select id=\"cuesHeaderNavLink\"><option>A</option></select>&nbsp;<button type=\"button\" onclick=\"go()\">Go</button>",
			"<div class=\"cuesHeaderTextArea\"><nobr><option>A</option><a  href=\"logout.jsp\" class=\"cuesHeaderLink\">Logout</a><a  href=\"\" class=\"cuesHeaderLink\">About</a></nobr>",
			"style=\"width:100%;padding-left:18px\">|<br />|</td><td valign=\"top\" class=\"cuesAboutMainRight\"><img title=\"\" alt=\"\" src=\"about.gif\"/>",
			"<div width=\"100%\" class=\"cuesContentTitle\">Help<span id=\"cuesContentTitleHelpLink\"><a class=\"cuesBreadcrumbLink\" target=\"helpwindow\" href=\"help.jsp\">Help</a></span>body</div>");
		assertEquals(6, runs[0]);
	}

	@Test
	void tabs() throws Exception {
		TagRunner r = new TagRunner();
		LayoutNavTag nav = r.tag(new LayoutNavTag(), null);
		nav.setWidth("150px");
		r.run(nav, () -> {
			TabsetTag tabs = r.tag(new TabsetTag(), nav);
			tabs.setId("tabs");
			// The expected HTML shows this body written three times: passes 1 and 2 inside the tab
			// row, and pass 3 after the table.
			r.run(tabs, () -> r.text("<td>" + tabs.getPass() + "</td>"));
		});
		PrimaryTabsetTag set = r.tag(new PrimaryTabsetTag(), null);
		set.setBundle("cuesStrings");
		r.run(set, () -> {
			for (String t : new String[] {"General", "help"}) {
				PrimaryTabTag tab = r.tag(new PrimaryTabTag(), set);
				tab.setTitle(t);
				tab.setTitleaskey("true");
				// Both tabs ask to be active, but the expected output marks only the first as
				// active and the second as inactive; each onclick becomes its tab's href.
				tab.setActive("true");
				tab.setOnclick(t + ".jsp");
				r.run(tab, null);
			}
		});
		has(r.html(), "<div class=\"cuesLayoutNav\" style=\"width:150px;\">",
			"<div class=\"cuesTabNavRowBg\"><table id=\"tabs\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" ><tbody><tr><td>1</td><td>2</td><td class=\"cuesTabFiller\">&nbsp;</td></tr></tbody></table></div><script></script><td>3</td></div>",
			"cuesPrimaryTabCaptionActive\" id=\"cuesPrimaryTabset_0_tab\"", "<span>General</span>",
			"cuesPrimaryTabCaptionInactive\" id=\"cuesPrimaryTabset_1_tab\"", "href=\"help.jsp\"><span>Help</span>",
			"makePrimaryTab('cuesPrimaryTabset',0,true);cuesDrawnShape.makePrimaryTab('cuesPrimaryTabset',1,false);");
	}

	@Test
	void drawers() throws Exception {
		TagRunner r = new TagRunner();
		LayoutNavTag nav = r.tag(new LayoutNavTag(), null);
		nav.setWidth("220px");
		// Scrollable adds overflow:auto and the width to the drawers container.
		nav.setScrollable(true);
		r.run(nav, () -> {
			DrawersTag drawers = r.tag(new DrawersTag(), nav);
			drawers.setId("nav");
			drawers.setBundle("cuesStrings");
			r.run(drawers, () -> {
				Drawer2Tag system = r.tag(new Drawer2Tag(), drawers);
				system.setId("system");
				system.setTitle("System");
				system.setState("open");
				r.run(system, () -> {
					DrawerItem2Tag server = r.tag(new DrawerItem2Tag(), system);
					server.setText("Server");
					server.setOnclick("server.jsp");
					r.run(server, () -> {
						// An item nested in another item gets the id system_1_1 and a 42-pixel
						// indent in the expected output.
						DrawerItem2Tag item = r.tag(new DrawerItem2Tag(), server);
						item.setText("help");
						item.setTextaskey("true");
						item.setOnclick("help.jsp");
						r.run(item, null);
					});
				});
				Drawer2Tag reports = r.tag(new Drawer2Tag(), drawers);
				reports.setId("reports");
				// Though set to open, this drawer runs with no body, and the expected output shows
				// it with state closed.
				reports.setState("open");
				r.run(reports, null);
				DrawerTag tools = r.tag(new DrawerTag(), drawers);
				tools.setId("tools");
				// The body text becomes the content of the tools_TREE_ITEMS array in the drawer's
				// script.
				r.run(tools, () -> r.text("{}"));
			});
		});
		has(r.html(), "style=\"overflow:auto;width:220px;\" id=\"nav\" scrollers=\"false\" mode=\"single\" scrollingnav=\"true\"",
			"<div state=\"open\" class=\"cuesDrawer\" id=\"system\"", "alt=\"Collapse Drawer\"",
			"<tr id=\"system_1\"><td class=\"cuesDrawerItemLink\" nowrap=\"nowrap\"><a id=\"linksystem_1\" style=\"padding-left:2px;\"",
			"<tr id=\"system_1_1\"><td class=\"cuesDrawerItemLink\" nowrap=\"nowrap\"><div style=\"padding-left:42px;display:inline;width:100%;\"><a class=\"cuesDrawerItemLink\" href=\"javascript:cuesInvokeDrawerURL('system','help.jsp','','system_1_1')\">Help</a>",
			"<div state=\"closed\" class=\"cuesDrawer\" id=\"reports\"", "alt=\"Expand Drawer\"",
			"href=\"javascript:cuesToggleDrawer('tools','nav',true);\"><img id=\"toolsToggler\" src=\"/cues/cues_skins/base/images/drawerTriangleCollapsedT.gif\"",
			"<script>var tools_TREE_ITEMS=[{}];new tree(tools_TREE_ITEMS,cuesDrawer_tree_tpl_without,'tools','/cues/');");
	}

	@Test
	void tables() throws Exception {
		TagRunner r = new TagRunner();
		TableTag table = r.tag(new TableTag(), null);
		table.setId("t");
		table.setTitle("Users");
		// Single row selection adds a radio button to each row, named t_row_selector and valued
		// with the row id.
		table.setRowSelection("single");
		r.run(table, () -> {
			TableContentTag content = r.tag(new TableContentTag(), table);
			content.setScrollable(true);
			content.setTree("true");
			content.setReorderable("true");
			r.run(content, () -> {
				TableRowTag header = r.tag(new TableRowTag(), content);
				header.setHeader("true");
				r.run(header, () -> r.text("<th>Name</th>"));
				TableRowTag root = r.tag(new TableRowTag(), content);
				root.setId("root");
				// In the expected output the root carries treeexpanded false and its child row is
				// hidden with display:none.
				root.setExpanded("false");
				r.run(root, () -> r.text("<td>root</td>"));
				// With no id set, the child row gets the generated id t.R1 and the tree id 1.1
				// under the root's 1.
				TableRowTag child = r.tag(new TableRowTag(), content);
				child.setTreelevel("1");
				r.run(child, () -> r.run(r.tag(new TabularGridCellTag(), child), () -> r.text("child")));
			});
			// Rows of the special section get ids such as t.RS2 and show ** in the reorder column,
			// where content rows show their number.
			TableSpecialTag special = r.tag(new TableSpecialTag(), table);
			r.run(special, () -> r.run(r.tag(new TableRowTag(), special), () -> r.text("<td>all</td>")));
			r.run(r.tag(new TableReorderControlsTag(), table), null);
			// The search enum's body options go into a hidden select with the id t.role, which a
			// script then populates.
			TableSearchEnumTag search = r.tag(new TableSearchEnumTag(), table);
			search.setId("role");
			r.run(search, () -> r.text("<option>User</option>"));
		});
		has(r.html(), "<table id=\"t\" border=\"0\" cellspacing=\"0\" class=\"cuesTableTitleContainer\"><tr><td class=\"cuesTableTitle\" width=\"100%\"><nobr>Users</nobr>",
			"<div id=\"t_content\" class=\"cuesTableHeaderContainer\"><table id=\"t.th\" class=\"cuesTableHeader\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><col width=\"40\"/><col width=\"38\"/>",
			"<tr><td class=\"cuesTableReorderColumn\">&nbsp;</td><td selectable=\"true\" width=\"20\">&nbsp;</td><th>Name</th></tr></table></div><div id=\"t.dd\" class=\"cuesTableContentContainer\"",
			"<tr id=\"root\" origposition=\"1\" treeexpanded=\"false\" treelevel=\"0\" treeid=\"1\" class=\"cuesTableRowOdd\"><td class=\"cuesTableReorderColumn\">1</td>",
			"<input  value=\"root\" name=\"t_row_selector\" alt=\"Select Row\" title=\"Select Row\" type=\"radio\" onclick=\"icuesSelectTableRow(this,'t','t_content')\">",
			"<tr id=\"t.R1\" origposition=\"2\" style=\"display:none\" treeexpanded=\"true\" treelevel=\"1\" treeid=\"1.1\" class=\"cuesTableRowEven\">",
			"<a id=\"t_2_1\" href=\"javascript:void(0)\"", "child</a></tr></table></div>",
			"<table id=\"t.ts\" class=\"cuesTableSpecial\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr id=\"t.RS2\" class=\"cuesTableRowSpecial\"><td class=\"cuesTableReorderColumn\">**</td>",
			"<button id=\"t_moveup\"  alt=\"Move Up\"", "src=\"/cues/cues_skins/base/images/MoveDown12T.gif\"",
			"<select style=\"display:none\" id=\"t.role\"><option>User</option></select><script>icuesPopulateTableSearchEnum('t','role');</script>");
	}

	@Test
	void gridAndLayout() throws Exception {
		TagRunner r = new TagRunner();
		GridTag grid = r.tag(new GridTag(), null);
		grid.setPattern("1x2");
		r.run(grid, () -> {
			// With pattern 1x2, the two span-1 cells share the first row at 50% each and the
			// span-2 cell fills the second row at 100%.
			for (String span : new String[] {"1", "1", "2"}) {
				GridCellTag cell = r.tag(new GridCellTag(), grid);
				cell.setSpan(span);
				r.run(cell, () -> r.text(span));
			}
		});
		DashboardTag dashboard = r.tag(new DashboardTag(), null);
		dashboard.setNumcolumns("2");
		dashboard.setDnd("true");
		// The body leaves its td open; the expected output has it closed within a row of its own.
		r.run(dashboard, () -> r.text("<td colspan=\"6\">pane"));
		FormpaneTag pane = r.tag(new FormpaneTag(), null);
		pane.setId("f");
		r.run(pane, () -> {
			RequiredFieldTag required = r.tag(new RequiredFieldTag(), pane);
			required.setId("name");
			r.run(required, null);
			FieldErrTag err = r.tag(new FieldErrTag(), pane);
			err.setId("name");
			err.setVisible("true");
			err.setLocation("beside");
			// Visible, beside and float together yield the cuesErrorTextInlineFloatLeft class on
			// the name_err div.
			err.setFloat("true");
			r.run(err, () -> r.text("Enter a name."));
		});
		r.run(r.tag(new ToolbarFieldTag(), null), () -> r.text("tool"));
		has(r.html(), "<table id=\"cuesGrid\" width=\"100%\" border=\"0\" cellspacing=\"8\"><tr><td width=\"50%\" valign=\"top\"  colspan=\"1\">1</td><td width=\"50%\" valign=\"top\"  colspan=\"1\">1</td></tr><tr><td width=\"100%\" valign=\"top\"  colspan=\"2\">2</td></tr></table>",
			"<table id=\"cuesDashboard\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" onselectstart=\"return false\"",
			"<tr><td colspan=\"6\">pane</td></tr><tr style=\"line-height:1px;\">", "<div id=\"cuesDashboardPaneMover\">",
			"<div id=\"f\" class=\"cuesFormPane\"><div class=\"cuesRequiredField\"><img  id=\"nameRequiredHint\" src=\"/cues/cues_skins/base/images/RequiredFieldT.gif\" alt=\"Required Field\" title=\"Required Field\"/></div>",
			"<div class=\"cuesErrorTextInlineFloatLeft\" id=\"name_err\">Enter a name.</div> </div>",
			"<td class=\"cuesToolbarField\">tool</td>");
	}

	@Test
	void datePickerListboxAndPopupMenu() throws Exception {
		TagRunner r = new TagRunner();
		// An IE User-Agent and an Arabic locale add the cuesButtonMenuIE and cuesButtonMenuRTL
		// classes to the popup menu.
		r.request.addHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
		r.request.addPreferredLocale(new Locale("ar"));
		// A mutable list stored under the request attribute that the listbox's beanid names.
		r.request.setAttribute("colors", new ArrayList<>(List.of("red", "green")));
		// Two date pickers on one page, yet the cuesDatePicker div is written only once, as
		// checked at the end.
		for (String id : new String[] {"from", "to"}) {
			DatePickerTag picker = r.tag(new DatePickerTag(), null);
			picker.setId(id);
			picker.setOnclick("pick('" + id + "')");
			r.run(picker, null);
		}
		FilteredListboxTag listbox = r.tag(new FilteredListboxTag(), null);
		listbox.setId("color");
		listbox.setBeanid("colors");
		// The expected output shows this body run once per list entry, with filteredlistboxchoice
		// holding red and then green.
		r.run(listbox, () -> r.text("<choice>" + r.page.getAttribute("filteredlistboxchoice") + "</choice>"));
		PopupMenuTag menu = r.tag(new PopupMenuTag(), null);
		menu.setId("file");
		r.run(menu, () -> r.text("<li>Open</li>"));
		String html = r.html();
		has(html, "title=\"Show Date Picker\" src=\"/cues/cues_skins/base/icons/DatePicker16.gif\" onclick=\"pick('to')\"/>",
			"<option value=\"0\">January</option>", "title=\"Show Previous Month\"", "onclick=\"cuesDatePickerSpin('cuesDatePickerYear',-1)\"",
			"src=\"/cues/cues_utility/cues_blank.html\"",
			"onblur=\"return cuesOnblurFilteredListboxHandler(this,event)\"><option/></select><xml id=\"color_choices\" style=\"display:none\"><choices><choice>red</choice><choice>green</choice></choices></xml><script>cuesFilteredListboxInit(\"color\");</script>",
			"<div id=\"filemenu\" style=\"display:none;position:absolute;\"><ul class=\"cuesButtonMenu cuesButtonMenuIE cuesButtonMenuRTL\"><li>Open</li></ul></div>");
		assertEquals(1, count(html, "<div id=\"cuesDatePicker\""));
	}

	@Test
	void gettingStartedAndTaskPanel() throws Exception {
		TagRunner r = new TagRunner();
		GettingStartedTag gs = r.tag(new GettingStartedTag(), null);
		gs.setBundle("cuesStrings");
		r.run(gs, () -> {
			r.run(r.tag(new GettingStartedHeaderTag(), gs), () -> r.text("Welcome"));
			GettingStartedBodyTag body = r.tag(new GettingStartedBodyTag(), gs);
			r.run(body, () -> {
				GettingStartedSectionTag help = r.tag(new GettingStartedSectionTag(), body);
				help.setIcon("i.gif");
				help.setTitle("help");
				help.setTitleaskey("true");
				r.run(help, () -> {
					GettingStartedSectionItemTag item = r.tag(new GettingStartedSectionItemTag(), help);
					item.setOnclick("docs.jsp");
					item.setTarget("_blank");
					// External adds the new-window icon and its alt text after the link.
					item.setExternal("true");
					r.run(item, () -> r.text("Guide"));
				});
				// The divider closes the section cell and opens an empty cell after it.
				r.run(r.tag(new GettingStartedSectionDividerTag(), body), null);
			});
			GettingStartedFooterTag footer = r.tag(new GettingStartedFooterTag(), gs);
			r.run(footer, () -> {
				GettingStartedConfigureTag configure = r.tag(new GettingStartedConfigureTag(), footer);
				// Checked renders checked="true" on the box labelled Do not show this page again.
				configure.setChecked("true");
				r.run(configure, null);
			});
		});
		TaskPanelHeaderTag panel = r.tag(new TaskPanelHeaderTag(), null);
		r.run(panel, () -> {
			r.text("Tasks");
			// The tearoff and closer links call parent.cuesTearoffTaskPanel and
			// parent.cuesCloseTaskPanel.
			r.run(r.tag(new TaskPanelTearoffTag(), panel), null);
			r.run(r.tag(new TaskPanelCloserTag(), panel), null);
		});
		has(r.html(), "<div class=\"cuesGettingStartedContainer\"><div class=\"cuesGettingStartedCaption\"><span>Getting Started</span></div><div class=\"cuesGettingStartedHeader\"><span class=\"cuesGettingStartedHeaderText\">Welcome</span></div>",
			"<div class=\"cuesGettingStartedSection\"><div class=\"cuesGettingStartedSectionTitle\"><img onload=\"cuesFixPNG(null,this)\" alt=\"\" title=\"\" src=\"i.gif\"/><span>Help</span></div>",
			"<a href=\"docs.jsp\" target=\"_blank\">Guide</a>&nbsp;<img style=\"border:0\" src=\"/cues/cues_skins/base/images/new-window_link_icon.gif\" alt=\"Open in New Window\"",
			"</td><td width=\"10px\" valign=\"top\" class=\"cuesGettingStartedSectionDivider\">&nbsp;</td><td valign=\"top\"></td></tr></table></div>",
			" checked=\"true\"/>Do not show this page again</span></div></span></div></div>",
			"<div class=\"cuesTaskPanel\" id=\"cuesTaskPanelTitle\"><nobr>Tasks<a id=\"cuesTaskPanelTearoff\" title=\"Open in New Window\" href=\"javascript:parent.cuesTearoffTaskPanel()\"><img src=\"/cues/cues_skins/base/images/TearOffT.gif\"",
			"<a id=\"cuesTaskPanelCloser\" title=\"Close\" href=\"javascript:parent.cuesCloseTaskPanel()\"><img src=\"/cues/cues_skins/base/images/PaneClose.gif\"",
			"cuesDrawnShape.makePanel('cuesTaskPanelTitle');");
	}

	@Test
	void passwordChange() throws Exception {
		TagRunner r = new TagRunner();
		PasswordChangeTag form = r.tag(new PasswordChangeTag(), null);
		form.setAction("save.jsp");
		form.setMethod("post");
		form.setSetLocale("ar_EG");
		form.setCurrentpasswordid("current");
		form.setNewpasswordid("new");
		form.setConfirmpasswordid("confirm");
		form.setOncancel("back()");
		r.run(form, () -> {
			PasswordChangeVersionInfoTag version = r.tag(new PasswordChangeVersionInfoTag(), form);
			// The version text lands in the left login cell of the form.
			r.run(version, () -> r.text("Version 1.0"));
		});
		String html = r.html();
		has(html, "<form id=\"cuesPasswordChangeForm\" method=\"post\"  action=\"save.jsp\">",
			"<td class=\"cuesLoginMainLeft\" style=\"padding-right:18px\" width=\"100%\"><br /><div class=\"cuesLoginVersionInfo\">Version 1.0</div></td>",
			"<td class=\"cuesLoginField\" align=\"left\"><label for=\"current\"><nobr>Enter Current Password:</nobr></label></td><td><input size=\"10\" id=\"current\" name=\"current\" type=\"password\"/>",
			"<label for=\"confirm\"><nobr>Re-Enter New Password:</nobr></label>",
			">Save</button>", "onclick=\"back()\">Cancel</button>",
			"</table></td></tr><tr><td colspan=\"2\" class=\"cuesLoginFooterLeft\"", "</form><script>try{document.getElementById('current').focus();}catch(e){}</script>");
		// The version info block appears only once in the whole form.
		assertEquals(1, count(html, "cuesLoginVersionInfo"));
	}
}
