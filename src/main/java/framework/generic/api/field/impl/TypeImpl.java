package framework.generic.api.field.impl;

import framework.generic.api.field.Type;

/**
 * 简单类型，字段值为字符串。
 */
public class TypeImpl implements Type {
}
