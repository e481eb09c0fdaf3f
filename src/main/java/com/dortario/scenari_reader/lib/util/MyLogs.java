package com.dortario.scenari_reader.lib.util;

import android.util.Log;

/**
 * cette classe permet de tracer les opérations de la librairie
 */
public final class MyLogs {
    /**
     * Values for the type argument of write, one per kind of trace.
     */
    public static final int DEBUG = 0;
    public static final int INFO = 1;
    public static final int ERROR = 2;
    public static final int TITLE = 3;
    /**
     * Tag used by every overload that takes no tag.
     */
    private final static String LOG_TAG = "OPALE";

    // écrit une trace
    public static void write(String tag, String trace, int type) {
        switch (type) {
            case DEBUG: d(tag, trace); break;
            case INFO: i(tag, trace); break;
            case ERROR: e(tag, trace); break;
            case TITLE: t(tag, trace); break;
        }
    }

    // écrit une trace sans tag
    public static void write(String trace, int type) {
        write(LOG_TAG, trace, type);
    }

    // ecrit un trace Debug
    public static void d(String tag, String trace) {
        Log.d(tag, trace);
    }

    // ecrit un trace Debug par défaut
    public static void d(String trace) {
        d(LOG_TAG, trace);
    }

    // ecrit un trace Error
    public static void e(String tag, String trace) {
        Log.e(tag, trace);
    }

    // ecrit un trace Error par défaut
    public static void e(String trace) {
        // Same as e(tag, trace) with the default tag.
        e(LOG_TAG, trace);
    }

    // ecrit un trace Information
    public static void i(String trace) {
        i(LOG_TAG, trace);
    }

    // ecrit un trace Information
    public static void i(String tag, String trace) {
        Log.i(tag, trace);
    }

    // écrit un titre
    public static void t(String tag, String trace) {
        i(tag, "************" + trace + "***************");
    }
    // écrit un titre par défaut
    public static void t(String trace) {
        // Wraps the text in a star banner, e.g. t("X") sends "************X***************" under
        // the default tag.
        t(LOG_TAG, trace);
    }
}
