// Stand-in for Flutter's EventChannel event sink: whether it has ended (a), and its stream handler (b).
package p1;

import java.util.concurrent.atomic.AtomicBoolean;

import G0.l_2;

public final class h_2 {
    public final AtomicBoolean a = new AtomicBoolean(false);
    public final l_2 b;

    public h_2(l_2 handler) {
        this.b = handler;
    }
}
