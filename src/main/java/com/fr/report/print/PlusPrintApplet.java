/*
 * Applet that fetches report page XML from a server URL, turns it into SinglePagePrintable objects
 * and sends them to the printer. init reads the applet parameters, or falls back to LoadInit,
 * which builds a print URL from a server session id. printUrl then downloads and parses the pages,
 * keeps all of them, one page or a range chosen by index, and prints them. It sends a printover
 * request with printvalue=false before printing and one with printvalue=true after a successful
 * print. printUrlJs runs printUrl on a new thread inside doPrivileged, and printUrl is
 * synchronized because the pages field is shared.
 */
package com.fr.report.print;

import com.fr.base.FRContext;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.page.PaperSetting;
import com.fr.report.page.SinglePagePrintable;
import com.fr.report.page.SingleReportCache;

import java.awt.print.PrinterAbortException;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.regex.Pattern;

import javax.swing.JApplet;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class PlusPrintApplet extends JApplet {


	private static final long serialVersionUID = 1L;
	private SinglePagePrintable[] pages;
	private final String xmlDeclaration = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	/**
	 * Shown when either end of a dashed range is past the last page.
	 */
	private static String OUT_OF_RANGE = "页码范围超出总页数，请重新输入";// 页码范围超出总页数


	/**
	 * Static, so it is shared by every instance in the class loader. It becomes true only when
	 * isIE9 equals "9.0", and from then on init returns at once.
	 */
	private static boolean initial = false;// 只初始化一次

	/**
	 * 是否已初始化完成
	 */
	private static boolean initState = false;


	/**
	 * new Boolean on a missing parameter yields false, so both options default to off when isIE9
	 * is given.
	 */
	private boolean isShowDialog = false;

	private boolean isSingleSheet = false;

	private String ie9;

	/**
	 * Null or a positive integer selects one page or all pages; a value like "2-4" selects a
	 * range.
	 */
	private String index;


    // 初始化
	@Override
	public void init() {
		if(initial){
			return ;
		}

		String urlStr = null;		
		// A non-empty isIE9 parameter means the page passed settings in. Without it, LoadInit
		// supplies defaults and a URL.
		ie9 = this.getParameter("isIE9");
		if(ie9 != null && !ie9.equals("")){
			initial = ie9.equals("9.0");
			isShowDialog = new Boolean(this.getParameter("isShowDialog"));// 是否显示打印对话框
			isSingleSheet = new Boolean(this.getParameter("isSingleSheet"));
			index = this.getParameter("index");
			urlStr = this.getParameter("url");
		}else {
			urlStr = LoadInit();
		}

		// Set whether or not initial was set, so getInitState reports true after any completed
		// init.
		initState = true;
	}

	// 判断是否为正整数
	public boolean isInteger(String str) {

		// Accepts "1" and "12" but rejects "0", "01", "-3" and "". A null argument would throw,
		// which is why the caller checks for null first.
		Pattern pattern = Pattern.compile("^[1-9]\\d*$");

		return pattern.matcher(str).matches();

	}

	// 执行打印，返回是否已打印
	public boolean print(boolean showDialog) {
		// Returns false when no pages were selected, when the user cancels, or when printing
		// fails. printUrl then skips the printvalue=true request.
		if (pages != null) {
			try {
				PrintUtils.print(new SinglePageSet(pages), showDialog);
				return true;
			} catch (PrinterAbortException pae) {
				// 用户取消打印
			} catch (Exception e1) {
				e1.printStackTrace();
				JOptionPane.showMessageDialog(null, "连接打印机失败："+e1.getMessage());
			}
		}
		return false;
	}

	/**
	 * 打印URL，是一个阻塞性操作
	 */
	public synchronized void printUrl(final String url) {

		try {
            try{
                // A look-and-feel failure is written into sw and otherwise ignored, so printing
                // still goes ahead.
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            }catch (Exception e){
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter( sw);
                e.printStackTrace( pw);
            }


			// Installs the report tokenizer and writer finder in BaseXMLUtils' static fields
			// before any page XML is parsed below.
			BaseXMLUtils.Object_Tokenizer = new ReportXMLUtils.ReportObjectTokenizer();
			BaseXMLUtils.Object_XML_Writer_Finder = new ReportXMLUtils.ReportObjectXMLWriterFinder();

			URL servletURL = new URL(url);
			InputStream input = servletURL.openStream();
			String response = inputStream2String(input);
			input.close();
			// The response must begin with this exact declaration. Otherwise the user sees the URL
			// in a dialog and no printover request is sent.
			if(!response.startsWith(xmlDeclaration)){
				JOptionPane.showMessageDialog(this, "打印失败请补打：" + url);
				return ;
			}
			String strTemp = response+"<date>"+System.currentTimeMillis()+"</date>";
			input = String2InputStream(strTemp);

			SinglePagePrintable[] singlePages = SinglePagePrintable.deXmlizable(input);
			input.close();

			SingleReportCache spc = new SingleReportCache();
			//修改状态
			URL servletURL2 = new URL(servletURL.toString().replaceAll("op=fr_applet&cmd=print", "op=fr_applet&cmd=printover&printvalue=false"));
			servletURL2.openStream().close();

			pages = null;
			// With index "3", idx becomes 2; if only two pages came back, the method returns
			// silently. A null index or a non-integer like "abc" keeps all pages.
			if (index == null || index.indexOf("-") == -1) { // 不带-号

				int idx = 0;
				if (index != null && isInteger(index)) {
					idx = Integer.parseInt(index) - 1;
					//当前打印页码, 如果输入页码超过打印总页数，则直接返回。
					if(idx > singlePages.length -1){
						return;
					}

					pages = new SinglePagePrintable[1];
					for (int i = 0; i < pages.length; i++) {
						// pages has length 1 here, so only singlePages[idx] is used.
						PaperSetting _paperSetting = singlePages[idx + i].getPaperSetting();
						pages[i] = new SinglePagePrintable(pages.length, servletURL,
								_paperSetting, idx,  spc);
					}
				} else {

					int pageNumber = singlePages.length;

					pages = new SinglePagePrintable[pageNumber];
					for (int i = 0; i < pageNumber; i++) {
						PaperSetting _paperSetting = singlePages[i]
								.getPaperSetting();
						pages[i] = new SinglePagePrintable(pages.length,
								servletURL, _paperSetting, 0,  spc);

					}
				}
			} else { // 带-号
				// With "2-4", start is 1 and end is 3, giving three printables built from
				// singlePages[1..3], each with startIndex 1. A non-numeric part or "2-" throws,
				// and the outer catch shows it.
				Pattern pattern = Pattern.compile("-");
				String[] tempStr = pattern.split(index);
				int startPageNumber = Integer.parseInt(tempStr[0]) - 1;
				int endPageNumber = Integer.parseInt(tempStr[1]) - 1;

				//页码超过打印总页数时给出提示
				if(startPageNumber <= singlePages.length - 1 && endPageNumber <= singlePages.length - 1){
					// A start below zero or an end before the start leaves pages null with no
					// message, and print then returns false.
					if(startPageNumber >= 0 && endPageNumber >= startPageNumber){

						int pageNumber = endPageNumber - startPageNumber + 1;

						pages = new SinglePagePrintable[pageNumber];
						for (int i = 0, j = 0; i < pages.length; i++, j++) {

							PaperSetting _paperSetting = singlePages[startPageNumber
									+ j].getPaperSetting();
							pages[j] = new SinglePagePrintable(pages.length, servletURL,
									_paperSetting, startPageNumber,  spc);
						}
					}
				} else {
					JOptionPane.showMessageDialog(null, OUT_OF_RANGE); //页码范围超出总页数
				}
			}
			// In single-sheet mode only the first printable reads report settings.
			if(pages != null &&pages.length > 0 && isSingleSheet){
				for(int i=0;i<pages.length;i++){
					if(i != 0){
						pages[i].setReadreportsettings(false);
					}
				}
			}

			// Empties the shared cache so printing starts with no page held from an earlier run.
			spc.clearReportPageCache();

			if (!print(isShowDialog)) {
				return;
			}
			//修改状态
			URL servletURL3 = new URL(servletURL.toString().replaceAll("op=fr_applet&cmd=print", "op=fr_applet&cmd=printover&printvalue=true"));
			servletURL3.openStream().close();
		} catch (Exception e) {
			// Any failure shows the full stack trace in a dialog and logs it.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter( sw);
			e.printStackTrace( pw);
			JOptionPane.showMessageDialog(this, sw.toString());

			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	//异步
	private void printUrl1(final String url)
	{
		// Runs printUrl on the Swing event thread, which blocks the UI until printing ends.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run() {
				printUrl(url);
			}
		});
	}


	public void printUrlJs(final String url)
	{
		PrintUtils.checkCodeBase(getCodeBase(), url);
		// The work runs on a new thread so the calling script returns at once; overlapping calls
		// queue on printUrl's lock.
		AccessController.doPrivileged(new PrivilegedAction()
		{
			public Object run() {
				Thread thread = new Thread(new Runnable()
				{
					public void run()
					{
						printUrl(url);
					}
				});
				thread.start();
				return null;
			}
		});
	}
	// 将字符串转换为输入流。
	public InputStream String2InputStream(String string) {
		// UTF-8 matches inputStream2String and the declared XML encoding.
		return new ByteArrayInputStream(string.getBytes(StandardCharsets.UTF_8));
	}

	public String inputStream2String(InputStream in) {
		try {
			// Lines are joined with '\n' and no trailing newline. On IOException the method shows
			// the trace and returns null, which a caller must expect.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			StringBuffer sb = new StringBuffer();
			String line = "";
			while ((line = reader.readLine()) != null) {
				if (sb.length() > 0) {
					sb.append('\n');
				}
				sb.append(line);


			}
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter( sw);
            e.printStackTrace( pw);
            JOptionPane.showMessageDialog(this, sw.toString());

			return null;
		}
		}

	/**
	 * 未传入参数时，从服务器获取会话并拼出打印地址
	 */
	public String LoadInit() {

		String baseUrl = "http://print-host.example:8086/httpsProject/";
		String urlStr = "";
		// These defaults are used when no isIE9 parameter is given: no dialog, single-sheet mode
		// and, since index ends up null, all pages. initial stays false, so init runs again on the
		// next call.
		ie9 = "0";
		initial = false;
		isShowDialog = false;
		isSingleSheet = true;
		index = "1-1";
		index = null;

		try {
			// The first request's response body is the session id, which the second URL then
			// embeds along with cmd=print.
			urlStr = baseUrl +"/ReportServer?reportlet=WorkBook1.cpt&op=getSessionID";

			URL servletURL = new URL(urlStr);
			InputStream input = servletURL.openStream();
			String sid = inputStream2String(input);
			input.close();

			urlStr = baseUrl + "ReportServer?sessionID=" + sid + "&op=fr_applet&cmd=print";
			System.out.println("------urlStr-" + urlStr);

			return urlStr;
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter( sw);
			e.printStackTrace( pw);
			JOptionPane.showMessageDialog(this, sw.toString());
			return null;
		}

	}

	// 判断applet是否已初始化
	public boolean getInitState() {
		// Static, so this reports whether any instance in the class loader has finished init.
		return initState;
	}

}
