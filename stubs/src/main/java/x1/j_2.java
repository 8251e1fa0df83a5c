// Stand-in for Kotlin's listOf(element).
package x1;

import java.util.Collections;
import java.util.List;

public final class j_2 {
    private j_2() {}

    public static <T> List<T> d(T element) {
        return Collections.singletonList(element);
    }
}
