/*
 * Adapts a platform SQLiteProgram to the SupportSQLiteProgram interface. Each bind and close call
 * passes its arguments unchanged to the wrapped program.
 */
package app.sqlite;

import android.database.sqlite.SQLiteProgram;

import androidx.sqlite.db.SupportSQLiteProgram;

/**
 * Forwards bindings to an SQLiteProgram; indices start at 1.
 */
public class SqlProgramAdapter implements SupportSQLiteProgram {
    /**
     * This is the only state the class holds. Every method acts on it.
     */
    public final SQLiteProgram delegate;

    public SqlProgramAdapter(SQLiteProgram delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void bindString(int index, String value) {
        this.delegate.bindString(index, value);
    }

    @Override
    public final void bindNull(int index) {
        this.delegate.bindNull(index);
    }

    @Override
    public final void bindLong(int index, long value) {
        this.delegate.bindLong(index, value);
    }

    @Override
    public final void close() {
        // Closes the wrapped program itself. Bindings made through this adapter are not usable
        // afterwards.
        this.delegate.close();
    }

    @Override
    public final void bindBlob(int index, byte[] value) {
        this.delegate.bindBlob(index, value);
    }

    @Override
    public final void bindDouble(int index, double value) {
        this.delegate.bindDouble(index, value);
    }

}
