package com.fr.report.print;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

public class PrintUtils {

	/**
	 * Prints the pages on the default printer; with showDialog the print dialog comes first, and cancel prints nothing.
	 */
	public static void print(SinglePageSet pageSet, boolean showDialog) throws PrinterException {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPageable(pageSet);
		if (!showDialog || job.printDialog()) {
			job.print();
		}
	}
}
