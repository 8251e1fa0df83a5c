package app.sqlite;

import android.database.sqlite.SQLiteDatabase;

import a0.a_2;

/**
 * Forwards to an SQLiteDatabase.
 */
public final class SqlDatabaseAdapter implements a_2 {
    public final SQLiteDatabase delegate;

    public SqlDatabaseAdapter(SQLiteDatabase delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execSQL(String sql) {
        this.delegate.execSQL(sql);
    }
}
