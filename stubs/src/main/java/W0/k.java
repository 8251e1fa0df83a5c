// Stand-in for Flutter's MethodChannel.Result.
package W0;

public interface k {
    /** Success, with the result. */
    void d(Object result);

    /** The method is not implemented. */
    void b();

    /** An error, with its code, message and details. */
    void c(String code, String message, Object details);
}
