package com.lormevio.logging;

import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

final class LogUtils {

    /**
     * Returns true if a and b are equal, including if they are both null.
     * @param a first CharSequence to check
     * @param b second CharSequence to check
     * @return true if a and b are equal
     */
    static boolean contentEquals(CharSequence a, CharSequence b) {
        if (a == b) return true;
        int length;
        // Lengths are compared first, so the char loop below never reads past the shorter one; a
        // null on one side only gives false.
        if (a != null && b != null && (length = a.length()) == b.length()) {
            // Two Strings use equals; mixed types, such as a StringBuilder and a String, are
            // compared char by char.
            if (a instanceof String && b instanceof String) {
                return a.equals(b);
            } else {
                for (int i = 0; i < length; i++) {
                    if (a.charAt(i) != b.charAt(i)) return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 将异常的StackTrace以字符串形式返回
     * @param e 异常
     * @return 异常为null或由UnknownHostException引起时返回空字符串
     */
    static String stackTraceToString(Throwable e) {
        if (e == null) return "";
        Throwable hostException = e;
        // Walks the whole cause chain, so an UnknownHostException at any depth gives an empty
        // string instead of a trace.
        while (hostException != null) {
            if (hostException instanceof UnknownHostException) return "";
            hostException = hostException.getCause();
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }

    static boolean isEmpty(CharSequence s) {
        return TextUtils.isEmpty(s);
    }

}
