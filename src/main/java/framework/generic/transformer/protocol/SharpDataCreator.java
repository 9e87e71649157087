/*
 * Serialises a field map into sharp text. Each top-level field is written by its adapter into one
 * shared SharpDataWriter, and the header stored in the map is then put in front of the result.
 */
package framework.generic.transformer.protocol;

import framework.generic.api.field.Field;
import framework.generic.api.field.StructureType;

import java.util.List;
import java.util.Map;

/**
 * Sharp内容生成器
 */
public class SharpDataCreator {

    static final String EMPTY_HEADER = "                                   ";

    /**
     * 把数据生成为sharp协议文本
     * @param sharpData sharp协议字段
     * @return sharp协议文本
     */
    public String sharpText(Map<String, Object> sharpData, List<Field> dataFields) {
        SharpDataWriter writer = new SharpDataWriter();
        for (Field f : dataFields) {
            FieldAdapter adapter = FieldAdapterFactory.getFactory().getAdapter(f.getType().getClass());

            // Structure members are read from a nested map stored under the structure's name,
            // which is the layout SharpDataParser produces. All other fields read from sharpData
            // itself.
            if (!(f.getType() instanceof StructureType)) {
                adapter.toText(sharpData, f, writer);
            } else {
                Map<String, Object> structData = (Map<String, Object>) sharpData.get(f.getName());
                adapter.toText(structData, f, writer);
            }
        }

        // The header entry is removed from the caller's map, not just read.
        String header = (String) sharpData.remove(SharpProtocol.HEADER);

        if (header == null) {
            header = EMPTY_HEADER;
        }

        // The header is joined directly to the body with no separator between them.
        return header + writer.getPlainText();
    }

    public static void main(String[] args) {

    }
}
