/*
 * Stores a ListType's element type and element name as given. One element Type instance may be
 * shared by several lists, as the example's input and output items lists do.
 */
package framework.generic.api.field.impl;

import framework.generic.api.field.ListType;
import framework.generic.api.field.Type;

/**
 * 序列类型实现。
 */
public class ListTypeImpl implements ListType {

    private final Type elementType;

    private final String elementName;

    public ListTypeImpl(Type elementType, String elementName) {
        this.elementType = elementType;
        this.elementName = elementName;
    }

    @Override
    public Type getElementType() {
        return elementType;
    }

    @Override
    public String getElementName() {
        return elementName;
    }
}
