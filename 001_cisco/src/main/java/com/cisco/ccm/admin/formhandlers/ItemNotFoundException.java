/*
 * Checked exception that carries only a message supplied by the caller.
 */
package com.cisco.ccm.admin.formhandlers;

public class ItemNotFoundException extends Exception {
    public ItemNotFoundException(String msg) {
        super(msg);
    }
}
