/*
 * A structure's members are ordinary Fields, so structures can nest.
 */
package framework.generic.api.field;

import java.util.List;

/**
 * 结构体类型，由若干成员字段组成。
 */
public interface StructureType extends Type {
    List<Field> getFields();
}
