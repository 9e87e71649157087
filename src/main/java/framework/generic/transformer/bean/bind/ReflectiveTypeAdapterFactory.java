package framework.generic.transformer.bean.bind;

import framework.generic.transformer.bean.BeanMapper;
import framework.generic.transformer.bean.BeanMapperException;
import framework.generic.transformer.bean.TypeAdapter;
import framework.generic.transformer.bean.TypeAdapterFactory;
import framework.generic.transformer.bean.TypeToken;
import framework.generic.transformer.bean.internal.ConstructorConstructor;
import framework.generic.transformer.bean.internal.ObjectConstructor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Maps a bean's own and inherited fields, static and transient ones aside, each under its name.
 * It takes any type, so it is registered after the other factories.
 */
public final class ReflectiveTypeAdapterFactory implements TypeAdapterFactory {
	private final ConstructorConstructor constructorConstructor;

	public ReflectiveTypeAdapterFactory(ConstructorConstructor constructorConstructor) {
		this.constructorConstructor = constructorConstructor;
	}

	public <T> TypeAdapter<T> create(BeanMapper mapperContext, TypeToken<T> typeToken) {
		List<Field> fields = new ArrayList<Field>();
		// Stops at Object, or at null when the type is an interface; subclass fields come before
		// inherited ones.
		for (Class<?> raw = typeToken.getRawType(); raw != null && raw != Object.class; raw = raw.getSuperclass()) {
			for (Field field : raw.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
					// Bean fields are usually private or package-private, so reflection needs
					// access to read and set them.
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		// The constructor is only invoked by getFromMap, so a class without a no-argument
		// constructor can still be written.
		return new Adapter<T>(mapperContext, constructorConstructor.get(typeToken), fields);
	}

	public static final class Adapter<T> implements TypeAdapter<T> {
		private final BeanMapper mapperContext;
		private final ObjectConstructor<T> constructor;
		private final List<Field> fields;

		Adapter(BeanMapper mapperContext, ObjectConstructor<T> constructor, List<Field> fields) {
			this.mapperContext = mapperContext;
			this.constructor = constructor;
			this.fields = fields;
		}

		/**
		 * Writes the fields into the given map: where a bean needs a map of its own, the
		 * TypeAdapterRuntimeTypeWrapper has already stored one under fieldName and hands it in.
		 */
		public void putToMap(T value, String fieldName, Map<String, Object> context) {
			// A null bean writes nothing, so its key is absent and reads back as null.
			if (value == null) {
				return;
			}
			try {
				for (Field field : fields) {
					// Fields are written in list order, subclass first, which sets the key order
					// of a LinkedHashMap context.
					fieldAdapter(field).putToMap(field.get(value), field.getName(), context);
				}
			} catch (IllegalAccessException e) {
				throw new BeanMapperException(e);
			}
		}

		/**
		 * Reads the given map for a null fieldName, else the map stored under fieldName; a field
		 * is read only when that map holds its name.
		 */
		@SuppressWarnings("unchecked")
		public T getFromMap(String fieldName, Map<String, Object> context) {
			// The cast fails with ClassCastException if the entry under fieldName is not a map.
			Map<String, Object> fieldContext = fieldName == null ? context : (Map<String, Object>) context.get(fieldName);
			// A missing nested map gives a null bean, not an empty one.
			if (fieldContext == null) {
				return null;
			}
			// Built only after the map is found, so an absent entry never needs a constructor.
			T bean = constructor.construct();
			try {
				for (Field field : fields) {
					// An absent key leaves the field as construction set it, so Address.floor
					// stays -1 when the map lacks it.
					if (fieldContext.containsKey(field.getName())) {
						Object value = fieldAdapter(field).getFromMap(field.getName(), fieldContext);
						// An empty value leaves a primitive field at its default.
						if (value != null || !field.getType().isPrimitive()) {
							field.set(bean, value);
						}
					}
				}
			} catch (IllegalAccessException e) {
				throw new BeanMapperException(e);
			}
			return bean;
		}

		/**
		 * Looked up on use rather than at creation, so a bean may hold a field of its own type.
		 */
		@SuppressWarnings("unchecked")
		private TypeAdapter<Object> fieldAdapter(Field field) {
			// The generic type keeps arguments such as List<String> or Map<String, Address> that
			// getType() would drop.
			Type type = field.getGenericType();
			TypeAdapter<Object> adapter = (TypeAdapter<Object>) mapperContext.getAdapter(TypeToken.get(type));
			return new TypeAdapterRuntimeTypeWrapper<Object>(mapperContext, adapter, type);
		}
	}
}
