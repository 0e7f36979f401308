/*
 * Starts the whole web application in an embedded Jetty server and tests it through real HTTP
 * requests. start prepares the copied webapp and loads the database before the server starts, so
 * the servlet's init already sees all three templates. It then takes the servlet instance out of
 * the context so that tests can read its output cache. It also keeps a direct connection, which
 * sessions() uses to count open database sessions. All tests share one server, one cache and one
 * database, so a page cached by one test stays cached for the others.
 */
package kti.xml.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tdls.db.TestDatabase;

// The web application as web.xml joins it, on a copy of src/main/webapp whose
// template ww uses the database 'test', with two more templates: noxml (no
// USE_XML_FILE, a database that no driver reaches) and xml (USE_XML_FILE=1, no
// database)

public class WebAppTest {

	/**
	 * Tests edit files only in this copy, never in src/main/webapp.
	 */
	private static File webapp = new File("target/test-webapp");

	private static File ww = new File(webapp, "WEB-INF/templates/ww");

	private static Server server;

	private static XMLServlet servlet;

	private static String base;

	private static Connection db;

	@BeforeClass
	public static void start() throws Exception {
		// copy overwrites existing files but removes nothing, so files written by an earlier run,
		// such as broken.tdl, remain.
		copy(new File("src/main/webapp"), webapp);
		File cfg = new File(ww, "template.cfg");
		write(cfg, read(cfg).replace("@wisdom", "@test"));
		new File(webapp, "WEB-INF/templates/noxml").mkdirs();
		write(new File(webapp, "WEB-INF/templates/noxml/template.cfg"),
				"CONNECTION_STRING=jdbc:none:test");
		new File(webapp, "WEB-INF/templates/xml").mkdirs();
		write(new File(webapp, "WEB-INF/templates/xml/template.cfg"),
				"USE_XML_FILE=1\nCONNECTION_STRING=XML");
		// Kept open for the whole class, so sessions() can query the database directly.
		db = TestDatabase.load();

		// Port 0 lets the system pick a free port, which is read back from the first connector
		// when base is built.
		server = new Server(0);
		WebAppContext context = new WebAppContext(webapp.getPath(), "/");
		server.setHandler(context);
		server.start();
		// Jetty wraps the servlet, and getWrapped returns the XMLServlet instance itself, so tests
		// can read its outputCache.
		servlet = (XMLServlet) ((ServletHolder.Wrapper) context.getServletHandler()
				.getServlet("TDLServlet").getServlet()).getWrapped();
		// Tests give paths relative to this base, for example "ww/login.tdl" or "config?info".
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
				+ "/servlet/TDLServlet/";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static void copy(File from, File to) throws IOException {
		if (from.isDirectory()) {
			to.mkdirs();
			String[] names = from.list();
			for (int i = 0; i < names.length; i++) {
				copy(new File(from, names[i]), new File(to, names[i]));
			}
		} else {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * ISO8859_1 maps each byte to one char and back, so read and write leave a file unchanged
	 * apart from the replaced text.
	 */
	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), "ISO8859_1");
	}

	private static void write(File f, String s) throws IOException {
		Files.write(f.toPath(), s.getBytes("ISO8859_1"));
	}

	/**
	 * Redirects are not followed, so login can read the 302 and its Location header. A non-null
	 * post body turns the request into a POST.
	 */
	private static HttpURLConnection request(String path, String agent, String post)
			throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(base + path).openConnection();
		con.setInstanceFollowRedirects(false);
		con.setRequestProperty("User-Agent", agent);
		if (post != null) {
			con.setDoOutput(true);
			OutputStream out = con.getOutputStream();
			out.write(post.getBytes("ISO8859_1"));
			out.close();
		}
		return con;
	}

	private static String get(String path, String agent) throws IOException {
		InputStream in = request(path, agent, null).getInputStream();
		String page = new String(in.readAllBytes(), "ISO8859_1");
		in.close();
		return page;
	}

	private static String get(String path) throws IOException {
		return get(path, "Test");
	}

	/**
	 * Returns the redirect target for a 302 and the page body otherwise, for example an info
	 * screen.
	 */
	private static String login(String template, String user, String pass)
			throws IOException {
		HttpURLConnection con = request("login", "Test", "template=" + template
				+ "&user=" + user + "&pass=" + pass);
		return con.getResponseCode() == 302 ? con.getHeaderField("Location")
				: new String(con.getInputStream().readAllBytes(), "ISO8859_1");
	}

	/**
	 * The first request renders the page and caches it. After login.tdl is edited, the same URL
	 * with the same agent still returns the cached page. A different User-Agent gives a different
	 * cache key, so that request renders the edited file.
	 */
	@Test
	public void pageIsRenderedThenServedFromTheCache() throws Exception {
		String page = get("ww/login.tdl");
		assertTrue(page.contains("<FORM METHOD=\"POST\" ACTION=\"../login\">"));
		assertTrue(page.contains("<HR><TT>TDL servlet</TT>"));
		assertFalse(page.contains("TDL>"));
		assertFalse(page.contains("<?xml"));

		File login = new File(ww, "login.tdl");
		write(login, read(login).replace("Password:", "Secret word:"));
		assertEquals(page, get("ww/login.tdl"));
		assertTrue(get("ww/login.tdl", "Mozilla/4.0 (compatible; MSIE 5.0)").contains("Secret word:"));
	}

	/**
	 * An unknown first segment gives info screen 1. A missing file and a file with unclosed XML
	 * both leave no cache entry and give screen 4.
	 */
	@Test
	public void unknownTemplateAndUnreachableFile() throws Exception {
		assertTrue(get("nothing/login.tdl").contains("The template is unknown."));
		assertTrue(get("ww/nothing.tdl").contains("The template file cannot be reached."));
		write(new File(ww, "broken.tdl"), "<?xml version=\"1.0\"?>\n<TDL><HTML>");
		assertTrue(get("ww/broken.tdl").contains("The template file cannot be reached."));
	}

	@Test
	public void configInfoAndHistory() throws Exception {
		String info = get("config?info");
		assertTrue(info.contains("TDL servlet parser for dynamic templates"));
		assertTrue(info.contains("Templates: <I>"));
		String history = get("config?history");
		assertTrue(history.contains("Unicode bullets in Netscape supported."));
		assertTrue(history.contains("Generic XML servlet version"));
	}

	@Test
	public void loginRedirectsToTheIndex() throws Exception {
		// A valid login answers with a redirect to the template's index.tdl carrying the user's
		// USID.
		assertTrue(login("ww", "admin", "secret").endsWith("/servlet/TDLServlet/ww/index.tdl?USID=1"));
	}

	/**
	 * A wrong password and the user viewer both come back to login.tdl with USID=-1. An unknown
	 * template gives screen 1 and noxml gives screen 7. The xml template lets any user in with
	 * USID=0.
	 */
	@Test
	public void loginRefusalsAndTemplateSettings() throws Exception {
		assertTrue(login("ww", "admin", "wrong").endsWith("/ww/login.tdl?USID=-1"));
		assertTrue(login("ww", "viewer", "viewer").endsWith("/ww/login.tdl?USID=-1"));
		assertTrue(login("nothing", "admin", "secret").contains("The template is unknown."));
		assertTrue(login("noxml", "admin", "secret").contains("The template has no USE_XML_FILE setting."));
		assertTrue(login("xml", "nobody", "").endsWith("/xml/index.tdl?USID=0"));
	}

	@Test
	public void presentationByName() throws Exception {
		// The path presentation/<name>/<template> answers with a page that holds a URL to
		// presindex.tdl for the presentation's id.
		assertTrue(get("presentation/intro/ww").contains(
				"URL=/servlet/TDLServlet/ww/presindex.tdl?pres=10&USID=2&fld=0\""));
	}

	/**
	 * Presentation closed opens only with a user segment, and then only for admin and viewer, each
	 * getting their own USID; guest is refused. The remaining cases cover screens 2, 1, 5 and 6 in
	 * turn.
	 */
	@Test
	public void presentationAccess() throws Exception {
		assertTrue(get("presentation/closed/ww").contains("You have no access to this presentation."));
		assertTrue(get("presentation/closed/ww/admin").contains("presindex.tdl?pres=11&USID=1&fld=0"));
		assertTrue(get("presentation/closed/ww/viewer").contains("presindex.tdl?pres=11&USID=3&fld=0"));
		assertTrue(get("presentation/closed/ww/guest").contains("You have no access to this presentation."));
		assertTrue(get("presentation/nothing/ww").contains("The presentation is unknown."));
		assertTrue(get("presentation/intro/nothing").contains("The template is unknown."));
		assertTrue(get("presentation/intro/xml").contains("Presentations need a database."));
		assertTrue(get("presentation/intro/noxml").contains("The database cannot be reached."));
		assertTrue(get("presentation/inner/ww").contains("presindex.tdl?pres=12&USID=2&fld=0"));
	}

	/**
	 * Counts the database's open sessions through INFORMATION_SCHEMA.SESSIONS.
	 */
	private static int sessions() throws Exception {
		ResultSet rs = db.createStatement().executeQuery(
				"SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
		rs.next();
		return rs.getInt(1);
	}

	/**
	 * If login or the presentation lookup left a connection open, successful or not, the session
	 * count after the calls would be higher than before.
	 */
	@Test
	public void loginAndPresentationCloseTheirConnections() throws Exception {
		int before = sessions();
		login("ww", "admin", "secret");
		login("ww", "admin", "wrong");
		get("presentation/intro/ww");
		get("presentation/nothing/ww");
		assertEquals(before, sessions());
	}

	/**
	 * Requesting foil 121 starts the prefetcher. The loop waits up to 100 × 100 ms until the page
	 * for foil 104 is in the cache. After middle.tdl is changed, foils 122 and 104 still return
	 * the page rendered for 121, so they were prefetched, while foil 101 is rendered anew from the
	 * changed file.
	 */
	@Test
	public void foilPageStartsThePrefetcher() throws Exception {
		String query = "USID=2&fld=0&pres=10&foil=";
		String page = get("ww/middle.tdl?" + query + "121&show=s&mode=m");
		String last = ((XMLServletInterface) servlet).createCacheKey(
				"/ww/middle.tdl" + query + "104&show=s&mode=m", "Test");
		// Reads outputCache straight from the servlet, which the shared test package allows.
		for (int i = 0; i < 100 && !servlet.outputCache.containsKey(last); i++) {
			Thread.sleep(100);
		}

		File middle = new File(ww, "middle.tdl");
		write(middle, read(middle).replace("<H2>Foil</H2>", "<H2>Changed</H2>"));
		assertEquals(page, get("ww/middle.tdl?" + query + "122&show=s&mode=m"));
		assertEquals(page, get("ww/middle.tdl?" + query + "104&show=s&mode=m"));
		assertTrue(get("ww/middle.tdl?" + query + "101&show=s&mode=m").contains("<H2>Changed</H2>"));
	}
}
