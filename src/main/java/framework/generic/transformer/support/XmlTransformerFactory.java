/*
 * Converts between nested maps and XML text. Writing walks the map recursively and appends escaped
 * elements under a "response" root. Reading parses with dom4j and folds the child elements into
 * maps. Unlike the other factories, it hands out one shared transformer instance, which
 * setXmlTransformer can replace.
 */
package framework.generic.transformer.support;

import framework.generic.transformer.TransformException;
import framework.generic.transformer.XmlTransformer;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class XmlTransformerFactory extends AbstractTransformerFactory {

	static class DefaultXmlTransformer implements XmlTransformer {

		private String charset = "UTF-8";

		@Override
		public String toXml(Map<String, Object> map) {
			StringBuffer sb = new StringBuffer();
			sb.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
			// A null map gives only the XML declaration, with no root element.
			if (map != null) {
				mapToDom("response", map, sb);
			}
			return sb.toString();
		}

		@Override
		public Map<String, Object> toMap(String xmlContent) {
			if (xmlContent == null) {
				return null;
			}
			Document doc;
			try {
				// external entities and DTDs are not resolved
				SAXReader reader = new SAXReader();
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				doc = reader.read(new StringReader(xmlContent));
				Element root = doc.getRootElement();
				// The root's own name is dropped; its children become the keys of the result.
				return dom2Map(root);
			} catch (DocumentException e) {
				throw new TransformException(e);
			} catch (SAXException e) {
				throw new TransformException(e);
			}
		}

		@SuppressWarnings("unchecked")
		private Map<String, Object> dom2Map(Element element) {
			// A child with children becomes a nested map, and any other child becomes its text.
			// Repeated names become a list: <a><b>1</b><b>2</b></a> gives {b=[1, 2]}.
			Map<String, Object> result = new HashMap<String, Object>();
			List<Element> elements = element.elements();
			if (elements != null && elements.size() > 0) {
				for (Element child : elements) {
					String name = child.getName();
					Object value = null;
					if (child.elements().size() > 0) {
						value = dom2Map(child);
					} else {
						value = child.getText();
					}
					Object previousValue = result.get(name);
					if (previousValue != null) {
						List<Object> valueList = null;
						// A third or later repeat finds a list already there and appends to it
						// instead of wrapping it again.
						if (previousValue instanceof List) {
							valueList = (List<Object>) previousValue;
						} else {
							valueList = new ArrayList<Object>();
							valueList.add(previousValue);
						}
						valueList.add(value);
						result.put(name, valueList);
					} else {
						result.put(name, value);
					}
				}
			} else {
				// An element with no children maps its own name to its text, so <a>x</a> as root
				// gives {a=x}.
				result.put(element.getName(), element.getText());
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		private void mapToDom(String name, Object value, StringBuffer sb) {
			// Map keys are written as tag names without escaping, so they must be valid XML names.
			if (value instanceof Map) {
				sb.append("<" + name + ">");
				Map<String, Object> valueMap = (Map<String, Object>) value;
				for (String key : valueMap.keySet()) {
					mapToDom(key, valueMap.get(key), sb);
				}
				sb.append("</" + name + ">");
			} else if (value instanceof List) {
				// A list writes one element per item, all with the same name, which matches how
				// dom2Map reads repeats back into a list.
				List<?> valueList = (List<?>) value;
				for (Object o : valueList) {
					mapToDom(name, o, sb);
				}
			} else if (value == null) {
				// Null becomes an empty element, which dom2Map reads back as empty text and not
				// null.
				sb.append("<" + name + "/>");
			} else {
				sb.append("<" + name + ">");
				sb.append(escapeText(String.valueOf(value)));
				sb.append("</" + name + ">");
			}
		}

		// escapes markup characters in element text
		private String escapeText(String text) {
			StringBuilder escaped = new StringBuilder(text.length());
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				switch (c) {
				case '&':
					escaped.append("&amp;");
					break;
				case '<':
					escaped.append("&lt;");
					break;
				case '>':
					escaped.append("&gt;");
					break;
				default:
					escaped.append(c);
				}
			}
			return escaped.toString();
		}

		public String getCharset() {
			return charset;
		}

		public void setCharset(String charset) {
			this.charset = charset;
		}

	}

	private XmlTransformer xmlTransformer;

	{
		// createTransformer returns this one instance each time, so its charset setting is shared
		// by every caller.
		xmlTransformer = new DefaultXmlTransformer();
	}

	@Override
	public XmlTransformer createTransformer() {
		return xmlTransformer;
	}

	public void setXmlTransformer(XmlTransformer xmlTransformer) {
		this.xmlTransformer = xmlTransformer;
	}

}
