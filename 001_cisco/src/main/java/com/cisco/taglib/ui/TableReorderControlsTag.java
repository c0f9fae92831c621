/*
 * Renders three row-reordering buttons for the nearest enclosing TableTag: move up, move to, and
 * move down. Each button's id and onclick script call are built from that table's id. A disabled
 * flag adds a disabled attribute to every button and switches both arrow images to their "-D"
 * variants. doEndTag clears the flag so the next use of the handler starts from the default. If
 * there is no TableTag ancestor, nothing is written, but the tag body is still included.
 */
package com.cisco.taglib.ui;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class TableReorderControlsTag extends TagSupport {
	/**
	 * Set only through setDisabled and cleared only by reset in doEndTag, so its value lasts for
	 * one use of the tag.
	 */
	boolean bDisabled = false;
	
	private void reset() {
		bDisabled = false;
	}
	
	public void setDisabled(String disabled) {
		// Only "true", in any letter case, sets the flag; any other value leaves the current value
		// as it is.
		if (disabled.toLowerCase().equals("true")) {bDisabled = true;}
	}
	
	public final int doStartTag() throws JspException {
		try {
			HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
			String requestContextPath = request.getContextPath();
			// The table id is needed for every button id and script argument, so the buttons are
			// written only when this ancestor exists.
			TableTag table = (TableTag)findAncestorWithClass(this, TableTag.class);
			if (table != null) {
				HttpSession session = pageContext.getSession();				
				StringBuilder sb = new StringBuilder("");
				String translatedString = CuesUtility.translateCUES("moveup", request, session, true);
				// For table id "t1" this gives button id "t1_moveup" and onclick
				// cuesMoveSelectedTableRows('t1','up'); the image is
				// contextPath/folder/MoveUp12T.gif, or MoveUp12T-D.gif when disabled.
				sb.append("<button id=\"" + table.getId() + "_moveup\" " + (bDisabled ? "disabled=\"true\"" : "") + " alt=\"" + translatedString + "\" title=\"" + translatedString + "\" style=\"padding-right:0px;padding-left:0px;\" type=\"button\" onclick=\"cuesMoveSelectedTableRows('" + table.getId() + "','up')\">&nbsp;<img style=\"vertical-align:text-top;\" alt=\"" + translatedString + "\" src=\"" + requestContextPath + "/" + CuesSkin.getCuesImageFolder(session) + "/MoveUp12T" + (bDisabled ? "-D" : "") + ".gif\"/>&nbsp;</button>");
				translatedString = CuesUtility.translateCUES("moveabsolute", request, session, true);
				// The alt and title come from the "moveabsolute" key, while the visible label
				// comes from "moveto_moveto" followed by "..."; the click passes only the table id
				// to cuesMovetoPrompt.
				sb.append("<button id=\"" + table.getId() + "_moveto\" " + (bDisabled ? "disabled=\"true\"" : "") + " alt=\"" + translatedString + "\" title=\"" + translatedString + "\" type=\"button\" onclick=\"cuesMovetoPrompt('" + table.getId() + "')\">" + CuesUtility.translateCUES("moveto_moveto", request, session) + "...</button>");					
				translatedString = CuesUtility.translateCUES("movedown", request, session, true);
				sb.append("<button id=\"" + table.getId() + "_movedown\" " + (bDisabled ? "disabled=\"true\"" : "") + " alt=\"" + translatedString + "\" title=\"" + translatedString + "\" style=\"padding-right:0px;padding-left:0px;\" type=\"button\" onclick=\"cuesMoveSelectedTableRows('" + table.getId() + "','down')\">&nbsp;<img style=\"vertical-align:text-top;\" alt=\"" + translatedString + "\" src=\"" + requestContextPath + "/" + CuesSkin.getCuesImageFolder(session) + "/MoveDown12T" + (bDisabled ? "-D" : "") + ".gif\"/>&nbsp;</button>");
				JspWriter out = pageContext.getOut();
				out.write(sb.toString());
			}
		}
		catch(Exception e) {
		   // Any failure, including in translation or writing, becomes a JspException that carries
		   // only the original message.
		   throw new JspException("Error: " + e.getMessage());
		}
		return EVAL_BODY_INCLUDE;
  }
  
  public final int doEndTag() throws JspException {
 	 // Clears the disabled flag so it does not carry over to the next use of this handler
 	 // instance.
 	 reset();
	 return EVAL_PAGE;
  }
}
