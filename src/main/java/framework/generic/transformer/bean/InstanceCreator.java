package framework.generic.transformer.bean;

import java.lang.reflect.Type;

/**
 * Takes a Type rather than a Class, so a creator can see generic arguments.
 */
public interface InstanceCreator<T> {

	/**
	 * 创建对象实例的操作。
	 * @param type 对象实例的类型
	 * @return 创建的对象实例类型
	 */
	public T createInstance(final Type type);

}
