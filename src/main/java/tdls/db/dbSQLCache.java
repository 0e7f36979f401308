package tdls.db;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import kti.xml.servlet.cache.ServletCache;
import kti.xml.servlet.utils.ConnectionPool;
import kti.xml.servlet.utils.ExceptionHandler;

/**
 * Runs SQL through a ConnectionPool and keeps results in a ServletCache, keyed by the statement
 * text plus the database URL.
 */
public class dbSQLCache {
	private ServletCache queryCache;
	private ConnectionPool connectionPool;
	/**
	  * Constructor that provides the dbSQLCache with the ServletCache object to get the results of previously called methods from
	  * and the ConnectionPool object to get the connections from. 
	  *
	  * @param cache - the ServletCache object to be used to access results of previously called SQL Statements
	  * @param pool - the ConnectionPool object to be used to get connections from
	  */
	public dbSQLCache(ServletCache cache, ConnectionPool pool)
	{
		queryCache = cache;
		connectionPool = pool;
	}
	/**
	  * Executes the specified SQL statement optionally making use of the dbCache to store and retrieve results to be returned
	  * as a Hashtable object. The caching should always be used except in the case when the object requires updating from the database.
	  *
	  * @param sql - the SQL statement to execute
	  * @param useCache - if true caching of results should occur
	  * @param connectionString - String representing the database URL
	  * @param driverName - String representing the JDBC driver class name
	  * @return dict - the dictionary containing the results
	  */
	public Hashtable executeSQLDict(String sql, boolean useCache, String connectionString, String driverName)
	{
		// Stays null when no connection can be obtained or the inner call throws, whereas the
		// Connection overload returns an empty table on failure.
		Hashtable dict = null;
		Connection conn;
		try
			{
				conn = connectionPool.getConnection(connectionString, driverName, new Properties());
				dict = executeSQLDict(sql, useCache, conn);
				connectionPool.releaseConnection(conn);
			}
		catch (Exception e) 
			{
				ExceptionHandler.handleException(e, "dbSQLCache:executeSQL(0)");
			}
		return dict;
	}
	/**
	  * Executes the specified SQL statement optionally making use of the dbCache to store and retrieve results to be returned
	  * as a Hashtable object. The caching should always be used except in the case when the object requires updating from the database.
	  *
	  * @param sql - the SQL statement to execute
	  * @param useCache - if true caching of results should occur
	  * @param conn - the connection to use for the SQL processing
	  * @return dict - the dictionary containing the results
	  */
	public Hashtable executeSQLDict(String sql, boolean useCache, Connection conn)
	{
		String key = "DICT:" + sql;
		try
		{
			// the cache key combines the statement with the database URL,
			// marked apart from the keys of executeSQL(), which caches a Vector
			key = key + conn.getMetaData().getURL();
		}
		catch (SQLException se)
		{
			ExceptionHandler.handleException(se, "dbSQLCache:executeSQL(1.1)");
			// These two error texts are taken to mean the connection itself is unusable, so it
			// goes to disposeConnection; if the URL cannot be read, the key is the statement
			// alone.
			if (se.toString().indexOf("Protocol violation") != -1) {connectionPool.disposeConnection(conn);}
			if (se.toString().indexOf("Closed Connection") != -1) {connectionPool.disposeConnection(conn);}
		}
		Hashtable result = new Hashtable();
		// The cache is only read when useCache is true, but a fresh result is always stored, so
		// passing false refreshes the entry.
		if (queryCache.containsKey(key) && useCache) 
		{
     		result = (Hashtable)queryCache.get(key);     
			return result;
		}
		Statement stmt = null;
		try 
			{
 				stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery(sql);
				while (rs.next()) 
				{
					Object rowKey = rs.getObject(1);
					// Numeric keys come back as BigDecimal and are stored as Double, so lookups
					// must use Double values; a key of 5 becomes 5.0.
					if (rowKey instanceof BigDecimal) rowKey = new Double(((BigDecimal)rowKey).doubleValue());
					Object rowValue = rs.getObject(2);
					// Hashtable rejects null keys and values, so such rows are skipped; a repeated
					// key keeps the last row's value.
					if (rowKey != null && rowValue != null) result.put(rowKey, rowValue);
				}
				rs.close();
				stmt.close();
				// Not reached on failure, so errors are never cached; the returned table may then
				// hold the rows read before the error.
				queryCache.subPut(key, result);
			}
		catch (Exception e) 
			{
				ExceptionHandler.handleException(e, "dbSQLCache:executeSQL(1.2)");
				if (stmt != null) {try {stmt.close();} catch (SQLException se) {ExceptionHandler.handleException(se, "dbSQLCache:executeSQL(1.3)");}}
				if (e.toString().indexOf("Protocol violation") != -1) {connectionPool.disposeConnection(conn);}
				if (e.toString().indexOf("Closed Connection") != -1) {connectionPool.disposeConnection(conn);}
			}
		return result;
	}
	/**
	  * Executes the specified SQL statement optionally making use of the dbCache to store and retrieve results to be returned
	  * as a Vector object. The caching should always be used except in the case when the object requires updating from the database.
	  *
	  * @param sql - the SQL statement to execute
	  * @param useCache - if true caching of results should occur
	  * @param connectionString - String representing the database URL
	  * @param driverName - String representing the JDBC driver class name
	  * @return rows - the vector containing the results
	  */
	public Vector executeSQL(String sql, boolean useCache, String connectionString, String driverName)
	{
		// Null when no connection could be obtained or the call threw.
		Vector rows = null;
		Connection conn;
		try
		{
			conn = connectionPool.getConnection(connectionString, driverName, new Properties());
			rows = executeSQL(sql, useCache, conn);
			connectionPool.releaseConnection(conn);
		}
		catch (Exception e) 
		{
			ExceptionHandler.handleException(e, "dbSQLCache:executeSQL(0)");
		}
		return rows;
	}
	/**
	  * Executes the specified SQL statement optionally making use of the dbCache to store and retrieve results to be returned
	  * as a Vector object. The caching should always be used except in the case when the object requires updating from the database.
	  *
	  * @param sql - the SQL statement to execute
	  * @param useCache - if true caching of results should occur
	  * @param conn - the connection to use for the SQL processing
	  * @return result - the vector containing the results
	  */
	public Vector executeSQL(String sql, boolean useCache, Connection conn)
	{
		String key = sql;
		try
		{
			// the cache key combines the statement with the database URL
			key = sql + conn.getMetaData().getURL();
		}
		catch (SQLException se)
		{
			ExceptionHandler.handleException(se, "dbSQLCache:executeSQL(1)");
			if (se.toString().indexOf("Protocol violation") != -1) {connectionPool.disposeConnection(conn);}
			if (se.toString().indexOf("Closed Connection") != -1) {connectionPool.disposeConnection(conn);}
		}
		Vector result = new Vector();
		if (queryCache.containsKey(key) && useCache) 
		{
     		result = (Vector)queryCache.get(key);     
			return result;
		}
		Statement stmt = null;
		try 
			{
 				stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery(sql);
				while (rs.next()) 
				{
					Vector row = new Vector();
					ResultSetMetaData rsmd = rs.getMetaData();
					// JDBC columns are 1-based, so column i+1 fills slot i; every column is kept,
					// nulls included.
					for (int i = 0; i < rsmd.getColumnCount(); i++) {row.addElement(rs.getObject(i + 1));}
					result.addElement(row);
				}
				rs.close();
				stmt.close();
				// As above, this is stored even when useCache is false and skipped on failure.
				queryCache.subPut(key, result);
			}
		catch (Exception e) 
			{
				ExceptionHandler.handleException(e, "dbSQLCache:executeSQL(1)");
				if (stmt != null) {try {stmt.close();} catch (SQLException se) {ExceptionHandler.handleException(se, "dbSQLCache:executeSQL(1)");}}
				if (e.toString().indexOf("Protocol violation") != -1) {connectionPool.disposeConnection(conn);}
				if (e.toString().indexOf("Closed Connection") != -1) {connectionPool.disposeConnection(conn);}
			}
		return result;
	}
}
