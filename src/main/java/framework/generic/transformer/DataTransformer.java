package framework.generic.transformer;

/**
 * 数据转换接口
 * <p>
 * 主要用于实现各种数据类型之间的相互转换
 * </p>
 *
 */
public interface DataTransformer {

}
