/*
 * Writes one right-aligned header table cell that holds an application jump menu (a label, a
 * select named appNav and a Go button) unless navigation is turned off or the page is a recovery
 * page. The option list starts from SoftwareManager's installed components. Rows read from the
 * appserver and processnode tables are appended to that same list as extra InstalledComponent
 * entries. One loop then turns every entry into options according to its admin URL or id. Outside
 * /ccmuser, options come from fixed context paths, addProductElement and the DB-derived ids. Under
 * /ccmuser, only CER_APPLICATION entries become options, and the menu appears only if at least one
 * such row had a URL. Any failure is logged and stored as a request attribute instead of breaking
 * the page.
 */
package com.cisco.ccm.common.taglibs;

import com.cisco.ccm.admin.utilities.CCMConnector;
import com.cisco.ccm.common.utilities.CMUIMessageResources;
import com.cisco.commonvos.commonvosjlib;
import com.cisco.vos.platform.api.element.InstalledComponent;
import com.cisco.vos.platform.api.manager.SoftwareManager;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ecs.xhtml.div;
import org.apache.ecs.xhtml.input;
import org.apache.ecs.xhtml.label;
import org.apache.ecs.xhtml.option;
import org.apache.ecs.xhtml.select;
import org.apache.ecs.xhtml.td;

public class CMUINavigationTag extends CMUIBaseTag
{
  private static final Log LOG = LogFactory.getLog(CMUINavigationTag.class);
  
  /**
   * When false, doStartTag still writes the header cell but leaves it empty; it is set through
   * setDisplayNavigation.
   */
  private boolean displayNavigation = true; // set to disabled an Navigation tab of CCMAdmin 


  /**
   * If we are on a standalone Unity Connection only Platform don't render CUCREPORTS tab.
   */
  public static final boolean unityonlyinstall = SoftwareManager.isDeployedStandalone() && SoftwareManager.isProductInstalled(new String[]{"UnityConnection"});
  
  /**
   * Used as the id of DB-derived entries, which the option loop matches by getId; the user-page
   * query uses CER_APPLICATION instead.
   */
  private final String CUMA_APPLICATION = "cuma";
  private final String CER_APPLICATION = "cer";
  private static final String HTTPS = "https://";
  
  /**
   * Id given to report entries built from processnode rows, so the loop can label them apart from
   * installed components.
   */
  private static final String CUP_APPLICATION_REPORT = "cup_report";
  private static final String CUCREPORTS  =  "cucreports";

  /**
   * When validateccmadmin() is true, this bundle supplies alternate colours, and the loop switches
   * to the header.navigation.dropdown.* label keys.
   */
  private static final CMUIMessageResources RESOURCES = CMUIMessageResources.getCMUIMessageResources("resource.System");

  public int doStartTag() throws javax.servlet.jsp.JspException
  {
    

    try
    {
      initTag();
      
      // Recovery pages get no navigation cell at all, but the tag body is still evaluated.
      if(isRecoveryPage || isRecoveryPagePlatform)
      {
        return EVAL_BODY_INCLUDE;
      }

      td mytd = new td();
      mytd.setWidth("30%");
      mytd.setAlign("right");
      mytd.setNoWrap(true);

      if (RESOURCES.validateccmadmin() && request.getContextPath().toString().contains("ccmadmin")) {
          mytd.setClass("cuesHeaderNavArea");
          mytd.setStyle("color: " + RESOURCES.getValue("header.navigation.color"));
      } else {
          mytd.setClass("cuesHeaderNavArea");
      }

      // The cell spans two header rows.
      mytd.setRowSpan(2);

      if ( getDisplayNavigation() )  {

        div mydiv = new div();
        mydiv.setID("navJump");
        label mylabel = new label();
        mylabel.setFor("appNav");
      		mylabel.setTagText(msgRMain.getMessageNoEscape(pageContext.getRequest().getLocale(),"nav.label"));

        org.apache.ecs.xhtml.select sel = new org.apache.ecs.xhtml.select();
        sel.setID("appNav");
        sel.setName("appNav");
        sel.setClass("cuesHeaderNavLink");

        SoftwareManager sm = SoftwareManager.getInstance();	
        // The DB rows below are appended to this list itself, so they go through the same option
        // loop as the installed components.
        ArrayList al = sm.getInstalledComponents();
    
        boolean userOptionsExist = false;

        CCMConnector con = null;
        try
        {
          con = new CCMConnector();
    	  
          // A scrollable result set is required because each query is probed with next() and then
          // rewound with beforeFirst().
          Statement st = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
          String sql = "SELECT name,administrationurl AS url FROM appserver where tkappserver=4";
    	  String tempApp = CUMA_APPLICATION;   
          // On the user pages, link to CER instead of CUMA
          if(webapp.indexOf("/ccmuser") >= 0)
          {
              // On /ccmuser pages the end-user URL of tkappserver 5 rows replaces the
              // administration URL of tkappserver 4 rows.
              sql = "SELECT name,enduserurl AS url FROM appserver where tkappserver=5";
    		  tempApp = CER_APPLICATION;
          }

    	  ResultSet rs = st.executeQuery(sql);
          // The first next() only tests for any row; beforeFirst() rewinds so that the while loop
          // still sees the first row.
          if(rs.next())
          {
            rs.beforeFirst();
        	  while(rs.next())
        	  {
        		  String cumaProfileName = rs.getString("name");
        		  String cumaProfileURL = rs.getString("url");

        		  // Rows with a null or empty URL are dropped. userOptionsExist turns true only
        		  // after a usable row, and that later decides whether /ccmuser pages show the
        		  // menu.
        		  if ((cumaProfileURL != null ) && ( cumaProfileURL.length() > 0))
        		  {
        			  // The entry carries tempApp, which the option loop later compares with getId
        			  // to build an option whose value is the URL and whose text is the profile
        			  // name.
        			  InstalledComponent ic = new InstalledComponent(cumaProfileName, "", tempApp, cumaProfileURL);
        			  al.add(ic);
        			  userOptionsExist = true;
        		  } 
        	  }	    	
          }   	  

          String sql_cup = "select name from processnode where tkprocessnoderole=2"
            + "and tknodeusage=0";
          rs = st.executeQuery(sql_cup);	    	
          if(rs.next())
          {
      		tempApp = CUP_APPLICATION_REPORT;
            rs.beforeFirst();        
            while(rs.next())
            {
          	String cupHost = rs.getString("name");
              
              String cupReportURL = HTTPS + cupHost + "/" + CUCREPORTS;
          	
    			  if ((cupHost != null ) && ( cupReportURL.length() > 0))
    			  {
    				  InstalledComponent ic = new InstalledComponent(cupHost, "", tempApp, cupReportURL);
    				  al.add(ic);
    			  } 
            }	    	
          }   	  
    	  
        } catch (Exception dbe)
        {
          // A DB failure is only logged; the menu is still built from the installed components,
          // and the connection is closed in finally.
          LOG.error("Failed to pull Navigation Links from DB",dbe);
        }
        finally
        {
          if(con != null)
          {
            con.close();
          }
        }

        commonvosjlib cvosob = new commonvosjlib();

        for (int i=0;i<al.size();i++)
        {
          InstalledComponent ic = (InstalledComponent)al.get(i);
          // The trimmed admin URL, e.g. "/ccmservice", is compared case-insensitively with each
          // fixed path below.
          String appName = ic.getAdminUrl().trim();
		  LOG.debug("WEBAPP FOUND ["+appName+"]");
          if(webapp.indexOf("/ccmuser") < 0)
          {
	          // The result is used only when it differs from " ". It has the form
	          // "value=messageKey", so "abc=nav.x" gives an option with value "abc" and the
	          // localized text of nav.x.
	          String tmpTabToAdd = cvosob.addProductElement(appName);

			  if(tmpTabToAdd != " ")
			  {
				  String[] tabToAdd = tmpTabToAdd.split("=");
				  sel.addElement(buildOpt( tabToAdd[0], msgRMain.getMessageNoEscape(pageContext.getRequest().getLocale(), tabToAdd[1])));
			  }


	          if (appName.equalsIgnoreCase("/ccmservice")) {
	              if (RESOURCES.validateccmadmin()) {
	            	  sel.addElement(buildOpt( "ccmservice", msgRMain.getMessageNoEscape(pageContext.getRequest().getLocale(), "header.navigation.dropdown.text4")));
	              } else {
	            	  sel.addElement(buildOpt( "ccmservice", msgRMain.getMessageNoEscape(pageContext.getRequest().getLocale(), "nav.serviceability")));
	              }
	          }

	          // Queried for each component; the drf option needs both this flag and a "/drf" admin
	          // URL.
	          boolean isDrfAvailable = cvosob.enableDRF();

	          if(isDrfAvailable  && appName.equalsIgnoreCase("/drf") ){
	        	  sel.addElement(buildOpt( "drf", msgRMain.getMessageNoEscape(pageContext.getRequest().getLocale(), "nav.drf")));
	          }

	          if (appName.equalsIgnoreCase("/cmplatform"))
	          {
	              if (RESOURCES.validateccmadmin() && request.getContextPath().toString().contains("ccmadmin")) {
	            	  sel.addElement(buildOpt( "cmplatform", msgRMain.getMessageNoEscape(pageContext.getRequest().getLocale(), "header.navigation.dropdown.text5")));
	              } else {
	            	  sel.addElement(buildOpt( "cmplatform", msgRMain.getMessageNoEscape(pageContext.getRequest().getLocale(), "nav.platform")));
	              }
	          }

	          // cuadmin admin option should be always shown
	          if (appName.equalsIgnoreCase("/cuadmin") ) {
	        	  sel.addElement(buildOpt( "cuadmin", msgRMain.getMessageNoEscape(pageContext.getRequest().getLocale(), "nav.cuadmin")));
	          }

	          // not shown on a standalone Unity Connection install
	          if (!unityonlyinstall && appName.equalsIgnoreCase("/cucreports"))
	          {
	              if (RESOURCES.validateccmadmin() && request.getContextPath().toString().contains("ccmadmin")) {
	            	  sel.addElement(buildOpt( "cucreports", msgRMain.getMessageNoEscape(pageContext.getRequest().getLocale(), "header.navigation.dropdown.text1")));
	              } else {
	            	  sel.addElement(buildOpt( "cucreports", msgRMain.getMessageNoEscape(pageContext.getRequest().getLocale(), "nav.cucreports")));
	              }

	          }

				// DB-derived entries use the URL as the option value, so the jump menu can go to
				// another server.
				if(ic.getId().equalsIgnoreCase(CUMA_APPLICATION)) 
				{
					sel.addElement(buildOpt( appName, ic.getDisplayName()));
				}

				if(ic.getId().equalsIgnoreCase(CUP_APPLICATION_REPORT)) 
				{
		              if (RESOURCES.validateccmadmin() && request.getContextPath().toString().contains("ccmadmin")) {
						sel.addElement(buildOpt( appName, msgRMain.getMessageNoEscape(pageContext.getRequest().getLocale(), "header.navigation.dropdown.text6")));
		              } else {
						sel.addElement(buildOpt( appName, msgRMain.getMessageNoEscape(pageContext.getRequest().getLocale(), "nav.presence.report")));
		              }
				}
          } else {
	        	  // On /ccmuser pages every other component is ignored, so only CER links can
	        	  // appear.
	        	  if (ic.getId().equalsIgnoreCase(CER_APPLICATION))
				  {
					sel.addElement(buildOpt( appName, ic.getDisplayName()));
				  } 
          }	//end of if(webapp.indexOf("/ccmuser"))
        }

        sm.releaseInstance();	

        // The Go button passes the select id appNav to the page script cmuiJumpMenuGo.
        org.apache.ecs.xhtml.input myinput = new org.apache.ecs.xhtml.input("button","go", msgRMain.getMessageNoEscape(pageContext.getRequest().getLocale(), "applicationlinks.go") );
        if (RESOURCES.validateccmadmin() && request.getContextPath().toString().contains("ccmadmin")) {
            myinput.setStyle("font-size: 12; color:" + RESOURCES.getValue("header.go.font.color") + "; background:" + RESOURCES.getValue("header.go.background.color") + "; border:" + RESOURCES.getValue("header.go.border.color"));
        }
        else {
            myinput.setStyle("font-size: 12");
        }
        myinput.setOnClick("cmuiJumpMenuGo('appNav','window','/', 1)");
      		
      	// Outside /ccmuser the menu is always added; under /ccmuser it is added only when a CER
      	// row had a non-empty URL.
      	if ((webapp.indexOf("/ccmuser") >= 0 && userOptionsExist) || (webapp.indexOf("/ccmuser") < 0)) {
      		mytd.addElement(mydiv.addElement(mylabel).addElement("&nbsp;").addElement(sel).addElement("&nbsp;").addElement(myinput));
      	}
      }  // END if Display Navigation

      // This write happens even when navigation is off, so the header layout keeps its cell.
      String html = mytd.toString();
      JspWriter out = pageContext.getOut();
      out.write(html);

    } catch (Exception e) 
    {
      // The exception is stored in request scope under GLOBALS_EXCEPTION_KEY, and the tag still
      // returns EVAL_BODY_INCLUDE.
      LOG.error("Tag Exploded :: ",e);
      pageContext.setAttribute("GLOBALS_EXCEPTION_KEY", e, PageContext.REQUEST_SCOPE);
    }

    return EVAL_BODY_INCLUDE;
  }
  
  /**
   * The option is pre-selected when the current webapp equals "/" + val, e.g. webapp "/drf" with
   * val "drf", so the menu shows the application already open.
   */
  public option buildOpt (String val, String text)
  {
    option opt1 = new option();
    opt1.setValue(val);
    opt1.setTagText(text);

  	  if (webapp.equalsIgnoreCase("/"+ val))
  	  		opt1.setSelected(true);

    return opt1;
  }

  /**
   * Clears the inherited tag state with reset() before the rest of the page is evaluated.
   */
  public int doEndTag() throws JspException {   
    reset();

    return EVAL_PAGE;
  } 

  public boolean getDisplayNavigation()
  {
    return displayNavigation;
  }

  public void setDisplayNavigation(boolean displayNavigation)
  {
    this.displayNavigation = displayNavigation;
  }
  
  private boolean isDrfRequried(){
	  commonvosjlib cvos = new commonvosjlib();
	  return cvos.isDrfRequried();
  }
}
