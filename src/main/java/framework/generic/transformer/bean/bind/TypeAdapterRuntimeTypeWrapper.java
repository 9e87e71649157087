package framework.generic.transformer.bean.bind;

import framework.generic.transformer.bean.BeanMapper;
import framework.generic.transformer.bean.TypeAdapter;
import framework.generic.transformer.bean.TypeToken;
import framework.generic.transformer.bean.internal.BasicTypes;

import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Chooses the write adapter by the value's runtime class. Reads always go to the declared
 * delegate.
 */
final class TypeAdapterRuntimeTypeWrapper<T> implements TypeAdapter<T> {
	private final BeanMapper mapperContext;
	private final TypeAdapter<T> delegate;
	private final Type type;

	TypeAdapterRuntimeTypeWrapper(BeanMapper context
			, TypeAdapter<T> delegate, Type type) {
		this.mapperContext = context;
		this.delegate = delegate;
		this.type = type;
	}

	/**
	 * Returns the runtime class of {@code value} when {@code type} is Object,
	 * a type variable or a class and {@code value} is not null.
	 * Returns {@code type} otherwise.
	 */
	private Type getRuntimeTypeIfMoreSpecific(Type type, Object value) {
		// Any Class counts, so a declared Number holding an Integer resolves to Integer.
		if(value != null && (type == Object.class || type instanceof TypeVariable || type instanceof Class)) {
			type = value.getClass();
		}
		return type;
	}

	@Override
	public void putToMap(T value, String fieldName
			, Map<String, Object> context) {
		Map<String, Object> targetContext = context;
		// For a declared plain class with a field name, a new nested map is stored under
		// fieldName. The chosen adapter then writes into it, still given fieldName. A null value
		// gets no map, so it reads back as null.
		if (value != null && type instanceof Class &&
				!BasicTypes.isBasicType((Class) type) &&
				fieldName != null &&
				!Collection.class.isAssignableFrom((Class) type) &&
				!((Class) type).isArray()) {
			targetContext = new LinkedHashMap<>();
			context.put(fieldName, targetContext);
		}
		TypeAdapter chosen = delegate;
		Type runtimeType = getRuntimeTypeIfMoreSpecific(type, value);
		// Identity comparison. When the value's class equals the declared class, the delegate is
		// used without a lookup.
		if (runtimeType != type) {
			TypeAdapter runtimeTypeAdapter = mapperContext.getAdapter(TypeToken.get(runtimeType));
			// Preference order: a non-reflective adapter for the runtime type, then a
			// non-reflective delegate, then the reflective adapter for the runtime type.
			if (!(runtimeTypeAdapter instanceof ReflectiveTypeAdapterFactory.Adapter)) {
				// The user registered a type adapter for the runtime type, so we will use that
				chosen = runtimeTypeAdapter;
			} else if (!(delegate instanceof ReflectiveTypeAdapterFactory.Adapter)) {
				// The user registered a type adapter for Base class, so we prefer it over the
				// reflective type adapter for the runtime type
				chosen = delegate;
			} else {
				// Use the type adapter for runtime type
				chosen = runtimeTypeAdapter;
			}
		}
		chosen.putToMap(value, fieldName, targetContext);
	}

	@Override
	public T getFromMap(String fieldName
			, Map<String, Object> context) {
		// No runtime type is known when reading, so the declared type's adapter decides.
		return delegate.getFromMap(fieldName, context);
	}
}
