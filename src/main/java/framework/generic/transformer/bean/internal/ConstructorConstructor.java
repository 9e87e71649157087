package framework.generic.transformer.bean.internal;

import framework.generic.transformer.bean.BeanMapperException;
import framework.generic.transformer.bean.TypeToken;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Gives an ObjectConstructor for a type: its no-argument constructor, or for a collection or map
 * interface, a plain implementation of it.
 */
public final class ConstructorConstructor {

	/**
	 * Tried in order, so each interface gets the first class that implements it: a List or a
	 * Collection gets ArrayList, a Set LinkedHashSet, a SortedSet TreeSet, a Queue LinkedList.
	 */
	private static final Class<?>[] IMPLEMENTATIONS = { ArrayList.class, LinkedHashSet.class,
			TreeSet.class, LinkedList.class, LinkedHashMap.class, TreeMap.class };

	/**
	 * A type that can't be made fails on construct(), so it can still be written to a map.
	 */
	public <T> ObjectConstructor<T> get(final TypeToken<T> typeToken) {
		// The implementation is chosen once; each construct() call looks up its constructor again.
		final Class<?> implementation = implementationOf(typeToken.getRawType());
		return new ObjectConstructor<T>() {
			@SuppressWarnings("unchecked")
			public T construct() {
				try {
					// Only a no-argument constructor is looked up; a missing one, or an abstract
					// class with no listed implementation, fails here.
					Constructor<?> constructor = implementation.getDeclaredConstructor();
					// Private constructors are allowed.
					constructor.setAccessible(true);
					return (T) constructor.newInstance();
				} catch (Exception e) {
					throw new BeanMapperException("unable to construct " + typeToken.getType(), e);
				}
			}
		};
	}

	private static Class<?> implementationOf(Class<?> type) {
		// Interfaces carry the abstract modifier, so List, Set and Map reach the table.
		if (Modifier.isAbstract(type.getModifiers())) {
			for (Class<?> implementation : IMPLEMENTATIONS) {
				if (type.isAssignableFrom(implementation)) {
					return implementation;
				}
			}
		}
		return type;
	}
}
