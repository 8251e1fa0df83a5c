package app.sqlite;

import android.database.sqlite.SQLiteProgram;

import a0.e_2;

/**
 * Forwards bindings to an SQLiteProgram. The interface takes the value first and SQLiteProgram
 * takes the index first; indices start at 1.
 */
public class SqlProgramAdapter implements e_2 {
    public final SQLiteProgram delegate;

    public SqlProgramAdapter(SQLiteProgram delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void B(String value, int index) {
        this.delegate.bindString(index, value);
    }

    @Override
    public final void b(int index) {
        this.delegate.bindNull(index);
    }

    @Override
    public final void c(long value, int index) {
        this.delegate.bindLong(index, value);
    }

    @Override
    public final void close() {
        this.delegate.close();
    }

    @Override
    public final void e(int index, byte[] value) {
        this.delegate.bindBlob(index, value);
    }

    @Override
    public final void o(int index, double value) {
        this.delegate.bindDouble(index, value);
    }

}
