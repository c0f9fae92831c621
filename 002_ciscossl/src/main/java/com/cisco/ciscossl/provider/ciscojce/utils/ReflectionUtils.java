/*
 * Reads a field or calls a no-argument method on an object by name through reflection. It switches
 * off Java access checks first so private members can be reached. Entry and exit are logged at
 * trace level using Objects.toDescription.
 */
package com.cisco.ciscossl.provider.ciscojce.utils;

import com.cisco.ciscossl.provider.ciscojce.CiscoJCEProvider;
import com.cisco.ciscossl.provider.ciscojce.CiscoJJavaLogLevel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReflectionUtils {


    private static final Logger LOGGER = LoggerFactory.getLogger(ReflectionUtils.class);


	public static Object getFieldFromObject(Class<?> clazz, Object obj, String field_name) throws Exception {
		if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
			LOGGER.trace(
				"getFieldFromObject - {}{}",
				"CJLP-Enter: ",
				Objects.toDescription(obj, "obj")
			);
		}
		// A null obj is rejected, which also rules out reaching static members this way.
		if(obj == null) {
			throw new NullPointerException("obj == null");
		}
		// Only fields declared directly on clazz are found, not inherited ones, so clazz must be
		// the declaring class; a missing name throws NoSuchFieldException.
		Field f_impl = clazz.getDeclaredField(field_name);
		f_impl.setAccessible(true);
		Object field = f_impl.get(obj);
		if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
			LOGGER.trace(
				"getFieldFromObject - {}returning {}",
				"CJLP-Exit: ",
				Objects.toDescription(field, "field")
			);
		}
		return field;
	}


	public static Object callMethodFromObject(Class<?> clazz, Object obj, String method_name) throws Exception {
		if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
			LOGGER.trace(
				"callMethodFromObject - {}{}",
				"CJLP-Enter: ",
				Objects.toDescription(obj, "obj")
			);
		}
		if(obj == null) {
			throw new NullPointerException("obj == null");
		}
		Method f_meth = clazz.getDeclaredMethod(method_name);
		f_meth.setAccessible(true);
		// An exception thrown by the called method arrives wrapped in InvocationTargetException.
		Object ret = f_meth.invoke(obj);
		if(CiscoJCEProvider.isJavaLogLevelEnabled(CiscoJJavaLogLevel.TRACE)) {
			LOGGER.trace(
				"callMethodFromObject - {}returning {}",
				"CJLP-Exit: ",
				Objects.toDescription(ret, "ret")
			);
		}
		return ret;
	}

}
