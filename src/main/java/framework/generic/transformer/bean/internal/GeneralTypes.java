package framework.generic.transformer.bean.internal;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.Arrays;

/**
 * Reads raw classes and generic arguments off reflected types.
 */
public final class GeneralTypes {

	private GeneralTypes() {
	}

	/**
	 * A type variable has no class of its own and gives Object.
	 */
	public static Class<?> getRawType(Type type) {
		if (type instanceof Class) {
			return (Class<?>) type;
		} else if (type instanceof ParameterizedType) {
			return (Class<?>) ((ParameterizedType) type).getRawType();
		} else if (type instanceof GenericArrayType) {
			Type componentType = ((GenericArrayType) type).getGenericComponentType();
			// An empty array gives the array class: List<String>[] becomes List[].class.
			return Array.newInstance(getRawType(componentType), 0).getClass();
		} else if (type instanceof WildcardType) {
			// Only the first upper bound is used; ? super X has Object as its upper bound.
			return getRawType(((WildcardType) type).getUpperBounds()[0]);
		}
		return Object.class;
	}

	public static Type getArrayComponentType(Type array) {
		// Any other Type form, such as a type variable, fails the Class cast.
		return array instanceof GenericArrayType
				? ((GenericArrayType) array).getGenericComponentType()
				: ((Class<?>) array).getComponentType();
	}

	/**
	 * The first generic argument, or Object for a raw collection.
	 */
	public static Type getCollectionElementType(Type context, Class<?> contextRawType) {
		return typeArguments(context, 1)[0];
	}

	/**
	 * The key type at index 0 and the value type at index 1, Object for a raw map.
	 */
	public static Type[] getMapKeyAndValueTypes(Type context, Class<?> contextRawType) {
		return typeArguments(context, 2);
	}

	private static Type[] typeArguments(Type context, int count) {
		if (context instanceof ParameterizedType) {
			// The declared arguments are returned whatever their number; count only sizes the
			// Object fallback.
			return ((ParameterizedType) context).getActualTypeArguments();
		}
		Type[] objects = new Type[count];
		Arrays.fill(objects, Object.class);
		return objects;
	}
}
