/*
 * Builds JSON transformers that turn JSON text into maps or typed objects and back, handing each
 * call to a Json instance. The default instance is made with a fixed date pattern, and setJson can
 * replace it.
 */
package framework.generic.transformer.support;

import com.google.gson.reflect.TypeToken;

import framework.generic.transformer.JsonTransformer;
import framework.generic.transformer.format.json.Json;
import framework.generic.transformer.format.json.JsonGsonImpl;

import java.lang.reflect.Type;
import java.util.Map;

public class JsonTransformerFactory extends AbstractTransformerFactory {
	private Json json;
	{
		// MM is the month, HH the 24-hour hour and SSS the milliseconds, so a Date comes back as
		// it was written.
		json = new JsonGsonImpl(false, "yyyy-MM-dd HH:mm:ss.SSS", false);
	}

	public JsonTransformer createTransformer() {
		return new JsonTransformer() {
			public Map<String, Object> toMap(String jsonData) {
				// A null input returns null without calling the parser.
				if (null == jsonData) {
					return null;
				}
				// The anonymous TypeToken subclass keeps the generic Map<String, Object> type, so
				// the result is that type and not a raw Map.
				Type typeOfMap = new TypeToken<Map<String, Object>>() {
				}.getType();
				return json.fromJson(jsonData, typeOfMap);
			}

            @Override
            public String toJson(Map<String, Object> jsonData) {
                return json.toJson(jsonData);
            }

            @Override
            public <T> T fromJson(String jsonStr, Class<T> clazz) {
                return json.fromJson(jsonStr, clazz);
            }

            @Override
            public <T> String objectToJason(T object) {
                return json.toJson(object);
            }
		};
	}

	/**
	 * The transformers read this field on every call, so a new Json also changes transformers
	 * created earlier.
	 */
	public void setJson(Json json) {
		this.json = json;
	}

}
