/*
 * Answers every method call on its channel by loading the sqlite3 native library, whatever the
 * method's name. It replies success with null, or an error carrying the failure's text.
 */
package app.jalretec;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Loads the native sqlite3 library from Java when the Dart side asks, for loaders that cannot
 * find it from Dart alone.
 */
public final class SqliteCallHandler implements MethodChannel.MethodCallHandler {
    public final int type;

    public SqliteCallHandler(int type) {
        this.type = type;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        try {
            System.loadLibrary("sqlite3");
        } catch (Throwable e) {
            result.error("sqlite3_load_failed", e.toString(), null);
            return;
        }
        result.success(null);
    }
}
