/*
 * Keeps the SQLiteStatement both as the program behind the inherited bind methods and in a typed
 * field, so callers avoid a cast.
 */
package app.sqlite;

import android.database.sqlite.SQLiteStatement;

import androidx.sqlite.db.SupportSQLiteProgram;

public final class SqlStatementAdapter extends SqlProgramAdapter implements SupportSQLiteProgram {
    public final SQLiteStatement statement;

    public SqlStatementAdapter(SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }

}
