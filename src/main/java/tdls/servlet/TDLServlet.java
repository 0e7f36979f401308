/*
 * Serves TDL templates. A request path names a template and a template file. The file is passed
 * through inline and XML-encoding streams into a DOM parser, and a TDLRoot tag tree renders it
 * into an HTML string. That string is stored in the shared outputCache under a key built from the
 * path, the query and the browser. Paths containing "/presentation" are not rendered: they are
 * resolved against the database into a presentation id and a user id, and answered with a refresh
 * page. cbLogin checks a USERS row and redirects to index.tdl or login.tdl. Rendering a foil
 * starts the template's Prefetcher on its own thread. Template lookup, tags, cache and connections
 * come from the inherited templateCollection, tagCollection, outputCache and connectionPool.
 */
package tdls.servlet;

import com.ibm.xml.parsers.DOMParser;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletResponse;

import kti.xml.servlet.WWInlineInputStream;
import kti.xml.servlet.XMLServlet;
import kti.xml.servlet.XMLServletDeepInterface;
import kti.xml.servlet.XMLServletInterface;
import kti.xml.servlet.properties.PropertyTable;
import kti.xml.servlet.template.ServerUnaccessibleException;
import kti.xml.servlet.template.Template;
import kti.xml.servlet.utils.AcceptedTagList;
import kti.xml.servlet.utils.ExceptionHandler;
import kti.xml.servlet.utils.Functions;
import kti.xml.servlet.xmlstream.XMLEncodeInputStream;

import netscape.server.applet.URIUtil;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import tdls.db.dbCachedCore;
import tdls.db.dbSQLCache;
import tdls.prefetch.Prefetchable;
import tdls.prefetch.Prefetcher;
import tdls.tags.TDLRoot;
import tdls.tags.TDLTag;

// Servlet parsing TDL templates

public class TDLServlet extends XMLServlet implements Prefetchable,
		XMLServletDeepInterface, XMLServletInterface {

	/**
	 * Shown as the current version by both servletHistory and servletInfo.
	 */
	private static String servletBuild = "4.1 build 01";

	/**
	 * Printed only by servletHistory, next to the build string.
	 */
	private static String servletDB = "4.0b / Oracle 8";

	/**
	 * Printed as the compilation date by servletHistory and servletInfo.
	 */
	private static String servletDate = "00/18/03";

	public String getServletName() {
		return "TDLServlet";
	}

	public String getServletDir() {
		return "servlet";
	}

	/**
	 * The MSIE test is case-insensitive, so Internet Explorer and other agents get separate cache
	 * entries for the same page. Example: key "/course/a.tdlfoil=1" with an agent containing "MSIE
	 * 5.0" gives "/course/a.tdlfoil=1ie". The agent must not be null, because toUpperCase is
	 * called on it.
	 */
	public String createCacheKey(String key, String agent) {
		if (agent.toUpperCase().indexOf("MSIE") != -1) {
			return key + "ie";
		}
		return key;
	}

	/**
	 * Returns true when it has written an info screen itself (unknown template, or no USE_XML_FILE
	 * property). Returns false after a redirect has been sent.
	 */
	public boolean cbLogin(ServletRequest req, ServletOutputStream out,
			HttpServletResponse res) {

		String templateId = req.getParameter("template");
		String uname = req.getParameter("user");
		String upass = req.getParameter("pass");

		if (!templateCollection.containsKey(templateId)) {
			showInfoScreen(out, 1);
			return true;
		}
		Template template = (Template) templateCollection.get(templateId);

		String xmlStr = (String) template.getPropertyT("USE_XML_FILE");
		if (xmlStr == null) {
			showInfoScreen(out, 7);
			return true;
		}

		// Only the value "0" checks the credentials against the database. Any other value
		// redirects with USID 0, with no check.
		if (xmlStr.equals("0")) {
			// check database
			int usid = checkAuth(uname, upass, template);
			// checkAuth yields -1 on any failure, which redirectLogin turns into a redirect back
			// to login.tdl.
			redirectLogin(usid, res, templateId);
		} else {
			redirectLogin(0, res, templateId);
		}
		return false;
	}

	/**
	 * Initializes Prefetcher attached to the template
	 * 
	 * @param template
	 *            Template instance
	 */
	public void cbPrefetcher(Template template) {
		// The Prefetcher is handed this servlet so that it can render pages through it.
		Prefetcher pref = new Prefetcher();
		pref.setServlet(this);
		template.setPrefetcher(pref);
	}

	/**
	 * Callback allowing to deal with the presentation redirects.
	 * 
	 * @param pathInfo
	 *            String content of the PATH_INFO variable
	 * @param os
	 *            ServletOutputStream used for output
	 * @return true if the cbRedirectPresentation() callback handled the
	 *         generation, false to continue the default processing
	 */
	public boolean cbRedirectPresentation(String pathInfo, ServletOutputStream os) {
		// Matches "/presentation" anywhere in the path, not only as its first segment.
		if (pathInfo.indexOf("/presentation") != -1) {
			redirectPresentation(pathInfo, os);
			return true;
		}
		return false;
	}

	/**
	 * checks for the user name/password for the authorization purpose
	 * 
	 * @param uname
	 *            String user name
	 * 
	 * @param upass
	 *            String user password
	 *  
	 */
	private int checkAuth(String uname, String upass, Template templ) {
		// Stays -1 for an unknown user, a user without the privilege, or any SQLException.
		int res = -1;
		Connection cn = null;
		try {
			// The connection is opened directly through DriverManager. The finally block hands it
			// to connectionPool.disposeConnection, so it is disposed of even when the query
			// throws.
			cn = DriverManager.getConnection((String) templ
					.getPropertyT("CONNECTION_STRING"));

			String query = "SELECT USID, USER_PRIVILEGES FROM USERS "
					+ "WHERE LOGIN_NAME = ? AND PASSWORD = ?";

			PreparedStatement sqlStatement = cn.prepareStatement(query);
			sqlStatement.setString(1, uname);
			sqlStatement.setString(2, upass);
			ResultSet rs = sqlStatement.executeQuery();

			// Only the first matching row counts. Its USID is accepted only if USER_PRIVILEGES
			// contains "_CAN_USE_WW": "ADMIN_CAN_USE_WW" passes, while null or "READ" leaves -1.
			if (rs.next()) {
				String priv =  rs.getString("USER_PRIVILEGES");
				if(priv != null && priv.indexOf("_CAN_USE_WW") != -1) {
					res = rs.getInt("USID");
				}
			}
			rs.close();
			sqlStatement.close();
		} catch (SQLException e) {
			ExceptionHandler.handleException(e, "checkAuth");
		} finally {
			if (cn != null)
				connectionPool.disposeConnection(cn);
		}

		return res;
	}

	/**
	 * Renders one page into outputCache without a client. The out stream stays null for the whole
	 * method, and that null is what redirectPresentation and showInfoScreen receive here.
	 */
	public void doPrefetch(String pathInfo, String queryString, String agent) {

		Document xmlDocument = null;
		ServletOutputStream out = null;
		String ip = "";

		// Presentation paths are resolved instead of rendered, and nothing is cached for them.
		if (pathInfo.indexOf("/presentation") != -1) {
			redirectPresentation(pathInfo, out);
			return;
		}

		// create the key and look for page in the cache

		String cacheKey = createCacheKey(pathInfo + queryString, agent);
		// Renders only when the key is absent or the cache is switched off. A cached page under an
		// active cache means nothing is done.
		if (!outputCache.containsKey(cacheKey)
				|| !outputCache.isCacheActive()) {

			// serving starts here

			pathInfo = pathInfo.substring(1, pathInfo.length());
			String templateId = URIUtil.urlUnescape(pathInfo);
			String templateFileName = "";
			int slashLoc;
			if ((slashLoc = pathInfo.indexOf("/")) != -1) {
				templateId = URIUtil.urlUnescape(pathInfo.substring(0,
						slashLoc));

				templateFileName = URIUtil.urlUnescape(pathInfo.substring(
						slashLoc + 1, pathInfo.length()));
			}

			// A path such as "/course/" leaves an empty file name, which falls back to login.tdl.
			if (templateFileName.trim().equals("")) {
				templateFileName = "login.tdl";
			}

			Template template = (Template) templateCollection.get(templateId);

			// load the template properties
			try {
				// A failed reload is only logged, and rendering continues.
				template.loadTemplateConfiguration();
			} catch (Exception e) {
				ExceptionHandler.handleException(e, "loading properties");
			}

			// create local copy of the properties for this particular template
			PropertyTable localProperties = template
					.cloneTemplateProperties();

			// When ENCODING is unset, ISO8859_1 is used. The encoding is stored with the cache
			// entry.
			String encoding = (String) template.getPropertyT("ENCODING");
			if (encoding == null) {
				encoding = "ISO8859_1";
			}

			// Pairs are split on "&", then on "=". StringTokenizer skips empty tokens:
			// "a=1&b&&c=x=y" yields a="1", b="" (the missing value is caught), and c="x". A pair
			// "=v" yields the name "v" with an empty value.
			if (queryString != null) {
				StringTokenizer st = new StringTokenizer(queryString, "&");
				while (st.hasMoreElements()) {
					StringTokenizer kv = new StringTokenizer(
							st.nextToken(), "=");

					String value = "";
					String name = kv.nextToken();
					try {
						value = kv.nextToken();
					} catch (NoSuchElementException e) {
					}
					addToPropertiesS(name, value, localProperties, 2);
				}

				addToPropertiesS("QUERY_STRING", queryString,
						localProperties, 2);
				// AGENT and QUERY_STRING are set only when a query string is present.
				addToPropertiesS("AGENT", agent, localProperties, 0);
			}

			// If the template server cannot be reached, an info screen is written and nothing is
			// cached.
			InputStream is;
			try {
				is = template.getTemplateFileStream(templateFileName);
			} catch (ServerUnaccessibleException e) {
				showInfoScreen(out, 4);
				return;
			}

			// Get enumeration of the tags supported by the servlet

			Vector tags = new Vector();
			// The servlet's tag names plus "?XML" form the list that XMLEncodeInputStream is given
			// as the accepted tags.
			Enumeration keys = tagCollection.keys();
			while (keys.hasMoreElements()) {
				tags.addElement(keys.nextElement());
			}

			// add the XML tag support

			tags.addElement("?XML");

			// The template file goes through WWInlineInputStream (built with the template), then
			// XMLEncodeInputStream, then DOMParser. Any failure here is logged and the method
			// returns without caching.
			try {
				WWInlineInputStream iis = new WWInlineInputStream(is, template);
				XMLEncodeInputStream xmlEIS = new XMLEncodeInputStream(iis,
						tags);
				DOMParser parser = new DOMParser();
				parser.parse(new InputSource(xmlEIS));
				xmlDocument = parser.getDocument();

			} catch (Exception e) {
				ExceptionHandler.handleException(e, "XML not found.");
				return;
			}

			// prepare free connections

			Connection connectionForGet = null;
			// The pooled connection is keyed by the template's CONNECTION_STRING,
			// CONNECTION_DRIVER and the properties from collectDbProperties. If getting it fails,
			// the method returns with nothing cached.
			String connectionString = (String) template
					.getPropertyT("CONNECTION_STRING");
			String connectionDriver = (String) template
					.getPropertyT("CONNECTION_DRIVER");
			try {
				Properties connectionProperties = collectDbProperties(template);
				connectionForGet = connectionPool.getConnection(
						connectionString, connectionDriver,
						connectionProperties);
			} catch (Exception e) {
				ExceptionHandler.handleException(e, "redirectPresentation");
				return;
			}

			// The finally block releases the pooled connection even if parse or subPut throws.
			// startPrefetcher uses the connection only before it starts its thread, so releasing
			// it afterwards is in step with that.
			try {
				// lets parse-out the document...
				String result = parse(tagCollection, template, localProperties, ip, xmlDocument, connectionForGet, null);

				// clean out...
				outputCache.subPut(cacheKey, result, "text/html", encoding);
				startPrefetcher(template, templateId, localProperties, agent,
						connectionForGet);
			} finally {
				connectionPool.releaseConnection(connectionForGet);
			}
		}
	}

	/**
	 * Starts the Prefetcher of the template for a request naming a foil, unless
	 * it is running (its own renders come here too): it renders the foils that
	 * follow in the presentation into the output cache
	 */
	private void startPrefetcher(Template template, String templateId,
			PropertyTable localProperties, String agent, Connection cn) {
		// Only requests with a "foil" parameter go further.
		Prefetcher pref = template.getPrefetcher();
		if (localProperties.getProperty("foil") == null || pref.isRunning()) {
			return;
		}
		try {
			// The pres, USID, fld and foil parameters are converted with Functions.object2Int. The
			// show and mode parameters are passed as strings.
			int pid = Functions.object2Int(localProperties.getProperty("pres"));
			pref.setParams(templateId, "USID", Functions
					.object2Int(localProperties.getProperty("USID")), Functions
					.object2Int(localProperties.getProperty("fld")), pid,
					Functions.object2Int(localProperties.getProperty("foil")),
					(String) localProperties.getProperty("show"),
					(String) localProperties.getProperty("mode"), agent);
			// The presentation's component ids are read synchronously on the caller's connection,
			// before the thread starts. Any exception here is logged and the prefetch is not
			// started.
			pref.setIdVector(new dbCachedCore(new dbSQLCache(outputCache,
					connectionPool)).getPresentationComponentsFlat(pid, cn));
			new Thread(pref).start();
		} catch (Exception e) {
			ExceptionHandler.handleException(e, "startPrefetcher");
		}
	}

	/**
	 * internal function, retrieving a presentation identifier by its name
	 * 
	 * @param pname
	 *            String presentation name
	 * @param cn
	 *            Connection primary SQL connection
	 * @return pid int presentation ID
	 *  
	 */
	private int getPid(String pname, Connection cn) {
		// Stays -1 when no presentation has that name or an SQLException occurs. With duplicate
		// names, the first returned row wins.
		int pid = -1;
		try {
			String query = "SELECT ID FROM PRESENTATION WHERE NAME = ?";

			PreparedStatement sqlStatement = cn.prepareStatement(query);
			sqlStatement.setString(1, pname);
			ResultSet rs = sqlStatement.executeQuery();

			if (rs.next()) {
				pid = rs.getInt("ID");
			}
			rs.close();
			sqlStatement.close();

		} catch (SQLException e) {
			ExceptionHandler.handleException(e, "getPid");
		}
		return pid;
	}

	/**
	 * returns USERS.USID for any user.
	 * 
	 * @param pid
	 *            int presentation id
	 * 
	 * @param uname
	 *            String user name
	 * 
	 * @param cn
	 *            Connection primary connection
	 *  
	 */
	private int getUsid(int pid, String uname, Connection cn) {
		// With an empty user name, access goes through public_access. First the presentation's own
		// value is used. If it is null or empty, the DEF_VALUE of GENERAL_PROPERTY is used.
		// "no_access" returns -1. Any other value is looked up as a login name: a value "guest"
		// returns the USID of user guest, or -1 if there is no such user.
		String luname = "";
		int usid = -1;
		if (uname.equals("")) {
			// here we try to find a USID based on presentation attribute
			// value...

			try {
				String query = "SELECT VALUE FROM ELEMENT_GENERAL_PROPERTY "
						+ "WHERE ELEMENT_ID = " + pid
						+ " AND GEN_PROP_PRID = "
						+ "(SELECT PRID FROM GENERAL_PROPERTY WHERE SEARCH_NAME='public_access')";

				Statement sqlStatement = cn.createStatement();
				ResultSet rs = sqlStatement.executeQuery(query);

				if (rs.next()) {
					luname = rs.getString("VALUE");
				}
				rs.close();
				sqlStatement.close();

				if (luname == null || luname.equals("")) {
					// here we try to obtain the default value for the
					// public_access attribute...
					query = "SELECT DEF_VALUE FROM GENERAL_PROPERTY WHERE SEARCH_NAME='public_access'";

					sqlStatement = cn.createStatement();
					rs = sqlStatement.executeQuery(query);
					if (rs.next()) {
						luname = rs.getString("DEF_VALUE");
					}
					rs.close();
					sqlStatement.close();
				}

				if ("no_access".equals(luname)) {
					return usid;
				}

				query = "SELECT USID FROM USERS WHERE LOGIN_NAME=?";

				PreparedStatement userStatement = cn.prepareStatement(query);
				userStatement.setString(1, luname);
				rs = userStatement.executeQuery();

				if (rs.next()) {
					usid = rs.getInt("USID");
				}
				rs.close();
				userStatement.close();

			} catch (SQLException e) {
				ExceptionHandler.handleException(e, "getUsid");
			}

			return usid;
		}

		// the user name is given, so check whether this user has access
		// to the presentation

		boolean isAny = false;

		// With a user name, the USID is looked up first and stays -1 if no row matches. Access is
		// granted by any ACCESS_MODE containing "r" on a foilworld that holds the presentation
		// ("rw" grants, "w" does not). Failing that, owning such a foilworld grants access.
		try {
			String query = "SELECT USID FROM USERS WHERE LOGIN_NAME=?";

			PreparedStatement userStatement = cn.prepareStatement(query);
			userStatement.setString(1, uname);
			ResultSet rs = userStatement.executeQuery();

			if (rs.next()) {
				usid = rs.getInt("USID");
			}

			rs.close();
			userStatement.close();

			// we search all fw's where this presentations included and take its
			// acces modes

			query = "SELECT ACCESS_MODE FROM ACCESS_TO_FOILWORLD "
					+ "WHERE USER_UID = " + usid + " AND "
					+ "FOILWORLD_WID IN "
					+ "(SELECT FOILWORLD_WID FROM FW_CONTAIN_PR WHERE PRES_PID = "
					+ pid + ")";

			Statement sqlStatement = cn.createStatement();
			rs = sqlStatement.executeQuery(query);

			while (rs.next()) {
				String accessMode = rs.getString("ACCESS_MODE");
				if (accessMode.indexOf("r") != -1)
					isAny = true;
			}
			rs.close();
			sqlStatement.close();

			// we search fw where this usid is written as an owner:

			if (!isAny) {

				query = "SELECT WID FROM FOILWORLD "
						+ "WHERE OWNER_UID = " + usid + " AND WID IN "
						+ "(SELECT FOILWORLD_WID FROM FW_CONTAIN_PR WHERE PRES_PID = "
						+ pid + ")";

				sqlStatement = cn.createStatement();
				rs = sqlStatement.executeQuery(query);

				if (rs.next()) {
					isAny = true;
				}
				rs.close();
				sqlStatement.close();
			}

		} catch (SQLException e) {
			ExceptionHandler.handleException(e, "getUsid");
		}

		// A user without access, or an SQL failure before access was found, gives -1 even when the
		// USID itself was found.
		if (isAny)
			return usid;
		else
			return -1;
	}

	/**
	 * Configures a fresh TDLRoot with the tag list, the request properties, the connection and the
	 * optional input document. It then walks the template DOM from its root element and returns
	 * the generated text. doPrefetch passes null for xmlInputFile.
	 */
	protected final String parse(AcceptedTagList tagList, Template templ,
			PropertyTable localProperties, String ip, Document xmlDocument,
			Connection connectionForGet, Document xmlInputFile) {
		TDLTag tdlRoot = new TDLRoot();

		tdlRoot.setTagCollection(tagList);
		tdlRoot.setLocalProperties(localProperties);
		tdlRoot.setConnection(connectionForGet);
		tdlRoot.setXmlDoc(xmlInputFile);

		return tdlRoot.parseTagTree(templ, xmlDocument.getDocumentElement(),
				localProperties, xmlInputFile);
	}

	/**
	 * The redirects are relative to the template id. For example, "course" with usid 42 goes to
	 * "course/index.tdl?USID=42", and -1 goes to "course/login.tdl?USID=-1". Failures of
	 * sendRedirect are only logged.
	 */
	private void redirectLogin(int usid, HttpServletResponse res,
			String templateId) {
		try {
			if (usid != -1) {
				res.sendRedirect(templateId + "/index.tdl?USID=" + usid);
			} else {
				res.sendRedirect(templateId + "/login.tdl?USID=-1");
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e, "redirectLogin");
		}
	}

	/**
	 * After the leading slash is removed, the first segment is skipped. The remaining segments are
	 * the presentation name, the template name and an optional user name, e.g.
	 * "/presentation/Intro/course/guest". A path with fewer than three segments makes nextToken
	 * throw NoSuchElementException.
	 */
	private void redirectPresentation(String pathInfo, ServletOutputStream out) {

		pathInfo = pathInfo.substring(1, pathInfo.length());
		StringTokenizer st = new StringTokenizer(pathInfo, "/");
		st.nextToken();
		String pname = st.nextToken();
		String tname = st.nextToken();
		String uname = "";
		if (st.hasMoreTokens())
			uname = st.nextToken();

		Template template = (Template) templateCollection.get(tname);

		if (template == null) {
			showInfoScreen(out, 1);
			return;
		}

		try {
			template.loadTemplateConfiguration();
		} catch (Exception e) {
			ExceptionHandler.handleException(e, "loading properties");
		}

		Connection cn = null;
		try {
			String cs = (String) template.getPropertyT("CONNECTION_STRING");

			// Connection strings containing "XML" get an info screen without any database access.
			if (cs.indexOf("XML") != -1) {
				showInfoScreen(out, 5);
				return;
			}

			// The connection is opened directly, and every later path hands it to
			// disposeConnection before returning.
			cn = DriverManager.getConnection(cs);
		} catch (SQLException e) {
			ExceptionHandler.handleException(e, "redirectPresentation");
			showInfoScreen(out, 6);
			return;
		}

		int pid = getPid(pname, cn);
		if (pid == -1) {
			connectionPool.disposeConnection(cn);
			showInfoScreen(out, 2);
			return;
		}

		int usid = getUsid(pid, uname, cn);
		connectionPool.disposeConnection(cn);
		if (usid == -1) {
			showInfoScreen(out, 3);
			return;
		}
		// Example: SERVLET_PATH "/servlet/TDLServlet", template "course", pid 7 and usid 3 give
		// "/servlet/TDLServlet/course/presindex.tdl?pres=7&USID=3&fld=0".
		String url = (String) template.getPropertyT("SERVLET_PATH") + "/" + tname
				+ "/presindex.tdl?pres=" + pid + "&USID=" + usid + "&fld=0";

		// The page refreshes to the URL at once, and also contains a link to the same URL.
		String res = "<HTML><HEAD><META HTTP-EQUIV=\"Refresh\" CONTENT=\"0; URL=";
		res = res + url;
		res = res
				+ "\"><TITLE>Moving to presentation</TITLE></HEAD><BODY BGCOLOR=\"#FEF5C1\" LINK=\"Black\" VLINK=\"Black\" ALINK=\"Black\"><TT>Please wait while the presentation <A HREF=\"";
		res = res + url;
		res = res + "\">" + pname + "</A> is loading...</TT></BODY></HTML>";

		printOut(res, out);
	}

	/**
	 * Writes the page head, the fixed change list, the base class history, and then the tail.
	 * printTail must come last so that the inherited history lands inside the page.
	 */
	public void servletHistory(ServletOutputStream out) {

		printHead("", out);
		printOut("<CENTER><H2>Servlet development information</H2></CENTER><HR>",
				out);

		printOut("<TT><B>Current version: " + servletBuild + ", " + servletDate
				+ " (WWNT version: " + servletDB + ")" + "</B></TT>" + "<HR>",
				out);

		printOut("<TT>Version: <I><B>3.01 build 01</B></I></TT><BR>", out);
		printOut("<TT>Changes: <I>Servlet in tdls.servlet</I></TT><BR>", out);
		printOut("<TT>Changes: <I>History added</I></TT><P>", out);

		printOut("<TT>Version: <I><B>3.01 build 02</B></I></TT><BR>", out);
		printOut(
				"<TT>Changes: <I>Restart procedure added (config?14)</I></TT><P>",
				out);

		printOut("<TT>Version: <I><B>3.01 build 03</B></I></TT><BR>", out);
		printOut(
				"<TT>Changes: <I>Method fillEduTypesForThumbs altered - foil images instead thumbnails allowed</I></TT><P>",
				out);

		printOut("<TT>Version: <I><B>3.51 build 01</B></I></TT><BR>", out);
		printOut("<TT>Changes: <I>Property cross-noises removed</I></TT><BR>",
				out);
		printOut("<TT>Changes: <I>Dual config path problem removed</I></TT><P>",
				out);

		printOut("<TT>Version: <I><B>3.51 build 02</B></I></TT><BR>", out);
		printOut("<TT>Changes: <I>Back to thumbnails in foil pages</I></TT><BR>",
				out);
		printOut("<TT>Changes: <I>Printing images are resizable </I></TT><BR>",
				out);
		printOut("<TT>Changes: <I>Cache expiration times changed</I></TT><P>",
				out);

		printOut("<TT>Version: <I><B>4.00 build 01</B></I></TT><BR>", out);
		printOut("<TT>Changes: <I>POST requests from forms allowed</I></TT><P>",
				out);

		printOut("<TT>Version: <I><B>4.00 build 02</B></I></TT><BR>", out);
		printOut("<TT>Changes: <I>Moved to generic XML servlet</I></TT><BR>",
				out);
		printOut(
				"<TT>Changes: <I>DHTML generated is agent-depended (IE/Netscape)</I></TT><BR>",
				out);
		printOut(
				"<TT>Changes: <I>Zoom factor for DHTML used (db property)</I></TT><P>",
				out);

		printOut("<TT>Version: <I><B>4.00 build 03</B></I></TT><BR>", out);
		printOut("<TT>Changes: <I>Minor changes in prefetcher for JET compliance</I></TT><P>",
				out);

		printOut("<TT>Version: <I><B>4.00 build 04</B></I></TT><BR>", out);
		printOut("<TT>Changes: <I>Grayed edutype buttons for non-existing types</I></TT><BR>",
				out);
		printOut("<TT>Changes: <I>Annotations are displayed in the acceptable form</I></TT><BR>",
				out);
		printOut("<TT>Changes: <I>Sound button is now in the navigational window</I></TT><BR>",
				out);
		printOut("<TT>Changes: <I>Support for the folder links</I></TT><P>",
				out);

		printOut("<TT>Version: <I><B>4.00 build 05</B></I></TT><BR>", out);
		printOut("<TT>Changes: <I>&lt; &gt; signs allowed in the foil title</I></TT><P>", out);

		printOut("<TT>Version: <I><B>4.01 build 01</B></I></TT><BR>", out);
		printOut("<TT>Changes: <I>New tags for extensible list of edutypes</I></TT><BR>", out);
		printOut("<TT>Changes: <I>Improved query cache</I></TT><P>", out);
		
		printOut("<TT>Version: <I><B>4.01 build 02</B></I></TT><BR>", out);
		printOut("<TT>Changes: <I>Addon parameters supported.</I></TT><BR>", out);
		printOut("<TT>Changes: <I>Login error after web server restart handled</I></TT><BR>", out);
		printOut("<TT>Changes: <I>getNumber() method in wisdom.xml.db.DB changed. New lib required.</I></TT><BR>", out);
		printOut("<TT>Changes: <I>XML ready for extensible edutypes</I></TT><P>", out);
		
		printOut("<TT>Version: <I><B>4.1 build 01</B></I></TT><BR>", out);
		printOut("<TT>Changes: <I>Empty secondary edutype removed.</I></TT><BR>", out);
		printOut("<TT>Changes: <I>Support for unknown edutypes.</I></TT><BR>", out);
		printOut("<TT>Changes: <I>Connection pool cross-connections removed.</I></TT><BR>", out);
		printOut("<TT>Changes: <I>Unicode bullets in Netscape supported.</I></TT><P>", out);
		
		super.servletHistory(out);
		printTail(out);
	}

	/**
	 * Follows the same head, own lines, base class info, tail order as servletHistory.
	 */
	public void servletInfo(ServletOutputStream out) {

		printHead("", out);
		printOut("<CENTER><H2>Servlet information</H2></CENTER><HR>", out);
		printOut("<TT><B>General info</B></TT><P>", out);
		printOut("<TT>Servlet name: <I>TDL servlet</I></TT><BR>", out);
		printOut("<TT>Servlet version: <I>" + servletBuild + "</I></TT><BR>",
				out);
		printOut("<TT>Servlet compilation date: <I>" + servletDate
				+ "</I></TT><BR>", out);
		printOut("<TT>Servlet authors: <I>XQ&ZJ, 1998-2000</I></TT><BR>", out);
		printOut(
				"<TT>Servlet description: <I>TDL servlet parser for dynamic templates</I></TT><P>",
				out);

		super.servletInfo(out);
		printTail(out);
	}
}
