/*
 * Turns one report page's XML into a drawable print page. XMLableReader feeds each root child to
 * XMLReportPage.readXML, which keeps ReportSettings and, for each C, records its box and re-enters
 * the C so its O child's value is stored under that box. O values pass through BaseXMLUtils's
 * static hooks, which must be set first.
 */
package com.fr.report.page;

import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.ReportSettings;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ReportPage implements Printable {

	public static ReportPage deXmlizable(String xml) {
		XMLReportPage page = new XMLReportPage();
		new XMLableReader(xml).readXMLObject(page);
		return page;
	}

	/**
	 * A page read from XML: its report settings and its cells, each a box in points inside the margins and a value.
	 */
	public static class XMLReportPage extends ReportPage implements XMLable {

		public ReportSettings rsettings;
		/**
		 * Rectangle equality compares position and size, so a repeated box keeps only its later
		 * value.
		 */
		public final Map<Rectangle, Object> cells = new LinkedHashMap<Rectangle, Object>();
		private Rectangle cell;

		public void readXML(XMLableReader reader) {
			if (!reader.isChildNode()) {
				return;
			}
			String tagName = reader.getTagName();
			if (tagName.equals("ReportSettings")) {
				rsettings = new ReportSettings();
				reader.readXMLObject(rsettings);
			} else if (tagName.equals("C")) {
				cell = new Rectangle(intAttr(reader, "x"), intAttr(reader, "y"), intAttr(reader, "w"), intAttr(reader, "h"));
				// Re-enters with this object so the C's O child reaches the next branch with cell
				// already set.
				reader.readXMLObject(this);
			} else if (tagName.equals("O")) {
				cells.put(cell, BaseXMLUtils.Object_Tokenizer.tokenizerObject(reader));
			}
		}

		private static int intAttr(XMLableReader reader, String name) {
			return Integer.parseInt(reader.getAttrAsString(name, "0"));
		}

		public void writeXML(XMLPrintWriter writer) {
			writer.startTAG("ReportPage");
			rsettings.writeXML(writer);
			for (Map.Entry<Rectangle, Object> entry : cells.entrySet()) {
				Rectangle box = entry.getKey();
				writer.startTAG("C").attr("x", box.x).attr("y", box.y).attr("w", box.width).attr("h", box.height);
				writer.startTAG("O");
				BaseXMLUtils.Object_XML_Writer_Finder.writeObject(writer, entry.getValue());
				writer.end().end();
			}
			writer.end();
		}

		/**
		 * Draws the cells inside the imageable area, shrunk to fit when the settings' paper less margins is larger.
		 */
		public int print(Graphics graphics, PageFormat pageFormat, int pageNo) {
			Graphics2D g2 = (Graphics2D) graphics;
			g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
			PaperSetting paper = rsettings.getPaperSetting();
			// Content is the paper less its margins: A4 with 36 pt margins is 523 x 770 pt, so a
			// 451 x 698 area scales by min(0.862, 0.906) = 0.862; larger areas stay at 1, never
			// enlarging.
			double scale = Math.min(1, Math.min(pageFormat.getImageableWidth() / (paper.width - paper.left - paper.right),
					pageFormat.getImageableHeight() / (paper.height - paper.top - paper.bottom)));
			g2.scale(scale, scale);
			for (Map.Entry<Rectangle, Object> entry : cells.entrySet()) {
				Rectangle box = entry.getKey();
				// Baseline at three quarters of the box, by integer division: height 18 gives y +
				// 13.
				g2.drawString(String.valueOf(entry.getValue()), box.x, box.y + box.height * 3 / 4);
			}
			return PAGE_EXISTS;
		}
	}
}
