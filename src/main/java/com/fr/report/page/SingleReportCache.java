package com.fr.report.page;

/**
 * The last report page read with its index (-1 when none), and the first page that kept its own report settings.
 */
public class SingleReportCache {

	private ReportPage oldReportPage;
	private int oldIndex = -1;
	private ReportPage firstRSSPage;

	public int getOldIndex() {
		return oldIndex;
	}

	public ReportPage getOldReportPage() {
		return oldReportPage;
	}

	public void setOldReportPage(ReportPage page, int index) {
		oldReportPage = page;
		oldIndex = index;
	}

	public ReportPage getFirstRSSPage() {
		return firstRSSPage;
	}

	public void setFirstRSSPage(ReportPage page) {
		firstRSSPage = page;
	}

	public void clearReportPageCache() {
		setOldReportPage(null, -1);
		firstRSSPage = null;
	}
}
