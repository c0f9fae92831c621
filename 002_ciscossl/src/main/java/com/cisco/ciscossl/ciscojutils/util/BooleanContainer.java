package com.cisco.ciscossl.ciscojutils.util;

/**
 * A mutable boolean that a method can update for its caller.
 */
public class BooleanContainer {
    public boolean b;

    public BooleanContainer() {
    }
}
