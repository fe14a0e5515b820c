/*
 * Static entry point for logging: every call goes to one shared LogDelegate, which starts as a
 * DefaultLogDelegate, so callers never hold a delegate themselves.
 */
package com.lormevio.logging;

/**
 * 这个类是提供给外界直接使用的类，用来对日志进行操作。
 */
public final class AppLog {
    private static LogDelegate delegate = new DefaultLogDelegate();

    private AppLog() {
    }

    /**
     * Passes a null Throwable, so delegates must accept e == null.
     */
    public static void log(int level, String tag, String msg) {
        log(level, tag, msg, null);
    }

    public static void log(int level, String tag, String msg, Throwable e) {
        delegate.log(level, tag, msg, e);
    }

    public static void print(Object message) {
        delegate.print(message);
    }

    public static void printf(String format, Object... args) {
        delegate.printf(format, args);
    }
}
