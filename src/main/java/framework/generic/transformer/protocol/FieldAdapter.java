package framework.generic.transformer.protocol;

import framework.generic.api.field.Field;

import java.util.Map;

/**
 * 字段解析适配器。
 * 适配器负责把reader读到的字段值写入context对象中，或从context中取出字段值写入到writer。
 */
public interface FieldAdapter {
    /**
     * 获得适配器对应的字段类型。
     * @return 字段类型。
     */
    Class<?> getType();

    /**
     * 从reader中读取字段值，并写入context中
     * @param context 字段值上下文
     * @param field 字段
     * @param reader sharp数据读取器
     */
    void parse(Map<String, Object> context, Field field, SharpDataReader reader);

    /**
     * 从context中读取字段值，根据field定义的类型写入到writer中。
     *
     * @param context 字段值上下文
     * @param field   数据字段
     * @param writer  sharp数据写入处理器
     */
    void toText(Map<String, Object> context, Field field, SharpDataWriter writer);
}
