/*
 * Runs the print applets end to end against one ReportServer on loopback, started once for the
 * class. Tests open an applet through Browser with page parameters, start a print and compare the
 * text of the PDF produced. printUrl obtains a session and print address, printvalues reads the
 * printover values logged for it, and printed waits for and extracts the new PDF.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fr.report.page.ReportPage;
import com.fr.report.page.SingleReportCache;
import com.fr.report.print.Plus2PrintApplet;
import com.fr.report.print.Plus2SinglePagePrintable;
import com.fr.report.print.PlusPrintApplet;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Prints WorkBook1.cpt through the applets, the report server stand-in and the PDF printer (stubs/printer-setup.sh). */
class PrintTest {

	private static final File PDF_DIR = new File("/tmp/cups-pdf");
	/**
	 * Text of WorkBook1.cpt's three pages; the & shows escaping survives the XML round trip.
	 */
	private static final List<String> ALL_PAGES = List.of("Page one Alpha Orders 101", "Page two Bravo Orders 202",
			"Page three Charlie & Co Orders 303");

	private static HttpServer server;
	private static String base;

	@BeforeAll
	static void startServer() throws Exception {
		// Port 0 makes the OS pick a free port, and base is built from the port actually bound.
		server = ReportServer.start(0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/httpsProject/";
	}

	@AfterAll
	static void stopServer() {
		server.stop(0);
	}

	@Test
	void plusPrintAppletPrintsTheChosenPagesAndReportsTheState() throws Exception {
		String url = printUrl("WorkBook1.cpt");

		// index "2-3" is one-based and inclusive, so it expects subList(1, 3), pages two and
		// three.
		PlusPrintApplet range = (PlusPrintApplet) Browser.open(PlusPrintApplet.class.getName(),
				Map.of("isIE9", "1", "index", "2-3"));
		assertEquals(ALL_PAGES.subList(1, 3), printed(() -> { range.printUrl(url); return null; }));
		PlusPrintApplet all = (PlusPrintApplet) Browser.open(PlusPrintApplet.class.getName(), Map.of("isIE9", "1"));
		assertEquals(ALL_PAGES, printed(() -> { all.printUrl(url); return null; }));

		// Both prints above used the same session, so its four printover values come from both, in
		// the order logged.
		assertEquals(List.of("false", "true", "false", "true"), printvalues(url));
	}

	@Test
	void appletsShowWhyNothingPrints() throws Exception {
		Browser.MESSAGES.clear();
		PlusPrintApplet outOfRange = (PlusPrintApplet) Browser.open(PlusPrintApplet.class.getName(),
				Map.of("isIE9", "1", "index", "2-3"));
		printed(() -> { outOfRange.printUrl(printUrl("WorkBook1.cpt")); return null; });
		String onePage = printUrl("OnePage.cpt");
		outOfRange.printUrl(onePage);
		outOfRange.printUrl(base + "ReportServer?sessionID=unknown&op=fr_applet&cmd=print");
		String rejected = printUrl("WorkBook1.cpt");
		// cupsreject makes the PDF queue refuse jobs for the third message; finally re-accepts so
		// later prints work.
		new ProcessBuilder("cupsreject", "PDF").start().waitFor();
		try {
			outOfRange.printUrl(rejected);
		} finally {
			new ProcessBuilder("cupsaccept", "PDF").start().waitFor();
		}
		Plus2PrintApplet unknownReport = (Plus2PrintApplet) Browser.open(Plus2PrintApplet.class.getName(),
				Map.of("isIE9", "1", "jsessionid", "test"));
		unknownReport.printUrl(base + "ReportServer?reportlet=Nope.cpt", true);
		// The third message may carry error text after its colon; the regex cuts it to its fixed
		// part.
		assertEquals(List.of("页码范围超出总页数，请重新输入",
				"打印失败请补打：" + base + "ReportServer?sessionID=unknown&op=fr_applet&cmd=print",
				"连接打印机失败", "返回内容异常：[]"),
				Browser.MESSAGES.stream().map(message -> message.replaceFirst("^连接打印机失败：.*", "连接打印机失败")).toList());
		assertEquals(List.of("false"), printvalues(onePage));
		assertEquals(List.of("false"), printvalues(rejected));
	}

	@Test
	void printUrlJsFetchesOnlyFromTheAppletsCodeBase() throws Exception {
		String elsewhere = "http://127.0.0.2:" + server.getAddress().getPort() + "/httpsProject/ReportServer?reportlet=WorkBook1.cpt";
		PlusPrintApplet plus = (PlusPrintApplet) Browser.open(PlusPrintApplet.class.getName(),
				Map.of("isIE9", "1", "codebase", base));
		assertThrows(SecurityException.class, () -> plus.printUrlJs(elsewhere));
		Plus2PrintApplet plus2 = (Plus2PrintApplet) Browser.open(Plus2PrintApplet.class.getName(),
				Map.of("isIE9", "1", "jsessionid", "test", "codebase", base));
		assertThrows(SecurityException.class, () -> plus2.printUrlJs(elsewhere));
	}

	@Test
	void plus2PrintAppletPrintsEachPageFromItsOwnXMLOnASingleSheet() throws Exception {
		Plus2PrintApplet applet = (Plus2PrintApplet) Browser.open(Plus2PrintApplet.class.getName(),
				Map.of("isIE9", "1", "jsessionid", "test", "isSingleSheet", "true", "codebase", base));
		assertEquals(ALL_PAGES, printed(() -> {
			applet.printUrlJs(base + "ReportServer?reportlet=WorkBook1.cpt");
			applet.printUrlJs(base + "ReportServer?reportlet=Nope.cpt");
			// Checked right after both calls, so the second job must still wait in the queue.
			assertEquals(1, applet.getQueueSize(), "the second print waits for the first");
			Browser.waitForPrinting(applet);
			return null;
		}));

		Field pages = Plus2PrintApplet.class.getDeclaredField("pages");
		pages.setAccessible(true);
		SingleReportCache cache = ((Plus2SinglePagePrintable[]) pages.get(applet))[0].spc;
		ReportPage.XMLReportPage first = (ReportPage.XMLReportPage) cache.getFirstRSSPage();
		ReportPage.XMLReportPage last = (ReportPage.XMLReportPage) cache.getOldReportPage();
		// The last page read is another page but holds the first page's ReportSettings object.
		assertNotSame(first, last);
		assertSame(first.rsettings, last.rsettings);
	}

	private static String printUrl(String reportlet) throws Exception {
		// op=getSessionID stores a new random session for the reportlet and returns its id as the
		// body.
		try (InputStream input = new URL(base + "ReportServer?reportlet=" + reportlet + "&op=getSessionID").openStream()) {
			return base + "ReportServer?sessionID=" + new String(input.readAllBytes(), StandardCharsets.UTF_8)
					+ "&op=fr_applet&cmd=print";
		}
	}

	/** the printvalue of each cmd=printover for the session of the print address */
	private static List<String> printvalues(String url) {
		// The id lies between the first '=' and first '&': for ...?sessionID=abc&op=fr_applet this
		// gives abc.
		String sessionID = url.substring(url.indexOf('=') + 1, url.indexOf('&'));
		List<String> states = new ArrayList<String>(ReportServer.PRINTOVER);
		states.removeIf(state -> !state.startsWith(sessionID));
		return states.stream().map(state -> state.split("=")[1]).toList();
	}

	/** the text of each page that CUPS-PDF wrote for the print job that print makes */
	private static List<String> printed(Callable<Void> print) throws Exception {
		List<File> before = Arrays.asList(PDF_DIR.listFiles());
		print.call();
		// Polls every 500 ms, 120 times, so it gives up after about a minute.
		for (int tries = 0; tries < 120; tries++, Thread.sleep(500)) {
			for (File pdf : PDF_DIR.listFiles()) {
				if (before.contains(pdf)) {
					continue;
				}
				Process text = new ProcessBuilder("pdftotext", "-layout", pdf.getPath(), "-").start();
				// Output is read before waitFor so a full pipe cannot stall pdftotext.
				String pages = new String(text.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
				// A non-zero exit leaves this file to be tried again on the next poll.
				if (text.waitFor() == 0) {
					List<String> result = new ArrayList<String>();
					// pdftotext ends each page with a form feed; blank pieces, such as after the
					// last page, are dropped.
					for (String page : pages.split("\f")) {
						if (!page.isBlank()) {
							// Folds the -layout column spacing, e.g. "Page one   Alpha" becomes
							// "Page one Alpha".
							result.add(page.trim().replaceAll("\\s+", " "));
						}
					}
					return result;
				}
			}
		}
		throw new AssertionError("nothing printed to " + PDF_DIR);
	}
}
