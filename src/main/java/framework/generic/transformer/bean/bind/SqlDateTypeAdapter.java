/*
 * Converts java.sql.Date to and from its string form in a field map. FACTORY returns this adapter
 * only when the raw type is exactly java.sql.Date, so subclasses get null. The adapter writes
 * toString, yyyy-mm-dd, and reads it back with Date.valueOf.
 */
package framework.generic.transformer.bean.bind;

import framework.generic.transformer.bean.BeanMapper;
import framework.generic.transformer.bean.TypeAdapter;
import framework.generic.transformer.bean.TypeAdapterFactory;
import framework.generic.transformer.bean.TypeToken;

import java.sql.Date;
import java.util.Map;

/**
 * Adapter for java.sql.Date, stored as its string form.
 */
public final class SqlDateTypeAdapter implements TypeAdapter<java.sql.Date> {
  public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    @Override public <T> TypeAdapter<T> create(BeanMapper beanMapper
    		, TypeToken<T> typeToken) {
      return typeToken.getRawType() == Date.class
          ? (TypeAdapter<T>) new SqlDateTypeAdapter() : null;
    }
  };

  @Override
  public void putToMap(java.sql.Date value, String fieldName
		  , Map<String, Object> context) {
	  // A null date writes nothing, so reading that field returns null.
	  if(value != null) {
		  context.put(fieldName, value.toString());
		}
  }

  @Override
  public java.sql.Date getFromMap(String fieldName
		  , Map<String, Object> context) {
	Object obj = context.get(fieldName);
	if(obj != null) {
		// valueOf throws IllegalArgumentException when the stored text is not in yyyy-[m]m-[d]d
		// form.
		return java.sql.Date.valueOf(obj.toString());
	}
    return null;
  }
}
