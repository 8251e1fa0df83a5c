// Stand-in for Flutter's KeyEventChannel response handler.
package S;

public interface y_2 {
    void a(boolean handled);
}
