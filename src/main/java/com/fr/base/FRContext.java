/*
 * Hands out the slf4j logger named com.fr, looked up anew on each call.
 */
package com.fr.base;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FRContext {

	public static Logger getLogger() {
		return LoggerFactory.getLogger("com.fr");
	}
}
