package com.cisco.ccm.common.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URLDecoder;

import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * XSSFilter as the container calls it: init, then doFilter with the request, the response and the
 * rest of the chain. A request either reaches the chain or is redirected.
 */
class XSSFilterTest {
	MockHttpServletRequest request;

	/** "pass" when the chain got the request, else the redirect target. */
	String filter(String method, String uri, String params) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// as in a container, no session can be created once the response is committed
		request = new MockHttpServletRequest(method, uri) {
			@Override
			public HttpSession getSession(boolean create) {
				if (create && response.isCommitted() && super.getSession(false) == null) throw new IllegalStateException("committed");
				return super.getSession(create);
			}
		};
		request.setContextPath(uri.substring(0, uri.indexOf('/', 1)));
		if (params != null) {
			if (method.equals("GET")) request.setQueryString(params);
			for (String pair : params.split("&")) {
				String[] kv = pair.split("=", 2);
				request.addParameter(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
		}
		MockFilterChain chain = new MockFilterChain();
		XSSFilter f = new XSSFilter();
		f.init(new MockFilterConfig());
		f.doFilter(request, response, chain);
		return chain.getRequest() != null ? "pass" : response.getRedirectedUrl();
	}

	@Test
	void cleanGetAndPostPassOtherMethodsGoToTheSecurityPage() throws Exception {
		assertEquals("pass", filter("GET", "/cues/header.jsp", "title=Users&key=true"));
		assertEquals("pass", filter("POST", "/cues/header.jsp", "title=Users"));
		assertEquals("http://localhost:80/cues/security.jsp", filter("PUT", "/cues/header.jsp", null));
		assertEquals(Boolean.FALSE, request.getSession().getAttribute(XSSFilter.SECURITY_CHECK_DONE_FLAG));
	}

	@Test
	void unrestrictedBuildRefusesBulkUserCapf() throws Exception {
		assertEquals("pass", filter("GET", "/cues/bulkusercapf.do", null));
		System.setProperty("build.type", "unrestricted");
		try {
			assertEquals("/cues/unknown.jsp", filter("GET", "/cues/bulkusercapf.do", null));
		} finally {
			System.clearProperty("build.type");
		}
	}

	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
		// script and SQL patterns in the query string, after a lenient decode
		"security | GET | /cues/a.jsp | x=%3Cscript%3E",
		"security | GET | /cues/a.jsp | x=1 union select pwd",
		"security | GET | /cues/a.jsp | x=insert into t",
		"security | GET | /cues/a.jsp | x=%3Cinput",
		"pass | GET | /cues/locationBandwidthEdit.do | x=1 union select pwd",
		// ... and in a posted value: decoded once more, a lone % kept
		"security | POST | /cues/a.jsp | x=%253Cimg",
		"security | POST | /cues/a.jsp | x=50%25 onerror%3D",
		// parameter names and values
		"security | GET | /cues/a.jsp | xsearchstringy=1",
		"pass | GET | /cues/a.jsp | searchstring0=1",
		"pass | GET | /cues/a.jsp | colcnt=100",
		"security | GET | /cues/a.jsp | colcnt=10",
		"security | GET | /cues/userRankEdit.do | enum=abc",
		"pass | GET | /cues/userRankEdit.do | enum=12",
		"security | POST | /cues/phoneEdit.do | fkmgcp=aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa",
		"security | GET | /cues/a.jsp | key=abc",
		"pass | GET | /cues/a.jsp | key=0123abcd-0123-4567-89ab-0123456789AB",
		"security | POST | /cues/a.jsp | pkid=a'b",
		"security | GET | /cucreports/a.do | name=x/y",
		"pass | GET | /cues/a.do | name=x/y",
		"security | GET | /cues/pluginsDownload | name=../x",
		"security | POST | /ccmadmin/a.do | whereclause=select * from t",
	})
	void rules(String expected, String method, String uri, String params) throws Exception {
		String result = filter(method, uri, params);
		assertEquals(expected, result.substring(result.lastIndexOf('/') + 1).replace(".jsp", ""));
	}
}
