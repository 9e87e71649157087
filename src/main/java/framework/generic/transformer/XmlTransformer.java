/*
 * Declares two-way conversion between XML text and a string-keyed map, and exposes two public
 * string key constants alongside.
 */
package framework.generic.transformer;

import java.util.Map;

public interface XmlTransformer extends DataTransformer {

	public static final String KEY_TEMPLATE = "framework.generic.transformer.format.xml.Template";
	public static final String KEY_DATAMAP  = "framework.generic.transformer.format.xml.MapData";
	
	public String toXml(Map<String, Object> data);
	public Map<String, Object> toMap(String xml);

}
