package framework.generic.transformer.bean;

import framework.generic.transformer.bean.internal.GeneralTypes;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A type with its generic arguments. An anonymous subclass keeps the argument that erasure would
 * lose: {@code new TypeToken<Map<String, Address>>(){}}.
 */
public class TypeToken<T> {
	private final Type type;
	private final Class<? super T> rawType;

	/**
	 * Takes the type argument of the anonymous subclass.
	 */
	protected TypeToken() {
		// getClass() is the anonymous subclass; its generic superclass carries the argument
		// written in the source.
		Type superclass = getClass().getGenericSuperclass();
		if (!(superclass instanceof ParameterizedType)) {
			// A raw subclass such as new TypeToken(){} has no argument to read.
			throw new BeanMapperException("missing type parameter");
		}
		this.type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
		this.rawType = rawTypeOf(type);
	}

	private TypeToken(Type type) {
		this.type = type;
		this.rawType = rawTypeOf(type);
	}

	@SuppressWarnings("unchecked")
	private static <T> Class<? super T> rawTypeOf(Type type) {
		return (Class<? super T>) GeneralTypes.getRawType(type);
	}

	public static TypeToken<?> get(Type type) {
		// The token's T is Object; callers cast it to the type they passed.
		return new TypeToken<Object>(type);
	}

	public Type getType() {
		return type;
	}

	public Class<? super T> getRawType() {
		return rawType;
	}
}
