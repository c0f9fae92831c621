/*
 * Checks the CuesUtility rules the tags depend on: locale resolution, translation with fallback to
 * the key, right-to-left detection, and browser sniffing from User-Agent. It also renders header,
 * required-field and error tags through TagRunner to see how the skin's style version and the
 * locale change their HTML.
 */
package com.cisco.taglib.ui;

import static com.cisco.taglib.ui.TagFamiliesTest.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

/**
 * The rules the tags rest on: locale to bundle, right-to-left choice, style-version branches and
 * browser tests.
 */
class CuesRulesTest {
	@Test
	void localeChoosesTheBundle() {
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.addPreferredLocale(Locale.GERMANY);
		MockHttpSession session = new MockHttpSession();
		// An empty locale string falls back to the request's preferred locale; fr_CA is split into
		// language and country.
		assertEquals(Locale.GERMANY, CuesUtility.getCuesLocale("", req, session));
		assertEquals(new Locale("fr", "CA"), CuesUtility.getCuesLocale("fr_CA", req, session));
		assertEquals("Hello", CuesUtility.translate("hello", "", "cuesTestStrings", req, session));
		session.setAttribute("cuesLocale", "fr");
		// With a null locale argument, the session's cuesLocale now wins over the German request
		// locale.
		assertEquals(new Locale("fr"), CuesUtility.getCuesLocale(null, req, session));
		assertEquals("Bonjour", CuesUtility.translate("hello", "", "cuesTestStrings", req, session));
		// An explicit locale argument overrides the session's fr.
		assertEquals("Hello", CuesUtility.translate("hello", "de", "cuesTestStrings", req, session));
		// a missing key or bundle shows the key, escaped when it goes into an attribute
		assertEquals("nokey", CuesUtility.translate("nokey", "", "cuesTestStrings", req, session));
		assertEquals("x", CuesUtility.translate("x", "", "noSuchBundle", req, session));
		assertEquals("Save", CuesUtility.translateCUES("save", req, session));
		assertEquals("a&quot;b", CuesUtility.translateCUES("a\"b", req, session, true));
	}

	@Test
	void rightToLeftChoice() throws Exception {
		// The string form accepts a language with or without a country; an empty string is not
		// right-to-left.
		assertTrue(CuesUtility.isRTL("ar_EG"));
		assertTrue(CuesUtility.isRTL("he"));
		assertFalse(CuesUtility.isRTL("en_US"));
		assertFalse(CuesUtility.isRTL(""));
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.addPreferredLocale(new Locale("ar"));
		MockHttpSession session = new MockHttpSession();
		// The empty argument defers to the request's Arabic locale, an explicit en overrides it,
		// and a session cuesLocale of en_US overrides the request too.
		assertTrue(CuesUtility.isRTL("", req, session));
		assertFalse(CuesUtility.isRTL("en", req, session));
		session.setAttribute("cuesLocale", "en_US");
		assertFalse(CuesUtility.isRTL("", req, session));
		Skin skin = new Skin();
		skin.setName("v50");
		// The skin's name forms the stylesheet path, with cuesRTL.css chosen for an Arabic locale.
		assertEquals("cues_skins/v50/cuesRTL.css", skin.getCuesCSS("ar"));
		assertEquals("cues_skins/v50/cues.css", skin.getCuesCSS("en_US"));
		// the page header turns only for its own setLocale, not for the request's locale
		TagRunner r = new TagRunner();
		r.request.addPreferredLocale(new Locale("ar"));
		for (String locale : new String[] {"", "ar"}) {
			// Both headers render into the same runner, first with an empty setLocale and then
			// with ar, while the request prefers ar throughout.
			PageHeaderTag header = r.tag(new PageHeaderTag(), null);
			header.setNavlink("go()");
			header.setSetLocale(locale);
			r.run(header, null);
		}
		String html = r.html();
		// indexOf finds only first occurrences, so this compares the earliest float:right in the
		// combined output with the earliest float:left.
		assertTrue(html.indexOf("float:right") < html.indexOf("float:left"), html);
	}

	@Test
	void styleVersionBranches() throws Exception {
		// Skin v50 gives a 67-pixel header with a bevel image and a divider, the required-fields
		// image, and a hidden error div.
		TagRunner r = new TagRunner().skin("v50");
		PageHeaderTag header = r.tag(new PageHeaderTag(), null);
		header.setTitle("T");
		header.setSubtitle("S");
		header.setNavlink("go()");
		r.run(header, null);
		r.run(r.tag(new RequiredFieldTag(), null), null);
		FieldErrTag err = r.tag(new FieldErrTag(), null);
		err.setLocation("beside");
		r.run(err, null);
		String html = r.html();
		has(html, "class=\"cuesHeaderBg\" height=\"67\"", "src=\"/cues/img/bevel.gif\"", "<span class=\"cuesHeaderDivider\">|</span>",
			"/cues/img/required-fields.gif", "<div class=\"cuesErrorText\" style=\"display:none;\" id=\"_err\">");
		// Under v50 the subtitle is not rendered.
		assertFalse(html.contains(">S<"), html);

		// Skin v51 switches to a 54-pixel header image, shows the subtitle in its own div, and
		// ends with a cuesAlignPageHeader script.
		r = new TagRunner().skin("v51");
		header = r.tag(new PageHeaderTag(), null);
		header.setSubtitle("S");
		header.setNavlink("go()");
		r.run(header, null);
		has(r.html(), "height=\"54\" src=\"/cues/img/HeaderBeg.gif\"", "<div class=\"cuesHeaderSubtitle\">S</div>",
			"</div></div><script>cuesAlignPageHeader(null);</script>");
	}

	@Test
	void browserTests() {
		MockHttpServletRequest ie = new MockHttpServletRequest();
		// A User-Agent with an MSIE token counts as IE, one naming Firefox counts as Firefox, and
		// a request without the header counts as neither.
		ie.addHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
		MockHttpServletRequest ff = new MockHttpServletRequest();
		ff.addHeader("User-Agent", "Mozilla/5.0 (X11; Linux x86_64; rv:115.0) Gecko/20100101 Firefox/115.0");
		MockHttpServletRequest none = new MockHttpServletRequest();
		assertTrue(CuesUtility.isIE(ie));
		assertFalse(CuesUtility.isFF(ie));
		assertTrue(CuesUtility.isFF(ff));
		assertFalse(CuesUtility.isIE(ff));
		assertFalse(CuesUtility.isIE(none) || CuesUtility.isFF(none));
		Spinner spinner = new Spinner();
		// Only the third argument differs between these calls, and it switches the cursor style
		// between hand and pointer.
		assertTrue(spinner.getHTML("", "img", true, "t").contains("cursor:hand;"));
		assertTrue(spinner.getHTML("", "img", false, "t").contains("cursor:pointer;"));
	}
}
