/*
 * Turns a reflected Field into a translated name string.
 */
package framework.generic.transformer.bean;

import java.lang.reflect.Field;

public interface FieldNamingStrategy {
	public String translateName(final Field f);
}
