/*
 * Checks that the JSON transformer made by the factory round-trips data. The map test relies on
 * insertion order, so the JSON text is compared character for character. The object test checks
 * that the fields of a plain class, including a Date, survive being written with objectToJason and
 * read back with fromJson.
 */
package framework.generic.transformer.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import framework.generic.transformer.JsonTransformer;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JsonTransformerFactoryTest {

	static class Order {
		String id;
		int count;
		Date created;
	}

	private final JsonTransformer transformer = new JsonTransformerFactory().createTransformer();

	@Test
	void mapGoesToJsonAndBack() {
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("name", "Alice");
		data.put("tags", Arrays.asList("a", "b"));

		String json = transformer.toJson(data);

		// Output is compact, with no spaces, and keeps the LinkedHashMap insertion order, so name
		// comes before tags.
		assertEquals("{\"name\":\"Alice\",\"tags\":[\"a\",\"b\"]}", json);
		assertEquals(data, transformer.toMap(json));
		// A null input yields a null map rather than an exception.
		assertNull(transformer.toMap(null));
	}

	@Test
	void objectWithDateGoesToJsonAndBack() {
		Order order = new Order();
		order.id = "o1";
		order.count = 3;
		// The millisecond part is non-zero, so the equality below fails if the Date is truncated
		// to whole seconds on the way through.
		order.created = new Date(1700000123456L);

		Order back = transformer.fromJson(transformer.objectToJason(order), Order.class);

		assertEquals(order.id, back.id);
		assertEquals(order.count, back.count);
		assertEquals(order.created, back.created);
	}
}
