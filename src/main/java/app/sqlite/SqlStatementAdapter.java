package app.sqlite;

import android.database.sqlite.SQLiteStatement;

import a0.e_2;

/**
 * Keeps the same object typed as SQLiteStatement for statement-only calls; binding is inherited.
 */
public final class SqlStatementAdapter extends SqlProgramAdapter implements e_2 {
    public final SQLiteStatement statement;

    public SqlStatementAdapter(SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }

}
