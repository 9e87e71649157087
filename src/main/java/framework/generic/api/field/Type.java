package framework.generic.api.field;

/**
 * 字段类型。
 * Sharp adapters are chosen by the implementation class of a field's type.
 */
public interface Type {
}
