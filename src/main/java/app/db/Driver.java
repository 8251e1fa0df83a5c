/*
 * Opens a database connection for the given path string.
 */
package app.db;

public interface Driver {
    Connection open(String path);
}
