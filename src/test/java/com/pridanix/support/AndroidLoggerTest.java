/*
 * Writes one line at each AndroidLogger level and reads them back through Robolectric's ShadowLog.
 * Every line carries Ge.TAG; i maps to INFO, v and s to VERBOSE, and e to ERROR. The throwable
 * given to e is passed on as the same object.
 */
package com.pridanix.support;

import static org.junit.Assert.*;

import android.util.Log;

import fabrica.ge.Ge;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

@RunWith(RobolectricTestRunner.class)
public class AndroidLoggerTest {

    @Test
    public void linesReachTheLogWithTheEngineTagAtTheirLevels() {
        AndroidLogger log = new AndroidLogger();
        Throwable cause = new RuntimeException("boom");
        log.i("info");
        log.v("verbose");
        log.s("status");
        log.e("error");
        log.e("failed", cause);

        List<LogItem> items = ShadowLog.getLogsForTag(Ge.TAG);
        // s lands at VERBOSE, the same level as v.
        int[] types = {Log.INFO, Log.VERBOSE, Log.VERBOSE, Log.ERROR, Log.ERROR};
        String[] msgs = {"info", "verbose", "status", "error", "failed"};
        assertEquals(types.length, items.size());
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], items.get(i).type);
            assertEquals(msgs[i], items.get(i).msg);
        }
        assertSame(cause, items.get(4).throwable);
    }
}
