/*
 * Adds an element type and a per-element field name to Type.
 */
package framework.generic.api.field;

/**
 * 序列类型，每个元素为同一类型。
 */
public interface ListType extends Type {
    Type getElementType();

    /**
     * 元素的字段名。
     */
    String getElementName();
}
