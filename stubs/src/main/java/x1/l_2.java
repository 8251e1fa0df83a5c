// Stand-in for Kotlin's UNINITIALIZED_VALUE marker of lazy values.
package x1;

public final class l_2 {
    public static final l_2 a = new l_2();

    private l_2() {}
}
