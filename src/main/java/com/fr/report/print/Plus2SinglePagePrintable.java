/*
 * Prints one report page by rebuilding it from a stored XML string and then letting the page draw
 * itself. When asked for a page, print shifts the page number by startIndex. It reuses the page
 * held in the shared SingleReportCache if that cache last held the same index, and otherwise
 * parses urlResult as GBK text. The cache also keeps the first page that read report settings, so
 * pages that skip reading settings borrow that page's settings. Static helpers turn a string into
 * a GBK byte stream and write each page's paper setting as XML.
 */
package com.fr.report.print;

import com.fr.base.FRContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.report.ReportSettings;
import com.fr.report.page.PaperSetting;
import com.fr.report.page.ReportPage;
import com.fr.report.page.SinglePagePrintable;
import com.fr.report.page.SingleReportCache;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.Charset;

public class Plus2SinglePagePrintable extends SinglePagePrintable
{

	public int totalPageNumber;
	public URL servletURL;
	public PaperSetting paperSetting;
	public int currentPageNumber;
	public int startIndex;
	public int endIndex;

	public SingleReportCache spc;
	/**
	 * Element name used for each page in the XML written by xmlizable.
	 */
	public static final String XML_TAG = "REPORTPAGE";

	/**
	 * 默认构造方法
	 * 
	 * @param paperSetting  纸张设置
	 */
	public Plus2SinglePagePrintable(PaperSetting paperSetting)
	{
		super(paperSetting);
		this.paperSetting = paperSetting;
	}

	/**
	 * 默认构造方法
	 * 
	 * @param totalPageNumber  整个要打印的总页数
	 * @param servletURL  报表请求的URL
	 * @param paperSetting 打印的纸张设置
	 * @param spc  报表页缓存
	 */
	public Plus2SinglePagePrintable(int totalPageNumber, URL servletURL,
			PaperSetting paperSetting, SingleReportCache spc)
	{
		super(totalPageNumber, servletURL, paperSetting, spc);
		this.totalPageNumber = totalPageNumber;
		this.servletURL = servletURL;
		this.paperSetting = paperSetting;
		this.spc = spc;
	}

	/**
	 * 构造方法
	 * 
	 * @param totalPageNumber 总页数
	 * @param servletURL  报表URL
	 * @param paperSetting 纸张设置 
	 * @param startIndex 起始页
	 * @param urlResult   
	 * @param spc
	 * 
	 */
	public Plus2SinglePagePrintable(int totalPageNumber, URL servletURL,
			PaperSetting paperSetting, int startIndex, String urlResult,
			SingleReportCache spc)
	{
		// Starts with scaling on, so the printer's imageable area is left unchanged in print.
		this(totalPageNumber, servletURL, paperSetting, spc);
		this.startIndex = startIndex;
		this.urlResult = urlResult;
		isZoomSize = true;

	}

	/**
	 * Page XML parsed on each cache miss in print.
	 */
	private String urlResult = null;

	/**
	 * 构造方法
	 * 
	 * @param totalPageNumber
	 * @param servletURL  报表URL
	 * @param paperSetting 纸张设置
	 * @param startIndex 起始页
	 * @param urlResult 服务器返回增删改等后的字符串
	 * @param spc
	 * @param isZoomSize  是否放大，缩小
	 */
	public Plus2SinglePagePrintable(int totalPageNumber, URL servletURL,
			PaperSetting paperSetting, int startIndex, String urlResult,
			SingleReportCache spc, boolean isZoomSize)
	{
		this(totalPageNumber, servletURL, paperSetting, spc);
		this.startIndex = startIndex;
		this.urlResult = urlResult;
		this.isZoomSize = isZoomSize;
	}

	/**
	 * When false, print widens the imageable area to the full paper width and height.
	 */
	private boolean isZoomSize = true;

	/**
	 * 打印
	 * 
	 * @param graphics
	 * @param pageFormat
	 *            页面信息
	 * @param pageNo
	 *            打印时的页码
	 * @return
	 * @throws PrinterException
	 */
	public int print(Graphics graphics, PageFormat pageFormat, int pageNo)
			throws PrinterException
	{
		System.out.println("当前处理中的页码为：" + (pageNo + 1));
		ReportPage reportPage = null;
		// Turns the printer's page number into an absolute page index: with startIndex 3, printer
		// page 0 becomes index 3, and both the cache check and ReportPage.print see 3.
		if (startIndex >= 0) pageNo = pageNo + startIndex;

		// A Printable can be asked for the same page more than once, so the XML is parsed only
		// when the index differs from the one the cache last stored.
		if (spc.getOldIndex() != pageNo)
		{

			try
			{
				InputStream is = String2InputStream(urlResult);
				StringBuffer buffer = new StringBuffer();
				String temp = null;
				// GBK matches the encoding used by String2InputStream, so the round trip keeps
				// characters GBK can represent; lines are rejoined with '\n' and no trailing
				// newline.
				BufferedReader br = new BufferedReader(new InputStreamReader(
						is, "GBK"));
				while ((temp = br.readLine()) != null)
				{
					if (buffer.length() > 0)
					{
						buffer.append('\n');
					}
					buffer.append(temp);
				}
				// 每页内容转化为报表。
				reportPage = ReportPage.deXmlizable(buffer.toString());
				spc.setOldReportPage(reportPage, pageNo);

				// The readreportsettings flag is inherited. A page that does not read settings
				// takes rsettings from the first settings page once one is cached. Both casts
				// require the pages to be ReportPage.XMLReportPage instances.
				if (!readreportsettings && spc.getFirstRSSPage() != null)
				{
					((ReportPage.XMLReportPage) reportPage).rsettings = ((ReportPage.XMLReportPage) spc
							.getFirstRSSPage()).rsettings;
				}
				else if (readreportsettings)
				{
					spc.setFirstRSSPage(reportPage);
				}
				is.close();
			}
			catch (IOException e1)
			{

				FRContext.getLogger().error(e1.getMessage(), e1);
			}

		}
		else
		{
			reportPage = spc.getOldReportPage();
		}

		Paper paper = pageFormat.getPaper(); // 获取客户端的纸张信息

		// getPaper hands back a copy, so setPaper is needed for the wider area to take effect.
		if (!isZoomSize) // 不缩放时，打印区域设为整张纸
		{
			paper.setImageableArea(paper.getImageableX(), paper.getImageableY(), paper
					.getWidth(), paper.getHeight());
			pageFormat.setPaper(paper);

		}
		// The absolute index is passed on, and the page's own result code is returned to the print
		// system.
		return reportPage.print(graphics, pageFormat, pageNo);

	}

	// 将字符串转换为输入流。
	public static InputStream String2InputStream(String string)
	{
		// Characters that GBK cannot encode are replaced during getBytes.
		return new ByteArrayInputStream(string.getBytes(Charset.forName("GBK")));
	}

	/**
	 * 重写xmlizable，只写入每页的REPORTSETTINGS
	 * 
	 * @param pages
	 * @param output
	 */
	public static void xmlizable(SinglePagePrintable[] pages, OutputStream output)
	{

		// Writes one PAGES root holding one REPORTPAGE per array entry. An entry with no paper
		// setting still gets an empty REPORTPAGE, so the element count always equals pages.length.
		XMLPrintWriter xmlPrintWriter = XMLPrintWriter.create(output);

		xmlPrintWriter.startTAG("PAGES");
		for (int i = 0; i < pages.length; i++)
		{

			xmlPrintWriter.startTAG(XML_TAG);
			PaperSetting _paperSetting = pages[i].getPaperSetting();
			if (_paperSetting != null)
			{
				ReportSettings settings = new ReportSettings();
				settings.setPaperSetting(_paperSetting);
				settings.writeXML(xmlPrintWriter);
			}
			xmlPrintWriter.end();// REPORTPAGE
		}
		xmlPrintWriter.end();// PAGES

		xmlPrintWriter.flush();
		xmlPrintWriter.close();
	}

}
