// Stand-in for WorkManager's storage-not-low tracker: its log tag.
package x0;

public final class i_2 {
    public static final String a = "StorageNotLowTracker";
}
