/*
 * Holds logging settings read through getters, defaulting to VERBOSE level, enabled, console
 * output and mode 0, plus the Logger that does the output.
 */
package com.lormevio.logging;

import android.util.Log;

/**
 * 日志的配置，默认会打印日志到控制台，并使用{@link AndroidLogger}打印到{@link Log}
 */
public final class LogConfig {
    private int level = Log.VERBOSE;
    private boolean enabled = true;
    private boolean console = true;
    private Logger logger;
    private int mode = 0;

    public int getLevel() {
        return level;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public boolean getConsole() {
        return console;
    }

    public int getMode() {
        return mode;
    }

    /**
     * 获取用来输出日志的Logger
     *
     * @return 如果没有设置过Logger，则会自动生成一个{@link AndroidLogger} 实例
     */
    public Logger getLogger() {
        // Created lazily on the first call and then kept, so later calls return the same
        // AndroidLogger.
        if (logger == null) {
            logger = new AndroidLogger();
        }
        return logger;
    }
}
