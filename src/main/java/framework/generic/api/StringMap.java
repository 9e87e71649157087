/*
 * A String-keyed map type that keeps insertion order.
 */
package framework.generic.api;

import java.util.LinkedHashMap;

/**
 * 以字符串为键的Map，保持插入顺序。
 */
public class StringMap<V> extends LinkedHashMap<String, V> {
    private static final long serialVersionUID = 2417283315396578613L;
}
