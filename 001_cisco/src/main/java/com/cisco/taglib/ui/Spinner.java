package com.cisco.taglib.ui;

/**
 * Up/down arrows beside a number field. Each arrow calls the spin function with the related
 * field's id and a step of 1 or -1, e.g. cuesDatePickerSpin('cuesDatePickerYear',1).
 */
public class Spinner {
	String id = "";
	String relatedId = "";
	String function = "";

	public void setId(String id) { this.id = id; }
	public void setRelatedId(String relatedId) { this.relatedId = relatedId; }
	public void setFunction(String function) { this.function = function; }

	/**
	 * imageFolder is relative to contextPath. Internet Explorer is given its own "hand" cursor,
	 * other browsers the standard "pointer".
	 */
	public String getHTML(String contextPath, String imageFolder, boolean isIE, String tooltip) {
		String style = " style=\"display:block;cursor:" + (isIE ? "hand" : "pointer") + ";\"";
		StringBuilder sb = new StringBuilder("<span id=\"" + id + "\" class=\"cuesSpinner\" style=\"display:inline-block;vertical-align:middle;\">");
		sb.append("<img src=\"" + contextPath + "/" + imageFolder + "/spinnerUp.gif\" alt=\"" + tooltip + "\" title=\"" + tooltip + "\"" + style + " onclick=\"" + function + "('" + relatedId + "',1)\"/>");
		sb.append("<img src=\"" + contextPath + "/" + imageFolder + "/spinnerDown.gif\" alt=\"" + tooltip + "\" title=\"" + tooltip + "\"" + style + " onclick=\"" + function + "('" + relatedId + "',-1)\"/>");
		sb.append("</span>");
		return sb.toString();
	}
}
