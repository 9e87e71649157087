package framework.generic.transformer.util;

import framework.generic.transformer.bean.TypeToken;

/**
 * Type information with its generic arguments, made like a TypeToken by an anonymous subclass:
 * {@code new ClazzInfo<List<String>>(){}}.
 */
public abstract class ClazzInfo<T> extends TypeToken<T> {
}
