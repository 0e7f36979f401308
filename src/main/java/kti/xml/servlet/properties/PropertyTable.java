package kti.xml.servlet.properties;

import java.util.Hashtable;

// Named properties of a template or a request, each with the level it was set
// at: a value replaces another only from the same or a higher level (0 the
// servlet's, 1 the template's settings, 2 the request's)

public class PropertyTable {

	private Hashtable values = new Hashtable();

	private Hashtable levels = new Hashtable();

	public PropertyTable() {
	}

	public PropertyTable(PropertyTable table) {
		values = (Hashtable) table.values.clone();
		levels = (Hashtable) table.levels.clone();
	}

	public synchronized void setProperty(String name, Object value, int level) {
		Integer old = (Integer) levels.get(name);
		if (old == null || old.intValue() <= level) {
			values.put(name, value);
			levels.put(name, Integer.valueOf(level));
		}
	}

	public Object getProperty(String name) {
		return values.get(name);
	}
}
