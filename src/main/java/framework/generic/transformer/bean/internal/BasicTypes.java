package framework.generic.transformer.bean.internal;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * The types stored in a map as one string value.
 */
public final class BasicTypes {

	/**
	 * Primitives are not listed; isBasicType tests them separately.
	 */
	private static final Set<Class<?>> TYPES = new HashSet<Class<?>>(Arrays.<Class<?>>asList(
			Boolean.class, Character.class, Byte.class, Short.class, Integer.class, Long.class,
			Float.class, Double.class, String.class, BigDecimal.class, BigInteger.class));

	private BasicTypes() {
	}

	/**
	 * Primitives, their wrappers, String, BigDecimal, BigInteger, and Date with its subclasses.
	 */
	public static boolean isBasicType(Class<?> type) {
		// Date is tested by assignability, so java.sql.Date, Time and Timestamp also count as
		// basic.
		return type.isPrimitive() || TYPES.contains(type) || Date.class.isAssignableFrom(type);
	}
}
