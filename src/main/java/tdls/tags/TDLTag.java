/*
 * Renders a template element to text by walking its children: text nodes are copied, other
 * non-element nodes are skipped, and each child element is handed to a new instance of the class
 * the accepted tag list gives for its name, which receives the same tag list, properties,
 * connection and document before rendering its own subtree.
 */
package tdls.tags;

import java.sql.Connection;

import kti.xml.servlet.properties.PropertyTable;
import kti.xml.servlet.template.Template;
import kti.xml.servlet.utils.AcceptedTagList;
import kti.xml.servlet.utils.ExceptionHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

// TDL tag: renders its element of the template, the text as it is and each
// accepted child tag by an instance of the tag's own class

public abstract class TDLTag {

	protected AcceptedTagList tagCollection;

	protected PropertyTable localProperties;

	protected Connection connection;

	protected Document xmlDoc;

	public void setTagCollection(AcceptedTagList tagList) {
		tagCollection = tagList;
	}

	public void setLocalProperties(PropertyTable properties) {
		localProperties = properties;
	}

	public void setConnection(Connection cn) {
		connection = cn;
	}

	public void setXmlDoc(Document doc) {
		xmlDoc = doc;
	}

	public String parseTagTree(Template templ, Element element,
			PropertyTable properties, Document xmlDoc) {
		StringBuffer result = new StringBuffer();
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof Text) {
				result.append(child.getNodeValue());
			} else if (child instanceof Element) {
				try {
					// A child whose name has no class in the list, or whose class cannot be built
					// or fails to render, is logged and adds nothing to the result.
					TDLTag tag = (TDLTag) tagCollection.getTagClass(
							child.getNodeName()).getDeclaredConstructor()
							.newInstance();
					tag.setTagCollection(tagCollection);
					// The child gets the properties passed in, not this tag's localProperties
					// field.
					tag.setLocalProperties(properties);
					tag.setConnection(connection);
					tag.setXmlDoc(xmlDoc);
					result.append(tag.parseTagTree(templ, (Element) child,
							properties, xmlDoc));
				} catch (Exception e) {
					ExceptionHandler.handleException(e, "parseTagTree");
				}
			}
		}
		return result.toString();
	}
}
