/*
 * Reads the property zoom with more and more ids and expects the most specific value stored, or
 * else the default. For example, the default is 100, (1) gives 110, (10, 1) gives 120 and (11, 1)
 * falls back to 110. getImageProperty returns the same values as Integer, and (121, 11, 2) falls
 * back to 100.
 */
package tdls.db;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;

import org.junit.Test;

public class dbPropertyReaderTest {

	@Test
	public void mostSpecificValueElseTheDefault() throws Exception {
		Connection c = TestDatabase.load();
		dbPropertyReader reader = new dbPropertyReader();

		assertEquals("100", reader.getGeneralProperty(c, "zoom"));
		assertEquals("110", reader.getGeneralProperty(c, "zoom", 1));
		assertEquals("100", reader.getGeneralProperty(c, "zoom", 2));
		assertEquals("120", reader.getGeneralProperty(c, "zoom", 10, 1));
		assertEquals("110", reader.getGeneralProperty(c, "zoom", 11, 1));
		assertEquals("130", reader.getGeneralProperty(c, "zoom", 101, 10, 1));
		assertEquals("120", reader.getGeneralProperty(c, "zoom", 121, 10, 2));

		assertEquals(Integer.valueOf(100), reader.getImageProperty(c, "zoom"));
		assertEquals(Integer.valueOf(110), reader.getImageProperty(c, "zoom", 1));
		assertEquals(Integer.valueOf(120), reader.getImageProperty(c, "zoom", 10, 2));
		assertEquals(Integer.valueOf(130), reader.getImageProperty(c, "zoom", 101, 11, 2));
		assertEquals(Integer.valueOf(100), reader.getImageProperty(c, "zoom", 121, 11, 2));
	}
}
