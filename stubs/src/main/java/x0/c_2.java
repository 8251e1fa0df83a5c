// Stand-in for WorkManager's battery-not-low tracker: its log tag.
package x0;

public final class c_2 {
    public static final String a = "BatteryNotLowTracker";
}
