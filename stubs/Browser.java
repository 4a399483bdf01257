/*
 * Stand-in for the browser that hosts the print applets: it gives the page's parameters, starts the applet and makes
 * the call that the page's script makes, and waits until printing is done (for Plus2PrintApplet as the page does).
 * With no one at the screen to read them, the applet's message dialogs are printed to stdout and closed.
 * Usage: Browser APPLET_CLASS [name=value ...] [method [argument ...]]   (codebase=URL is the applet tag's code base)
 */
import com.fr.report.print.Plus2PrintApplet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Window;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class Browser implements AppletStub {

	/** the messages of the dialogs that the applets showed */
	public static final List<String> MESSAGES = Collections.synchronizedList(new ArrayList<String>());

	private final Map<String, String> parameters;

	private Browser(Map<String, String> parameters) {
		this.parameters = parameters;
	}

	public static Applet open(String className, Map<String, String> parameters) throws Exception {
		Applet applet = (Applet) Class.forName(className).getDeclaredConstructor().newInstance();
		applet.setStub(new Browser(parameters));
		new Timer(200, event -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()
						&& ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
					MESSAGES.add(String.valueOf(((JOptionPane) ((JDialog) window).getContentPane().getComponent(0)).getMessage()));
					System.out.println("dialog: " + MESSAGES.get(MESSAGES.size() - 1));
					window.dispose();
				}
			}
		}).start();
		applet.init();
		applet.start();
		return applet;
	}

	/** waits until the applet's print queue is empty and no print runs */
	public static void waitForPrinting(Plus2PrintApplet applet) throws Exception {
		SwingUtilities.invokeAndWait(() -> { });
		do {
			Thread.sleep(500);
		} while (applet.getActiveCount() > 0 || applet.getQueueSize() > 0);
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> parameters = new HashMap<String, String>();
		int i = 1;
		for (; i < args.length && args[i].contains("="); i++) {
			parameters.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
		}
		Applet applet = open(args[0], parameters);
		if (i < args.length) {
			call(applet, args[i], Arrays.copyOfRange(args, i + 1, args.length));
		}
		if (applet instanceof Plus2PrintApplet) {
			waitForPrinting((Plus2PrintApplet) applet);
		} else {
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (!thread.isDaemon() && thread != Thread.currentThread() && !thread.getName().startsWith("AWT-")) {
					thread.join();
				}
			}
		}
		System.exit(0);
	}

	private static void call(Applet applet, String name, String[] arguments) throws Exception {
		for (Method method : applet.getClass().getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == arguments.length) {
				Object[] values = new Object[arguments.length];
				for (int i = 0; i < values.length; i++) {
					values[i] = method.getParameterTypes()[i] == boolean.class ? Boolean.valueOf(arguments[i]) : arguments[i];
				}
				method.invoke(applet, values);
				return;
			}
		}
		throw new NoSuchMethodException(name);
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return null;
	}

	public URL getCodeBase() {
		try {
			return new URL(parameters.get("codebase"));
		} catch (MalformedURLException e) {
			return null;
		}
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
	}
}
