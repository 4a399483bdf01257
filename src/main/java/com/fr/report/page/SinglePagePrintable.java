package com.fr.report.page;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLable;
import com.fr.base.xml.XMLableReader;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a print job: report page startIndex + pageNo, read from the report server unless cached.
 */
public class SinglePagePrintable implements Printable {

	private URL servletURL;
	private PaperSetting paperSetting;
	private int startIndex;
	private SingleReportCache spc;

	/** false: the page prints with the report settings of the first page that kept its own */
	protected boolean readreportsettings = true;

	public SinglePagePrintable(PaperSetting paperSetting) {
		this.paperSetting = paperSetting;
	}

	public SinglePagePrintable(int totalPageNumber, URL servletURL, PaperSetting paperSetting, SingleReportCache spc) {
		this(paperSetting);
		this.servletURL = servletURL;
		this.spc = spc;
	}

	public SinglePagePrintable(int totalPageNumber, URL servletURL, PaperSetting paperSetting, int startIndex,
			SingleReportCache spc) {
		this(totalPageNumber, servletURL, paperSetting, spc);
		this.startIndex = startIndex;
	}

	public PaperSetting getPaperSetting() {
		return paperSetting;
	}

	public void setReadreportsettings(boolean readreportsettings) {
		this.readreportsettings = readreportsettings;
	}

	public int print(Graphics graphics, PageFormat pageFormat, int pageNo) throws PrinterException {
		int index = startIndex + pageNo;
		ReportPage page = spc.getOldReportPage();
		if (spc.getOldIndex() != index) {
			try (InputStream input = new URL(servletURL + "&pn=" + (index + 1)).openStream()) {
				page = ReportPage.deXmlizable(new String(input.readAllBytes(), StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new PrinterException(e.toString());
			}
			spc.setOldReportPage(page, index);
			if (!readreportsettings && spc.getFirstRSSPage() != null) {
				((ReportPage.XMLReportPage) page).rsettings = ((ReportPage.XMLReportPage) spc.getFirstRSSPage()).rsettings;
			} else if (readreportsettings) {
				spc.setFirstRSSPage(page);
			}
		}
		return page.print(graphics, pageFormat, pageNo);
	}

	/**
	 * Reads a pages description: one page per REPORTPAGE, with the paper setting of its report settings.
	 */
	public static SinglePagePrintable[] deXmlizable(InputStream input) {
		final List<SinglePagePrintable> pages = new ArrayList<SinglePagePrintable>();
		new XMLableReader(input).readXMLObject(new XMLable() {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode() && reader.getTagName().equals("REPORTPAGE")) {
					// a REPORTPAGE holds a report page's settings and no cells
					ReportPage.XMLReportPage page = new ReportPage.XMLReportPage();
					reader.readXMLObject(page);
					pages.add(new SinglePagePrintable(page.rsettings.getPaperSetting()));
				}
			}

			public void writeXML(XMLPrintWriter writer) {
			}
		});
		return pages.toArray(new SinglePagePrintable[pages.size()]);
	}
}
