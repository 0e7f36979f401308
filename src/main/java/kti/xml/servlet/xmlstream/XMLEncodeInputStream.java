package kti.xml.servlet.xmlstream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.Vector;

// Makes a template (HTML with accepted tags) into XML: markup whose name is an
// accepted tag (regardless of case) passes as it is, every other '<' and '&' is
// escaped, so that the rest comes out of the XML parser again as text

public class XMLEncodeInputStream extends ByteArrayInputStream {

	public XMLEncodeInputStream(InputStream in, Vector tagNames)
			throws IOException {
		// ISO8859_1 keeps every byte as it is
		super(encode(new String(in.readAllBytes(), "ISO8859_1"), tagNames)
				.getBytes("ISO8859_1"));
	}

	private static String encode(String text, Vector tagNames) {
		StringBuffer result = new StringBuffer();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int end = (c == '<') ? text.indexOf('>', i) : -1;
			if (end != -1 && isAccepted(text.substring(i + 1, end), tagNames)) {
				result.append(text, i, end + 1);
				i = end + 1;
			} else {
				result.append(c == '<' ? "&lt;" : c == '&' ? "&amp;" : String
						.valueOf(c));
				i++;
			}
		}
		return result.toString();
	}

	private static boolean isAccepted(String markup, Vector tagNames) {
		StringTokenizer st = new StringTokenizer(markup, "/ \t\r\n");
		if (!st.hasMoreTokens()) {
			return false;
		}
		String name = st.nextToken();
		for (int i = 0; i < tagNames.size(); i++) {
			if (name.equalsIgnoreCase((String) tagNames.elementAt(i))) {
				return true;
			}
		}
		return false;
	}
}
