/*
 * Loads the driver named by DRIVER, opens URL and runs the whole classpath resource testdata.sql
 * as one statement. It returns the open connection to the caller.
 */
package tdls.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

// The stand-in database 'test', filled anew with testdata.sql

public class TestDatabase {

	public static final String URL = "jdbc:oracle:thin:@test";

	public static final String DRIVER = "oracle.jdbc.driver.OracleDriver";

	public static Connection load() throws Exception {
		Class.forName(DRIVER);
		Connection c = DriverManager.getConnection(URL);
		Statement st = c.createStatement();
		st.execute(new String(TestDatabase.class.getResourceAsStream(
				"/testdata.sql").readAllBytes(), "UTF-8"));
		st.close();
		return c;
	}
}
