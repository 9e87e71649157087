/*
 * Shared base for the transformer factories below; it adds nothing to DataTransformerFactory.
 */
package framework.generic.transformer.support;

import framework.generic.transformer.DataTransformerFactory;

public abstract class AbstractTransformerFactory implements
		DataTransformerFactory {

}
