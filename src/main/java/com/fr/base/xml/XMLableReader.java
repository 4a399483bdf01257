package com.fr.base.xml;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Reads an XML document element by element, from its root to the root's end; nothing after the root is read.
 */
public class XMLableReader {

	private static final XMLInputFactory FACTORY = XMLInputFactory.newInstance();

	private final XMLStreamReader reader;
	private boolean childNode = false;

	public XMLableReader(InputStream input) {
		this(input, null);
	}

	public XMLableReader(String xml) {
		this(null, new StringReader(xml));
	}

	private XMLableReader(InputStream input, Reader text) {
		try {
			reader = input != null ? FACTORY.createXMLStreamReader(input) : FACTORY.createXMLStreamReader(text);
			reader.nextTag();
		} catch (XMLStreamException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Hands the current element, then each of its child elements, to obj.readXML; ends on the element's end.
	 */
	public void readXMLObject(XMLable obj) {
		childNode = false;
		obj.readXML(this);
		try {
			while (reader.next() != XMLStreamReader.END_ELEMENT) {
				if (reader.isStartElement()) {
					childNode = true;
					obj.readXML(this);
					// a child that obj did not read is passed over
					for (int depth = 0; reader.isStartElement() || depth > 0; reader.next()) {
						if (reader.isStartElement()) {
							depth++;
						} else if (reader.isEndElement() && --depth == 0) {
							break;
						}
					}
				}
			}
		} catch (XMLStreamException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public boolean isChildNode() {
		return childNode;
	}

	public String getTagName() {
		return reader.getLocalName();
	}

	public String getAttrAsString(String name, String defaultValue) {
		String value = reader.getAttributeValue(null, name);
		return value == null ? defaultValue : value;
	}

	public String getElementValue() {
		try {
			return reader.getElementText();
		} catch (XMLStreamException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
