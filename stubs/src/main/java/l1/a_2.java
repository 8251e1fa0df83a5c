// Stand-in for Flutter's FlutterPluginBinding: the engine's messenger (field c).
package l1;

import C.j_2;

public final class a_2 {
    public final j_2 c;

    public a_2(j_2 messenger) {
        this.c = messenger;
    }
}
