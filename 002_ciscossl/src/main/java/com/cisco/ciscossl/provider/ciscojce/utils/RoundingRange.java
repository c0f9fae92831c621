/*
 * Immutable pair of int bounds; the constructor does not check their order.
 */
package com.cisco.ciscossl.provider.ciscojce.utils;

public class RoundingRange {

	public final int MINIMUM;
	public final int MAXIMUM;


	public RoundingRange(int MINIMUM, int MAXIMUM) {
		this.MINIMUM = MINIMUM;
		this.MAXIMUM = MAXIMUM;
	};

}
