/*
 * Tests dbCachedCore, built on a dbSQLCache that uses an active ServletCache and a new
 * ConnectionPool, with the data loaded again before each test. ids and eduTypes turn results into
 * space-separated strings, so a single assertEquals checks both content and order. Presentation 10
 * runs through most tests: the plain foil list, the flat lists in which folder 103 gives way to
 * the components 121 and 122, navigation over 101, 121 and 122, the edu objects per foil and
 * resolution, and the typed query helpers that map columns onto the tdls.db containers.
 */
package tdls.db;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.util.Vector;

import kti.xml.servlet.cache.ServletCache;
import kti.xml.servlet.utils.ConnectionPool;

import org.junit.Before;
import org.junit.Test;

public class dbCachedCoreTest {

	private Connection c;

	private dbCachedCore core;

	@Before
	public void setUp() throws Exception {
		c = TestDatabase.load();
		core = new dbCachedCore(new dbSQLCache(new ServletCache(true), new ConnectionPool()));
	}

	/**
	 * Joins the foil ids with spaces; for example, foils 101, 103 and 104 give "101 103 104".
	 */
	private static String ids(Vector foils) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < foils.size(); i++) {
			sb.append(" ").append(((FoilInfoContainer) foils.elementAt(i)).id);
		}
		return sb.toString().trim();
	}

	/**
	 * Writes each entry as eid/etid, keeping the order of the Vector; for example, "1005/2
	 * 1003/1".
	 */
	private static String eduTypes(EduTypeContainer etc) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < etc.etids.size(); i++) {
			EduTypeInfo eti = (EduTypeInfo) etc.etids.elementAt(i);
			sb.append(" ").append(eti.eid).append("/").append(eti.etid);
		}
		return sb.toString().trim();
	}

	/**
	 * getFoils and getFoilsForThumbs both list 101, 103 and 104, while getFoilsForFirstFoil leaves
	 * out 104. The second foil, 103, has source 12.
	 */
	@Test
	public void foilsLeaveHiddenComponentsOut() {
		Vector foils = core.getFoils(10, c);
		assertEquals("101 103 104", ids(foils));
		FoilInfoContainer first = (FoilInfoContainer) foils.elementAt(0);
		assertEquals("First", first.title);
		assertEquals(1001, first.thId);
		assertEquals("1005/2 1003/1", eduTypes(first.etc));
		assertEquals(12, ((FoilInfoContainer) foils.elementAt(1)).source);
		assertEquals("101 103 104", ids(core.getFoilsForThumbs(10, c)));
		assertEquals("101 103", ids(core.getFoilsForFirstFoil(10, c)));
	}

	/**
	 * In the flat lists, 103 is replaced by 121 and 122, and 121 belongs to presentation 12. Only
	 * getPresentationComponentsFlat keeps 104, and getPrFFF returns just 101.
	 */
	@Test
	public void flatListsTakeTheFolderPresentationIn() {
		assertEquals("101 121 122 104", ids(core.getPresentationComponentsFlat(10, c)));
		assertEquals("101 121 122", ids(core.getPresentationComponentsFlatForThumbnails(10, c)));
		assertEquals("101 121 122", ids(core.getPresentationComponentsFlatWithoutEduTypes(10, c)));
		assertEquals("101", ids(core.getPrFFF(10, c)));
	}

	/**
	 * The result holds the first, previous, next and last foil over the order 101, 121, 122. At
	 * either end, previous or next stays on the foil itself; for example, 101 gives "101 101 121
	 * 122".
	 */
	@Test
	public void navigationStopsAtBothEnds() {
		FourNumbersContainer nav = core.getNavFoilIDs(10, 121, c);
		assertEquals("101 101 122 122", nav.n1 + " " + nav.n2 + " " + nav.n3 + " " + nav.n4);
		nav = core.getNavFoilIDs(10, 101, c);
		assertEquals("101 101 121 122", nav.n1 + " " + nav.n2 + " " + nav.n3 + " " + nav.n4);
		nav = core.getNavFoilIDs(10, 122, c);
		assertEquals("101 121 122 122", nav.n1 + " " + nav.n2 + " " + nav.n3 + " " + nav.n4);
	}

	/**
	 * Foil 121 has no edu objects, so its list is empty. An unknown etid such as 9 gives the
	 * handler "" rather than null.
	 */
	@Test
	public void eduTypesOnlyWithAnEduObject() {
		assertEquals("1005/2 1003/1", eduTypes(core.fillEduTypesForFoil(101, c)));
		assertEquals("", eduTypes(core.fillEduTypesForFoil(121, c)));
		assertEquals(2, core.getEtidFromHandler("HANDLER_TEXT", c));
		assertEquals(3, core.getEtidFromType_("SOUND", c));
		assertEquals("HANDLER_IMAGE", core.getHandler_(1, c));
		assertEquals("", core.getHandler_(9, c));
		assertEquals("TEXT", core.getEduTypeName_(2, c));
	}

	/**
	 * For foil 101 and etid 1, "none" and "min" give 1003, "max" gives 1004 and "640x480" gives
	 * 1002. A foil without such an object gives 0.
	 */
	@Test
	public void eduObjectByResolution() {
		assertEquals(1003, dbCachedCore.getDiffEid_(101, 1, "none", c));
		assertEquals(1003, dbCachedCore.getDiffEid_(101, 1, "min", c));
		assertEquals(1004, dbCachedCore.getDiffEid_(101, 1, "max", c));
		assertEquals(1002, dbCachedCore.getDiffEid_(101, 1, "640x480", c));
		assertEquals(0, dbCachedCore.getDiffEid_(121, 1, "max", c));
	}

	@Test
	public void textOfAnEduObject() {
		// getText opens its own connection from the URL and driver instead of using c.
		assertEquals("Hello", core.getText(1005, TestDatabase.URL, TestDatabase.DRIVER));
	}

	/**
	 * Each helper maps the columns of its query, in order, onto one container type. The Multi
	 * variants return a Vector with one container per row. The two dates are one day apart, which
	 * is 24 × 3600 × 1000 = 86,400,000 ms.
	 */
	@Test
	public void typedLookups() {
		assertEquals("admin", core.getString_(c, "SELECT LOGIN_NAME FROM USERS WHERE USID = 1"));
		assertEquals(3, core.getNumber_(c, "SELECT COUNT(*) FROM USERS"));
		NumberStringContainer ns = core.getNumberString_(c, "SELECT ID, NAME FROM PRESENTATION WHERE ID = 11");
		assertEquals(11 + " closed", ns.number + " " + ns.string);
		TwoStringContainer ts = core.getTwoStrings_(c, "SELECT LOGIN_NAME, PASSWORD FROM USERS WHERE USID = 2");
		assertEquals("guest guest", ts.s1 + " " + ts.s2);
		assertEquals(3, core.getMultiString_(c, "SELECT NAME FROM PRESENTATION").size());
		ns = (NumberStringContainer) core.getMultiNumberString_(c,
				"SELECT USID, LOGIN_NAME FROM USERS ORDER BY USID DESC").elementAt(0);
		assertEquals("3 viewer", ns.number + " " + ns.string);
		NumbersStringContainer nss = (NumbersStringContainer) core.getMulti2NumbersString_(c,
				"SELECT C.ID, PRESENTATION_ID, TITLE FROM COMPONENT C, ELEMENT E WHERE C.ID = E.ID AND C.ID = 121").elementAt(0);
		assertEquals("121 12 Inner one", nss.number1 + " " + nss.number2 + " " + nss.string);
		ThreeStringContainer tsc = (ThreeStringContainer) core.getMultiThreeString_(c,
				"SELECT LOGIN_NAME, PASSWORD, USER_PRIVILEGES FROM USERS WHERE USID = 3").elementAt(0);
		assertEquals("viewer viewer NONE", tsc.st1 + " " + tsc.st2 + " " + tsc.st3);
		DateStringContainer ds = (DateStringContainer) core.getMultiDateString_(c,
				"SELECT DATE '2000-03-18', DATE '2000-03-19', 'TDL' FROM DUAL").elementAt(0);
		assertEquals(24L * 3600 * 1000, ds.dt2.getTime() - ds.dt1.getTime());
		assertEquals("TDL", ds.string);
	}
}
