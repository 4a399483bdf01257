/*
 * Cell-value hooks for BaseXMLUtils that treat every value as text: reading returns the element's
 * text as a String, and writing prints String.valueOf, so null becomes "null".
 */
package com.fr.report.io.xml;

import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

public class ReportXMLUtils {

	public static class ReportObjectTokenizer implements BaseXMLUtils.ObjectTokenizer {
		public Object tokenizerObject(XMLableReader reader) {
			return reader.getElementValue();
		}
	}

	public static class ReportObjectXMLWriterFinder implements BaseXMLUtils.ObjectXMLWriterFinder {
		public void writeObject(XMLPrintWriter writer, Object value) {
			writer.textNode(String.valueOf(value));
		}
	}
}
