/*
 * Writes a typed value into a map under a key and reads it back.
 */
package framework.generic.transformer.bean;

import java.util.Map;

public interface TypeAdapter<T> {
    public void putToMap(T value, String key, Map<String, Object> target);
    public T getFromMap(String key, Map<String, Object> from);
}
