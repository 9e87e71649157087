/*
 * Builds a TypeAdapter for a TypeToken using the BeanMapper, or returns null when declining.
 */
package framework.generic.transformer.bean;

public interface TypeAdapterFactory {
  public <T> TypeAdapter<T> create(BeanMapper context, TypeToken<T> type);
}
