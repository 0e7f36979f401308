package kti.xml.servlet;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletResponse;

// Callbacks of a servlet built on XMLServlet: the requests it handles itself
// and the keys of its output cache

public interface XMLServletInterface {

	public boolean cbLogin(ServletRequest req, ServletOutputStream out,
			HttpServletResponse res);

	public boolean cbRedirectPresentation(String pathInfo,
			ServletOutputStream os);

	public String createCacheKey(String key, String agent);
}
