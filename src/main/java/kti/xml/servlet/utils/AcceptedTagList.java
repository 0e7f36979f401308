package kti.xml.servlet.utils;

import java.util.Hashtable;
import java.util.StringTokenizer;

// The tags accepted in the templates, each with the class handling it (keys are
// the upper case tag names)

public class AcceptedTagList extends Hashtable {

	/**
	 * @param list
	 *            String of NAME=class entries, separated by commas or white
	 *            space
	 */
	public AcceptedTagList(String list) throws ClassNotFoundException {
		StringTokenizer st = new StringTokenizer(list, ", \t\r\n");
		while (st.hasMoreTokens()) {
			String entry = st.nextToken();
			int eq = entry.indexOf("=");
			put(entry.substring(0, eq).toUpperCase(),
					Class.forName(entry.substring(eq + 1)));
		}
	}

	public Class getTagClass(String tagName) {
		return (Class) get(tagName.toUpperCase());
	}
}
