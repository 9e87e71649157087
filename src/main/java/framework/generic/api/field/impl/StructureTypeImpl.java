/*
 * Wraps the member field list as given. The list is not copied, so later changes to it show
 * through getFields.
 */
package framework.generic.api.field.impl;

import framework.generic.api.field.Field;
import framework.generic.api.field.StructureType;

import java.util.List;

/**
 * 结构体类型实现。
 */
public class StructureTypeImpl implements StructureType {

    private final List<Field> fields;

    public StructureTypeImpl(List<Field> fields) {
        this.fields = fields;
    }

    @Override
    public List<Field> getFields() {
        return fields;
    }
}
