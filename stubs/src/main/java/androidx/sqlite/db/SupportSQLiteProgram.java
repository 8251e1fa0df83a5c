// Stand-in for AndroidX's SupportSQLiteProgram: binds values to a compiled statement.
package androidx.sqlite.db;

public interface SupportSQLiteProgram {
    void bindString(int index, String value);

    void bindNull(int index);

    void bindLong(int index, long value);

    void close();

    void bindBlob(int index, byte[] value);

    void bindDouble(int index, double value);
}
