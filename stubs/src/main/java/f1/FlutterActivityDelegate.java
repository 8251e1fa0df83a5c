// Stand-in for Flutter's activity delegate: it only holds the engine (field b).
package f1;

import g1.c_2;

public final class FlutterActivityDelegate {
    public c_2 b;
}
