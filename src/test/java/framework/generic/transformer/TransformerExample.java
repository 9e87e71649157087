/*
 * Runs the bean, JSON, XML and Sharp text transformers on sample data and prints each conversion
 * and its reverse. Each transformer comes from its own factory. Only the Sharp factory needs
 * setup: a ServiceConfigProvider must be set before createTransformer is called, and it supplies
 * the input and output field lists for the request and response.
 */
package framework.generic.transformer;

import framework.generic.api.ServiceConfig;
import framework.generic.api.field.Field;
import framework.generic.api.field.impl.FieldImpl;
import framework.generic.api.field.impl.ListTypeImpl;
import framework.generic.api.field.impl.StructureTypeImpl;
import framework.generic.api.field.impl.TypeImpl;
import framework.generic.api.spi.ServiceConfigProvider;
import framework.generic.transformer.protocol.SharpProtocol;
import framework.generic.transformer.support.BeanTransformerFactory;
import framework.generic.transformer.support.JsonTransformerFactory;
import framework.generic.transformer.support.SharpTextTransformerFactory;
import framework.generic.transformer.support.XmlTransformerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses each transformer both ways, as a caller would, and prints what comes back.
 */
public class TransformerExample {

    /**
     * The fields are package-private and have no accessors, so the reflective adapter reaches them
     * through setAccessible. toString only serves the printout.
     */
    public static class Address {
        String city;
        String street;

        public String toString() {
            return "Address[" + city + ", " + street + "]";
        }
    }

    /**
     * Covers a string, a primitive, a Date, a nested bean and a list. One toMap therefore shows
     * basic values as strings, the nested bean as a map and the list as a list.
     */
    public static class Person {
        String name;
        int age;
        Date born;
        Address address;
        List<String> tags;

        public String toString() {
            return "Person[" + name + ", " + age + ", " + born + ", " + address + ", " + tags + "]";
        }
    }

    /**
     * The caller's part: one service, "order"/"query", whose inputs start with the nine system
     * fields.
     */
    static class OrderServiceConfigProvider implements ServiceConfigProvider {
        /**
         * Ignores service, method and version and builds a new config on each call. The item
         * structure type is made once and shared by the input and output items lists.
         */
        public ServiceConfig getServiceConfig(String service, String method, String version) {
            Field item = new FieldImpl(new StructureTypeImpl(Arrays.<Field>asList(
                    new FieldImpl(new TypeImpl(), "sku"), new FieldImpl(new TypeImpl(), "qty"))), "item");
            List<Field> inputs = new ArrayList<>();
            for (String header : SharpProtocol.REQUEST_HEADERS) {
                inputs.add(new FieldImpl(new TypeImpl(), header));
            }
            inputs.add(new FieldImpl(new TypeImpl(), "customer"));
            inputs.add(new FieldImpl(new ListTypeImpl(item.getType(), "item"), "items"));
            // Only c is required, so a response must give it a value that is neither null nor
            // empty.
            List<Field> outputs = Arrays.<Field>asList(new FieldImpl(new TypeImpl(), "c", true),
                    new FieldImpl(new TypeImpl(), "m"), new FieldImpl(new ListTypeImpl(item.getType(), "item"), "items"));
            return new ServiceConfig(inputs, outputs);
        }
    }

    public static void main(String[] args) {
        Person person = new Person();
        person.name = "Alice";
        person.age = 30;
        person.born = new Date(631152000000L);
        person.address = new Address();
        person.address.city = "Springfield";
        person.address.street = "Main St";
        person.tags = Arrays.asList("admin", "dev");
        JavaBeanTransformer bean = new BeanTransformerFactory().createTransformer();
        Map<String, Object> personMap = bean.toMap(person);
        System.out.println("bean -> map:  " + personMap);
        System.out.println("map -> bean:  " + bean.toBean(personMap, Person.class));

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", 7);
        data.put("tags", Arrays.asList("a", "b"));
        JsonTransformer json = new JsonTransformerFactory().createTransformer();
        String text = json.toJson(data);
        System.out.println("map -> json:  " + text);
        System.out.println("json -> map:  " + json.toMap(text));
        String personJson = json.objectToJason(person);
        System.out.println("bean -> json: " + personJson);
        System.out.println("json -> bean: " + json.fromJson(personJson, Person.class));

        Map<String, Object> order = new LinkedHashMap<>();
        Map<String, Object> customer = new LinkedHashMap<>();
        customer.put("name", "Bob & Co");
        order.put("customer", customer);
        order.put("item", Arrays.asList("pen", "ink"));
        XmlTransformer xml = new XmlTransformerFactory().createTransformer();
        String xmlText = xml.toXml(order);
        System.out.println("map -> xml:   " + xmlText);
        System.out.println("xml -> map:   " + xml.toMap(xmlText));

        SharpTextTransformerFactory sharpFactory = new SharpTextTransformerFactory();
        sharpFactory.setServiceConfigProvider(new OrderServiceConfigProvider());
        SharpTextTransformer sharp = sharpFactory.createTransformer();
        // %-35s left-aligns the header text and pads it with spaces to 35 characters, giving a
        // fixed-width lead before the #-separated values. The nine values before the customer line
        // up with the nine header fields. The source text \\# yields a backslash before that #.
        String request = String.format("%-35s", "POS-HEADER")
                + "term1#req1#order#query#digest#sess1#1#text#20261212#Bob\\#1#[{pen#2}#{ink#1}]";
        System.out.println("sharp -> map: " + sharp.toMap(request));
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("s", "order");
        // The keys s, M and v are not among the configured outputs, which are only c, m and items.
        response.put("M", "query");
        response.put("v", "1");
        response.put("c", "0000");
        response.put("m", "ok");
        Map<String, Object> pen = new LinkedHashMap<>();
        // The sku contains a #, the same character that separates values in the request text.
        pen.put("sku", "pen#blue");
        pen.put("qty", "2");
        response.put("items", Arrays.asList(pen));
        System.out.println("map -> sharp: " + sharp.toSharpText(response));
    }
}
