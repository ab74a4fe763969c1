package org.calritor.calritor;

/**
 * Static helpers shared by the app's classes.
 */
public class Utils {

    private Utils() {}

    /**
     * True exactly for the text that Double.parseDouble accepts.
     */
    public static boolean isDouble(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
