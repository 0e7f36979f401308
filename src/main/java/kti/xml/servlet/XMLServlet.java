/*
 * Loads every template folder at init, registers the tag classes from TAGS and builds the output
 * cache, then routes each request by its path info. Login and the two config pages are answered
 * here. Any other path first goes to the subclass's redirect callback. If that does not answer it,
 * the path is read as "/<template>/...", the page is rendered into the output cache by doPrefetch,
 * and it is written from there with the cached content type and encoding. The subclass must
 * implement XMLServletInterface and XMLServletDeepInterface, because init and service cast this to
 * both. The template table, tag list and cache are filled once in init and read on every request.
 */
package kti.xml.servlet;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kti.xml.servlet.cache.ServletCache;
import kti.xml.servlet.properties.PropertyTable;
import kti.xml.servlet.template.Template;
import kti.xml.servlet.utils.AcceptedTagList;
import kti.xml.servlet.utils.ConnectionPool;
import kti.xml.servlet.utils.ExceptionHandler;

import netscape.server.applet.URIUtil;

import org.w3c.dom.Document;

// Generic servlet for XML templates: loads the templates and the accepted
// tags, dispatches the requests to the callbacks of its subclass
// (XMLServletInterface, XMLServletDeepInterface) and writes the pages from the
// output cache. Init-params: TEMPLATE_DIR (a folder of the web application with
// one folder per template), TAGS (NAME=class list), CACHE_ACTIVE (true/false).

public abstract class XMLServlet extends HttpServlet {

	/**
	 * Version text shown by both config pages.
	 */
	private static String genericBuild = "1.0 build 01";

	/**
	 * Messages indexed by the number passed to showInfoScreen. Index 0 is empty, so the numbers in
	 * use run from 1 to 7; for example, service passes 1 for an unknown template and 4 when no
	 * page was cached.
	 */
	private static String[] infoScreens = { "",
			"The template is unknown.",
			"The presentation is unknown.",
			"You have no access to this presentation.",
			"The template file cannot be reached.",
			"Presentations need a database.",
			"The database cannot be reached.",
			"The template has no USE_XML_FILE setting." };

	/**
	 * Maps a template folder name to its Template. It is filled in init, and service checks a
	 * request's first path segment against its keys.
	 */
	protected Hashtable templateCollection = new Hashtable();

	protected AcceptedTagList tagCollection;

	protected ServletCache outputCache;

	protected ConnectionPool connectionPool = new ConnectionPool();

	public void init() throws ServletException {
		try {
			// A TAGS entry naming a class that cannot be loaded stops initialisation, because the
			// ClassNotFoundException is rethrown as a ServletException.
			tagCollection = new AcceptedTagList(getInitParameter("TAGS"));
		} catch (ClassNotFoundException e) {
			throw new ServletException(e);
		}
		// The cache is active only for the exact string "true"; a missing CACHE_ACTIVE, or "TRUE",
		// gives an inactive cache.
		outputCache = new ServletCache("true"
				.equals(getInitParameter("CACHE_ACTIVE")));

		// TEMPLATE_DIR is resolved to a real path inside the web application. Each folder in it
		// becomes one template named after the folder, and plain files are skipped.
		File[] dirs = new File(getServletContext().getRealPath(
				getInitParameter("TEMPLATE_DIR"))).listFiles();
		for (int i = 0; i < dirs.length; i++) {
			if (!dirs[i].isDirectory()) {
				continue;
			}
			Template template = new Template(dirs[i]);
			// A template whose configuration or driver fails to load is only logged. It is still
			// registered and handed to cbPrefetcher, so its requests get past the "unknown
			// template" check.
			try {
				template.loadTemplateConfiguration();
				// DriverManager finds the template's driver from the first request on
				String driver = (String) template.getPropertyT("CONNECTION_DRIVER");
				if (driver != null) {
					Class.forName(driver);
				}
			} catch (Exception e) {
				ExceptionHandler.handleException(e, "init " + dirs[i].getName());
			}
			templateCollection.put(dirs[i].getName(), template);
			((XMLServletDeepInterface) this).cbPrefetcher(template);
		}
	}

	protected void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		// A request with no path info is handled as "/". That matches none of the fixed paths, so
		// it goes on to the redirect callback and the template lookup.
		String pathInfo = req.getPathInfo() == null ? "/" : req.getPathInfo();
		String query = req.getQueryString();
		XMLServletInterface callbacks = (XMLServletInterface) this;
		ServletOutputStream out = res.getOutputStream();
		// This is the default for the fixed pages and info screens; a page served from the cache
		// replaces it with its own type and charset.
		res.setContentType("text/html");

		// The "/config" pages need the query to be exactly "info" or "history". Any other query
		// falls through to the redirect callback and the template lookup.
		if (pathInfo.equals("/login")) {
			callbacks.cbLogin(req, out, res);
		} else if (pathInfo.equals("/config") && "info".equals(query)) {
			servletInfo(out);
		} else if (pathInfo.equals("/config") && "history".equals(query)) {
			servletHistory(out);
		} else if (!callbacks.cbRedirectPresentation(pathInfo, out)) {
			String templateId = URIUtil.urlUnescape(pathInfo.substring(1)
					.split("/")[0]);
			if (!templateCollection.containsKey(templateId)) {
				showInfoScreen(out, 1);
				return;
			}
			// A missing User-Agent header is replaced by an empty string, so the prefetch call and
			// the cache key never receive null.
			String agent = req.getHeader("User-Agent");
			if (agent == null) {
				agent = "";
			}

			// the page is rendered into the output cache, unless it is there
			((XMLServletDeepInterface) this).doPrefetch(pathInfo, query, agent);
			// The path and the query are joined with no separator. For example, "/ww/middle.tdl"
			// and "USID=2&..." give "/ww/middle.tdlUSID=2&..." before the subclass adds the agent.
			// The lookup only succeeds if doPrefetch stored the page under the key createCacheKey
			// returns for the same inputs.
			String cacheKey = callbacks.createCacheKey(pathInfo + query, agent);
			// If doPrefetch left no entry, the page could not be rendered, and the client gets
			// "The template file cannot be reached."
			if (!outputCache.containsKey(cacheKey)) {
				showInfoScreen(out, 4);
				return;
			}
			// The same stored encoding names the charset in the header and turns the cached string
			// into bytes, so the header and the body agree.
			String encoding = outputCache.getEncoding(cacheKey);
			res.setContentType(outputCache.getContentType(cacheKey)
					+ "; charset=" + Charset.forName(encoding).name());
			out.write(((String) outputCache.get(cacheKey)).getBytes(encoding));
		}
	}

	/**
	 * Rendering hook left to the subclass; this class declares it but never calls it.
	 */
	protected abstract String parse(AcceptedTagList tagList, Template templ,
			PropertyTable localProperties, String ip, Document xmlDocument,
			Connection connectionForGet, Document xmlInputFile);

	/**
	 * The level is passed through, so PropertyTable keeps an existing value set at a higher level.
	 */
	public void addToPropertiesS(String name, String value,
			PropertyTable table, int level) {
		table.setProperty(name, value, level);
	}

	/**
	 * @return Properties the JDBC properties (user, password) from the
	 *         template's settings CONNECTION_USER and CONNECTION_PASSWORD
	 */
	public Properties collectDbProperties(Template template) {
		// Only the settings that are present are added; a template with neither gives an empty
		// Properties.
		Properties props = new Properties();
		String user = (String) template.getPropertyT("CONNECTION_USER");
		String password = (String) template.getPropertyT("CONNECTION_PASSWORD");
		if (user != null) {
			props.put("user", user);
		}
		if (password != null) {
			props.put("password", password);
		}
		return props;
	}

	/**
	 * n must be a valid index into infoScreens. The output is a whole HTML page made of the head,
	 * the message and the tail.
	 */
	public void showInfoScreen(ServletOutputStream out, int n) {
		printHead("Information", out);
		printOut("<CENTER><H2>Information</H2></CENTER><HR><TT>"
				+ infoScreens[n] + "</TT>", out);
		printTail(out);
	}

	/**
	 * A null stream makes every print helper do nothing, and write errors are logged rather than
	 * thrown, so callers never learn whether the output arrived.
	 */
	public void printOut(String s, ServletOutputStream out) {
		if (out == null) {
			return;
		}
		try {
			out.print(s);
		} catch (IOException e) {
			ExceptionHandler.handleException(e, "printOut");
		}
	}

	public void printHead(String title, ServletOutputStream out) {
		printOut("<HTML><HEAD><TITLE>" + title
				+ "</TITLE></HEAD><BODY BGCOLOR=\"#FEF5C1\">", out);
	}

	public void printTail(ServletOutputStream out) {
		printOut("</BODY></HTML>", out);
	}

	/**
	 * Template names and tag names are printed with the key set's toString, for example "[ww,
	 * xml]", in the unspecified order of the Hashtable.
	 */
	public void servletInfo(ServletOutputStream out) {
		printOut("<TT><B>Generic XML servlet</B></TT><P>", out);
		printOut("<TT>Generic servlet version: <I>" + genericBuild
				+ "</I></TT><BR>", out);
		printOut("<TT>Templates: <I>" + templateCollection.keySet()
				+ "</I></TT><BR>", out);
		printOut("<TT>Accepted tags: <I>" + tagCollection.keySet()
				+ "</I></TT><BR>", out);
		printOut("<TT>Output cache: <I>"
				+ (outputCache.isCacheActive() ? "active" : "inactive")
				+ "</I></TT><P>", out);
	}

	public void servletHistory(ServletOutputStream out) {
		printOut("<HR><TT>Generic XML servlet version: <I><B>" + genericBuild
				+ "</B></I></TT><BR>", out);
		printOut("<TT>Changes: <I>Templates, accepted tags, output cache and connection pool of the XML servlets</I></TT><P>",
				out);
	}
}
