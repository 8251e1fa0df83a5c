/*
 * Prepared SQL statement: bind parameters, step through result rows, read columns, then reset for
 * reuse. bindInt and bindText take the value then the index, while bindBlob takes the index then
 * the value.
 */
package app.db;

public interface Statement extends AutoCloseable {
    boolean step();
    void bindInt(long value, int index);
    void bindText(String value, int index);
    void bindBlob(int index, byte[] value);
    void bindNull(int index);
    int getColumnCount();
    String getColumnName(int col);
    boolean isNull(int col);
    long getLong(int col);
    String getText(int col);
    byte[] getBlob(int col);
    void reset();
}
