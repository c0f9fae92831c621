package com.cisco.ciscossl.ciscojutils.util;

/**
 * A mutable int that a method can update for its caller.
 */
public class IntContainer {
    public int i;

    public IntContainer(int i) {
        this.i = i;
    }
}
