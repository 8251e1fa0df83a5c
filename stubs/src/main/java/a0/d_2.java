// Stand-in for AndroidX's SupportSQLiteOpenHelper.
package a0;

public interface d_2 {
    /** The writable database. */
    a_2 F();

    void close();

    String getDatabaseName();

    void setWriteAheadLoggingEnabled(boolean enabled);
}
