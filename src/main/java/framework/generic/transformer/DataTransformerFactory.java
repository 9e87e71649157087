/*
 * Declares a factory that hands out a DataTransformer from a no-argument call.
 */
package framework.generic.transformer;

public interface DataTransformerFactory {
    DataTransformer createTransformer();
}
