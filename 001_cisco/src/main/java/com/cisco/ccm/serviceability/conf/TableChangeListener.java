package com.cisco.ccm.serviceability.conf;

/**
 * Told of the changes of a table it subscribed to with TableChangeSubscriber.
 */
public interface TableChangeListener {

	void onInsert(TableEntry entry);

	void onUpdate(TableEntry oldEntry, TableEntry newEntry);

	void onDelete(TableEntry entry);
}
