/*
 * Adapts Json to one Gson instance built from three options. Gson is thread-safe, so the same
 * instance serves every call.
 */
package framework.generic.transformer.format.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * Json over Gson.
 */
public class JsonGsonImpl implements Json {
	private final Gson gson;

	/**
	 * @param serializeNulls 是否输出值为null的字段
	 * @param datePattern 日期格式
	 * @param prettyPrinting 是否格式化输出
	 */
	public JsonGsonImpl(boolean serializeNulls, String datePattern, boolean prettyPrinting) {
		GsonBuilder builder = new GsonBuilder().setDateFormat(datePattern);
		if (serializeNulls) {
			// Without this, Gson leaves fields whose value is null out of the output.
			builder.serializeNulls();
		}
		if (prettyPrinting) {
			// Indents the output across lines; when this is off, the JSON is compact and on a
			// single line.
			builder.setPrettyPrinting();
		}
		gson = builder.create();
	}

	public String toJson(Object obj) {
		return gson.toJson(obj);
	}

	public <T> T fromJson(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}

	public <T> T fromJson(String json, Type type) {
		return gson.fromJson(json, type);
	}
}
