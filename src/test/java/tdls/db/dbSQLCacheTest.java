/*
 * Tests dbSQLCache on an active ServletCache. executeSQL returns one Vector of column values per
 * row. executeSQLDict maps the first column to the second and keys numbers as Double. Both accept
 * a Connection, or a connection string and driver. With useCache true, a repeated query is
 * answered from the cache even after the table changed, while false queries the database again. A
 * failing query returns an empty result that is not cached.
 */
package tdls.db;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Vector;

import kti.xml.servlet.cache.ServletCache;
import kti.xml.servlet.utils.ConnectionPool;

import org.junit.Before;
import org.junit.Test;

public class dbSQLCacheTest {

	private Connection c;

	private dbSQLCache sqlCache;

	@Before
	public void setUp() throws Exception {
		c = TestDatabase.load();
		sqlCache = new dbSQLCache(new ServletCache(true), new ConnectionPool());
	}

	@Test
	public void executeSQLAnswersFromTheCacheOnlyWithUseCache() throws Exception {
		String sql = "SELECT USID, LOGIN_NAME FROM USERS WHERE USID = 1";
		Vector row = (Vector) sqlCache.executeSQL(sql, true, c).elementAt(0);
		assertEquals(1, ((Number) row.elementAt(0)).intValue());
		assertEquals("admin", row.elementAt(1));

		// The update goes around dbSQLCache, so only a cached answer can still show "admin".
		c.createStatement().execute("UPDATE USERS SET LOGIN_NAME = 'root' WHERE USID = 1");
		row = (Vector) sqlCache.executeSQL(sql, true, c).elementAt(0);
		assertEquals("admin", row.elementAt(1));
		row = (Vector) sqlCache.executeSQL(sql, false, c).elementAt(0);
		assertEquals("root", row.elementAt(1));
	}

	/**
	 * LATER does not exist yet, so both queries fail and return empty results. Once the table is
	 * created, the same SQL returns its three rows, which shows the failure was not cached. The
	 * finally block drops the table even when an assertion fails.
	 */
	@Test
	public void aFailedQueryIsNotCached() throws Exception {
		String sql = "SELECT NAME FROM LATER";
		assertEquals(0, sqlCache.executeSQL(sql, true, c).size());
		assertEquals(0, sqlCache.executeSQLDict("SELECT ID, NAME FROM LATER", true, c).size());
		c.createStatement().execute("CREATE TABLE LATER AS SELECT ID, NAME FROM PRESENTATION");
		try {
			assertEquals(3, sqlCache.executeSQL(sql, true, c).size());
			// The key must be a Double, because a Double is how executeSQLDict keys numeric
			// values; an Integer 10 would not match.
			assertEquals("intro", sqlCache.executeSQLDict("SELECT ID, NAME FROM LATER", true, c)
					.get(new Double(10)));
		} finally {
			c.createStatement().execute("DROP TABLE LATER");
		}
	}

	@Test
	public void executeSQLByConnectionString() {
		Vector rows = sqlCache.executeSQL("SELECT NAME FROM PRESENTATION ORDER BY ID",
				true, TestDatabase.URL, TestDatabase.DRIVER);
		assertEquals(3, rows.size());
		assertEquals("closed", ((Vector) rows.elementAt(1)).elementAt(0));
	}

	@Test
	public void executeSQLDictKeysNumbersAsDouble() throws Exception {
		Hashtable types = sqlCache.executeSQLDict("SELECT ETID, TYPE_NAME FROM EDU_TYPE", true, c);
		assertEquals("TEXT", types.get(new Double(2)));

		c.createStatement().execute("UPDATE EDU_TYPE SET TYPE_NAME = 'PLAIN' WHERE ETID = 2");
		types = sqlCache.executeSQLDict("SELECT ETID, TYPE_NAME FROM EDU_TYPE", true, c);
		assertEquals("TEXT", types.get(new Double(2)));
		// The connection-string form with useCache false queries the database again and sees the
		// renamed type.
		types = sqlCache.executeSQLDict("SELECT ETID, TYPE_NAME FROM EDU_TYPE", false,
				TestDatabase.URL, TestDatabase.DRIVER);
		assertEquals("PLAIN", types.get(new Double(2)));
	}
}
