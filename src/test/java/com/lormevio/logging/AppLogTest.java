/*
 * Checks AppLog against the entries Robolectric's ShadowLog captures. print and printf should give
 * DEBUG entries under the tag AppLog. log(priority, tag, msg, throwable) should write at the given
 * priority, with the stack trace after a newline, except when the cause chain holds an
 * UnknownHostException.
 */
package com.lormevio.logging;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.UnknownHostException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppLogTest {

    @Test
    public void logsReachAndroidLog() {
        // Clears entries captured earlier so the size checks count only this test's calls.
        ShadowLog.clear();
        AppLog.print("processs:100");
        AppLog.printf("REQUEST_CODE_%s_%d", "ALBUM", 15);
        List<ShadowLog.LogItem> debug = ShadowLog.getLogsForTag("AppLog");
        assertEquals(2, debug.size());
        assertEquals(Log.DEBUG, debug.get(0).type);
        assertEquals("processs:100", debug.get(0).msg);
        assertEquals("REQUEST_CODE_ALBUM_15", debug.get(1).msg);

        AppLog.log(Log.ERROR, "tag", "msg", new RuntimeException("x"));
        // The UnknownHostException sits one level down as a cause; the trace is still expected to
        // be left out, so the message stays bare.
        AppLog.log(Log.WARN, "tag", "offline", new RuntimeException(new UnknownHostException("api.example")));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("tag");
        assertEquals(Log.ERROR, logs.get(0).type);
        assertTrue(logs.get(0).msg.startsWith("msg\njava.lang.RuntimeException: x\n\tat "));
        assertEquals(Log.WARN, logs.get(1).type);
        assertEquals("offline", logs.get(1).msg);
    }
}
