package com.fr.report.print;

import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.net.URL;

public class PrintUtils {

	/**
	 * Prints the pages on the default printer; with showDialog the print dialog comes first, and cancel prints nothing
	 * and throws PrinterAbortException.
	 */
	public static void print(SinglePageSet pageSet, boolean showDialog) throws PrinterException {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPageable(pageSet);
		if (showDialog && !job.printDialog()) {
			throw new PrinterAbortException();
		}
		job.print();
	}

	/**
	 * Refuses an address that is not on the scheme, host and port that the applet came from.
	 */
	public static void checkCodeBase(URL codeBase, String url) {
		if (codeBase == null || !url.startsWith(codeBase.getProtocol() + "://" + codeBase.getAuthority() + "/")) {
			throw new SecurityException("not on the applet's code base: " + url);
		}
	}
}
