package com.cisco.taglib.ui;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * Named only as the type of DrawerItem2Tag's treedata field, which is always null. No page uses
 * this tag and it writes nothing.
 */
public class TreeDataTag extends TagSupport {
}
