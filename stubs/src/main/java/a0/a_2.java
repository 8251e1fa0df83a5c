// Stand-in for AndroidX's SupportSQLiteDatabase: only running SQL.
package a0;

public interface a_2 {
    void execSQL(String sql);
}
