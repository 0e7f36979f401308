/*
 * Stand-in for IBM XML4J's com.ibm.xml.framework.XMLParser: the parse call that the
 * TDL servlet makes; the parsers below hand on to the JDK's DOM parser.
 */
package com.ibm.xml.framework;

import java.io.IOException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class XMLParser {

	public abstract void parse(InputSource source) throws SAXException,
			IOException;
}
