/*
 * Checks the bean transformer in both directions. A Person covering every adapter kind goes to a
 * map and back unchanged. A map of plain strings fills a bean. A TypeToken keeps a generic map's
 * value type. A type without a no-argument constructor fails to read.
 */
package framework.generic.transformer.support;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import framework.generic.api.StringMap;
import framework.generic.transformer.JavaBeanTransformer;
import framework.generic.transformer.bean.BeanMapperException;
import framework.generic.transformer.bean.TypeToken;

import java.math.BigDecimal;
import java.sql.Time;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class BeanTransformerFactoryTest {

	static class Address {
		String city;
		Integer zip;
		/**
		 * Starts at -1 so a test can see that an empty string leaves the primitive at this value
		 * rather than at 0.
		 */
		int floor = -1;
	}

	static class Base {
		/**
		 * Declared on the superclass, so it reaches the map only because the reflective factory
		 * walks up the superclass chain to Object.
		 */
		String id;
	}

	static class Person extends Base {
		/**
		 * Static and transient fields are skipped in both directions: no key is written, and cache
		 * keeps its initializer after toBean.
		 */
		static String shared = "static";
		transient String cache = "transient";
		String name;
		int age;
		boolean active;
		BigDecimal balance;
		Date born;
		java.sql.Date joined;
		Time alarm;
		Address home;
		Address work;
		List<String> tags;
		List<Address> previous;
		String[] nicks;
		int[] scores;
		Address[] offices;
		Map<String, String> notes;
		Map<String, Address> byName;
		SortedMap<String, Integer> ranks;
	}

	static class NoDefaultConstructor {
		/**
		 * The only constructor takes an argument, so ConstructorConstructor's construct throws
		 * BeanMapperException when toBean needs an instance.
		 */
		NoDefaultConstructor(String value) {
		}
	}

	private final JavaBeanTransformer transformer = new BeanTransformerFactory().createTransformer();

	private static Address address(String city) {
		Address address = new Address();
		address.city = city;
		address.zip = 1000;
		return address;
	}

	@Test
	void beanGoesToMapAndBack() {
		Person person = new Person();
		person.id = "p1";
		person.name = "Alice";
		person.age = 30;
		person.active = true;
		person.balance = new BigDecimal("12.50");
		// The ISO pattern has no milliseconds, so a Date reads back equal only when its
		// millisecond part is 000, as it is for 631152005000.
		person.born = new Date(631152005000L);
		person.joined = java.sql.Date.valueOf("2020-02-03");
		person.alarm = Time.valueOf("07:30:00");
		person.home = address("Springfield");
		person.tags = Arrays.asList("admin", "dev");
		person.previous = Arrays.asList(address("Shelbyville"));
		person.nicks = new String[] { "Al" };
		person.scores = new int[] { 3, 4 };
		person.offices = new Address[] { address("Capital") };
		person.notes = Collections.singletonMap("k", "v");
		person.byName = Collections.singletonMap("hq", address("Ogdenville"));
		// SortedMap is abstract, so ConstructorConstructor picks TreeMap, the first class in its
		// table that SortedMap is assignable from.
		person.ranks = new TreeMap<>(Collections.singletonMap("chess", 2));

		Map<String, Object> map = transformer.toMap(person);

		assertEquals("p1", map.get("id"));
		assertEquals("30", map.get("age"));
		// BigDecimal.toString keeps the scale, so 12.50 is not shortened to 12.5.
		assertEquals("12.50", map.get("balance"));
		assertEquals("1990-01-01T00:00:05Z", map.get("born"));
		assertEquals("2020-02-03", map.get("joined"));
		assertEquals("Springfield", ((Map<?, ?>) map.get("home")).get("city"));
		// A null field writes no key, so work is absent rather than mapped to null.
		assertFalse(map.containsKey("work"));
		assertFalse(map.containsKey("shared"));
		assertFalse(map.containsKey("cache"));
		assertEquals(Arrays.asList("admin", "dev"), map.get("tags"));
		assertEquals(Arrays.asList("3", "4"), map.get("scores"));
		assertEquals("Capital", ((Map<?, ?>) ((List<?>) map.get("offices")).get(0)).get("city"));
		assertEquals("Ogdenville", ((Map<?, ?>) ((Map<?, ?>) map.get("byName")).get("hq")).get("city"));

		Person back = transformer.toBean(map, Person.class);

		assertEquals(person.born, back.born);
		assertEquals(person.joined, back.joined);
		assertEquals(person.alarm, back.alarm);
		assertEquals(person.balance, back.balance);
		assertEquals(person.ranks, back.ranks);
		assertNull(back.work);
		assertArrayEquals(person.scores, back.scores);
		// cache is transient, so toBean never sets it and the value from the field initializer
		// remains.
		assertEquals("transient", back.cache);
		// A second toMap of the read bean must equal the first map, so the round trip neither
		// loses nor changes anything.
		assertEquals(map, transformer.toMap(back));
	}

	@Test
	void parsedSharpMapBecomesBean() {
		Map<String, Object> home = new StringMap<>();
		home.put("city", "Springfield");
		// Empty strings stand for absent values: zip reads as null, floor stays -1, and name,
		// being a String, stays empty.
		home.put("zip", "");
		home.put("floor", "");
		Map<String, Object> previous = new StringMap<>();
		previous.put("city", "Shelbyville");
		previous.put("zip", "2000");
		Map<String, Object> data = new StringMap<>();
		data.put("name", "");
		data.put("age", "41");
		data.put("active", "true");
		data.put("home", home);
		data.put("previous", new LinkedList<>(Arrays.asList(previous)));

		Person person = transformer.toBean(data, Person.class);

		assertEquals("", person.name);
		assertEquals(41, person.age);
		assertEquals(true, person.active);
		assertEquals("Springfield", person.home.city);
		assertNull(person.home.zip);
		assertEquals(-1, person.home.floor);
		assertEquals(Integer.valueOf(2000), person.previous.get(0).zip);
	}

	@Test
	void typeTokenKeepsMapValueType() {
		Map<String, Object> hq = new StringMap<>();
		hq.put("city", "Ogdenville");
		Map<String, Object> data = new StringMap<>();
		data.put("hq", hq);

		// The anonymous subclass keeps Map<String, Address>. A raw Map class would give Object as
		// the value type, and no Address beans would be built.
		Map<String, Address> byName = transformer.toBean(data, new TypeToken<Map<String, Address>>() {
		});

		assertEquals("Ogdenville", byName.get("hq").city);
	}

	@Test
	void beanWithoutNoArgumentConstructorCannotBeRead() {
		assertThrows(BeanMapperException.class,
				() -> transformer.toBean(new StringMap<Object>(), NoDefaultConstructor.class));
	}
}
