/*
 * Holds a template folder, its settings from template.cfg as a PropertyTable at level 1, and a
 * prefetcher set from outside; files of the folder are opened by name for the include expansion.
 */
package kti.xml.servlet.template;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import kti.xml.servlet.properties.PropertyTable;

import tdls.prefetch.Prefetcher;

// A template: a folder of template files with its settings file (template.cfg,
// NAME=VALUE lines)

public class Template {

	private File templateDir;

	private PropertyTable templateProperties = new PropertyTable();

	private Prefetcher prefetcher;

	public Template(File dir) {
		templateDir = dir;
	}

	/**
	 * (Re)reads the settings file of the template
	 */
	public void loadTemplateConfiguration() throws IOException {
		Properties settings = new Properties();
		FileInputStream in = new FileInputStream(new File(templateDir,
				"template.cfg"));
		try {
			settings.load(in);
		} finally {
			in.close();
		}
		// The settings go into a new table that replaces the old one only after all are read, so a
		// failed load keeps the previous settings and readers never see half a table.
		PropertyTable properties = new PropertyTable();
		Enumeration names = settings.propertyNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			properties.setProperty(name, settings.getProperty(name), 1);
		}
		templateProperties = properties;
	}

	public Object getPropertyT(String name) {
		return templateProperties.getProperty(name);
	}

	/**
	 * @return PropertyTable copy of the template's settings for one request
	 */
	public PropertyTable cloneTemplateProperties() {
		// The copy has its own tables, so request-level settings don't reach the template; the
		// values themselves are shared.
		return new PropertyTable(templateProperties);
	}

	public InputStream getTemplateFileStream(String fileName)
			throws ServerUnaccessibleException {
		try {
			return new FileInputStream(new File(templateDir, fileName));
		} catch (IOException e) {
			throw new ServerUnaccessibleException(e.getMessage());
		}
	}

	public Prefetcher getPrefetcher() {
		return prefetcher;
	}

	public void setPrefetcher(Prefetcher pref) {
		prefetcher = pref;
	}
}
