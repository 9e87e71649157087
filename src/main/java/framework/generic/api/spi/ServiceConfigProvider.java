package framework.generic.api.spi;

import framework.generic.api.ServiceConfig;

/**
 * 服务配置提供者，由使用方实现并交给转换器。
 */
public interface ServiceConfigProvider {
    /**
     * 获得服务配置。
     *
     * @param service 服务名称
     * @param method  服务方法
     * @param version 版本号
     * @return 服务配置
     */
    ServiceConfig getServiceConfig(String service, String method, String version);
}
