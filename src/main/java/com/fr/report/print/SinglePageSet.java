/*
 * Serves a PrinterJob: page i prints through pages[i], and its PageFormat is rebuilt from that
 * printable's PaperSetting on every request.
 */
package com.fr.report.print;

import com.fr.report.page.PaperSetting;
import com.fr.report.page.SinglePagePrintable;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;

/**
 * The pages of a print job, each on the paper of its own paper setting.
 */
public class SinglePageSet implements Pageable {

	private final SinglePagePrintable[] pages;

	public SinglePageSet(SinglePagePrintable[] pages) {
		// The array is kept, not copied.
		this.pages = pages;
	}

	public int getNumberOfPages() {
		return pages.length;
	}

	public PageFormat getPageFormat(int pageIndex) {
		PaperSetting setting = pages[pageIndex].getPaperSetting();
		Paper paper = new Paper();
		paper.setSize(setting.width, setting.height);
		// Imageable area is the paper less its margins: A4 with 36 pt margins starts at (36, 36)
		// and is 523 x 770 pt.
		paper.setImageableArea(setting.left, setting.top, setting.width - setting.left - setting.right,
				setting.height - setting.top - setting.bottom);
		PageFormat format = new PageFormat();
		format.setPaper(paper);
		return format;
	}

	public Printable getPrintable(int pageIndex) {
		return pages[pageIndex];
	}
}
