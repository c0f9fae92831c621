package com.cisco.ciscossl.provider.ciscojce;

/**
 * Indicates that the annotated code is guarded by the named lock.
 */
public @interface GuardedBy {
    /**
     * The name of the lock guarding this code.
     */
    String value();
}
