// Stand-in for Kotlin's EmptyList.
package y1;

import java.util.Collections;
import java.util.List;

public final class n_2 {
    private n_2() {}

    public static final List f = Collections.EMPTY_LIST;
}
