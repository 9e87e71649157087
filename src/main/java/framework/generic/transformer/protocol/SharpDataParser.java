/*
 * Parses request text into a map in three ordered steps that share one reader: the fixed-length
 * header and the system fields, then the service configuration looked up from the service, method
 * and version just read, then the business fields that this configuration defines. The order is
 * required because the remaining fields are known only after the configuration is found.
 * serviceConfigProvider must be set before parse is called.
 */
package framework.generic.transformer.protocol;

import framework.generic.api.ServiceConfig;
import framework.generic.api.StringMap;
import framework.generic.api.field.Field;
import framework.generic.api.field.StructureType;
import framework.generic.api.spi.ServiceConfigProvider;

import java.util.List;
import java.util.Map;

import org.springframework.util.Assert;

/**
 * sharp协议内容解析
 */
public class SharpDataParser {

    /** 服务配置提供者 */
    private ServiceConfigProvider serviceConfigProvider;

    /**
     * 把sharp协议文本解析为map对象。
     *
     * @param requestText pos机请求文本
     * @return 把请求文本对应成一个map对象
     */
    public Map<String, Object> parse(String requestText) {
        SharpDataReader reader = new SharpDataReader(requestText);

        // 请求对象
        Map<String, Object> requestMap = new StringMap<>();

        parseRequestSystemInfo(reader, requestMap);

        ServiceConfig serviceConfig = getServiceConfig(requestMap);

        List<Field> serviceInputs = serviceConfig.getInputs();

        parseBizInfo(reader, requestMap, serviceInputs);

        return requestMap;
    }

    /**
     * 解析统一的业务信息。
     *
     * @param reader        sharp协议文本读取器
     * @param requestMap    请求对象map
     * @param serviceInputs 服务的字段定义
     */
    private void parseBizInfo(SharpDataReader reader, Map<String, Object> requestMap, List<Field> serviceInputs) {
        int fieldsNo = serviceInputs.size();
        // The loop skips as many inputs as there are system fields (nine), so those leading
        // entries are not read again. With 12 inputs, only indices 9 to 11 are parsed here.
        for (int i = SharpProtocol.REQUEST_HEADERS.length; i < fieldsNo; i++) {
            Field f = serviceInputs.get(i);
            if (f.getType() instanceof StructureType) {
                FieldAdapter adapter = FieldAdapterFactory.getFactory().getAdapter(f.getType().getClass());
                // A structure gets its own map under its name, while simple and list fields are
                // stored directly in requestMap.
                StringMap<Object> structCtx = new StringMap<>();
                requestMap.put(f.getName(), structCtx);
                adapter.parse(structCtx, f, reader);
            } else {
                FieldAdapter adapter = FieldAdapterFactory.getFactory().getAdapter(f.getType().getClass());
                adapter.parse(requestMap, f, reader);
            }
        }
    }

    /** 根据请求信息查找到相应的服务信息
     * @param requestMap 请求对象
     * @return 服务信息。
     */
    private ServiceConfig getServiceConfig(Map<String, Object> requestMap) {
        // All three keys are present, because parseRequestSystemInfo stores every REQUEST_HEADERS
        // key before this runs.
        String reqService = requestMap.get(SharpProtocol.SERVICE_KEY).toString();

        String reqMethod = requestMap.get(SharpProtocol.METHOD_KEY).toString();

        String reqVersion = requestMap.get(SharpProtocol.VERSION_KEY).toString();

        Assert.hasLength(reqService, "request service is invalid:" + reqService);
        Assert.hasLength(reqMethod, "request method is invalid:" + reqMethod);
        reqVersion = reqVersion == null ? "1" : reqVersion;

        return serviceConfigProvider.getServiceConfig(reqService, reqMethod, reqVersion);
    }

    /**
     * 解析系统统一请求信息，把读取到的内容写入到请求对象中。包括请求头部定义的内容和必定有的请求头部内容。
     * @param reader 请求内容读取器。
     * @param requestMap 请求对象
     */
    private void parseRequestSystemInfo(SharpDataReader reader, Map<String, Object> requestMap) {
        // The header must be read first: it is the fixed-length block at the start of the text.
        requestMap.put(SharpProtocol.HEADER, reader.readPosHeader());

        // The system fields are read one by one in REQUEST_HEADERS order, and each nextField call
        // also consumes its trailing '#'.
        for (String sysReqInfo : SharpProtocol.REQUEST_HEADERS) {
            String value = reader.nextField();

            requestMap.put(sysReqInfo, value);
        }

        // This overwrites the value read from the text for FORMAT_KEY, so the map always holds
        // NAME under that key.
        requestMap.put(SharpProtocol.FORMAT_KEY, SharpProtocol.NAME);
    }

    /**
     * 设置服务配置的提供者。
     * @param serviceConfigProvider 服务配置提供者。
     */
    public void setServiceConfigProvider(ServiceConfigProvider serviceConfigProvider) {
        this.serviceConfigProvider = serviceConfigProvider;
    }
}
