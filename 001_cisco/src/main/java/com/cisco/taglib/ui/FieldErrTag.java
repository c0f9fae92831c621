package com.cisco.taglib.ui;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Inner tag for use inside a <cues:formreq> tag block.
 * This tag is used inside of a <cues:formreq> and displays an associated
 * error message immediately following the input field to which
 * the errror message refers.  Normally these tags are not
 * visible until made visible by script.
 * 
 * This form tag supports the following attributes:
 * 
 * id         = the ID of the field, the error element gets the ID with "_err" appended
 * visible    = when true the error message is visible  (false)
 * location   = the location on the page where to show error, (above | beside)
 * float      = has float left or right if location=beside
 * 
 */

public class FieldErrTag extends TagSupport {
  
  // -----------------------------------------------------------------------------
  // Private members
  // -----------------------------------------------------------------------------

  String id = "";
  String location = "above";
  boolean bFloating = false;
  boolean bVisible = false;
  
  // -----------------------------------------------------------------------------
  // setId                                              
  // -----------------------------------------------------------------------------
  
  public void setId(String id) {
	  this.id = id;
  }

  // -----------------------------------------------------------------------------
  // setVisible                                               
  // -----------------------------------------------------------------------------
  
  public void setVisible(String value) {
	  // Case-insensitive; any other value hides the message.
	  bVisible = value.toLowerCase().equals("true");
  }
  
  // -----------------------------------------------------------------------------
  // setFloat                                               
  // -----------------------------------------------------------------------------
  
  public void setFloat(String value) {
	  bFloating = value.toLowerCase().equals("true");
  }
  // -----------------------------------------------------------------------------
  // setLocation                                              
  // -----------------------------------------------------------------------------
  
  public void setLocation(String location) {
	  // Values other than "above" or "beside" are ignored.
	  if ((location.equals("above")) || (location.equals("beside")))
		  this.location = location;
  }
  
  // -----------------------------------------------------------------------------
  // reset                                               
  // -----------------------------------------------------------------------------

  private void reset() {
	  id = "";
	  bVisible = false;
	  location = "above";
	  bFloating = false;
  }

  // -----------------------------------------------------------------------------
  // doStartTag
  // -----------------------------------------------------------------------------

  public final int doStartTag() throws JspException {
	try {
		
		StringBuilder result = new StringBuilder("");
		
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		HttpSession session = pageContext.getSession();
		
		// the beside location is only supported by the 6.0 style
		if (CuesSkin.getCuesStyleVersion(session).equals("60") == false)
			location = "above";
		
		// if beside then display immediately beside the input field
		String positionClass = "";
		// The class becomes cuesErrorText, cuesErrorTextInline, or cuesErrorTextInline plus
		// FloatLeft, or FloatRight for right-to-left pages. Float only applies beside the field.
		if (location.equals("beside")) {
			positionClass = "Inline";
			if (bFloating == true) {
				if (CuesUtility.isRTL("",request,session))
					positionClass += "FloatRight";
				else
					positionClass += "FloatLeft";
			}
		}
		
		// The element ID is the field ID plus "_err", e.g. "email" becomes "email_err". It is
		// hidden unless visible is true.
		result.append("<div class=\"cuesErrorText" + positionClass + "\"" + (bVisible ? "" : " style=\"display:none;\"") + " id=\"" + this.id + "_err\">");
		pageContext.getOut().write(result.toString());
		
	} catch (Exception e) {
		throw new JspException("Error: " + e.getMessage());
	}
    return EVAL_BODY_INCLUDE;
  }
 
  // -----------------------------------------------------------------------------
  // doEndTag
  // -----------------------------------------------------------------------------

  public final int doEndTag() throws JspException {
	  try {
		  StringBuilder result = new StringBuilder("");
		  result.append("</div>");
		  pageContext.getOut().write(result.toString());
		  // Cleared after the closing div so a reused handler starts from defaults.
		  reset();
		  return EVAL_PAGE;
	  } catch (Exception e) {
		  throw new JspException("Error: " + e.getMessage()); 
	  } 
  }
}
