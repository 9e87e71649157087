/*
 * Maps Java arrays to and from lists stored in a map. FACTORY accepts only array types, looks up
 * the component adapter from the BeanMapper and builds the adapter with the component's raw class.
 * Basic component types are stored as a list of strings through BasicTypeResolver. Other
 * components become one map per element, written and read by the component adapter with a null
 * key.
 */
package framework.generic.transformer.bean.bind;

import framework.generic.transformer.bean.BeanMapper;
import framework.generic.transformer.bean.TypeAdapter;
import framework.generic.transformer.bean.TypeAdapterFactory;
import framework.generic.transformer.bean.TypeToken;
import framework.generic.transformer.bean.internal.BasicTypeResolver;
import framework.generic.transformer.bean.internal.BasicTypes;
import framework.generic.transformer.bean.internal.GeneralTypes;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ArrayTypeAdapter<E> implements TypeAdapter<Object> {
	public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
		@Override
		@SuppressWarnings({"rawtypes", "unchecked"})
		public <T> TypeAdapter<T> create(BeanMapper beanMapper, TypeToken<T> typeToken) {
			Type type = typeToken.getType();
			// Class arrays such as String[] and generic arrays both qualify; any other type gets
			// null.
			if (!(type instanceof GenericArrayType || (type instanceof Class && ((Class) type).isArray()))) {
				return null;
			}

			Type componentType = GeneralTypes.getArrayComponentType(type);
			TypeAdapter<?> componentTypeAdapter = beanMapper.getAdapter(TypeToken.get(componentType));
			// The adapter uses the raw class, not the generic component type, both for the
			// basic-type check and to allocate arrays.
			return new ArrayTypeAdapter(beanMapper, componentTypeAdapter, GeneralTypes.getRawType(componentType));
		}
	};

	private final Class<E> componentType;
	private final TypeAdapter<E> componentTypeAdapter;

	public ArrayTypeAdapter(BeanMapper mapperContext, TypeAdapter<E> componentTypeAdapter, Class<E> componentType) {
		this.componentTypeAdapter = new TypeAdapterRuntimeTypeWrapper<E>(
				mapperContext, componentTypeAdapter, componentType);
		this.componentType = componentType;
	}

	public void putToMap(Object array, String fieldName, Map<String, Object> context) {
		// A null array leaves the map untouched, so the key stays absent rather than mapped to
		// null.
		if(array == null) return;
		int length = Array.getLength(array);
		if(BasicTypes.isBasicType(componentType)){	// 原生类型
			List<String> arrayAsList = new ArrayList<String>(length);
			for (int i = 0; i < length; i++) {
				arrayAsList.add(BasicTypeResolver.INSTANCE.toStringValue(Array.get(array, i))) ;
			}
			context.put(fieldName, arrayAsList);
		}else{	
			List<Map<String,Object> > mapList = new ArrayList<Map<String,Object> >(length);
			for (int i = 0; i < length; i++) {
				E value = (E)Array.get(array, i);
				Map<String, Object> componentMap = new HashMap<String, Object>();
				// Each element gets its own fresh map and a null key, so the component adapter
				// writes into that map alone; an array of three beans yields a list of three maps.
				componentTypeAdapter.putToMap(value, null, componentMap);
				mapList.add(componentMap);
			}
			context.put(fieldName, mapList);
		}		
	}

	public Object getFromMap(String fieldName, Map<String, Object> context) {
		Object arrayValue = context.get(fieldName);
		if(arrayValue != null){
			if(BasicTypes.isBasicType(componentType)){	// 原生类型
				// The stored value must be a List; each entry is resolved into componentType, so a
				// two-entry list gives an array of length two.
				List<E> list = (List<E>)arrayValue;
				Object array = Array.newInstance(componentType, list.size());
				for(int i = 0; i< list.size(); i++){
					E instance = (E)BasicTypeResolver.INSTANCE.resolveValue(list.get(i), componentType);
					Array.set(array, i, instance);
				}
				return array;
			}else{
				List<Map<String,Object>> arrayMaps = (List<Map<String,Object>>) arrayValue;
				// Elements are gathered in a list first, then copied into an array sized to that
				// list.
				List<E> list = new ArrayList<E>();
				for (Map<String,Object> mapOfE : arrayMaps) {
					E e = componentTypeAdapter.getFromMap(null, mapOfE);
					list.add(e);
				}
				Object array = Array.newInstance(componentType, list.size());
				for(int i=0; i< list.size(); i++){
					Array.set(array, i, list.get(i));
				}
				return array;
			}	
		}else {
			return null;
		}					
	}
}
