// Stand-in for Flutter's MethodCall: the method name (field g).
package p1;

public final class a_2 {
    public final Object g;

    public a_2(String method) {
        this.g = method;
    }
}
