/*
 * Holds a single eagerly created instance that maps each concrete Type implementation class to one
 * of the shared adapters in SharpDataAdapters. The parser, the creator and the recursive adapters
 * all fetch adapters from it by exact class lookup.
 */
package framework.generic.transformer.protocol;

import edu.emory.mathcs.backport.java.util.Collections;

import framework.generic.api.field.impl.TypeImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * 类型适配器实例工厂。
 * 根据字段类型获取相应的类型解析适配器。
 */
public final class FieldAdapterFactory {

    /**
     * 单例工厂。
     */
    private final static FieldAdapterFactory factory = new FieldAdapterFactory();

    /**
     * The typeAdapters initializer runs before this body, so the map already exists here even
     * though it is declared further down.
     */
    private FieldAdapterFactory() {
        typeAdapters.put(SharpDataAdapters.SIMPLE_TYPE_ADAPTER.getType(), SharpDataAdapters.SIMPLE_TYPE_ADAPTER);
        typeAdapters.put(SharpDataAdapters.STRUCT_TYPE_ADAPTER.getType(), SharpDataAdapters.STRUCT_TYPE_ADAPTER);
        typeAdapters.put(SharpDataAdapters.LIST_TYPE_ADAPTER.getType(), SharpDataAdapters.LIST_TYPE_ADAPTER);

        // The map is wrapped only after the three puts, because the read-only view rejects any
        // later writes.
        typeAdapters = Collections.unmodifiableMap(typeAdapters);
    }

    /**
     * 获得工厂实例。
     * @return 返回单例工厂。
     */
    public static FieldAdapterFactory getFactory() {
        return factory;
    }

    /**
     * 类型-适配器的映射表。
     */
    Map<Class<?>, FieldAdapter> typeAdapters = new HashMap<>();

    /**
     * 获取给定类型的适配器
     *
     * @param type 字段类型
     * @return 返回给定字段类型的适配器。
     */
    public FieldAdapter getAdapter(Class<?> type) {
        // The match is on the exact class, so an unregistered class, including a subclass of
        // TypeImpl, yields null.
        return typeAdapters.get(type);
    }

    public static void main(String[] args) {
        FieldAdapter adapter = getFactory().getAdapter(TypeImpl.class);
        System.out.println(adapter);
    }
}
