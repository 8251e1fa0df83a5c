// Stand-in for AndroidX's tracing helpers, handing on to android.os.Trace.
package s0;

import android.os.Trace;

public final class v_2 {
    private v_2() {}

    public static boolean K() {
        return Trace.isEnabled();
    }

    /** The label cut to Trace's limit of 127 characters. */
    public static String T(String label) {
        return label.length() <= 127 ? label : label.substring(0, 127);
    }
}
