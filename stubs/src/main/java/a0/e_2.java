// Stand-in for AndroidX's SupportSQLiteProgram: binds values to a compiled statement.
package a0;

public interface e_2 {
    void B(String value, int index);

    void b(int index);

    void c(long value, int index);

    void close();

    void e(int index, byte[] value);

    void o(int index, double value);
}
