/*
 * Computes a percentage as a float; a zero denominator gives infinity or NaN rather than an
 * exception.
 */
package com.cisco.ciscossl.provider.ciscojce.utils;

public class MathUtils {

	public static float percentage(int numerator, int denominator) {
		return (float)(100 * numerator) / denominator;
	}


	public static float percentage(float numerator, float denominator) {
		return 100.0F * numerator / denominator;
	}
}
