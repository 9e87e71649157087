/*
 * Converts between maps and "sharp" text. Parsing is handed to SharpDataParser; writing asks the
 * ServiceConfigProvider for the service's output definition and then calls SharpDataCreator. The
 * provider must be set on the factory before createTransformer, because each transformer copies it
 * when it is built.
 */
package framework.generic.transformer.support;

import framework.generic.api.ServiceConfig;
import framework.generic.api.spi.ServiceConfigProvider;
import framework.generic.transformer.SharpTextTransformer;
import framework.generic.transformer.protocol.SharpDataCreator;
import framework.generic.transformer.protocol.SharpDataParser;
import framework.generic.transformer.protocol.SharpProtocol;

import java.util.Map;

public class SharpTextTransformerFactory extends AbstractTransformerFactory {
	public static class SharpTextTransformerImpl implements
			SharpTextTransformer {
		private SharpDataCreator sharpDataCreator = null;
		private SharpDataParser sharpDataParser = null;
		private ServiceConfigProvider serviceConfigProvider;

		{
			sharpDataCreator = new SharpDataCreator();
			sharpDataParser = new SharpDataParser();
		}

		/**
		 * The provider is copied here and into the parser, so setting a new provider on the
		 * factory later does not change transformers that already exist.
		 */
		SharpTextTransformerImpl(ServiceConfigProvider serviceConfigProvider) {
			sharpDataParser.setServiceConfigProvider(serviceConfigProvider);
			this.serviceConfigProvider = serviceConfigProvider;
		};

		public String toSharpText(Map<String, Object> textData) {
			// The service, method and version keys are removed from the caller's map, so they are
			// not written as data, and the caller sees them gone afterwards.
			String service = (String) textData.remove(SharpProtocol.SERVICE_KEY);
			String method = (String) textData.remove(SharpProtocol.METHOD);
			String version = (String) textData.remove(SharpProtocol.VERSION_KEY);
			ServiceConfig serviceConfig = serviceConfigProvider
					.getServiceConfig(service, method, version);
			// Only the entries left in the map are written, laid out by the config's outputs; a
			// missing config or provider fails here.
			return this.sharpDataCreator.sharpText(textData,
					serviceConfig.getOutputs());
		}

		public Map<String, Object> toMap(String plainText) {
			return sharpDataParser.parse(plainText);
		}

	}

	private ServiceConfigProvider serviceConfigProvider;

	public SharpTextTransformer createTransformer() {
		return new SharpTextTransformerImpl(serviceConfigProvider);
	}

	public void setServiceConfigProvider(
			ServiceConfigProvider serviceConfigProvider) {
		this.serviceConfigProvider = serviceConfigProvider;
	}

}
