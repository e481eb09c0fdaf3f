/*
 * Each instance copies stubs/sample into a new temporary folder and serves it on a loopback port
 * chosen by the system. It then rewrites feed.xml so its URLs point at that port, and tests change
 * served files through write. The static helpers read the app's provider and poll the main looper.
 */
package com.dortario.scenari_reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubs.FeedServer;

/**
 * The stub server on a copy of stubs/sample (its feed pointed at the server's port), and waiting
 * for work on other threads.
 */
public final class TestSupport {
    public final File folder;
    public final HttpServer server;
    public final String base;

    public TestSupport() throws Exception {
        folder = Files.createTempDirectory("channel").toFile();
        // listFiles gives null when stubs/sample is not found from the working directory, and the
        // loop then fails with a NullPointerException.
        for (File file : new File("stubs/sample").listFiles())
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
        server = FeedServer.start(0, folder);
        // base ends with "/" so a file name can be appended to it directly.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Replaces the copied feed with one whose URLs carry this server's port.
        write("feed.xml", sampleFeed());
    }

    public String sampleFeed() throws Exception {
        // Reads the original sample rather than the served copy, so every call returns the
        // unmodified feed with this base, even after write has changed feed.xml.
        return Files.readString(new File("stubs/sample/feed.xml").toPath()).replace("http://127.0.0.1:8000/", base);
    }

    public void write(String name, String content) throws Exception {
        Files.writeString(new File(folder, name).toPath(), content);
    }

    public static Cursor query(Uri uri, String where) {
        // Rows are sorted by _id, which is insertion order. On an empty result the cursor has no
        // valid row, and the getters then throw.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, where, null, "_id");
        cursor.moveToFirst();
        return cursor;
    }

    public static String text(Cursor cursor, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException for a column name the cursor
        // lacks.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    // Robolectric freezes the clock: a bounded number of rounds, each letting the main looper run.
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of 20 ms, about 10 s in all; the condition is checked once more after
        // the loop, so a final round that satisfies it still passes.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("not reached in time", condition.call());
    }
}
