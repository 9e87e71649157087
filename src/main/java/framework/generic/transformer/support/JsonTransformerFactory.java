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
		// The pattern uses lowercase mm, hh and sss, which in date patterns mean minutes, 12-hour
		// hours and milliseconds.
		json = new JsonGsonImpl(false, "yyyy-mm-dd hh:mm:ss.sss", false);
	}

	public JsonTransformer createTransformer() {
		return new JsonTransformer() {
			public Map<String, Object> toMap(String jsonData) {
				// A null input yields null rather than an empty map.
				if (null == jsonData) {
					return null;
				}
				// The anonymous subclass captures the generic map type so the parser builds a
				// string-keyed map.
				Type typeOfMap = new TypeToken<Map<String, Object>>() {
				}.getType();
				Map<String, Object> map = json.fromJson(jsonData, typeOfMap);
				return map;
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
	 * Replacing the json instance also affects transformers already created, since they read this
	 * field on each call.
	 */
	public void setJson(Json json) {
		this.json = json;
	}

}
