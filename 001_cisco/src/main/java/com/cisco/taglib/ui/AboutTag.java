package com.cisco.taglib.ui;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Base of the multi-pass about tags (ProductBannerTag): the subclass evaluates its body once per
 * pass and swaps the side names for a right-to-left locale. doEndTag restores the defaults so a
 * reused handler starts again at pass 1.
 */
public abstract class AboutTag extends BodyTagSupport {
	int pass = 1;
	String locale = "";
	String image = "";
	String virtualLeft = "left";
	String virtualRight = "right";

	public void setSetLocale(String s) { locale = s; }
	public void setImage(String s) { image = s; }

	protected void reset() {
		pass = 1;
		locale = "";
		image = "";
		virtualLeft = "left";
		virtualRight = "right";
	}

	/**
	 * Only called when the body is buffered.
	 */
	public void doInitBody() throws JspException {
		pass = 1;
	}

	public int doEndTag() throws JspException {
		reset();
		return EVAL_PAGE;
	}
}
