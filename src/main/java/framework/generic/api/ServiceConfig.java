/*
 * Holds one service's input and output field lists as a ServiceConfigProvider returns them. The
 * getters hand back the same lists the constructor received, in the same order.
 */
package framework.generic.api;

import framework.generic.api.field.Field;

import java.util.List;

/**
 * 服务配置：服务的输入字段和输出字段定义。
 */
public class ServiceConfig {

    /**
     * 输入字段，依次对应请求文本中的字段。
     */
    private final List<Field> inputs;

    /**
     * 输出字段，依次对应响应文本中的字段。
     */
    private final List<Field> outputs;

    public ServiceConfig(List<Field> inputs, List<Field> outputs) {
        this.inputs = inputs;
        this.outputs = outputs;
    }

    public List<Field> getInputs() {
        return inputs;
    }

    public List<Field> getOutputs() {
        return outputs;
    }
}
