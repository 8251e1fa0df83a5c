// Stand-in for Flutter's FlutterEngine: a Dart executor holding the messenger, and the plug-in list.
package g1;

import java.util.ArrayList;
import java.util.List;

import l1.a_2;
import l1.b_2;

public final class c_2 {
    public final DartExecutor c = new DartExecutor();
    public final List<b_2> plugins = new ArrayList<>();

    /** Adds a plug-in and attaches it to this engine's messenger. */
    public void add(b_2 plugin) {
        plugins.add(plugin);
        plugin.onAttachedToEngine(new a_2(c.j));
    }

    /** Detaches every plug-in, as when the engine goes. */
    public void destroy() {
        for (b_2 plugin : plugins) {
            plugin.onDetachedFromEngine(new a_2(c.j));
        }
        plugins.clear();
    }
}
