/*
 * Converts between a bean and a string-keyed map in both directions, taking the target either as a
 * Class or as a TypeToken for generic types.
 */
package framework.generic.transformer;

import framework.generic.transformer.bean.TypeToken;

import java.util.Map;

/**
 * 
 * Java Bean 对象数据转换接口
 * <p>
 * 主要用于实现各种数据类型之间的相互转换
 * </p>
 * 
 */
public interface JavaBeanTransformer extends DataTransformer {
	public <T> Map<String,Object> toMap(T bean);
	
	public <T> T toBean(Map<String,Object> data, Class<T> bean);
	
	public <T> T toBean(Map<String,Object> data, TypeToken<T> typeToken);
}
