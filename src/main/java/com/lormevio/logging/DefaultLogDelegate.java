package com.lormevio.logging;

import android.util.Log;

/**
 * AppLog's delegate: filters by the LogConfig (enabled, level, console) and writes through its
 * Logger at the level's method. A given Throwable's stack trace is appended to the message.
 */
class DefaultLogDelegate implements LogDelegate {
    /**
     * Tag of print and printf, which log at the debug level.
     */
    private static final String TAG = "AppLog";

    private final LogConfig config = new LogConfig();

    @Override
    public void log(int level, String tag, String msg, Throwable e) {
        if (!config.getEnabled() || !config.getConsole() || level < config.getLevel()) {
            return;
        }
        // Empty for a null Throwable or one caused by an UnknownHostException.
        String trace = LogUtils.stackTraceToString(e);
        if (!LogUtils.isEmpty(trace)) {
            msg = msg + "\n" + trace;
        }
        Logger logger = config.getLogger();
        switch (level) {
            case Log.VERBOSE:
                logger.verbose(tag, msg);
                break;
            case Log.DEBUG:
                logger.debug(tag, msg);
                break;
            case Log.INFO:
                logger.info(tag, msg);
                break;
            case Log.WARN:
                logger.warn(tag, msg);
                break;
            case Log.ERROR:
                logger.error(tag, msg);
                break;
            case Log.ASSERT:
                logger.wtf(tag, msg);
                break;
        }
    }

    @Override
    public void print(Object message) {
        log(Log.DEBUG, TAG, String.valueOf(message), null);
    }

    @Override
    public void printf(String format, Object... args) {
        log(Log.DEBUG, TAG, String.format(format, args), null);
    }
}
