// Stand-in for WorkManager's charging tracker: its log tag.
package androidx.work.impl.constraints.trackers;

public final class BatteryChargingTrackerKt {
    public static final String TAG = "BatteryChrgTracker";
}
