/*
 * When first invoked, builds the DatabaseHolder behind a DatabaseOpenHelper. Type 2 copies the
 * helper's name, callback, recreate flag and WAL setting into a new holder; any other type throws.
 */
package app.lambda;

import app.sqlite.DatabaseHolder;
import app.sqlite.DatabaseOpenHelper;

import java.io.File;

import kotlin.jvm.functions.Function0;

/**
 * The initializer of a lazy value; type picks what it makes from target.
 */
public final class DelegateFactory implements Function0<Object> {
    public final int type;
    public final Object target;

    public DelegateFactory(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public Object invoke() {
        switch (type) {
            case 2: {
                DatabaseOpenHelper helper = (DatabaseOpenHelper) target;
                String name = helper.databaseName;
                // Without a name the database lives in memory, so there is no file to move.
                if (name != null && helper.noBackup) {
                    // With noBackup set, the relative name becomes an absolute path in the
                    // no-backup directory, which keeps the file out of backups, as the kept.db
                    // test checks.
                    name = new File(helper.appContext.getNoBackupFilesDir(), name).getAbsolutePath();
                }
                DatabaseHolder holder = new DatabaseHolder(helper.appContext, name, helper.callback, helper.forceRecreate);
                // The WAL setting is applied to the holder before it returns, so it already holds
                // for the first open.
                holder.setWriteAheadLoggingEnabled(helper.walEnabled);
                return holder;
            }
            default:
                throw new IllegalStateException("Unknown type " + type);
        }
    }
}
