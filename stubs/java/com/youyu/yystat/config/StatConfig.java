// Stand-in for the config class of the maker's YyStat statistics SDK (com.youyu.yystat.config),
// which no registry serves: the builder setters LormevioInsurance calls, each returning the builder,
// and build(Context), which returns a StatConfig holding the values.
package com.youyu.yystat.config;

import android.content.Context;

public class StatConfig {

    private final String appId;
    private final String appName;
    private final String version;
    private final String channel;
    private final String deviceId;
    private final String userId;
    private final String extra;

    private StatConfig(StatConfigBuilder builder) {
        appId = builder.appId;
        appName = builder.appName;
        version = builder.version;
        channel = builder.channel;
        deviceId = builder.deviceId;
        userId = builder.userId;
        extra = builder.extra;
    }

    @Override
    public String toString() {
        return "StatConfig{" +
                "appId='" + appId + '\'' +
                ", appName='" + appName + '\'' +
                ", version='" + version + '\'' +
                ", channel='" + channel + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", userId='" + userId + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }

    public static class StatConfigBuilder {
        private String appId;
        private String appName;
        private String version;
        private String channel;
        private String deviceId;
        private String userId;
        private String extra;

        public StatConfigBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public StatConfigBuilder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public StatConfigBuilder setVersion(String version) {
            this.version = version;
            return this;
        }

        public StatConfigBuilder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public StatConfigBuilder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public StatConfigBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public StatConfigBuilder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        /**
         * The stand-in takes nothing from the context.
         */
        public StatConfig build(Context context) {
            return new StatConfig(this);
        }
    }
}
