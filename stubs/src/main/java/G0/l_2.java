// Stand-in for Flutter's EventChannel stream handler: the active sink (g) and the channel (h).
package G0;

import java.util.concurrent.atomic.AtomicReference;

import p1.h_2;
import p1.i_2;

public final class l_2 {
    public final AtomicReference<h_2> g = new AtomicReference<>();
    public final i_2 h;

    public l_2(i_2 channel) {
        this.h = channel;
    }
}
