package kti.xml.servlet.utils;

// Conversions used by the servlet and its database layer

public class Functions {

	/**
	 * @param o
	 *            Number or numeric String, as a database column returns it
	 * @return int its value, 0 for null
	 */
	public static int object2Int(Object o) {
		if (o == null) {
			return 0;
		}
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		return Integer.parseInt(o.toString().trim());
	}
}
