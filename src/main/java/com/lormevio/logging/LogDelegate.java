/*
 * Receives every call from AppLog; e is null when the three-argument log is used.
 */
package com.lormevio.logging;

public interface LogDelegate {
    void log(int level, String tag, String msg, Throwable e);

    void print(Object message);

    void printf(String format, Object... args);
}
