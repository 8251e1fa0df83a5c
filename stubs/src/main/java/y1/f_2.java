// Stand-in for Kotlin's Collection<Int>.toIntArray().
package y1;

import java.util.Collection;

public final class f_2 {
    private f_2() {}

    public static int[] u(Collection<Integer> values) {
        return values.stream().mapToInt(Integer::intValue).toArray();
    }
}
