/*
 * Immutable holder for a field's type, name and required flag. The getters return exactly what the
 * constructor received.
 */
package framework.generic.api.field.impl;

import framework.generic.api.field.Field;
import framework.generic.api.field.Type;

/**
 * 数据字段实现。
 */
public class FieldImpl implements Field {

    private final Type type;

    private final String name;

    private final boolean required;

    /**
     * 构造一个非必填字段。
     */
    public FieldImpl(Type type, String name) {
        // Delegates with required set to false, so a field built this way accepts null or empty
        // values.
        this(type, name, false);
    }

    public FieldImpl(Type type, String name, boolean required) {
        this.type = type;
        this.name = name;
        this.required = required;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public boolean isRequired() {
        return required;
    }
}
