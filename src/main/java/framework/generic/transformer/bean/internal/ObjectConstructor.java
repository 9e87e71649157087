package framework.generic.transformer.bean.internal;

/**
 * Creates a new instance of one type on each call.
 */
public interface ObjectConstructor<T> {
	/**
	 * Declares no checked exception; the shown implementation throws BeanMapperException on
	 * failure.
	 */
	public T construct();
}
