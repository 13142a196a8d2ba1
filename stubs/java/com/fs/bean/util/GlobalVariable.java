package com.fs.bean.util;

/**
 * Stand-in for the framework's GlobalVariable: each setting is a JVM system property
 * (-DNAME=value).
 */
public class GlobalVariable {

	/**
	 * The setting of that name, or null when it is unset.
	 */
	public static Object getVariable(String name) {
		return System.getProperty(name);
	}

}
