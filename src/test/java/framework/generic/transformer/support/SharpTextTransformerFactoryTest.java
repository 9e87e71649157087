/*
 * Tests the Sharp text transformer: a fixed-width POS header followed by '#'-separated fields,
 * braces for structures and brackets for lists, with backslash escaping. The factory gets a
 * service-config provider that records every lookup and returns the same input and output field
 * lists. Requests are parsed with toMap, which takes the service, method and version from the
 * system fields to pick the config. Responses are written with toSharpText in the order of the
 * output fields. The reader is also driven directly to show where it stops.
 */
package framework.generic.transformer.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import framework.generic.api.ServiceConfig;
import framework.generic.api.StringMap;
import framework.generic.api.field.Field;
import framework.generic.api.field.Type;
import framework.generic.api.field.impl.FieldImpl;
import framework.generic.api.field.impl.ListTypeImpl;
import framework.generic.api.field.impl.StructureTypeImpl;
import framework.generic.api.field.impl.TypeImpl;
import framework.generic.transformer.SharpTextTransformer;
import framework.generic.transformer.TransformException;
import framework.generic.transformer.protocol.SharpDataReader;
import framework.generic.transformer.protocol.SharpProtocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SharpTextTransformerFactoryTest {

	/**
	 * "POS-HEADER" is left-justified and padded with spaces to exactly 35 characters, the header
	 * width the tests expect.
	 */
	private static final String HEADER = String.format("%-35s", "POS-HEADER");

	/**
	 * Nine '#'-terminated system values, expected as c, r, s, m, d, ss, v, f and t. The value
	 * "text" still comes out with f set to "sharp".
	 */
	private static final String SYSTEM_FIELDS = "term1#req1#order#query#digest#sess1#1#text#20261212#";

	/**
	 * Collects one service/method/version string per provider call, so tests can see which values
	 * the lookup used and how often it ran.
	 */
	private final List<String> asked = new ArrayList<>();

	private final SharpTextTransformer transformer = createTransformer();

	private SharpTextTransformer createTransformer() {
		Type address = new StructureTypeImpl(Arrays.<Field>asList(
				new FieldImpl(new TypeImpl(), "street"), new FieldImpl(new TypeImpl(), "city")));
		Type item = new StructureTypeImpl(Arrays.<Field>asList(
				new FieldImpl(new TypeImpl(), "sku"), new FieldImpl(new TypeImpl(), "qty")));
		List<Field> inputs = new ArrayList<>();
		// The input list starts with one plain field per protocol request header, then the body
		// fields name, address and items.
		for (String header : SharpProtocol.REQUEST_HEADERS) {
			inputs.add(new FieldImpl(new TypeImpl(), header));
		}
		inputs.add(new FieldImpl(new TypeImpl(), "name"));
		inputs.add(new FieldImpl(address, "address"));
		inputs.add(new FieldImpl(new ListTypeImpl(item, "item"), "items"));
		// The output field c has an extra true argument, and emptyRequiredOutputFails shows that
		// an empty c is rejected. Text fields are written in this list's order.
		List<Field> outputs = Arrays.<Field>asList(new FieldImpl(new TypeImpl(), "c", true),
				new FieldImpl(address, "address"), new FieldImpl(new ListTypeImpl(item, "item"), "items"),
				new FieldImpl(new TypeImpl(), "m"));
		SharpTextTransformerFactory factory = new SharpTextTransformerFactory();
		factory.setServiceConfigProvider((service, method, version) -> {
			asked.add(service + "/" + method + "/" + version);
			return new ServiceConfig(inputs, outputs);
		});
		return factory.createTransformer();
	}

	/**
	 * Takes alternating key and value arguments into an ordered map. An odd number of arguments
	 * runs past the array end.
	 */
	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	@Test
	void requestTextBecomesMap() {
		// In the text, "Bob\#1" contains an escaped '#', so it parses as the single value Bob#1
		// instead of splitting the field.
		Map<String, Object> request = transformer.toMap(
				HEADER + SYSTEM_FIELDS + "Bob\\#1#{Main St#Springfield}#[{pen#2}#{ink#1}]");

		// The lookup ran once, using s, m and v from the system fields.
		assertEquals(Collections.singletonList("order/query/1"), asked);
		Map<String, Object> expected = map("h", HEADER, "c", "term1", "r", "req1", "s", "order", "m", "query",
				"d", "digest", "ss", "sess1", "v", "1", "f", "sharp", "t", "20261212", "name", "Bob#1",
				"address", map("street", "Main St", "city", "Springfield"),
				"items", Arrays.asList(map("sku", "pen", "qty", "2"), map("sku", "ink", "qty", "1")));
		assertEquals(expected, request);
		// Key order matters too: the header and system fields come first, then the body fields in
		// config order.
		assertEquals(new ArrayList<>(expected.keySet()), new ArrayList<>(request.keySet()));
		// Nested structures come back as StringMap instances, not plain maps.
		assertEquals(StringMap.class, request.get("address").getClass());
	}

	@Test
	void responseMapBecomesText() {
		// The lookup takes its method from the "M" key and its version from v, giving
		// order/query/2. Neither s, M nor v appears in the output text.
		Map<String, Object> response = map("s", "order", "M", "query", "v", "2", "h", HEADER, "c", "0000",
				"address", map("street", "Main {St}", "city", "Springfield"),
				"items", Arrays.asList(map("sku", "pen#blue", "qty", "2"), map("sku", "ink", "qty", "1")),
				"m", "ok");

		String text = transformer.toSharpText(response);

		assertEquals(Collections.singletonList("order/query/2"), asked);
		// Braces and '#' inside values are escaped with a backslash, and list items are wrapped in
		// braces.
		assertEquals(HEADER + "0000#{Main \\{St\\}#Springfield}#[{pen\\#blue#2}#{ink#1}]#ok", text);
	}

	@Test
	void responseWithoutHeaderStartsWithSpaces() {
		String text = transformer.toSharpText(map("c", "0000", "address", map()));

		// A missing header becomes 35 spaces. An empty address gives {#}, a missing list gives [],
		// and the absent m adds nothing, not even a separator.
		assertEquals(String.format("%35s", "") + "0000#{#}#[]", text);
	}

	@Test
	void backslashIsEscapedBothWays() {
		String text = transformer.toSharpText(map("c", "0000", "address", map("street", "C:\\", "city", "a\\b")));

		// The Java literal "C:\\\\" is the text C:\\, so each backslash in a value is written
		// doubled.
		assertEquals(String.format("%35s", "") + "0000#{C:\\\\#a\\\\b}#[]", text);
		// Parsing reverses the doubling, turning C:\\ back into the single-backslash value C:\.
		Map<String, Object> request = transformer.toMap(HEADER + SYSTEM_FIELDS + "C:\\\\#{a\\\\b#x}#[]");
		assertEquals("C:\\", request.get("name"));
		assertEquals(map("street", "a\\b", "city", "x"), request.get("address"));
	}

	@Test
	void readUntilTokenStopsBeforeTheToken() {
		SharpDataReader reader = new SharpDataReader(HEADER + "ab#cd");
		// The header has to be consumed first, so the next read starts at the 36th character.
		reader.readPosHeader();

		assertEquals("ab", reader.readUntilToken());
		// The '#' is left unread for the caller.
		assertEquals('#', reader.peekChar());
	}

	@Test
	void malformedRequestFails() {
		// The three cases are text shorter than the header, a structure missing its closing brace,
		// and a list missing its closing bracket.
		assertThrows(TransformException.class, () -> transformer.toMap("too short"));
		assertThrows(TransformException.class,
				() -> transformer.toMap(HEADER + SYSTEM_FIELDS + "Bob#{Main St#Springfield"));
		assertThrows(TransformException.class,
				() -> transformer.toMap(HEADER + SYSTEM_FIELDS + "Bob#{Main St#Springfield}#[{pen#2}"));
	}

	@Test
	void emptyRequiredOutputFails() {
		// The empty value for c causes the throw, even though the rest of the response is valid.
		assertThrows(TransformException.class, () -> transformer.toSharpText(map("c", "", "address", map())));
	}
}
