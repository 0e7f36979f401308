package kti.xml.servlet.cache;

import java.util.Hashtable;

// Cache of the servlet's output and query results. An entry put is always kept
// (the servlet writes the page from it); an active cache also serves it again.

public class ServletCache {

	private boolean cacheActive;

	private Hashtable entries = new Hashtable();

	private Hashtable contentTypes = new Hashtable();

	private Hashtable encodings = new Hashtable();

	public ServletCache(boolean active) {
		cacheActive = active;
	}

	public boolean isCacheActive() {
		return cacheActive;
	}

	public boolean containsKey(Object key) {
		return entries.containsKey(key);
	}

	public Object get(Object key) {
		return entries.get(key);
	}

	public void subPut(Object key, Object value) {
		entries.put(key, value);
	}

	public void subPut(Object key, Object value, String contentType,
			String encoding) {
		contentTypes.put(key, contentType);
		encodings.put(key, encoding);
		subPut(key, value);
	}

	public String getContentType(Object key) {
		return (String) contentTypes.get(key);
	}

	public String getEncoding(Object key) {
		return (String) encodings.get(key);
	}
}
