package com.cisco.taglib.ui;

import javax.servlet.jsp.tagext.IterationTag;
import javax.servlet.jsp.tagext.Tag;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

/**
 * Drives tags on one page the way the JSP container's generated code does: page context and
 * parent, then the attributes (set by the test), doStartTag, the body again and again while
 * doAfterBody asks for it (unless doStartTag said SKIP_BODY), doEndTag. The library's body tags
 * include their body (EVAL_BODY_INCLUDE), so no body is buffered here.
 */
class TagRunner {
	interface Body { void run() throws Exception; }

	final MockHttpServletRequest request = new MockHttpServletRequest();
	final MockHttpServletResponse response = new MockHttpServletResponse();
	final MockPageContext page;

	TagRunner() {
		request.setContextPath("/cues");
		page = new MockPageContext(new MockServletContext(), request, response);
	}

	/** Puts the named skin (test resource cuesSkin_<name>.properties) into the session. */
	TagRunner skin(String name) {
		Skin s = new Skin();
		s.setName(name);
		page.getSession().setAttribute("cuesSkin", s);
		return this;
	}

	<T extends Tag> T tag(T t, Tag parent) {
		t.setPageContext(page);
		t.setParent(parent);
		return t;
	}

	/** body null is an empty element: no body and no doAfterBody, as in the generated code. */
	void run(Tag t, Body body) throws Exception {
		if (t.doStartTag() != Tag.SKIP_BODY && body != null) {
			do body.run();
			while (t instanceof IterationTag && ((IterationTag) t).doAfterBody() == IterationTag.EVAL_BODY_AGAIN);
		}
		t.doEndTag();
	}

	void text(String s) throws Exception { page.getOut().write(s); }

	String html() throws Exception {
		page.getOut().flush();
		return response.getContentAsString();
	}
}
