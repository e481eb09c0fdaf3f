/*
 * Holds static text helpers; the abstract class keeps them static-only.
 */
package com.dortario.scenari_reader.lib.util;

/**
 * Small helpers shared by the screens.
 */
public abstract class Utils {
    // remplit le paramètre d'une chaîne de ressource, par exemple "Titre : %s"
    public static String formatString(String format, String value) {
        return String.format(format, value);
    }
}
