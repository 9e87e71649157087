package framework.generic.transformer.bean;

import framework.generic.transformer.bean.bind.ArrayTypeAdapter;
import framework.generic.transformer.bean.bind.CollectionTypeAdapterFactory;
import framework.generic.transformer.bean.bind.DateTypeAdapter;
import framework.generic.transformer.bean.bind.MapTypeAdapterFactory;
import framework.generic.transformer.bean.bind.ReflectiveTypeAdapterFactory;
import framework.generic.transformer.bean.bind.SqlDateTypeAdapter;
import framework.generic.transformer.bean.bind.TimeTypeAdapter;
import framework.generic.transformer.bean.bind.TypeAdapters;
import framework.generic.transformer.bean.internal.ConstructorConstructor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Java Bean 与 Map 之间的转换
 * <p>
 * Basic values become strings, beans become maps, arrays and collections become lists.
 * </p>
 */
public class BeanMapper {

	/**
	 * Filled once in the constructor and only read afterwards.
	 */
	private final List<TypeAdapterFactory> factories = new ArrayList<TypeAdapterFactory>();

	/**
	 * The factories are asked in this order; the reflective one takes any type, so it is last.
	 */
	public BeanMapper() {
		ConstructorConstructor constructorConstructor = new ConstructorConstructor();
		// The date adapters precede BASIC_TYPE_FACTORY, which also accepts Date and its
		// subclasses, so they must be asked first.
		factories.add(DateTypeAdapter.FACTORY);
		factories.add(SqlDateTypeAdapter.FACTORY);
		factories.add(TimeTypeAdapter.FACTORY);
		factories.add(TypeAdapters.BASIC_TYPE_FACTORY);
		// Arrays, collections and maps come before the reflective factory, which would otherwise
		// map their internal fields.
		factories.add(ArrayTypeAdapter.FACTORY);
		factories.add(new CollectionTypeAdapterFactory(constructorConstructor));
		factories.add(new MapTypeAdapterFactory(constructorConstructor, false));
		factories.add(new ReflectiveTypeAdapterFactory(constructorConstructor));
	}

	/**
	 * Returns the first non-null adapter that the factories create for the type.
	 */
	public <T> TypeAdapter<T> getAdapter(TypeToken<T> typeToken) {
		for (TypeAdapterFactory factory : factories) {
			TypeAdapter<T> adapter = factory.create(this, typeToken);
			if (adapter != null) {
				return adapter;
			}
		}
		// Reached only if every factory declines; the reflective factory always returns an
		// adapter, so the list above never gets here.
		return null;
	}

	@SuppressWarnings("unchecked")
	public <T> Map<String, Object> toMap(T bean) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		// The runtime class picks the adapter, so a null bean throws NullPointerException here.
		TypeAdapter<T> adapter = (TypeAdapter<T>) getAdapter(TypeToken.get(bean.getClass()));
		// A null field name: the bean's fields go straight into the new map.
		adapter.putToMap(bean, null, map);
		return map;
	}

	@SuppressWarnings("unchecked")
	public <T> T fromMap(Map<String, Object> map, Class<T> clazz) {
		return fromMap(map, (TypeToken<T>) TypeToken.get(clazz));
	}

	public <T> T fromMap(Map<String, Object> map, TypeToken<T> typeToken) {
		// A null fieldName makes the adapter read this map itself, not an entry in it.
		return getAdapter(typeToken).getFromMap(null, map);
	}

	/**
	 * No pattern is set, so DateTypeAdapter writes dates in ISO 8601 form.
	 */
	public String getDatePattern() {
		return null;
	}
}
