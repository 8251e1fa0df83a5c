// Stand-in for WorkManager's charging tracker: its log tag.
package x0;

public final class b_2 {
    public static final String a = "BatteryChrgTracker";
}
