/*
 * Plain concatenation: prefix "w_" and id 12 give "w_12". The prefix must carry its own separator.
 */
package app.util;

/**
 * Per-widget preference keys: the prefix followed by the widget id.
 */
public final class KeyUtils {
    public static String key(String prefix, int appWidgetId) {
        return prefix + appWidgetId;
    }
}
