/*
 * Builds the adapter for any Map type. create returns null for non-map raw types; otherwise it
 * resolves the declared key and value types, fetches adapters from the BeanMapper and passes them
 * to Adapter with a constructor for the map. Adapter.putToMap flattens a map into a string-keyed
 * field map, and getFromMap rebuilds it. Both choose one of six shapes from the declared value
 * type: basic, array of basic, array of objects, collection of basic, collection of objects, or
 * nested object. Keys are written as BasicTypeResolver strings and read back by resolveKey, so
 * only keys whose declared type is a plain class can be read.
 */
package framework.generic.transformer.bean.bind;

import framework.generic.api.StringMap;
import framework.generic.transformer.bean.BeanMapper;
import framework.generic.transformer.bean.BeanMapperException;
import framework.generic.transformer.bean.TypeAdapter;
import framework.generic.transformer.bean.TypeAdapterFactory;
import framework.generic.transformer.bean.TypeToken;
import framework.generic.transformer.bean.internal.BasicTypeResolver;
import framework.generic.transformer.bean.internal.BasicTypes;
import framework.generic.transformer.bean.internal.ConstructorConstructor;
import framework.generic.transformer.bean.internal.GeneralTypes;
import framework.generic.transformer.bean.internal.ObjectConstructor;

import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

/**
 * Adapts maps to and from field maps. Keys are stored as their string values;
 * values are stored as basic values, lists, or nested maps depending on the value type.
 */
public final class MapTypeAdapterFactory implements TypeAdapterFactory {

  /**
   * Supplies the declared map instance in getFromMap, and a fresh collection for each
   * collection-typed value there.
   */
  private final ConstructorConstructor constructorConstructor;

  public MapTypeAdapterFactory(ConstructorConstructor constructorConstructor
      , boolean complexMapKeySerialization) {
    this.constructorConstructor = constructorConstructor;
  }
 
  @SuppressWarnings({ "unchecked", "rawtypes" })
  @Override
  public <T> TypeAdapter<T> create(BeanMapper mapContext, TypeToken<T> typeToken) {
    Type type = typeToken.getType();

    Class<? super T> rawType = typeToken.getRawType();
    if (!Map.class.isAssignableFrom(rawType)) {
      return null;
    }

    Class<?> rawTypeOfSrc = GeneralTypes.getRawType(type);

    // Index 0 is the key type and index 1 the value type; the adapter keeps both to pick its shape
    // later.
    Type[] keyAndValueTypes = GeneralTypes.getMapKeyAndValueTypes(type, rawTypeOfSrc);
    TypeAdapter<?> keyAdapter = getKeyAdapter(mapContext,
    		keyAndValueTypes[0]);
    TypeAdapter<?> valueAdapter = mapContext.getAdapter(
        TypeToken.get(keyAndValueTypes[1]));
    // Built once per adapter; getFromMap calls construct on it on every read.
    ObjectConstructor<T> constructor = constructorConstructor.get(typeToken);

    return new Adapter(mapContext, keyAndValueTypes[0]
    		, keyAdapter, keyAndValueTypes[1], valueAdapter, constructor);
  }

  private TypeAdapter<?> getKeyAdapter(BeanMapper context, Type keyType) {
    // Boolean keys, primitive or boxed, get the shared BOOLEAN_AS_STRING adapter; every other key
    // type is looked up in the BeanMapper.
    return (keyType == boolean.class || keyType == Boolean.class) ?
        TypeAdapters.BOOLEAN_AS_STRING : context.getAdapter(TypeToken.get(keyType));
  }

  private final class Adapter<K,V> implements TypeAdapter<Map<K, V>> {
    private final TypeAdapter<V> valueTypeAdapter;
    private final Type keyType;
    private final Type valueType;
    private final BeanMapper mapContext;
    private final ObjectConstructor<? extends Map<K, V>> constructor;

    public Adapter(BeanMapper context, Type keyType, TypeAdapter<K> keyTypeAdapter,
        Type valueType, TypeAdapter<V> valueTypeAdapter,
        ObjectConstructor<? extends Map<K, V>> constructor) {
      // Values go through the runtime-type wrapper, so in the nested-object branch a subclass
      // value can be written by the adapter for its runtime class instead of the declared one.
      this.valueTypeAdapter =
          new TypeAdapterRuntimeTypeWrapper<V>(context, valueTypeAdapter, valueType);
      this.keyType = keyType;
      this.valueType = valueType;
      this.mapContext = context;
      this.constructor = constructor;
    }
    
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void putToMap(Map<K, V> map, String fieldName
			, Map<String, Object> context) {
		// A null map writes nothing and leaves context untouched, so no entry appears under
		// fieldName.
		if(map == null) {
			return;
		}
		// Entries collect in a new insertion-ordered map, which each branch stores under fieldName
		// at its end; with no field name the entries go straight into context.
		Map<String, Object> fieldContext = new LinkedHashMap<String, Object>();
		if(fieldName == null) {
			fieldContext = context;
		}
		// The shape is chosen once from the declared value type; only the nested-object branch
		// also checks each value's runtime class.
		Class<?> valueRawType = GeneralTypes.getRawType(valueType);
		//value is basic
		if(BasicTypes.isBasicType(valueRawType)) {
			Entry<K, V> entry;
			K key;
			V value;
			for(Iterator<Entry<K, V>> iter=map.entrySet().iterator();iter.hasNext();) {
				entry = iter.next();
				key = entry.getKey();
				value = entry.getValue();
				// Key and value both become BasicTypeResolver strings; e.g. a Map<String,Integer>
				// with one entry, written under field f, becomes context[f] = {key string: value
				// string}.
				fieldContext.put(BasicTypeResolver.INSTANCE.toStringValue(key)
						, BasicTypeResolver.INSTANCE.toStringValue(value));
			}
			if(fieldName != null) {
				context.put(fieldName, fieldContext);
			}
		}else {
			if(valueRawType.isArray()) {
				Type arrayComponentType = GeneralTypes.getArrayComponentType(valueRawType);
				Class<?> cr = GeneralTypes.getRawType(arrayComponentType);
				//value is array
				//child is basic
				if(BasicTypes.isBasicType(cr)) {
					Entry<K, V> entry;
					K key;
					V value;
					List<Object> list;
					for(Iterator<Entry<K, V>> iter=map.entrySet().iterator();iter.hasNext();) {
						entry = iter.next();
						key = entry.getKey();
						value = entry.getValue();
						// Array.getLength handles primitive and object arrays alike; an int[] of
						// length 3 yields a list of 3 strings in index order.
						int length = Array.getLength(value);
						list = new ArrayList<Object>(length);
						for(int n=0;n<length;n++) {
							list.add(BasicTypeResolver.INSTANCE.toStringValue(
									Array.get(value, n)));
						}
						fieldContext.put(BasicTypeResolver.INSTANCE.toStringValue(key), list);
					}
				}else {
					//child is object
					Entry<K, V> entry;
					K key;
					V value;
					List<Map<String, Object>> list;
					for(Iterator<Entry<K, V>> iter=map.entrySet().iterator();iter.hasNext();) {
						entry = iter.next();
						key = entry.getKey();
						value = entry.getValue();
						int length = Array.getLength(value);
						list = new ArrayList<Map<String, Object>>(length);
						// The element adapter is looked up inside the entry loop, so an empty map
						// never reaches the missing-adapter error.
						TypeAdapter adapter = mapContext
								.getAdapter(TypeToken.get(arrayComponentType));
						if(adapter == null) {
							throw new BeanMapperException("no suitable adapter"
									+ ", forgot to register a TypeAdapter ? "
									+ arrayComponentType.toString());
						}
						for(int n=0;n<length;n++) {
							Object obj = Array.get(value, n);
							// Each element is written with a null field name into its own
							// StringMap, so the adapter fills that map directly and the list holds
							// one map per element.
							Map<String, Object> crMap = new StringMap();
							adapter.putToMap(obj, null, crMap);
							list.add(crMap);
						}
						fieldContext.put(BasicTypeResolver.INSTANCE.toStringValue(key), list);
					}
				}
				if(fieldName != null) {
					context.put(fieldName, fieldContext);
				}
			}else if(Collection.class.isAssignableFrom(valueRawType)) {
				// The element type is taken from the declared collection type, not from the
				// collections actually held.
				Type elementType = GeneralTypes.getCollectionElementType(valueType
						, valueRawType);
				//value is collection
				//child is basic
				if(BasicTypes.isBasicType(GeneralTypes.getRawType(elementType))) {
					Entry<K, V> entry;
					K key;
					V value;
					List<Object> list;
					Collection coll;
					for(Iterator<Entry<K, V>> iter=map.entrySet().iterator();iter.hasNext();) {
						entry = iter.next();
						key = entry.getKey();
						value = entry.getValue();
						coll = (Collection) value;
						// The list keeps the collection's iteration order.
						list = new ArrayList<Object>(coll.size());
						for(Iterator iterator=coll.iterator();iterator.hasNext();) {
							list.add(BasicTypeResolver.INSTANCE.toStringValue(
									iterator.next()));
						}
						fieldContext.put(BasicTypeResolver.INSTANCE.toStringValue(key), list);
					}
				}else {
					//child is object
					Entry<K, V> entry;
					K key;
					V value;
					Collection coll;
					List<Map<String, Object>> list;
					for(Iterator<Entry<K, V>> iter=map.entrySet().iterator();iter.hasNext();) {
						entry = iter.next();
						key = entry.getKey();
						value = entry.getValue();
						coll = (Collection) value;
						list = new ArrayList<>(coll.size());
						// As in the array branch, the adapter is fetched per entry, so the error
						// is raised only when the map has at least one entry.
						TypeAdapter adapter = mapContext.getAdapter(TypeToken.get(elementType));
						if(adapter == null) {
							throw new BeanMapperException("no suitable adapter"
				        			+ ", forgot to register a TypeAdapter ? " 
				        			+ elementType.toString());
						}
						for(Iterator iterator=coll.iterator();iterator.hasNext();) {
							Object obj = iterator.next();
							Map<String, Object> elementMap = new StringMap();
							adapter.putToMap(obj, null, elementMap);
							list.add(elementMap);
						}
						fieldContext.put(BasicTypeResolver.INSTANCE.toStringValue(key), list);
					}
				}
				if(fieldName != null) {
					context.put(fieldName, fieldContext);
				}
			}else {
				//value is object
				Entry<K, V> entry;
				K key;
				V value;
				for(Iterator<Entry<K, V>> iter=map.entrySet().iterator();iter.hasNext();) {
					entry = iter.next();
					key = entry.getKey();
					value = entry.getValue();
					// Only values whose runtime class is not basic are written here; an entry
					// holding a basic value in this branch gets no key in fieldContext.
					if(!BasicTypes.isBasicType(GeneralTypes.getRawType(value.getClass()))) {
						Map<String, Object> valueMap = new LinkedHashMap<>();
						fieldContext.put(BasicTypeResolver.INSTANCE.toStringValue(key)
								, valueMap);
						// The value adapter writes under a field name, so a random UUID serves as
						// a name that cannot clash inside valueMap; the key's entry is then
						// replaced by whatever was written under that name, so the temporary map
						// placed under the key above does not remain.
						String kid = UUID.randomUUID().toString();
						valueTypeAdapter.putToMap(value, kid, valueMap);
						fieldContext.put(BasicTypeResolver.INSTANCE.toStringValue(key)
								, valueMap.get(kid));
					}
				}
				if(fieldName != null) {
					context.put(fieldName, fieldContext);
				}
			}
		}
	}

	private K resolveKey(String key) {
		// Only a key type that is a plain Class can be rebuilt from its string; a parameterized or
		// type-variable key type throws on the first entry read.
		if (keyType instanceof Class) {
            return (K) BasicTypeResolver.INSTANCE.resolveValue(key, (Class) keyType);
          } else {
            throw new BeanMapperException("unsupported key type:" + keyType);
          }
	}

	/**
	 * With a non-null fieldName, reads the map stored under it, which must be present. Otherwise
	 * reads context itself. Returns the declared map type, from the constructor, filled in the entry
	 * order of that map.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Map<K, V> getFromMap(String fieldName
			, Map<String, Object> context) {
		// The map is filled with Object values and cast to Map<K, V> only on return, since arrays
		// and collections are built reflectively.
		Map<K, Object> map = (Map<K, Object>) constructor.construct();
		// Uses the same shape selection as putToMap, so stored data reads back correctly only
		// through an adapter with the same declared value type as the writer.
		Class<?> valueRawType = GeneralTypes.getRawType(valueType);
		Map<String, Object> fieldContext = context;
		if(fieldName != null) {
			fieldContext = (Map) context.get(fieldName);
		}
		if(BasicTypes.isBasicType(valueRawType)) {
			Map.Entry<String, Object> entry;
			String key;
			Object valueObj;
			for(Iterator<Map.Entry<String, Object>> iter = fieldContext.entrySet().iterator();iter.hasNext();) {
				entry = iter.next();
				key = entry.getKey();
				valueObj = entry.getValue();
				K k = resolveKey(key);
				// Each stored value is converted to the declared value class, whatever it held
				// when written.
				map.put(k,  BasicTypeResolver.INSTANCE.resolveValue(valueObj, valueRawType));
			}
		}else {
			//array
			if(valueRawType.isArray()) {
				Type arrayComponentType = GeneralTypes.getArrayComponentType(valueRawType);
				Class<?> cr = GeneralTypes.getRawType(arrayComponentType);
				if(BasicTypes.isBasicType(cr)) {
					Entry<String, Object> entry;
					K k;
					List list;
					for(Iterator<Entry<String, Object>> iter = fieldContext.entrySet().iterator();iter.hasNext();) {
						entry = iter.next();
						k = resolveKey(entry.getKey());
						list = (List) entry.getValue();
						int length = list.size();
						// Array.newInstance with a basic component class such as int gives a
						// primitive array, and Array.set unboxes each converted value into it.
						Object arr = Array.newInstance(cr, length);
						for(int j=0;j<length;j++) {
							Array.set(arr, j, BasicTypeResolver.INSTANCE
									.resolveValue(list.get(j), cr));
						}
						map.put(k, arr);
					}
				}else {
					//obj
					Entry<String, Object> entry;
					K k;
					List<Map<String, Object>> list;
					for(Iterator<Entry<String, Object>> iter = fieldContext.entrySet().iterator();iter.hasNext();) {
						entry = iter.next();
						k = resolveKey(entry.getKey());
						list = (List<Map<String, Object>>) entry.getValue();
						TypeAdapter adapter = mapContext.getAdapter(TypeToken.get(arrayComponentType));
						if(adapter == null) {
							throw new BeanMapperException("no suitable adapter"
				        			+ ", forgot to register a TypeAdapter ? " 
				        			+ arrayComponentType.toString());
						}
						int length = list.size();
						Object arr = Array.newInstance(cr, length);
						for(int j=0;j<length;j++) {
							Map<String, Object> crMap = list.get(j);
							// Each list element is itself the context, matching the null field
							// name used when writing.
							Object object = adapter.getFromMap(null, crMap);
							Array.set(arr, j, object);
						}
						map.put(k, arr);
					}
				}
			}else {
				//collection
				if(Collection.class.isAssignableFrom(valueRawType)) {
					Type elementType = GeneralTypes.getCollectionElementType(valueType
							, valueRawType);
					// This local constructor shadows the map constructor field and is built from
					// the raw collection class, so the element type plays no part in which
					// collection is created; construct runs once per entry.
					ObjectConstructor<?> constructor = 
							constructorConstructor.get(TypeToken.get(valueRawType));
					if(BasicTypes.isBasicType(GeneralTypes.getRawType(elementType))) {
						//is basic
						Entry<String, Object> entry;
						K k;
						List list;
						Collection coll;
						for(Iterator<Entry<String, Object>> iter = fieldContext.entrySet().iterator();iter.hasNext();) {
							entry = iter.next();
							k = resolveKey(entry.getKey());
							list = (List) entry.getValue();
							coll = (Collection) constructor.construct();
							for(Iterator iterator=list.iterator();iterator.hasNext();) {
								Object obj = iterator.next();
								coll.add(BasicTypeResolver.INSTANCE.resolveValue(obj
										, GeneralTypes.getRawType(elementType)));
							}
							map.put(k, coll);
						}
					}else {
						//is object
						Entry<String, Object> entry;
						K k;
						List<Map<String, Object>> list;
						Collection coll;
						for(Iterator<Entry<String, Object>> iter = fieldContext.entrySet().iterator();iter.hasNext();) {
							entry = iter.next();
							k = resolveKey(entry.getKey());
							list = (List<Map<String, Object>>) entry.getValue();
							TypeAdapter adapter = mapContext.getAdapter(TypeToken.get(elementType));
							if(adapter == null) {
								throw new BeanMapperException("no suitable adapter"
					        			+ ", forgot to register a TypeAdapter ? " 
					        			+ elementType.toString());
							}
							coll = (Collection) constructor.construct();
							for(Iterator<Map<String, Object>> iterator=list.iterator();iterator.hasNext();) {
								Map<String, Object> obj = iterator.next();
								coll.add(adapter.getFromMap(null, obj));
							}
							map.put(k, coll);
						}
					}
				}else {
					//generic
					Entry<String, Object> entry;
					String key;
					Object valueObj;
					for(Iterator<Entry<String, Object>> iter = fieldContext.entrySet().iterator();iter.hasNext();) {
						entry = iter.next();
						key = entry.getKey();
						valueObj = entry.getValue();
						K k = resolveKey(key);
						// The stored value is passed as the whole context with a null field name,
						// because putToMap stored the value adapter's output itself rather than a
						// map keyed by a field name.
						Object val = valueTypeAdapter.getFromMap(null, (Map) valueObj);
						map.put(k, val);
					}
				}
			}
		}
		// An empty fieldContext still returns the constructed map, so an empty stored map reads
		// back as an empty map.
		return (Map<K, V>) map;
	}
  }
}
