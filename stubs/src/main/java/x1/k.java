// Stand-in for Kotlin's synchronized lazy value: g holds l_2.a until the first getValue().
package x1;

import java.util.function.Supplier;

public final class k {
    private Supplier<?> initializer;
    public volatile Object g = l_2.a;

    public k(Supplier<?> initializer) {
        this.initializer = initializer;
    }

    public synchronized Object getValue() {
        if (g == l_2.a) {
            g = initializer.get();
            initializer = null;
        }
        return g;
    }
}
