/*
 * Fills the license-usage detail form for one end user. select first takes the user name and the
 * remaining license beans from LicensingUtilities. It then runs one SQL query over
 * LicensingResourceUsage joined to EndUser that derives, for each user, a device count, a license
 * tier and a license-unit total, plus a separate TelePresence Room row when the user has
 * telepresence units. The row loop copies the TelePresence figures and the tier figures into the
 * form. Unit totals become a rounded license count, and the tier becomes a localized label from
 * the System message resources.
 */
package com.cisco.ccm.admin.formhandlers;

import com.cisco.ccm.admin.beans.LicenseUserBean;
import com.cisco.ccm.admin.forms.BaseItemForm;
import com.cisco.ccm.admin.forms.LicensingUserDetailForm;
import com.cisco.ccm.admin.utilities.CCMConnector;
import com.cisco.ccm.admin.utilities.LicensingUtilities;
import com.cisco.ccm.common.utilities.CMUIMessageResources;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LicensingUserDetailFormHandler extends BaseFormHandler {

    private static final Log LOG = LogFactory.getLog(LicensingUserDetailFormHandler.class);
    /**
     * Message bundle that turns the tier name from the SQL into a localized section label for the
     * request's locale.
     */
    private static final CMUIMessageResources RESOURCES = CMUIMessageResources.getCMUIMessageResources("resource.System");

    protected HttpServletRequest m_request;

    public LicensingUserDetailFormHandler(LicensingUserDetailForm form) {
        super(form);
    }

    /**
     * Loads the license usage details of the end user given by the "key" request parameter
     * into the form.
     * @return always true
     */
    public boolean select(HttpServletRequest request, BaseItemForm baseForm, String mappingParam) throws Exception {
    	LicensingUserDetailForm form = (LicensingUserDetailForm)baseForm;
    	
        CCMConnector con = null;
        // The end user's pkid comes from the "key" request parameter and feeds both the bean
        // lookup and the SQL filter.
        String pkid = request.getParameter("key");
        ArrayList licBeanList = LicensingUtilities.populateLicenseUserBeans(request, pkid);
               
        // A bean with a non-null user name sets the form's user name and is removed from the list,
        // so the list stored on the form at the end holds the other beans.
        for(int i=0;i<licBeanList.size();i++)
        {
        	LicenseUserBean lsBean =(LicenseUserBean)licBeanList.get(i);
        	if(lsBean.getUserName()!=null)
        	{
        		form.setUserName(lsBean.getUserName());
        		licBeanList.remove(lsBean);
        	}
        }
        
        // The first inner SELECT sums tin + copper + bronze beyond telepresence (0 when
        // telepresence exceeds bronze) + silver + gold + unknown devices + adjunct units beyond
        // GREATEST(bronze, telepresence) + silver + gold, and devicecount and licenses both use
        // this sum. The tier CASE tests CUWL Standard, Enhanced Plus, Enhanced, Basic and
        // Essential in that order and yields NULL when none match. Example: tin 1, bronze 2,
        // telepresence 1, rest 0 gives sum 2; that is not above 2 and has no silver, so not CUWL
        // Standard, but sum 2 with no silver or gold is Enhanced Plus.
        String sql = " SELECT * FROM (SELECT EU.pkid, EU.userid userid, EU.firstname firstname, EU.lastname lastname, LRU.snr snrenabled, LRU.em emenabled,"
        			 +" (LRU.tin+LRU.copper+(CASE WHEN LRU.Telepresence>LRU.Bronze THEN 0 ELSE LRU.Bronze-LRU.Telepresence END)+"
                     +" (CASE "
        			 +"	WHEN "
        			  // adjunct units not already covered by the other devices of the user
        			 +"	 LRU.adjunct <= (GREATEST(LRU.bronze, LRU.telepresence) + LRU.silver + LRU.gold) THEN 0" 
        			 +"	ELSE LRU.adjunct - (GREATEST(LRU.bronze, LRU.telepresence) + LRU.silver + LRU.gold) END)"
        			 +"	+LRU.silver+LRU.gold+LRU.unknowndevice) "
        			 +"	devicecount,"
        			+" (CASE "
        				+"	WHEN "
        					// CUWL Standard User
        				+"	(((LRU.tin+LRU.copper+(CASE WHEN LRU.Telepresence>LRU.Bronze THEN 0 ELSE LRU.Bronze-LRU.Telepresence END)+LRU.silver"
        				+"		   +LRU.gold+LRU.unknowndevice)"
        				+"		   +(GREATEST((CASE "
        				+"		   				WHEN "
        				+"		   						 LRU.adjunct <= (GREATEST(LRU.bronze, LRU.telepresence) + LRU.silver + LRU.gold) THEN 0"
        				+"		   					ELSE LRU.adjunct - (GREATEST(LRU.bronze, LRU.telepresence) + LRU.silver + LRU.gold) END)"
        				+"		   				- (LRU.tin + LRU.copper),0)) > 2)"
        				+"		 OR (((LRU.tin+LRU.copper+(CASE WHEN LRU.Telepresence>LRU.Bronze THEN 0 ELSE LRU.Bronze-LRU.Telepresence END)+LRU.silver"
        				+"		   	+LRU.gold+LRU.unknowndevice)"
        				+"			+(GREATEST((CASE "
        				+"		   						WHEN "
        				+"		   							LRU.adjunct <= (GREATEST(LRU.bronze, LRU.telepresence) + LRU.silver + LRU.gold) THEN 0"
        				+"		   					ELSE LRU.adjunct - (GREATEST(LRU.bronze, LRU.telepresence) + LRU.silver + LRU.gold) END)"
        				+"		   					- (LRU.tin + LRU.copper),0)) >= 1)"
        				+"					AND (LRU.silver >= 1) AND (LRU.gold=0)))"
        				+"	THEN 'CUWL Standard'"
        				+"	ELSE"
        				+"	(CASE "
        				+"		WHEN "
        				             // Enhanced Plus User
        				+"			(((LRU.tin+LRU.copper+(CASE WHEN LRU.Telepresence>LRU.Bronze THEN 0 ELSE LRU.Bronze-LRU.Telepresence END)"
        				+"				+LRU.silver+LRU.gold+LRU.unknowndevice)"
        				+"				+(GREATEST((CASE "
        				+"		   						WHEN "
        				+"								     LRU.adjunct <= (GREATEST(LRU.bronze, LRU.telepresence) + LRU.silver + LRU.gold) THEN 0"
        				+"		   					ELSE LRU.adjunct - (GREATEST(LRU.bronze, LRU.telepresence) + LRU.silver + LRU.gold) END)"
        				+"		   					- (LRU.tin + LRU.copper),0)) = 2)"
        				+"				AND (LRU.silver = 0) AND (LRU.gold=0))"
        				+" 	THEN 'Enhanced Plus'"
        				+"	ELSE"
        				+"	(CASE"
        				+"		WHEN "
        				             // Enhanced User
        				+"			((((LRU.tin+LRU.copper+(CASE WHEN LRU.Telepresence>LRU.Bronze THEN 0 ELSE LRU.Bronze-LRU.Telepresence END)"
        				+"					+LRU.silver+LRU.gold+LRU.unknowndevice)=1) AND (((CASE WHEN LRU.Telepresence>LRU.Bronze THEN 0 ELSE LRU.Bronze-LRU.Telepresence END)=1) OR (LRU.unknowndevice=1))"
        				+"					AND ((CASE "
        				+"		   							WHEN "
        				+"										LRU.adjunct <= (GREATEST(LRU.bronze, LRU.telepresence) + LRU.silver + LRU.gold) THEN 0"
        				+"		   					ELSE LRU.adjunct - (GREATEST(LRU.bronze, LRU.telepresence) + LRU.silver + LRU.gold) END) = 0))"
        				+"			OR (((LRU.tin+LRU.copper+(CASE WHEN LRU.Telepresence>LRU.Bronze THEN 0 ELSE LRU.Bronze-LRU.Telepresence END)+LRU.silver+LRU.gold+LRU.unknowndevice)=1)"
        				+"					AND ((CASE "
        				+"								WHEN "
        				+"									LRU.adjunct <= (GREATEST(LRU.bronze, LRU.telepresence) + LRU.silver + LRU.gold) THEN 0"
        				+"		   					ELSE LRU.adjunct - (GREATEST(LRU.bronze, LRU.telepresence) + LRU.silver + LRU.gold) END) = 1) AND (LRU.tin+LRU.copper=1))"
        				+"				OR (((LRU.tin+LRU.copper+(CASE WHEN LRU.Telepresence>LRU.Bronze THEN 0 ELSE LRU.Bronze-LRU.Telepresence END)+LRU.silver+LRU.gold+LRU.unknowndevice)=0)"
        				+"					AND ((CASE "
        				+"		   							WHEN "
        				+"										LRU.adjunct <= (GREATEST(LRU.bronze, LRU.telepresence) + LRU.silver + LRU.gold) THEN 0"
        				+"		   					ELSE LRU.adjunct - (GREATEST(LRU.bronze, LRU.telepresence) + LRU.silver + LRU.gold) END) = 1)))"
        				+"		THEN 'Enhanced'"
        				+"		ELSE"
        				+"		(CASE"
                        +"             WHEN   "
                        +"         			((((LRU.tin+LRU.copper+(CASE WHEN LRU.Telepresence>LRU.Bronze THEN 0 ELSE LRU.Bronze-LRU.Telepresence END)+LRU.silver+LRU.gold+LRU.unknowndevice)=1)  "
                        +"        			     AND ((CASE WHEN LRU.adjunct <= (GREATEST(LRU.bronze, LRU.telepresence) + LRU.silver + LRU.gold) THEN 0 ELSE LRU.adjunct - (GREATEST(LRU.bronze, LRU.telepresence) + LRU.silver + LRU.gold)  END) = 0) "
                        +"         			    AND ((LRU.copper= 1) OR ((LRU.tin=1) AND (LRU.snr='t'))) ) "
                        +"  				OR  "
                        +"         (((LRU.tin+LRU.copper+(CASE WHEN LRU.Telepresence>LRU.Bronze THEN 0 ELSE LRU.Bronze-LRU.Telepresence END)+LRU.silver+LRU.gold+LRU.unknowndevice)=0)  "
                        +"         AND ((CASE WHEN LRU.adjunct <= (GREATEST(LRU.bronze, LRU.telepresence) + LRU.silver + LRU.gold) THEN 0 ELSE LRU.adjunct - (GREATEST(LRU.bronze, LRU.telepresence) + LRU.silver + LRU.gold) END) = 0) "
                        +"         AND (LRU.snr='t')))"
                        +"          THEN 'Basic'  "
        				+"		 ELSE "
                        +"	 	( CASE   WHEN   (((LRU.tin+LRU.copper+(CASE WHEN LRU.Telepresence>LRU.Bronze THEN 0 ELSE LRU.Bronze-LRU.Telepresence END)+LRU.silver+LRU.gold+LRU.unknowndevice)=1)  "   
                        +"          AND ((CASE WHEN LRU.adjunct <= (GREATEST(LRU.bronze, LRU.telepresence) + LRU.silver + LRU.gold) THEN 0 ELSE LRU.adjunct - (GREATEST(LRU.bronze, LRU.telepresence) + LRU.silver + LRU.gold) END) = 0) "
                        +"            AND (LRU.tin= 1) AND (LRU.snr='f')) "
                        +"          THEN 'Essential' "
        				+"  		  END) "  
        				+"		END) "
        				+"	END)" 
        				+"END)"
        				+"END) licensetype,"
        			 +" (LRU.tin+LRU.copper+(CASE WHEN LRU.Telepresence>LRU.Bronze THEN 0 ELSE LRU.Bronze-LRU.Telepresence END)"
        			 +"	+(CASE "
        				+"	WHEN "
        				+"	 LRU.adjunct <= (GREATEST(LRU.bronze, LRU.telepresence) + LRU.silver + LRU.gold) THEN 0 ELSE LRU.adjunct - (GREATEST(LRU.bronze, LRU.telepresence) + LRU.silver + LRU.gold) END)"
        				+"	+LRU.silver+LRU.gold+LRU.unknowndevice) licenses "
                        + "FROM LicensingResourceUsage LRU, EndUser EU WHERE LRU.fkenduser IS NOT NULL and EU.pkid=LRU.fkenduser "
        			 + "UNION ALL "
        			 + "SELECT EU.pkid, EU.userid userid, EU.firstname firstname, EU.lastname lastname, LRU.snr snrenabled, LRU.em emenabled"
        			 +"	, ((CASE WHEN LRU.Telepresence>=LRU.Bronze THEN LRU.Bronze ELSE LRU.Telepresence END) + LRU.telepresence) devicecount,"
        			 + "(CASE WHEN (LRU.telepresence>0) THEN 'TelePresence Room' END) licensetype, "
        			 + "(LRU.telepresence) licenses "
        			 + "FROM LicensingResourceUsage LRU, EndUser EU WHERE LRU.telepresence > 0"
        			 + " and LRU.fkenduser IS NOT NULL "
        			  + "and EU.pkid=LRU.fkenduser) WHERE pkid=?";

        try {
            con = new CCMConnector();
            PreparedStatement stmt = con.prepareStatement(sql);
            // The second UNION ALL branch covers only users with telepresence > 0: licenses is the
            // telepresence units, and devicecount is the smaller of bronze and telepresence plus
            // telepresence (bronze 2, telepresence 1 gives 1 + 1 = 2). The one placeholder is the
            // outer pkid filter, so both branches are limited to this user.
            stmt.setString(1, pkid);
            ResultSet rs = null;

            String licenseNameProp = "";
            LOG.debug(sql);
            rs = stmt.executeQuery();
           
            // These defaults, zero TelePresence units and the raw "TelePresence Room" type, stay
            // on the form when no row with a tier is read.
            form.setTelePresence(0);
            form.setLicenseType("TelePresence Room");
            String licenseType=null;
            
            Locale locale = request.getLocale();
            // Rows from the two UNION branches set separate form fields, so their order does not
            // matter; if several tier rows arrive, the values of the last one remain.
            while (rs.next()) {
            	licenseType = rs.getString("licensetype");
            	// Rows whose tier CASE matched nothing come back with a NULL licensetype and leave
            	// the form untouched.
            	if(licenseType != null && licenseType != "") {
	            	if(licenseType.equalsIgnoreCase("TelePresence Room"))
	            	{
	            		// TelePresence rows fill only the TelePresence fields and skip the license
	            		// rounding and the tier lookup below.
	            		form.setTelePresence(rs.getInt("licenses"));
	            		form.setTelePresenceDevices(rs.getInt("devicecount"));
	            		
	            		
	            		continue;
	            	}
	            	
            		int licenses = rs.getInt("licenses");
            		// license units are shown as a license count, rounded up to whole blocks of ten units
            		
            		licenses = ((licenses-1)/10)+1;
                    
                    // Keeps the shown count at one or more whenever the formula above yields 0.
                    if (licenses == 0) {
                        licenses = 1;
                    }
            		form.setLicenses(licenses);

            		form.setDevices(rs.getInt("devicecount"));
            		form.setEm(rs.getBoolean("emenabled"));
                    form.setSnr(rs.getBoolean("snrenabled"));
                    // Tier names from the SQL are matched by substring. "Enhanced Plus" also
                    // contains "Enhanced", which is why Plus is tested inside that branch.
                    if (licenseType.indexOf("Essential") != -1) {
                        licenseNameProp = RESOURCES.getMessage(locale,"licensingdist.section.essential");
                    } else if (licenseType.indexOf("Basic") != -1) {
                        licenseNameProp = RESOURCES.getMessage(locale,"licensingdist.section.basic");
                    } else if (licenseType.indexOf("Enhanced") != -1) {
                        if (licenseType.indexOf("Plus") != -1) {
                            licenseNameProp = RESOURCES.getMessage(locale,"licensingdist.section.enhancedplus");
                        } else {
                        licenseNameProp = RESOURCES.getMessage(locale,"licensingdist.section.enhanced");
                    }
                    } else if (licenseType.indexOf("Standard") != -1) {
                        licenseNameProp = RESOURCES.getMessage(locale,"licensingdist.section.standard");
                    } else if (licenseType.indexOf("TelePresence Room") != -1) {
                        licenseNameProp = RESOURCES.getMessage(locale,"licensingdist.section.telepresence");
                    }
            		
            		
            		// If no substring matched, licenseNameProp still holds the label of an earlier
            		// row or its initial empty string.
            		form.setLicenseType(licenseNameProp);
                    
            	}
            }
            	
            	
            if(rs != null) {
                rs.close();
                rs=null;
            }
            
        } catch (Exception e) {
            // Any SQL or resource failure is only logged at debug level. The form keeps what was
            // set so far, and the method still stores the bean list and returns true.
            LOG.debug("Exception caught ",e);
        }
        // The list is stored whether or not the query succeeded.
        form.setLicenseUserBeanList(licBeanList);
        
        return true;
    }

}
