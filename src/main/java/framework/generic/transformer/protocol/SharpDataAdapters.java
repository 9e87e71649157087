/*
 * Defines three FieldAdapter implementations, for simple, structure and list field types, each
 * registered in FieldAdapterFactory under its Type implementation class. The structure and list
 * adapters recurse: for each child they fetch the adapter for the child's type class from the
 * factory and delegate to it, so lists of structures and nested structures work. Simple values are
 * stored in the context under the field name. Structure members go into the same context that was
 * passed in. Each list element gets its own map, and these maps are collected into a list stored
 * under the list field's name.
 */
package framework.generic.transformer.protocol;

import framework.generic.api.StringMap;
import framework.generic.api.field.Field;
import framework.generic.api.field.ListType;
import framework.generic.api.field.StructureType;
import framework.generic.api.field.Type;
import framework.generic.api.field.impl.FieldImpl;
import framework.generic.api.field.impl.ListTypeImpl;
import framework.generic.api.field.impl.StructureTypeImpl;
import framework.generic.api.field.impl.TypeImpl;
import framework.generic.transformer.TransformException;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * sharp字段解析实现类。
 */
public abstract class SharpDataAdapters {

    /**
     * Adapters are chosen by field.getType().getClass(), so these keys must be the exact runtime
     * classes of the Type objects.
     */
    final static SimpleTypeFieldAdapter SIMPLE_TYPE_ADAPTER = new SimpleTypeFieldAdapter(TypeImpl.class);

    final static StructureTypeFieldAdapter STRUCT_TYPE_ADAPTER = new StructureTypeFieldAdapter(StructureTypeImpl.class);

    final static ListTypeFieldAdapter LIST_TYPE_ADAPTER = new ListTypeFieldAdapter(ListTypeImpl.class);

    /**
     * 基本类型字段处理实现。
     */
    static class SimpleTypeFieldAdapter implements FieldAdapter {

        /**
         * 支持的类型
         */
        private Class<?> type;

        /**
         * 构造方法
         *
         * @param type 支持的类型
         */
        public SimpleTypeFieldAdapter(Class<?> type) {
            this.type = type;
        }

        /**
         * 获得字段类型。
         *
         * @return 字段类型。
         */
        public Class<?> getType() {
            return this.type;
        }
        /**
         * 把字段值写入context
         *
         * @param context 数据上下文
         * @param field   数据字段
         * @param reader  内容读取器
         */
        @Override
        public void parse(Map<String, Object> context, Field field, SharpDataReader reader) {
            String fieldName = field.getName();
            // nextField also consumes one '#' that follows the value, so the next field starts
            // right after it.
            context.put(fieldName, reader.nextField());
        }

        /**
         * 读取context中的字段值并写入writer。
         *
         * @param context 字段值上下文，用于读取字段值。
         * @param field   需要写的字段
         * @param writer  内容写入器
         */
        @Override
        public void toText(Map<String, Object> context, Field field, SharpDataWriter writer) {
            if (field != null) {
                String fieldName = field.getName();
                Object value = context.get(fieldName);

                // A null value is written as "", and writeField rejects an empty value only when
                // the field is required. For example, an optional field missing from the context
                // is written as an empty item.
                writer.writeField(fieldName, value == null ? "" : value.toString(), !field.isRequired());
            }
        }
    }

    /**
     * 复合类型字段解析实现。
     */
    static class StructureTypeFieldAdapter implements FieldAdapter {

        /**
         * 支持的类型。
         */
        private Class<?> type;

        /**
         * 构造方法
         *
         * @param type 支持的类型
         */
        public StructureTypeFieldAdapter(Class<?> type) {
            this.type = type;
        }

        /**
         * 获得字段类型
         *
         * @return 字段类型。
         */
        public Class<?> getType() {
            return type;
        }
        /**
         * 把数据内容解析后放到context中
         *
         * @param context 数据上下文
         * @param field   数据字段
         * @param reader  sharp内容读取处理器。
         */
        @Override
        public void parse(Map<String, Object> context, Field field, SharpDataReader reader) {
            // The cast assumes that this adapter is used only for fields whose type is a
            // StructureType.
            StructureType structType = (StructureType) field.getType();

            List<Field> fields = structType.getFields();

            reader.expectStructStart();

            // Members are parsed in declaration order into the same context, so their names must
            // not clash with others in that map. Callers that want a separate map for a structure
            // supply a fresh one.
            for (Field f : fields) {
                FieldAdapter adapter = FieldAdapterFactory.getFactory().getAdapter(f.getType().getClass());

                adapter.parse(context, f, reader);
            }

            // expectStructEnd also consumes a '#' after '}', which lets the next sibling field
            // follow.
            reader.expectStructEnd();
        }

        /**
         * 把数据内容写入到sharp协议输出中。
         *
         * @param context 字段值上下文，用于读取字段值。
         * @param field   需要写的字段
         * @param writer  内容写入器
         */
        @Override
        public void toText(Map<String, Object> context, Field field, SharpDataWriter writer) {
            // A null field writes nothing, not even the braces.
            if (field != null) {
                StructureType structType = (StructureType) field.getType();

                writer.beginStructure();

                List<Field> fields = structType.getFields();

                for (Field f : fields) {
                    FieldAdapter adapter = FieldAdapterFactory.getFactory().getAdapter(f.getType().getClass());

                    adapter.toText(context, f, writer);
                }

                writer.endStructure();
            }
        }

    }

    /**
     * 序列类型字段解析实现。
     */
    static class ListTypeFieldAdapter implements FieldAdapter {

        /**
         * 支持的类型。
         */
        private Class<?> type;

        /**
         * 构造方法。
         *
         * @param type 支持的类型。
         */
        public ListTypeFieldAdapter(Class<?> type) {
            this.type = type;
        }

        /**
         * 获得字段类型。
         *
         * @return 字段类型。
         */
        public Class<?> getType() {
            return type;
        }

        /**
         * 把数据内容解析后放到context中
         *
         * @param context 数据上下文
         * @param field   数据字段
         * @param reader  sharp内容读取处理器。
         */
        @Override
        public void parse(Map<String, Object> context, Field field, SharpDataReader reader) {
            String fieldName = field.getName();
            ListType listType = (ListType) field.getType();

            List<Map<String, Object>> elementDataList = new LinkedList<>();

            // The list is put into the context before its elements are read, so if an element
            // fails to parse, the context still holds the elements read so far.
            context.put(fieldName, elementDataList);

            Type elemType = listType.getElementType();

            reader.expectArrayStart();

            while (reader.peekChar() != SharpProtocol.ARRAY_END_TOKEN) {
                long position = reader.getPosition();
                StringMap<Object> elementCtx = new StringMap<>();

                elementDataList.add(elementCtx);

                FieldAdapter adapter = FieldAdapterFactory.getFactory().getAdapter(elemType.getClass());
                // One synthetic field, built from the element type and element name, describes
                // every element. A simple element is stored in elementCtx under the element name,
                // and a structure element's members are stored flat in elementCtx.
                FieldImpl fakeField = new FieldImpl(listType.getElementType(), listType.getElementName());
                adapter.parse(elementCtx, fakeField, reader);

                // This check stops the loop when an element consumes nothing. For "[a#}]", after
                // "a" the peek sees '}', nextField reads nothing, the position is unchanged and
                // the exception is thrown.
                if (reader.getPosition() == position) {
                    throw new TransformException("invalid pos message, unexpected content in list at position " + position);
                }
            }
            reader.expectArrayEnd();

            context.put(fieldName, elementDataList);
        }

        /**
         * 把数据内容写入到sharp协议输出中。
         *
         * @param context 字段值上下文，用于读取字段值。
         * @param field   需要写的字段
         * @param writer  内容写入器
         */
        @SuppressWarnings("unchecked")
        @Override
        public void toText(Map<String, Object> context, Field field, SharpDataWriter writer) {
            Object obj = context.get(field.getName());

            // A missing list is treated as empty, so "[]" is written.
            List<Map<String, Object>> mapList = (obj == null ? Collections.emptyList() : (List<Map<String, Object>>) obj);

            ListType listType = (ListType) field.getType();

            Field fakeField = new FieldImpl(listType.getElementType(), listType.getElementName());

            writer.beginArray();

            for (Map<String, Object> map: mapList) {
                FieldAdapter adapter = FieldAdapterFactory.getFactory().getAdapter(fakeField.getType().getClass());

                // Each element map serves as the context for its own element.
                adapter.toText(map, fakeField, writer);
            }
            writer.endArray();
        }

    }
}
