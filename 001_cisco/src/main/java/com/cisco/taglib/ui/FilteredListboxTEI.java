/*
 * Declares to the JSP container a nested scripting variable, filteredlistboxchoice of type Object,
 * that the filtered listbox tag sets for each choice.
 */
package com.cisco.taglib.ui;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class FilteredListboxTEI extends TagExtraInfo
{
	public VariableInfo[] getVariableInfo(TagData data)
	{
		return new VariableInfo [] {
			new VariableInfo("filteredlistboxchoice", "java.lang.Object", true, VariableInfo.NESTED )
		};
	}
}
