/*
 * Pairs a field name with its Type and a required flag.
 */
package framework.generic.api.field;

/**
 * 数据字段定义。
 */
public interface Field {
    String getName();

    Type getType();

    /**
     * 必填字段的值不能为null或""。
     */
    boolean isRequired();
}
