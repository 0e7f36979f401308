/*
 * Stand-in for IBM XML4J's com.ibm.xml.parsers.DOMParser: the DOM parser that the
 * TDL servlet creates; it parses with the JDK's DOM parser and keeps the document.
 */
package com.ibm.xml.parsers;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DOMParser {

	private Document document;

	public void parse(InputSource source) throws SAXException, IOException {
		try {
			document = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().parse(source);
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
	}

	public Document getDocument() {
		return document;
	}
}
