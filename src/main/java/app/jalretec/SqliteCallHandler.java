package app.jalretec;

import W0.k;

import p1.a_2;
import p1.n_2;

/**
 * Loads the native sqlite3 library from Java when the Dart side asks, for loaders that cannot
 * find it from Dart alone.
 */
public final class SqliteCallHandler implements n_2 {
    public final int type;

    public SqliteCallHandler(int type) {
        this.type = type;
    }

    @Override
    public void l(a_2 call, k result) {
        try {
            System.loadLibrary("sqlite3");
        } catch (Throwable e) {
            result.c("sqlite3_load_failed", e.toString(), null);
            return;
        }
        result.d(null);
    }
}
