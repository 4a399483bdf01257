/*
 * Writes XML to a UTF-8 stream in one forward pass, after the declaration written at creation. A
 * start tag stays open after startTAG, so chained attr calls extend it until the next startTAG,
 * textNode or end. Open names wait on a stack, so every startTAG needs one end, innermost first.
 */
package com.fr.base.xml;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

public class XMLPrintWriter {

	private final PrintWriter out;
	private final Deque<String> tags = new ArrayDeque<String>();
	/**
	 * True while the last start tag still lacks its '>' and can take attributes.
	 */
	private boolean startOpen = false;

	private XMLPrintWriter(OutputStream output) {
		out = new PrintWriter(new OutputStreamWriter(output, StandardCharsets.UTF_8));
		out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	}

	public static XMLPrintWriter create(OutputStream output) {
		return new XMLPrintWriter(output);
	}

	public XMLPrintWriter startTAG(String name) {
		closeStart();
		out.print('<' + name);
		tags.push(name);
		startOpen = true;
		return this;
	}

	public XMLPrintWriter attr(String name, Object value) {
		if (value != null) {
			out.print(' ' + name + "=\"" + escape(value.toString()) + '"');
		}
		return this;
	}

	public XMLPrintWriter textNode(String text) {
		closeStart();
		out.print(escape(text));
		return this;
	}

	public XMLPrintWriter end() {
		String name = tags.pop();
		// An element with nothing inside ends as <O/>; otherwise as </O>.
		out.print(startOpen ? "/>" : "</" + name + '>');
		startOpen = false;
		return this;
	}

	public void flush() {
		out.flush();
	}

	public void close() {
		out.close();
	}

	private void closeStart() {
		if (startOpen) {
			out.print('>');
			startOpen = false;
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
