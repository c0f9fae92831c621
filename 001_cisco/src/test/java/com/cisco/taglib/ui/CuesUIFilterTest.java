package com.cisco.taglib.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

/**
 * CuesUIFilter as the container calls it: init with the init parameters of web.xml, then doFilter
 * around a page, with the web part's XSL files (src/main/webapp/cues_utility).
 */
class CuesUIFilterTest {
	static final String PAGE = "<html><head><title><cues_string key=\"title\"/></title></head><body>"
			+ "<cues_image src=\"a.gif\"/>&nbsp;<cues_string key=\"help\"/>|<cues_string key=\"cancel\"/></body></html>";
	/** The init parameters of web.xml. */
	static final String[] WEB_XML = {"convert", "true", "search", "&nbsp;", "replace", "&#160;", "appstrings", "appStrings.xsl"};

	final MockServletContext context = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
	final MockHttpServletRequest request = new MockHttpServletRequest(context, "GET", "/cues/page.jsp");

	CuesUIFilterTest() {
		request.setContextPath("/cues");
		request.addHeader("User-Agent", "Mozilla/5.0 Firefox/120.0");
	}

	/** The page as the client gets it; params are init parameter names and values. */
	String filter(String page, boolean asStream, String... params) throws Exception {
		MockFilterConfig config = new MockFilterConfig(context);
		for (int i = 0; i < params.length; i += 2) config.addInitParameter(params[i], params[i + 1]);
		CuesUIFilter f = new CuesUIFilter();
		f.init(config);
		MockHttpServletResponse response = new MockHttpServletResponse();
		f.doFilter(request, response, (req, res) -> {
			if (asStream) res.getOutputStream().write(page.getBytes("UTF-8"));
			else res.getWriter().write(page);
		});
		String html = response.getContentAsString();
		assertEquals(html.length(), response.getContentLength());
		return html;
	}

	String filter(String page, String... params) throws Exception {
		return filter(page, false, params);
	}

	@Test
	void pageIsTransformedWithTheStringsOfItsLocaleAndTheSkin() throws Exception {
		request.addHeader("Accept-Language", "fr-FR,fr;q=0.5");
		String html = filter(PAGE, WEB_XML);
		assertTrue(html.startsWith("<html lang=\"fr-FR\" dir=\"ltr\" class=\"cuesFF\">"), html);
		assertTrue(html.contains("<title>Administration</title>"), html);
		assertTrue(html.contains("<img alt=\"\" src=\"/cues/cues_skins/base/images/a.gif\">&nbsp;Aide|Cancel</body>"), html);
	}

	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
		"de             |    | de    | ltr | Help",
		"de             | fr | fr    | ltr | Aide",
		"ar-EG          |    | ar-EG | rtl | Help",
		"               |    | en    | ltr | Help",
	})
	void localeFromAcceptLanguageOrSession(String acceptLanguage, String cuesLocale, String lang, String dir, String help)
			throws Exception {
		if (acceptLanguage != null) request.addHeader("Accept-Language", acceptLanguage);
		if (cuesLocale != null) request.getSession().setAttribute("cuesLocale", cuesLocale);
		String html = filter(PAGE, WEB_XML);
		assertTrue(html.startsWith("<html lang=\"" + lang + "\" dir=\"" + dir + "\""), html);
		assertTrue(html.contains(help + "|Cancel"), html);
	}

	@Test
	void initParameters() throws Exception {
		// without convert the page declares the cues namespace itself; search is a regular expression
		String page = "<html xmlns:cues=\"http://www.cues.example\"><body>x1 x22 <cues:string key=\"save\"/></body></html>";
		assertTrue(filter(page, "search", "x(\\d+)", "replace", "y$1").contains("<body>y1 y22 Save</body>"));
		// block mode transforms each block alone and leaves the rest of the page as it is
		String blocks = "<p>a<br><cues_block><b><cues_string key=\"help\"/></b></cues_block> and <cues_block><cues_string key=\"about\"/></cues_block>";
		String html = filter(blocks, true, "convert", "true", "blockmode", "true");
		assertEquals("<p>a<br><b>Help</b> and About", html);
		// production mode keeps the stylesheet of a strings locale in the servlet context, development
		// does not; fr_CA has no strings file of its own, so it shares the one of fr
		request.addHeader("Accept-Language", "fr-CA");
		filter(page, "mode", "development");
		assertNull(context.getAttribute("cuesui.fr"));
		filter(page);
		assertNotNull(context.getAttribute("cuesui.fr"));
		assertNull(context.getAttribute("cuesui.fr_CA"));
	}

	@Test
	void requestWithoutUserAgentIsTransformed() throws Exception {
		request.removeHeader("User-Agent");
		assertTrue(filter(PAGE, WEB_XML).contains("Help|Cancel"));
	}

	@Test
	void errorSendsTheUntransformedPage() throws Exception {
		String broken = "<html><body><cues_string key=\"help\"/><br></body></html>";
		assertEquals(broken.replace("cues_", "cues:").replace("<html>", "<html xmlns:cues=\"http://www.cues.example\">"),
				filter(broken, "convert", "true"));
		request.addHeader("Accept-Language", "en-");
		assertEquals(PAGE, filter(PAGE));
		assertEquals("", filter(""));
	}
}
