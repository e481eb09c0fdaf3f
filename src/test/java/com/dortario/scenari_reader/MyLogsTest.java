/*
 * Checks that MyLogs forwards messages to android.util.Log, read back through Robolectric's
 * ShadowLog. The three-argument write uses the given tag, while the two-argument write and the d,
 * e and t shortcuts all land under "OPALE". TITLE comes out at INFO level, wrapped in asterisks.
 */
package com.dortario.scenari_reader;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import com.dortario.scenari_reader.lib.util.MyLogs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyLogsTest {
    /**
     * Each item becomes "<priority> <message>", where the priority is Log's integer constant, so
     * one list comparison checks order, level and text together.
     */
    private static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) lines.add(item.type + " " + item.msg);
        return lines;
    }

    @Test
    public void eachTraceReachesTheLogUnderItsTagAndLevel() {
        MyLogs.write("READER", "debug", MyLogs.DEBUG);
        MyLogs.write("READER", "info", MyLogs.INFO);
        MyLogs.write("READER", "error", MyLogs.ERROR);
        MyLogs.write("READER", "title", MyLogs.TITLE);
        MyLogs.write("default", MyLogs.INFO);
        MyLogs.d("debug");
        MyLogs.e("error");
        MyLogs.t("title");
        assertEquals(Arrays.asList(Log.DEBUG + " debug", Log.INFO + " info", Log.ERROR + " error",
                Log.INFO + " ************title***************"), logs("READER"));
        // The untagged calls appear under "OPALE" in the order they were made, after the tagged
        // ones that went to "READER".
        assertEquals(Arrays.asList(Log.INFO + " default", Log.DEBUG + " debug", Log.ERROR + " error",
                Log.INFO + " ************title***************"), logs("OPALE"));
    }
}
