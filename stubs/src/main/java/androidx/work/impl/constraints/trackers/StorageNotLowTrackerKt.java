// Stand-in for WorkManager's storage-not-low tracker: its log tag.
package androidx.work.impl.constraints.trackers;

public final class StorageNotLowTrackerKt {
    public static final String TAG = "StorageNotLowTracker";
}
