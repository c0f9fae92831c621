package com.cisco.ccm.admin.formhandlers;

import com.cisco.ccm.admin.forms.BaseItemForm;

/**
 * Base of the admin web application's form handlers: the action layer hands a handler the form of
 * a page and calls insert or update to store it, or the handler's select to load one.
 */
public abstract class BaseFormHandler {
	protected BaseItemForm m_form;

	public BaseFormHandler(BaseItemForm form) {
		m_form = form;
	}

	/** Stores the form as a new record. */
	public void insert() throws Exception {
		m_form.store(true);
	}

	/** Stores the form's changes over its record. */
	public void update() throws Exception {
		m_form.store(false);
	}
}
