/*
 * Small object helpers: null-tolerant equality, a one-line debug description used in log messages,
 * and a copy operation limited to a few value types that throws on anything else.
 */
package com.cisco.ciscossl.provider.ciscojce.utils;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;
import com.cisco.ciscossl.provider.ciscojce.exceptions.CiscoJUnsupportedOperationException;

import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Objects {

	private static final Logger logger = LoggerFactory.getLogger(Objects.class);


	public static boolean equalsSafe(Object obj1, Object obj2) {
		if(obj1 == null) {
			// Two nulls are equal; a null and a non-null are not.
			return obj2 == null;
		}
		return obj1.equals(obj2);
	}


	/** Get description using object address/hash and toString */
	public static String toDescription(Object obj, String lbl) {
		if(lbl == null) {
			lbl = "";
		}
		else {
			lbl += "=";
		}
		if(obj == null) {
			return lbl + "null";
		}
		// Example: lbl "key" with Integer 5 gives "key=java.lang.Integer@5:5". The toString part
		// is dropped only when it equals this class@hash summary, ignoring case.
		String summary = obj.getClass().getCanonicalName() + "@" + Integer.toHexString(obj.hashCode());
		String objStr = obj.toString();
		if(!summary.equalsIgnoreCase(objStr)) {
			summary += ":" + objStr;
		}
		return lbl + summary;
	}


	public static Object dup(Object val) throws CiscoJUnsupportedOperationException {
		if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
			logger.trace("dup - {}", "CJLP-Enter: ");
		}
		Object ret = null;
		if(
			val == null ||
			val instanceof Boolean ||
			val instanceof Byte ||
			val instanceof Character ||
			val instanceof Integer ||
			val instanceof Long ||
			val instanceof String
		) {
			// These types are immutable, so the same reference is returned instead of a copy. Any
			// other type, such as Short, Double or an array, falls through to the exception.
			ret = val;
		}
		else if(val instanceof Calendar) {
			ret = ((Calendar) val).clone();
		}
		else {
			CiscoJUnsupportedOperationException ex = new CiscoJUnsupportedOperationException(
				"Duplication of object type: " + val.getClass().getCanonicalName()
			);
			if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.ERROR)) {
				logger.error("dup - {}", Throwables.getSummary(ex));
			}
			throw ex;
		}
		if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
			logger.trace("dup - {}", "CJLP-Exit: ");
		}
		return ret;
	}
}
