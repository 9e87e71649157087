/*
 * Builds adapters for any Collection subtype. create resolves the element type, asks the
 * BeanMapper for the element adapter and gets an ObjectConstructor for the concrete collection
 * from the ConstructorConstructor. The inner Adapter stores a collection as a list of strings when
 * the element type is a basic Class. Otherwise it stores a list of maps produced by the element
 * adapter with a null key. It reverses this on read into a newly constructed collection.
 */
package framework.generic.transformer.bean.bind;

import framework.generic.transformer.bean.BeanMapper;
import framework.generic.transformer.bean.TypeAdapter;
import framework.generic.transformer.bean.TypeAdapterFactory;
import framework.generic.transformer.bean.TypeToken;
import framework.generic.transformer.bean.internal.BasicTypeResolver;
import framework.generic.transformer.bean.internal.BasicTypes;
import framework.generic.transformer.bean.internal.ConstructorConstructor;
import framework.generic.transformer.bean.internal.GeneralTypes;
import framework.generic.transformer.bean.internal.ObjectConstructor;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CollectionTypeAdapterFactory implements TypeAdapterFactory {
	private final ConstructorConstructor constructorConstructor;
	
	public CollectionTypeAdapterFactory(ConstructorConstructor constructorConstructor) {
		this.constructorConstructor = constructorConstructor;
	}
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	public <T> TypeAdapter<T> create(BeanMapper mapperContext, TypeToken<T> typeToken) {
		  Type type = typeToken.getType();
		  
		  Class<? super T> rawType = typeToken.getRawType();
		  // Types that are not Collections, such as Map or arrays, yield null.
		  if (!Collection.class.isAssignableFrom(rawType)) {
			  return null;
		  }
		  
		  Type elementType = GeneralTypes.getCollectionElementType(type, rawType);
		  TypeAdapter<?> elementTypeAdapter = mapperContext.getAdapter(TypeToken.get(elementType));
		  ObjectConstructor<T> constructor = constructorConstructor.get(typeToken);
		  return new Adapter(mapperContext, elementType, elementTypeAdapter, constructor);
	}
	
	private final class Adapter<E> implements TypeAdapter<Collection<E>> {
		  private final TypeAdapter<E> elementTypeAdapter;
		  private final ObjectConstructor<? extends Collection<E>> constructor;
		  private final Type elementType;
		  
		  public Adapter(BeanMapper context, Type elementType, TypeAdapter<E> elementTypeAdapter, ObjectConstructor<? extends Collection<E>> constructor) {
			  this.elementTypeAdapter = new TypeAdapterRuntimeTypeWrapper<E>(context, elementTypeAdapter, elementType);
			  this.elementType = elementType;
			  this.constructor = constructor;
		  }

			public void putToMap(Collection<E> collection, String fieldName, Map<String, Object> context) {
				if(collection == null) return;
				
				// Only a plain Class element can take the string-list path. A parameterized
				// element such as List<String> is not a Class, so it goes through the map path
				// even when its raw type is simple.
				if((elementType instanceof Class) && BasicTypes.isBasicType((Class)elementType)){
					// 元素为原生类型，使用字符串列表保存
					List<String> list = new ArrayList<String>();
					for (E element : collection) {
						list.add(BasicTypeResolver.INSTANCE.toStringValue(element));
					}
					context.put(fieldName, list);
				}else{	// 元素不是原生类型，将每个元素转为Map，使用Map列表保存
					List<Map<String,Object>> listMap = new ArrayList<Map<String,Object> >();
					for (E element : collection) {
						// A LinkedHashMap keeps the order in which the element adapter writes its
						// entries.
						Map<String,Object> elementMap = new LinkedHashMap<String,Object>();
						elementTypeAdapter.putToMap(element, null, elementMap);
						listMap.add(elementMap);
					}
					context.put(fieldName, listMap);
				}
			}

			@SuppressWarnings("unchecked")
			public Collection<E> getFromMap(String fieldName, Map<String, Object> context) {
				Object obj = context.get(fieldName);
				// A missing or null entry yields null, not an empty collection.
				if (obj == null) {
					return null;
				}

				// A fresh collection is built on every read, and elements are added in list order.
				Collection<E> collection = constructor.construct();
				if((elementType instanceof Class) && BasicTypes.isBasicType((Class)elementType)){
					// 元素为原生类型，按字符串列表解析
					List<Object> list = (List<Object>)obj;
					for (Object object : list) {
						E instance = (E)BasicTypeResolver.INSTANCE.resolveValue(object, (Class<?>)elementType);
						collection.add(instance);
					}
				}else{	// 元素不是原生类型，将元素表示每个元素的Map，使用Map列表解析
					// Each map in the list holds one element's entries. They are read back with a
					// null key to match how putToMap wrote them.
					List<Map<String,Object>> listMap = (List<Map<String,Object>>)obj;
					for (Map<String,Object> elementMap : listMap) {
						E instance = elementTypeAdapter.getFromMap(null, elementMap);
						collection.add(instance);
					}
				}
				return collection;
			}
	}
}
