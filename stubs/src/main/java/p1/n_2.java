// Stand-in for Flutter's MethodChannel.MethodCallHandler.
package p1;

import W0.k;

public interface n_2 {
    void l(a_2 call, k result);
}
