/*
 * Form handler for an LDAP custom filter record. Inserts get a fresh random GUID as primary key
 * before the base class stores the form, and updates go straight to the base class. select loads
 * the form from the pkid given in the "key" request parameter.
 */
package com.cisco.ccm.admin.formhandlers;

import com.cisco.ccm.admin.forms.BaseItemForm;
import com.cisco.ccm.admin.forms.LdapCustomFilterForm;
import com.cisco.ccm.dbl.RandomGUID;

import java.text.Collator;

import javax.servlet.http.HttpServletRequest;

public class LdapCustomFilterFormHandler extends BaseFormHandler {

    private final Collator myCollator = Collator.getInstance();

    public LdapCustomFilterFormHandler(LdapCustomFilterForm form) {
        super(form);
    }

    public final void insert() throws Exception {
        doUpdate(true);
    }

    public final void update() throws Exception {
        doUpdate(false);
    }

    private final void doUpdate(boolean isNew) throws Exception {
        if (isNew) {
            // The key is set before super.insert() so that the stored record carries it.
            m_form.setPkid(new RandomGUID(false).toString());
            super.insert();
        } else {
            super.update();
        }
    }

    public final boolean select(HttpServletRequest request, BaseItemForm baseForm, String mappingParam) throws Exception {
        LdapCustomFilterForm form = (LdapCustomFilterForm) baseForm;

        String pkid = request.getParameter("key");
        // Whatever populate returns becomes the result of select.
        return form.populate(pkid);
    }
}
