/*
 * Database connection that prepares SQL text into statements and must be closed.
 */
package app.db;

public interface Connection extends AutoCloseable {
    Statement prepare(String sql);
}
