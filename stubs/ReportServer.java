/*
 * Stand-in for the report server (the report engine's web application, not rebuilt here). It serves what the print
 * applets ask of /httpsProject, from the text reports in stubs/reportlets: a row a line, cells split by commas,
 * a blank line between pages; each page is A4 with 36 pt margins, a row 18 pt high, a cell 100 pt wide.
 * Usage: ReportServer [port]   (8086 by default)
 */
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.report.ReportSettings;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.page.PaperSetting;
import com.fr.report.page.ReportPage;
import com.fr.report.page.SinglePagePrintable;
import com.fr.report.print.Plus2SinglePagePrintable;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

public class ReportServer {

	/** each cmd=printover seen, as "sessionID printvalue=value" */
	public static final List<String> PRINTOVER = Collections.synchronizedList(new ArrayList<String>());
	private static final Map<String, String> SESSIONS = new ConcurrentHashMap<String, String>();

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
	}

	public static HttpServer start(int port) throws IOException {
		BaseXMLUtils.Object_XML_Writer_Finder = new ReportXMLUtils.ReportObjectXMLWriterFinder();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/httpsProject", ReportServer::handle);
		server.start();
		System.out.println("report server on http://127.0.0.1:" + server.getAddress().getPort() + "/httpsProject/");
		return server;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replace("//", "/");
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		String text = "";
		Charset charset = StandardCharsets.UTF_8;
		if (path.startsWith("/httpsProject/plusPrintServlet")) {
			String printUrl = query.get("printUrl");
			List<ReportPage.XMLReportPage> pages = report(parse(printUrl.substring(printUrl.indexOf('?') + 1)));
			if (pages != null) {
				text = description(pages);
				for (ReportPage.XMLReportPage page : pages) {
					text += xml(page);
				}
			}
			charset = Charset.forName("GBK");
		} else if ("getSessionID".equals(query.get("op"))) {
			text = UUID.randomUUID().toString();
			SESSIONS.put(text, query.get("reportlet"));
		} else if ("printover".equals(query.get("cmd"))) {
			String state = query.get("sessionID") + " printvalue=" + query.get("printvalue");
			PRINTOVER.add(state);
			System.out.println("printover " + state);
		} else if ("print".equals(query.get("cmd"))) {
			List<ReportPage.XMLReportPage> pages = report(query);
			if (pages == null) {
				text = "No report for session " + query.get("sessionID");
			} else if (query.containsKey("pn")) {
				text = xml(pages.get(Integer.parseInt(query.get("pn")) - 1));
			} else {
				text = description(pages);
			}
		}
		byte[] body = text.getBytes(charset);
		if (path.startsWith("/httpsProject/plusPrintServlet")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
				gzip.write(body);
			}
			body = zipped.toByteArray();
		}
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return values;
	}

	/** the pages of the reportlet, or of the session's reportlet, that the query names; null for none */
	private static List<ReportPage.XMLReportPage> report(Map<String, String> query) throws IOException {
		String name = query.containsKey("reportlet") ? query.get("reportlet") : SESSIONS.get(query.get("sessionID"));
		Path file = Path.of("stubs", "reportlets", name == null ? "" : name);
		if (name == null || !Files.isRegularFile(file)) {
			return null;
		}
		List<ReportPage.XMLReportPage> pages = new ArrayList<ReportPage.XMLReportPage>();
		for (String pageText : Files.readString(file).trim().split("\\R\\s*\\R")) {
			ReportPage.XMLReportPage page = new ReportPage.XMLReportPage();
			page.rsettings = new ReportSettings();
			page.rsettings.setPaperSetting(new PaperSetting());
			String[] rows = pageText.split("\\R");
			for (int row = 0; row < rows.length; row++) {
				String[] cells = rows[row].split(",");
				for (int column = 0; column < cells.length; column++) {
					page.cells.put(new Rectangle(column * 100, row * 18, 100, 18), cells[column].trim());
				}
			}
			pages.add(page);
		}
		return pages;
	}

	private static String description(List<ReportPage.XMLReportPage> pages) {
		SinglePagePrintable[] printables = new SinglePagePrintable[pages.size()];
		for (int i = 0; i < printables.length; i++) {
			printables[i] = new SinglePagePrintable(pages.get(i).rsettings.getPaperSetting());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Plus2SinglePagePrintable.xmlizable(printables, out);
		return out.toString(StandardCharsets.UTF_8);
	}

	private static String xml(ReportPage.XMLReportPage page) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLPrintWriter writer = XMLPrintWriter.create(out);
		page.writeXML(writer);
		writer.close();
		return out.toString(StandardCharsets.UTF_8);
	}
}
