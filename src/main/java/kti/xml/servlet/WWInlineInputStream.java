/*
 * Reads a template file whole and puts, in place of each include directive, the named file of the
 * same template, itself expanded the same way, then serves the result as bytes.
 */
package kti.xml.servlet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kti.xml.servlet.template.ServerUnaccessibleException;
import kti.xml.servlet.template.Template;

// Template text with the template files that it includes
// (<!--#include file="name"-->) put in their place

public class WWInlineInputStream extends ByteArrayInputStream {

	private static Pattern include = Pattern
			.compile("<!--#include\\s+file=\"([^\"]*)\"\\s*-->");

	public WWInlineInputStream(InputStream in, Template template)
			throws IOException, ServerUnaccessibleException {
		super(inline(in, template));
	}

	private static byte[] inline(InputStream in, Template template)
			throws IOException, ServerUnaccessibleException {
		// ISO8859_1 keeps every byte as it is
		String text = new String(in.readAllBytes(), "ISO8859_1");
		in.close();
		StringBuffer result = new StringBuffer();
		Matcher m = include.matcher(text);
		while (m.find()) {
			// Each included file goes through its own WWInlineInputStream, so includes nest to any
			// depth.
			InputStream included = new WWInlineInputStream(template
					.getTemplateFileStream(m.group(1)), template);
			// Quoting keeps a '$' or '\' in the included text from being read as a group
			// reference.
			m.appendReplacement(result, Matcher.quoteReplacement(new String(
					included.readAllBytes(), "ISO8859_1")));
		}
		m.appendTail(result);
		return result.toString().getBytes("ISO8859_1");
	}
}
