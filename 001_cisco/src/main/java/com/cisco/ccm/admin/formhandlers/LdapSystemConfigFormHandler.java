/*
 * Saves the single-row LDAP system configuration. update either turns directory sync on, writing
 * the chosen LDAP server and user-ID attribute, or turns it off, inside one transaction on its own
 * connection. insert runs the same update, so this handler never adds a row, and delete always
 * throws.
 */
package com.cisco.ccm.admin.formhandlers;

import com.cisco.ccm.admin.forms.LdapSystemConfigForm;
import com.cisco.ccm.admin.utilities.CCMConnector;

import java.sql.PreparedStatement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class LdapSystemConfigFormHandler extends BaseFormHandler {
	private static final Log LOG = LogFactory.getLog(LdapSystemConfigFormHandler.class);

	// no WHERE clause, ldapsystemconfig is expected to hold a single record
	private static final String TURN_ON_SYNC =
			"update ldapsystemconfig set syncenabled = 't', tkldapserver = ?, useridattributename = ?";
	
	// no WHERE clause, ldapsystemconfig is expected to hold a single record
	private static final String TURN_OFF_SYNC =
			"update ldapsystemconfig set syncenabled = 'f'";
	
	
    public LdapSystemConfigFormHandler(LdapSystemConfigForm f) {
        super(f);
    }
    
    public int delete() throws Exception {
    	LOG.error("Delete not allowed");
    	throw new Exception("Delete not allowed");
    }
    
    public void update() throws Exception {
    	LdapSystemConfigForm form = (LdapSystemConfigForm) m_form;
    	CCMConnector con = new CCMConnector();
    	try {
    		con.beginTransaction();
    		
    		PreparedStatement pStmt;
    		// The form's sync flag picks which statement runs; only the turn-on statement has
    		// parameters to bind.
    		if (form.isSyncEnabled()) {
    			pStmt = con.prepareStatement(TURN_ON_SYNC);
    			pStmt.setInt(1, (int)form.getTkLdapServer());
    			pStmt.setString(2, form.getUserIdAttributeName());
    		} else {
    			// Turning sync off leaves tkldapserver and useridattributename as they were.
    			pStmt = con.prepareStatement(TURN_OFF_SYNC);
    		}
    		LOG.debug("Executing: " + pStmt.toString());
    		pStmt.execute();
    		con.commitTransaction();
    	} catch (Exception e) {
    		// Any failure rolls back and rethrows the same exception, and the finally block closes
    		// the connection either way.
    		LOG.debug("Rolling back transaction.", e);
    		con.rollbackTransaction();
    		throw e;
    	} finally {
    		con.close();
    	}
    }
    
    public void insert() throws Exception {
    	update();
    }

}
