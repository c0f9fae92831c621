package com.cisco.ccm.admin.forms;

/**
 * A form of the admin web application that shows or edits one record, named by its key (pkid).
 * A form whose record the handler stores through the form overrides store.
 */
public abstract class BaseItemForm {
	protected String pkid;

	public String getPkid() {
		return pkid;
	}

	public void setPkid(String pkid) {
		this.pkid = pkid;
	}

	/** Stores the form as a new record (isNew) or over the record of its pkid. */
	public void store(boolean isNew) throws Exception {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " is not stored as a record");
	}
}
