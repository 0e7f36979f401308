/*
 * Stand-in for the Oracle 8 server and its JDBC driver: a jdbc:oracle: URL is handed
 * on to an H2 database in Oracle mode, kept under target/ with the name of the URL's
 * part after '@'. A database that lacks the schema (schema.sql) gets it, with the
 * stored functions that the TDL servlet calls as aliases of the static methods below;
 * PL/SQL call blocks (BEGIN ?:= f(args); END;) are turned into JDBC calls.
 */
package oracle.jdbc.driver;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleDriver implements Driver, InvocationHandler {

	private static String functions = "CREATE SCHEMA WISDOM_EDUOBJECT;"
			+ "CREATE ALIAS WISDOM_EDUOBJECT.GET_EID FOR 'oracle.jdbc.driver.OracleDriver.getEid';"
			+ "CREATE SCHEMA WISDOM_PROPERTY;"
			+ "CREATE ALIAS WISDOM_PROPERTY.GET_GEN_PROPERTY FOR 'oracle.jdbc.driver.OracleDriver.getGenProperty';"
			+ "CREATE ALIAS WISDOM_PROPERTY.GET_IMG_PROPERTY FOR 'oracle.jdbc.driver.OracleDriver.getImgProperty'";

	// the H2 connection behind a connection handed out
	private Connection connection;

	static {
		try {
			Class.forName("org.h2.Driver");
			DriverManager.registerDriver(new OracleDriver());
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url.startsWith("jdbc:oracle:");
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		OracleDriver handler = new OracleDriver();
		handler.connection = DriverManager.getConnection("jdbc:h2:./target/"
				+ url.substring(url.indexOf('@') + 1)
				+ ";MODE=Oracle;NON_KEYWORDS=VALUE;AUTO_SERVER=TRUE", info);
		createSchema(handler.connection);
		return (Connection) Proxy.newProxyInstance(OracleDriver.class
				.getClassLoader(), new Class[] { Connection.class }, handler);
	}

	private static synchronized void createSchema(Connection c)
			throws SQLException {
		if (c.getMetaData().getTables(null, "PUBLIC", "USERS", null).next()) {
			return;
		}
		Statement st = c.createStatement();
		try (InputStream in = OracleDriver.class
				.getResourceAsStream("/schema.sql")) {
			st.execute(new String(in.readAllBytes(), "UTF-8"));
		} catch (IOException e) {
			throw new SQLException(e);
		}
		st.execute(functions);
		st.close();
	}

	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		if (method.getName().equals("equals")) {
			return Boolean.valueOf(proxy == args[0]);
		}
		if (method.getName().equals("hashCode")) {
			return Integer.valueOf(System.identityHashCode(proxy));
		}
		if (method.getName().equals("prepareCall")) {
			args[0] = ((String) args[0]).replaceFirst(
					"(?is)^\\s*BEGIN\\s*\\?\\s*:=\\s*(.*?)\\s*;\\s*END\\s*;\\s*$",
					"{? = call $1}");
		}
		try {
			return method.invoke(connection, args);
		} catch (InvocationTargetException e) {
			throw e.getTargetException();
		}
	}

	/**
	 * wisdom_eduobject.get_eid: the edu object of the foil and edu type whose
	 * resolution (width times height) is nearest to the one asked for: 0 for
	 * none, -1 for the smallest, Integer.MAX_VALUE for the largest; 0 when the
	 * foil has none of that type. The callers ask for version 1.
	 */
	public static int getEid(Connection c, int fid, int etid, int version,
			long resolution) throws SQLException {
		Object eid = first(c, "SELECT EID FROM EDUOBJECT WHERE FOIL_ID = ? "
				+ "AND ETID = ? ORDER BY ABS(NVL(RESOLUTION, 0) - ?), EID",
				new Object[] { fid, etid, resolution });
		return eid == null ? 0 : ((Number) eid).intValue();
	}

	/**
	 * wisdom_property.get_gen_property: the value of a general property set for
	 * the most specific of foil, presentation and user (0 when not given), else
	 * its default value
	 */
	public static String getGenProperty(Connection c, String searchName,
			int uid, int pid, int fid) throws SQLException {
		int[] ids = { fid, pid, uid };
		for (int i = 0; i < ids.length; i++) {
			Object value = ids[i] == 0 ? null : first(c,
					"SELECT E.VALUE FROM ELEMENT_GENERAL_PROPERTY E, GENERAL_PROPERTY G "
							+ "WHERE E.GEN_PROP_PRID = G.PRID AND G.SEARCH_NAME = ? "
							+ "AND E.ELEMENT_ID = ?", new Object[] { searchName, ids[i] });
			if (value != null) {
				return (String) value;
			}
		}
		return (String) first(c,
				"SELECT DEF_VALUE FROM GENERAL_PROPERTY WHERE SEARCH_NAME = ?",
				new Object[] { searchName });
	}

	/**
	 * wisdom_property.get_img_property: an image property, read as
	 * get_gen_property reads it, as a number
	 */
	public static Integer getImgProperty(Connection c, String searchName,
			int uid, int pid, int fid) throws SQLException {
		String value = getGenProperty(c, searchName, uid, pid, fid);
		return value == null ? null : Integer.valueOf(value.trim());
	}

	private static Object first(Connection c, String sql, Object[] params)
			throws SQLException {
		PreparedStatement ps = c.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		ResultSet rs = ps.executeQuery();
		Object result = rs.next() ? rs.getObject(1) : null;
		ps.close();
		return result;
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 8;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
