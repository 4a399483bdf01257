/*
 * Maps a report's paper setting to a ReportSettings element; when read, each PaperSetting child
 * element replaces the current setting.
 */
package com.fr.report;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.page.PaperSetting;

public class ReportSettings implements XMLable {

	private PaperSetting paperSetting;

	public PaperSetting getPaperSetting() {
		return paperSetting;
	}

	public void setPaperSetting(PaperSetting paperSetting) {
		this.paperSetting = paperSetting;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && "PaperSetting".equals(reader.getTagName())) {
			paperSetting = new PaperSetting();
			paperSetting.readXML(reader);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("ReportSettings");
		// A setting must be set or read before writing, since it is used here without a null
		// check.
		paperSetting.writeXML(writer);
		writer.end();
	}
}
