package framework.generic.transformer.format.json;

import java.lang.reflect.Type;

/**
 * JSON 文本与对象之间的转换
 */
public interface Json {
	/**
	 * With the Class form, a generic target loses its type arguments.
	 */
	public String toJson(Object obj);

	public <T> T fromJson(String json, Class<T> clazz);

	/**
	 * The Type form keeps generic arguments, such as a Map's key and value types.
	 */
	public <T> T fromJson(String json, Type type);
}
