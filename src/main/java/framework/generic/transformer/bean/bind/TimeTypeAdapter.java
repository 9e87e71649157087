/*
 * Converts java.sql.Time to and from its string form in a field map. FACTORY matches only the
 * exact Time class, and the adapter writes toString, hh:mm:ss, and parses it back with
 * Time.valueOf.
 */
package framework.generic.transformer.bean.bind;

import framework.generic.transformer.bean.BeanMapper;
import framework.generic.transformer.bean.TypeAdapter;
import framework.generic.transformer.bean.TypeAdapterFactory;
import framework.generic.transformer.bean.TypeToken;

import java.sql.Time;
import java.util.Map;

/**
 * Adapter for java.sql.Time, stored as its string form.
 */
public final class TimeTypeAdapter implements TypeAdapter<Time> {
  public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    @Override
    public <T> TypeAdapter<T> create(BeanMapper beanMapper
    		, TypeToken<T> typeToken) {
      return typeToken.getRawType() == Time.class
          ? (TypeAdapter<T>) new TimeTypeAdapter() : null;
    }
  };

  @Override
  public void putToMap(Time value, String fieldName
		  , Map<String, Object> context) {
	  // A null time writes nothing, so reading that field returns null.
	  if(value != null) {
		  context.put(fieldName, value.toString());
		}
  }

  @Override
  public Time getFromMap(String fieldName, Map<String, Object> context) {
	Object obj = context.get(fieldName);
	if(obj != null) {
		// valueOf throws IllegalArgumentException when the stored text is not in hh:mm:ss form.
		return Time.valueOf(obj.toString());
	}
	return null;
  }
}
