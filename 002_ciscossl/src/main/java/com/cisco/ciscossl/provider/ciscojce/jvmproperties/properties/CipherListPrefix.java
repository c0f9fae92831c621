/*
 * Splits the cipher list prefix into colon-separated items, e.g. A:B gives A and B; every item
 * passes the inherited check.
 */
package com.cisco.ciscossl.provider.ciscojce.jvmproperties.properties;

import com.cisco.ciscossl.provider.ciscojce.jvmproperties.CJJvmProperties;
import com.cisco.ciscossl.provider.ciscojce.jvmproperties.CJJvmProperty;

public final class CipherListPrefix extends CJJvmProperty {

    public CipherListPrefix(final CJJvmProperties property) {
        super(property);
    }

    @Override
    protected String getValueDelimiter() {
        return ":";
    }

}
