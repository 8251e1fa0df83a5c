// Stand-in for WorkManager's broadcast constraint trackers: what it tracks (type: 0 charging,
// 1 battery not low, else storage not low) and the state last set.
package androidx.work.impl.constraints.trackers;

public final class BroadcastReceiverConstraintTracker {
    public final int type;
    public Boolean state;

    public BroadcastReceiverConstraintTracker(int type) {
        this.type = type;
    }

    public void setState(Boolean newState) {
        // Only stores the value; WorkManager's tracker also notifies its listeners when it
        // changes.
        state = newState;
    }
}
