/*
 * Contract for turning a ClazzInfo into an array of classes.
 */
package framework.generic.transformer.util;

public interface TypeExtractor {
    Class<?>[] extract(ClazzInfo<?> typeToken);
}
