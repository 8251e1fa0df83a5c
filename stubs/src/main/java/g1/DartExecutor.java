// Stand-in for Flutter's DartExecutor: it only holds the binary messenger (field j).
package g1;

import C.j_2;

public final class DartExecutor {
    public final j_2 j = new j_2();
}
