/*
 * Checks that the XML transformer writes a map under a response root with escaped text, and parses
 * it back. Lists become repeated elements, and a null becomes an empty element that reads back as
 * an empty string. Malformed XML raises TransformException. A DOCTYPE with an external entity must
 * parse without the referenced file's content showing up in the result.
 */
package framework.generic.transformer.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import framework.generic.transformer.TransformException;
import framework.generic.transformer.XmlTransformer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlTransformerFactoryTest {

	private final XmlTransformer transformer = new XmlTransformerFactory().createTransformer();

	@Test
	void mapGoesToXmlAndBack() {
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("customer", Collections.singletonMap("name", "Bob & <Co>"));
		data.put("item", Arrays.asList("pen", "ink"));
		data.put("note", null);

		String xml = transformer.toXml(data);

		// &, < and > are escaped as entities, each list item becomes its own item element, and the
		// null note is written as <note/>.
		assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\" ?><response><customer><name>Bob &amp; &lt;Co&gt;</name>"
				+ "</customer><item>pen</item><item>ink</item><note/></response>", xml);
		Map<String, Object> expected = new LinkedHashMap<>(data);
		// Reading back cannot tell an empty element from null, so note is expected as "".
		expected.put("note", "");
		// Map equality ignores implementation, so the singletonMap matches the nested map that was
		// parsed back.
		assertEquals(expected, transformer.toMap(xml));
	}

	@Test
	void malformedXmlFails() {
		// The a element is never closed before response ends.
		assertThrows(TransformException.class, () -> transformer.toMap("<response><a></response>"));
	}

	@Test
	void externalEntityIsNotFetched(@TempDir File dir) throws Exception {
		File secret = new File(dir, "secret.txt");
		Files.write(secret.toPath(), "SECRET".getBytes("UTF-8"));
		// The entity x refers to the temp file by its file URI, and its reference sits inside
		// element a.
		String xml = "<?xml version=\"1.0\"?><!DOCTYPE response [<!ENTITY x SYSTEM \"" + secret.toURI()
				+ "\">]><response><a>&x;</a><b>1</b></response>";

		Map<String, Object> map = transformer.toMap(xml);

		// toMap must return normally, and no value in the printed map may contain the file's text.
		assertFalse(String.valueOf(map).contains("SECRET"));
	}
}
