/*
 * Loads and initializes a class by name; an unknown name throws ClassNotFoundException.
 */
package com.fr.base.core;

public class FRCoreContext {

	public static Class classForName(String className) throws ClassNotFoundException {
		return Class.forName(className);
	}
}
