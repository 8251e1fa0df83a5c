/*
 * Bridges the platform SQLiteOpenHelper to a SupportSQLiteOpenHelper.Callback. The callback's
 * version decides between create and upgrade. Every platform database passed to a hook or returned
 * by open is wrapped in an SqlDatabaseAdapter first.
 */
package app.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * The open helper's delegate: opens the database and hands its creation and upgrades to the
 * callback. With forceRecreate, a database that fails to open is deleted and made anew.
 */
public final class DatabaseHolder extends SQLiteOpenHelper {
    public final Context context;
    public final SupportSQLiteOpenHelper.Callback callback;
    public final boolean forceRecreate;

    public DatabaseHolder(Context context, String name, SupportSQLiteOpenHelper.Callback callback, boolean forceRecreate) {
        super(context, name, null, callback.version);
        this.context = context;
        this.callback = callback;
        this.forceRecreate = forceRecreate;
    }

    /**
     * Opens the database read-write or read-only. On SQLiteException it deletes the file and tries
     * exactly once more, and only for a named database with forceRecreate set. A second failure
     * propagates. An in-memory database (null name), or a helper without forceRecreate, rethrows
     * at once.
     */
    public SupportSQLiteDatabase open(boolean writable) {
        try {
            return new SqlDatabaseAdapter(writable ? getWritableDatabase() : getReadableDatabase());
        } catch (SQLiteException e) {
            if (!forceRecreate || getDatabaseName() == null) {
                throw e;
            }
            SQLiteDatabase.deleteDatabase(context.getDatabasePath(getDatabaseName()));
            return new SqlDatabaseAdapter(writable ? getWritableDatabase() : getReadableDatabase());
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        callback.onCreate(new SqlDatabaseAdapter(db));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        callback.onUpgrade(new SqlDatabaseAdapter(db), oldVersion, newVersion);
    }
}
