package kti.xml.servlet;

import kti.xml.servlet.template.Template;

// Callbacks of a servlet built on XMLServlet that reach into the rendering: the
// prefetcher of each template, and a page rendered into the output cache

public interface XMLServletDeepInterface {

	public void cbPrefetcher(Template template);

	public void doPrefetch(String pathInfo, String query, String agent);
}
