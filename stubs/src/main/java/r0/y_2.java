// Stand-in for WorkManager's Logger: logs at debug level through android.util.Log.
package r0;

import android.util.Log;

public final class y_2 {
    private static final y_2 instance = new y_2();

    public static y_2 e() {
        return instance;
    }

    public void a(String tag, String message) {
        Log.d(tag, message);
    }
}
