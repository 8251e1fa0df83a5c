/*
 * Implements SupportSQLiteOpenHelper by deferring to a DatabaseHolder that is created lazily on
 * first use. The name, callback and flags are stored for that holder.
 */
package app.sqlite;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.lambda.DelegateFactory;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class DatabaseOpenHelper implements SupportSQLiteOpenHelper {
    public final Context appContext;
    public final SupportSQLiteOpenHelper.Callback callback;
    public boolean walEnabled;
    public final String databaseName;
    public final boolean forceRecreate;
    public final boolean noBackup;
    public final Lazy lazyDelegate;

    public DatabaseOpenHelper(Context context, String databaseName, SupportSQLiteOpenHelper.Callback callback, boolean noBackup, boolean forceRecreate) {
        this.appContext = context;
        this.databaseName = databaseName;
        this.callback = callback;
        this.noBackup = noBackup;
        this.forceRecreate = forceRecreate;
        // DelegateFactory builds the holder on the first lazyDelegate.getValue() call.
        DelegateFactory initializer = new DelegateFactory(2, this);
        this.lazyDelegate = LazyKt.lazy(initializer);
    }

    @Override
    public final SupportSQLiteDatabase getWritableDatabase() {
        // Creates the holder if needed, then asks it for a database opened as writable.
        return ((DatabaseHolder) this.lazyDelegate.getValue()).open(true);
    }

    @Override
    public final void close() {
        // Only touch the delegate if it has already been created
        if (this.lazyDelegate.isInitialized()) {
            ((DatabaseHolder) this.lazyDelegate.getValue()).close();
        }
    }

    @Override
    public final String getDatabaseName() {
        return this.databaseName;
    }

    @Override
    public final void setWriteAheadLoggingEnabled(boolean enabled) {
        // The WAL setting reaches the holder only if the holder already exists. walEnabled keeps
        // the value either way, so it is not lost before first use.
        if (this.lazyDelegate.isInitialized()) {
            ((DatabaseHolder) this.lazyDelegate.getValue()).setWriteAheadLoggingEnabled(enabled);
        }
        this.walEnabled = enabled;
    }
}
