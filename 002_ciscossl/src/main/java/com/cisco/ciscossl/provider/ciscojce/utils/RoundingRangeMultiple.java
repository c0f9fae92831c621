/*
 * Immutable pair of an int minimum and an int multiple, stored without any validation.
 */
package com.cisco.ciscossl.provider.ciscojce.utils;

public class RoundingRangeMultiple {

	public final int MINIMUM;
	public final int MULTIPLE;


	public RoundingRangeMultiple(int MINIMUM, int MULTIPLE) {
		this.MINIMUM = MINIMUM;
		this.MULTIPLE = MULTIPLE;
	};

}
