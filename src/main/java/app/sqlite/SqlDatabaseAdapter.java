/*
 * Wraps a platform SQLiteDatabase as a SupportSQLiteDatabase so callbacks can run SQL on it. Only
 * execSQL is forwarded; the raw database stays reachable through delegate.
 */
package app.sqlite;

import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Forwards to an SQLiteDatabase.
 */
public final class SqlDatabaseAdapter implements SupportSQLiteDatabase {
    public final SQLiteDatabase delegate;

    public SqlDatabaseAdapter(SQLiteDatabase delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execSQL(String sql) {
        this.delegate.execSQL(sql);
    }
}
