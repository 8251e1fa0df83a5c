// Stand-in for AndroidX's tracing helpers, handing on to android.os.Trace.
package androidx.tracing;

public final class Trace {
    private Trace() {}

    public static boolean isEnabled() {
        return android.os.Trace.isEnabled();
    }

    /** The label cut to Trace's limit of 127 characters. */
    public static String truncatedTraceSectionLabel(String label) {
        return label.length() <= 127 ? label : label.substring(0, 127);
    }
}
