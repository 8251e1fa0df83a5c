// Stand-in for Flutter's MethodChannel (and EventChannel): messages go to the messenger, encoded
// by a JSON codec.
package p1;

import C.j_2;

import W0.k;

public final class i_2 {
    public final j_2 a;
    public final String b;
    public final JsonMethodCodec c = new JsonMethodCodec();

    public i_2(j_2 messenger, String name) {
        this.a = messenger;
        this.b = name;
    }

    /** Sets the handler of calls from Dart on this channel; null clears it. */
    public void b(n_2 handler) {
        if (handler == null) {
            a.handlers.remove(b);
        } else {
            a.handlers.put(b, handler);
        }
    }

    /** Invokes a Dart method. No Dart answers here, so the callback is never called. */
    public void a(String method, Object arguments, k callback) {
        a.o(b, c.encodeMethodCall(method, arguments));
    }
}
