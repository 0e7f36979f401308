/*
 * Stand-in for Netscape's server API class netscape.server.applet.URIUtil:
 * only the member that the TDL servlet calls.
 */
package netscape.server.applet;

public class URIUtil {

	/**
	 * Undoes the %XX escapes of a URL part
	 *
	 * @param s
	 *            String escaped URL part
	 * @return String the part with each %XX replaced by its character
	 */
	public static String urlUnescape(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length()) {
				sb.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
