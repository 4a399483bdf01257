/*
 * Reads and writes paper size and margins as attributes of one PaperSetting element, so readXML
 * acts only on that tag and a bare <PaperSetting/> keeps the current values.
 */
package com.fr.report.page;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLable;
import com.fr.base.xml.XMLableReader;

/**
 * Paper size and margins in points (1/72 inch), as java.awt.print.Paper; A4 with half-inch margins unless read.
 */
public class PaperSetting implements XMLable {

	public double width = 595, height = 842;
	public double top = 36, left = 36, bottom = 36, right = 36;

	public void readXML(XMLableReader reader) {
		if ("PaperSetting".equals(reader.getTagName())) {
			// The default is the current value as text, e.g. "595.0", which parses back unchanged;
			// a non-numeric attribute throws NumberFormatException.
			width = Double.parseDouble(reader.getAttrAsString("width", String.valueOf(width)));
			height = Double.parseDouble(reader.getAttrAsString("height", String.valueOf(height)));
			top = Double.parseDouble(reader.getAttrAsString("top", String.valueOf(top)));
			left = Double.parseDouble(reader.getAttrAsString("left", String.valueOf(left)));
			bottom = Double.parseDouble(reader.getAttrAsString("bottom", String.valueOf(bottom)));
			right = Double.parseDouble(reader.getAttrAsString("right", String.valueOf(right)));
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		// Doubles are written via toString, so A4 gives width="595.0" height="842.0".
		writer.startTAG("PaperSetting").attr("width", width).attr("height", height).attr("top", top)
				.attr("left", left).attr("bottom", bottom).attr("right", right).end();
	}
}
