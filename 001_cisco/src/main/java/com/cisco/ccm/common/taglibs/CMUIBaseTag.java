package com.cisco.ccm.common.taglibs;

import com.cisco.ccm.common.utilities.CMUIMessageResources;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Base of the admin web application's tags. initTag, at the start of a tag, takes the request,
 * its web application (the context path, e.g. "/ccmadmin"), the main messages (resource.System)
 * and whether the page is a recovery page: one whose path names "recovery", in the platform's
 * web application (/cmplatform) or in another. reset lets them go when the tag ends.
 */
public class CMUIBaseTag extends TagSupport {
	private static final long serialVersionUID = 1L;

	protected HttpServletRequest request;
	protected String webapp;
	protected CMUIMessageResources msgRMain;
	protected boolean isRecoveryPage;
	protected boolean isRecoveryPagePlatform;

	protected void initTag() {
		request = (HttpServletRequest) pageContext.getRequest();
		webapp = request.getContextPath();
		msgRMain = CMUIMessageResources.getCMUIMessageResources("resource.System");
		boolean recovery = request.getServletPath().toLowerCase().contains("recovery");
		isRecoveryPagePlatform = recovery && webapp.equals("/cmplatform");
		isRecoveryPage = recovery && !isRecoveryPagePlatform;
	}

	protected void reset() {
		request = null;
		webapp = null;
		msgRMain = null;
		isRecoveryPage = false;
		isRecoveryPagePlatform = false;
	}
}
