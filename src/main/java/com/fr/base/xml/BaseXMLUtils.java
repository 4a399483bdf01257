package com.fr.base.xml;

public class BaseXMLUtils {

	public static ObjectTokenizer Object_Tokenizer;
	public static ObjectXMLWriterFinder Object_XML_Writer_Finder;

	/** reads a cell's value from the element the reader stands on */
	public interface ObjectTokenizer {
		public Object tokenizerObject(XMLableReader reader);
	}

	/** writes a cell's value into the open element */
	public interface ObjectXMLWriterFinder {
		public void writeObject(XMLPrintWriter writer, Object value);
	}
}
