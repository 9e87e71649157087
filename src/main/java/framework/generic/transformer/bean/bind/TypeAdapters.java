/*
 * Supplies the string adapter for basic types. The factory accepts a raw type only when BasicTypes
 * says it is basic. Each adapter writes values through BasicTypeResolver.toStringValue and reads
 * them back with resolveValue for its own class.
 */
package framework.generic.transformer.bean.bind;

import framework.generic.transformer.bean.BeanMapper;
import framework.generic.transformer.bean.TypeAdapter;
import framework.generic.transformer.bean.TypeAdapterFactory;
import framework.generic.transformer.bean.TypeToken;
import framework.generic.transformer.bean.internal.BasicTypeResolver;
import framework.generic.transformer.bean.internal.BasicTypes;

import java.util.Map;

/**
 * Adapters for the basic types, each value stored as its string.
 */
public final class TypeAdapters {

	private TypeAdapters() {
	}

	public static final TypeAdapter<Boolean> BOOLEAN_AS_STRING = new BasicTypeAdapter<Boolean>(Boolean.class);

	/**
	 * Declines the types that are not basic.
	 */
	public static final TypeAdapterFactory BASIC_TYPE_FACTORY = new TypeAdapterFactory() {
		@SuppressWarnings("unchecked")
		public <T> TypeAdapter<T> create(BeanMapper beanMapper, TypeToken<T> typeToken) {
			Class<? super T> rawType = typeToken.getRawType();
			// A primitive field gets an adapter for the primitive class, such as int.class.
			// resolveValue wraps that class to Integer, so "41" reads back as 41.
			return BasicTypes.isBasicType(rawType) ? new BasicTypeAdapter<T>((Class<T>) rawType) : null;
		}
	};

	private static final class BasicTypeAdapter<T> implements TypeAdapter<T> {
		private final Class<T> type;

		BasicTypeAdapter(Class<T> type) {
			this.type = type;
		}

		public void putToMap(T value, String key, Map<String, Object> target) {
			// A null value writes no entry, so it reads back as null.
			if (value != null) {
				target.put(key, BasicTypeResolver.INSTANCE.toStringValue(value));
			}
		}

		@SuppressWarnings("unchecked")
		public T getFromMap(String key, Map<String, Object> from) {
			// An empty string gives null for every non-String type. For a primitive field, the
			// reflective adapter then skips the set.
			return (T) BasicTypeResolver.INSTANCE.resolveValue(from.get(key), type);
		}
	}
}
