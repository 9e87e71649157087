/*
 * Declares conversions between JSON text and either typed objects or string-keyed maps, in both
 * directions.
 */
package framework.generic.transformer;

import java.util.Map;

/**
 * JSON 数据转换器
 */
public interface JsonTransformer extends DataTransformer {
	public <T> String objectToJason(T obj);
	public <T> T fromJson(String json, Class<T> clas);
	public Map<String, Object> toMap(String json);
	public String toJson(Map<String, Object> data);
}
