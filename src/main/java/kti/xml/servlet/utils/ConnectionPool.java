/*
 * Hands out JDBC connections, taking a freed one for the same URL first and opening a new one
 * otherwise; each connection handed out is remembered with its URL until it is released to the
 * free list or disposed. All three methods are synchronized on the pool.
 */
package kti.xml.servlet.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

// Pool of database connections: a released connection is reused for the same
// URL

public class ConnectionPool {

	// URL -> Vector of free connections
	private Hashtable freeConnections = new Hashtable();

	// connection in use -> its URL
	private Hashtable usedConnections = new Hashtable();

	public synchronized Connection getConnection(String url, String driver,
			Properties props) throws Exception {
		Class.forName(driver);
		Vector free = (Vector) freeConnections.get(url);
		Connection cn;
		if (free != null && !free.isEmpty()) {
			cn = (Connection) free.elementAt(0);
			free.removeElementAt(0);
		} else {
			cn = DriverManager.getConnection(url, props);
		}
		usedConnections.put(cn, url);
		return cn;
	}

	public synchronized void releaseConnection(Connection cn) {
		// A connection the pool never handed out, or one already released or disposed, is ignored
		// here.
		String url = (String) usedConnections.remove(cn);
		if (url == null) {
			return;
		}
		Vector free = (Vector) freeConnections.get(url);
		if (free == null) {
			free = new Vector();
			freeConnections.put(url, free);
		}
		free.addElement(cn);
	}

	public synchronized void disposeConnection(Connection cn) {
		// A disposed connection is closed and never returns to the free list.
		usedConnections.remove(cn);
		try {
			cn.close();
		} catch (SQLException e) {
			ExceptionHandler.handleException(e, "disposeConnection");
		}
	}
}
