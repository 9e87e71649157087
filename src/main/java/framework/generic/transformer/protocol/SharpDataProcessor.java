/*
 * Declares an empty class with no fields or methods.
 */
package framework.generic.transformer.protocol;

public class SharpDataProcessor {
}
