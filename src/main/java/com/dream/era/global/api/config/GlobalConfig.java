package com.dream.era.global.api.config;

/**
 * 全局 SDK 配置：友盟 key、微信 AppId 与宿主 App 的配置接口。
 */
public class GlobalConfig {
    public String umengKey;
    public String wxAppId;
    public IAppConfig appConfig;

    /**
     * Holds the config being filled in; the host sets its fields and hands config to init.
     */
    public static class Builder {
        public final GlobalConfig config = new GlobalConfig();
    }
}
