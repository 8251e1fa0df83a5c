// Stand-in for AndroidX's SupportSQLiteDatabase: only running SQL.
package androidx.sqlite.db;

public interface SupportSQLiteDatabase {
    void execSQL(String sql);
}
