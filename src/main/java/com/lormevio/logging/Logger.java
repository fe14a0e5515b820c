/*
 * One method per log level, each taking a tag and a message; AndroidLogger maps each to
 * android.util.Log.
 */
package com.lormevio.logging;

/**
 * 这是日志操作的实际执行者，默认使用Android SDK提供的Log类
 */
public interface Logger {
    void debug(String tag, String msg);

    void error(String tag, String msg);

    void warn(String tag, String msg);

    void info(String tag, String msg);

    void verbose(String tag, String msg);

    void wtf(String tag, String msg);
}
