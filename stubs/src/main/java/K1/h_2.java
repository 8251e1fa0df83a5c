// Stand-in for Kotlin's Intrinsics: null-safe equality and the not-null check.
package K1;

import java.util.Objects;

public final class h_2 {
    private h_2() {}

    public static boolean a(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static void b(Object value) {
        Objects.requireNonNull(value);
    }
}
