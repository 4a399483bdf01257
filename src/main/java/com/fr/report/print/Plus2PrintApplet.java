/*
 * Downloads a paged report from a print servlet and sends it to a printer from a browser page.
 * init reads the applet parameters, or takes defaults from LoadInit, and installs the report XML
 * hooks. Every printUrl entry point ends in printUrl. It builds the servlet address, gets a gzip
 * response and splits it at each XML declaration. The first part is turned into pages, and each
 * page is paired with the part that follows. printUrl stores the pages in the shared pages field,
 * which print then reads. The static initial and initState flags are shared by every instance in
 * the class loader.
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
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.swing.JApplet;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Applet for printing.
 */
public class Plus2PrintApplet extends JApplet{

	private static final long serialVersionUID = 1L;
	/**
	 * 待打印的页面
	 */
    private Plus2SinglePagePrintable[] pages;
    

    private static String OUT_OF_RANGE = "页码范围超出总页数，请重新输入";
    

    /**
     * When true, init returns at once. Only an isIE9 parameter equal to "9.0" sets it to true, and
     * LoadInit sets it back to false.
     */
    private static boolean initial = false;
        private static boolean initState = false;
    private URL localUrl=null;

    private boolean showDialog=false;
   
    private boolean singleSheet=false;
    
    /**
     * Added as a path parameter before the query string of the servlet address. The empty default
     * adds nothing.
     */
    private String jsessionid = "";
 


    private String ie9;
    
    BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
    /**
     * The queue has no bound, so the pool never grows past its one core thread. Jobs from
     * printUrlJs therefore run one at a time, in the order they were sent.
     */
    final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 100, 1, TimeUnit.DAYS, queue);


    /**
     * This method is called by the Browser upon intialization of the applet.
     */
    @SuppressWarnings("deprecation")
	@Override
    public void init(){
    	if(initial){//重复初始化
    		 return;
    	 }
   	 
    	/**
    	 * 解析页面参数
    	 */
        ie9 = getParameter("isIE9");
        String  urlStr=null;
        // A non-empty isIE9 parameter means the page supplied every setting. Without it, fixed
        // defaults are used.
        if(!(ie9==null||ie9.equals(""))){//指定参数加载
			//查看是否IE9
        	initial = ie9.equals("9.0");
        	
        	// new Boolean(String) is true only for "true" in any letter case, so a missing
        	// parameter gives false.
        	showDialog = new Boolean(getParameter("isShowDialog"));
        	singleSheet =  new Boolean(getParameter("isSingleSheet"));
        	urlStr=getParameter("url");
        	jsessionid = ";jsessionid="+getParameter("jsessionid");
        }else{//默认加载
        	 urlStr=LoadInit();
        }
        initState=true;//初始化成功
    	
        
        
        
        try {
			// If this fails, the default look and feel stays in place. The stack trace is only
			// written into a local buffer.
			UIManager.setLookAndFeel(                      
        "com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) {
            StringWriter swriter = new StringWriter();
            PrintWriter pwriter = new PrintWriter(swriter);
            e.printStackTrace(pwriter);
		}               
   
        // These static hooks are set here so they are in place before any printUrl call.
        BaseXMLUtils.Object_Tokenizer = new ReportXMLUtils.ReportObjectTokenizer();
        BaseXMLUtils.Object_XML_Writer_Finder = new ReportXMLUtils.ReportObjectXMLWriterFinder();       
       
    }

    public boolean isInteger(String str){
       // Matches only positive integers without a leading zero: "12" matches, "012" and "0" do
       // not.
       Pattern pattern = Pattern.compile("^[1-9]\\d*$");
       return pattern.matcher(str).matches();
   }
    
    
   
	/**
     * 打印多张表
     *
     * @param  printDialog  是否显示打印对话框
     */
    public void print(boolean printDialog){
        if(pages == null){
            return;
        }

        try {
            // A PrinterAbortException is only logged. Any other failure is also shown to the user
            // in a dialog.
            PrintUtils.print(new SinglePageSet(pages), printDialog);  
        }  
        catch (PrinterAbortException e) {
           e.printStackTrace();
        }
        catch (Exception printerException) {
            printerException.printStackTrace();                      
            JOptionPane.showMessageDialog(null, "连接打印机失败：" + printerException.getMessage());
        }
     
    }


    
    
    /**
     * 根据参数生成打印对象然后调用打印方法
     *
     * @param  urlStr  报表地址
     * @param  isZoomSize  是否进行缩放处理
     */
    public void printUrl(final String urlStr,final boolean isZoomSize){
				try{

		            // Keeps everything before "/ReportServer", so "/app/ReportServer?x" becomes
		            // "/app". Without that segment, substring gets -1 and throws, and the catch
		            // below reports it.
		            String baseUrl=urlStr.substring(0,urlStr.indexOf("/ReportServer"));
					// The time parameter makes every request address unique. The report URL is
					// URL-encoded as UTF-8.
					String tempUrl=baseUrl+"/plusPrintServlet"+jsessionid+"?time="+ System.currentTimeMillis()+"&printUrl="+URLEncoder.encode(urlStr,"UTF-8");
	
					List<String> responseParts=readResponseParts(tempUrl);
					// Part 0 holds the page XML, and every page needs at least one more part.
					if(responseParts.size()<2){
						JOptionPane.showMessageDialog(this, "返回内容异常："+responseParts);
						return;
					}
		            InputStream pagesInput=String2InputStream(responseParts.get(0));
					SinglePagePrintable[] singlePages = Plus2SinglePagePrintable.deXmlizable(pagesInput);
					 /**
		             * 关闭流
		             */
		            pagesInput.close();
			        
		            SingleReportCache reportCache = new SingleReportCache();
		            
		            // Each page l uses response part l+1, so 3 pages need 4 parts. With fewer
		            // parts, get throws and the catch reports it.
		            int n = singlePages.length;
		            pages = new Plus2SinglePagePrintable[n];
		            for (int l = 0; l < n; l++) {
		                PaperSetting paperSetting = singlePages[l].getPaperSetting();
		                
						pages[l] = new Plus2SinglePagePrintable(pages.length, localUrl,
								paperSetting, l, responseParts.get(l+1),//该主页对应的web响应信息为第n+1个元素
								reportCache, isZoomSize);
		                
		            }

		            // In single-sheet mode, only the first page reads the report settings.
		            if(pages!=null && pages.length>0&&singleSheet){
						for (int i = 0; i < pages.length; i++) {
							if (i != 0)
								pages[i].setReadreportsettings(false);
						}
					}
		                
		            // The cache is cleared once every page has been built, before printing.
		            reportCache.clearReportPageCache();//清除缓存信息	           
		           
		            print(showDialog);

		        }
		        catch (Exception exc) {
		        // The full stack trace is shown to the user and also logged.
		        StringWriter swriter = new StringWriter();
		        PrintWriter pwriter = new PrintWriter(swriter);
		        exc.printStackTrace(pwriter);
		        JOptionPane.showMessageDialog(this, swriter.toString());
		           
		            FRContext.getLogger().error(exc.getMessage(),exc);//记录日志
		        }

    }
    
    public void printUrl1(final String urlStr) {
    	
		// Runs later on the Swing event thread. printUrl2 runs on the calling thread instead.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
		   
		    	printUrl(urlStr,true);
			}
		});
    }
    
    
    public void printUrl2(final String urlStr){
    	printUrl(urlStr,true);
    }
    
    /*
     * 带缩放处理参数的打印方法
     * @param isZoomSize 为"false"时不进行缩放处理，其余（包括null）都进行该处理
     */
    public void printUrlJs(final String urlStr, final String isZoomSizeStr) {
    	// Runs before the job is queued, so if this throws, nothing is sent to the executor.
    	PrintUtils.checkCodeBase(getCodeBase(), urlStr);
		// Only the hand-off to the executor runs inside doPrivileged. The print itself runs later
		// on a pool thread.
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				//使用线程池执行，不用swing的调度
				executor.execute(new Runnable() {
					public void run() {
						boolean isZoomSize = true;
						// Only "false" after trimming turns zoom off. " false " turns it off, but
						// "FALSE" or null keeps it on.
						if(isZoomSizeStr != null && "false".equals(isZoomSizeStr.trim())) {
							isZoomSize = false;
						}
						printUrl(urlStr, isZoomSize);
					}
				});
				return null;
			}
		});
    }
    
    public void printUrlJs(final String urlStr) {
    	printUrlJs(urlStr, "true");
    }

	public static InputStream String2InputStream(String str) {
		// getBytes uses the platform default charset.
		return new ByteArrayInputStream(str.getBytes());
	}

    //InputStream转换为String
    public String inputStream2String(InputStream is)  {
    	try{
    	
    	BufferedReader in = new BufferedReader(new InputStreamReader(is));
        StringBuffer buffer = new StringBuffer();
        String line = "";
         // readLine drops line endings, so "a\nb" comes back as "ab". On an IOException, a dialog
         // is shown and null is returned.
         while ((line = in.readLine()) != null){
           buffer.append(line);
         }
        return buffer.toString();
    	}catch(IOException e){
    		 e.printStackTrace();
    		 StringWriter swriter = new StringWriter();
    	        PrintWriter pwriter = new PrintWriter(swriter);
    	        e.printStackTrace(pwriter);
    	        JOptionPane.showMessageDialog(this, swriter.toString());
    		return null;
    	}
     }
    
    /** 
     * 自定义流读取代码 
     *  
     * @param urlStr 
     * @return 按xml声明分割后的响应内容
     * @throws Exception 
     */  

    private List<String> readResponseParts(String urlStr) throws Exception {
        URL url = new URL(urlStr); 
        
        InputStream inputStream = url.openStream();  
        GZIPInputStream gzipInput=null;
		 List<String> responseParts =new ArrayList<String>();
        try {          
           

            // The constructor reads the gzip header and throws if the body is not gzip.
            gzipInput = new GZIPInputStream(inputStream);

            // 利用流转换
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte buf[] = new byte[1024];
            int len;
            while( (len = gzipInput.read(buf)) > 0 ){
                baos.write(buf, 0, len);
            } 
           
            gzipInput.close();
            baos.close();

            // The bytes are decoded as GBK, even though the parts declare UTF-8.
            String response=baos.toString("GBK");
           
            String xmlDeclaration="<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
           
            int partStart=0;
            // The search starts at partStart+1 so the declaration at the current start is not
            // found again. "<?xml…?>A<?xml…?>B" gives two parts, each keeping its own declaration.
            // Text before the first declaration becomes part 0, and an empty response gives one
            // empty part.
            while(partStart>-1){//按xml声明分割
            	int partEnd=response.indexOf(xmlDeclaration,partStart+1);
            	String part=null;
            	if(partEnd<0){
            		part=response.substring(partStart);
            	}else{
            		part=response.substring(partStart, partEnd);
            	}
                partStart=partEnd;
                responseParts.add(part);
            }
           
            
       
        }finally{
            // Closing the gzip stream also closes the underlying one. If the gzip constructor
            // failed, the raw stream is closed directly.
            if(gzipInput!=null){gzipInput.close();}else{inputStream.close();}
        }
		return responseParts;
        
   }

    
    /**
     * Sets defaults for use without page parameters: not IE9, no dialog and single-sheet mode. It
     * returns a report URL with op=getSessionID.
     */
    public String LoadInit() {
            
            String baseUrl ="http://print-host.example:8086/httpsProject/";
                ie9="0";
            initial=false;
            showDialog=false;
            singleSheet=true;
               String  urlStr=null; 
	           try{
	        	   urlStr=baseUrl+"/ReportServer?reportlet=WorkBook1.cpt&op=getSessionID";
	                
	          }catch(Exception e){
	             StringWriter swriter = new StringWriter();
	        PrintWriter pwriter = new PrintWriter(swriter);
	        e.printStackTrace(pwriter);
	        JOptionPane.showMessageDialog(this, swriter.toString());
	         }
         
         
            return urlStr;
    }
    
	public boolean getInitState() {
		return initState;
	}

    @Override
    public void destroy() {
    	// shutdown lets queued jobs finish but accepts no new ones.
    	executor.shutdown();
    }
   
    public int getActiveCount() {
    	// Together with getQueueSize, this lets the page check how many print jobs are running or
    	// waiting.
    	return executor.getActiveCount();
    }
    
    public int getQueueSize() {
		return executor.getQueue().size();
	}
}
