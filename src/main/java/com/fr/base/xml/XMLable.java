/*
 * Lets an object read itself from XMLableReader callbacks and write itself through XMLPrintWriter.
 */
package com.fr.base.xml;

public interface XMLable {

	public void readXML(XMLableReader reader);

	public void writeXML(XMLPrintWriter writer);
}
