/*
 * Stand-in for IBM XML4J's com.ibm.xml.parsers.DOMParser: the DOM parser that the
 * TDL servlet creates; it parses as NonValidatingDOMParser does.
 */
package com.ibm.xml.parsers;

public class DOMParser extends NonValidatingDOMParser {
}
