package framework.generic.transformer.bean.internal;

import framework.generic.transformer.bean.BeanMapperException;

import java.lang.invoke.MethodType;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converts the basic types (see BasicTypes) to and from their string values.
 */
public enum BasicTypeResolver {
	INSTANCE;

	/**
	 * A java.util.Date is written in UTC ISO 8601 form; java.sql.Date, Time and Timestamp in
	 * their own toString forms, which their valueOf methods read back.
	 */
	public String toStringValue(Object value) {
		if (value == null) {
			return null;
		}
		// The check is on the exact class, so Timestamp and the other subclasses use toString.
		// Milliseconds are dropped: 631152005123L writes as 1990-01-01T00:00:05Z.
		return value.getClass() == Date.class ? iso8601Format().format((Date) value) : value.toString();
	}

	/**
	 * A primitive type gives its wrapper. An empty string gives null for every type but String,
	 * as a Sharp text field may be empty.
	 */
	public Object resolveValue(Object value, Class<?> type) {
		// wrap() turns int into Integer and leaves other classes as they are, so one branch serves
		// both.
		Class<?> target = MethodType.methodType(type).wrap().returnType();
		// A value already of the target type, such as an Integer for an int field, is returned
		// untouched.
		if (value == null || target.isInstance(value)) {
			return value;
		}
		String text = value.toString();
		if (target == String.class) {
			return text;
		} else if (text.isEmpty()) {
			return null;
		} else if (target == Boolean.class) {
			return Boolean.valueOf(text);
		} else if (target == Character.class) {
			// Only the first character is kept: "ab" gives 'a'.
			return text.charAt(0);
		} else if (target == Byte.class) {
			return Byte.valueOf(text);
		} else if (target == Short.class) {
			return Short.valueOf(text);
		} else if (target == Integer.class) {
			// Malformed or out-of-range text, such as "2147483648", throws NumberFormatException
			// rather than BeanMapperException.
			return Integer.valueOf(text);
		} else if (target == Long.class) {
			return Long.valueOf(text);
		} else if (target == Float.class) {
			return Float.valueOf(text);
		} else if (target == Double.class) {
			return Double.valueOf(text);
		} else if (target == BigDecimal.class) {
			return new BigDecimal(text);
		} else if (target == BigInteger.class) {
			return new BigInteger(text);
		} else if (target == java.sql.Date.class) {
			return java.sql.Date.valueOf(text);
		} else if (target == Time.class) {
			return Time.valueOf(text);
		} else if (target == Timestamp.class) {
			return Timestamp.valueOf(text);
		} else if (target == Date.class) {
			try {
				return iso8601Format().parse(text);
			} catch (ParseException e) {
				throw new BeanMapperException("parse date failed :" + text, e);
			}
		}
		// A type BasicTypes accepts but no branch handles, such as another Date subclass, ends
		// here.
		throw new BeanMapperException("not a basic type: " + type);
	}

	private static DateFormat iso8601Format() {
		// A new format on each call, since SimpleDateFormat is not thread-safe; Locale.US keeps
		// the output in ASCII digits.
		DateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		iso8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return iso8601Format;
	}
}
