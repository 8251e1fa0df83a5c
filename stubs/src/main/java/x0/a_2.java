// Stand-in for WorkManager's broadcast constraint tracker: what it tracks (g: 0 charging, 1 battery
// not low, else storage not low) and the state last set.
package x0;

public final class a_2 {
    public final int g;
    public Boolean state;

    public a_2(int type) {
        this.g = type;
    }

    public void b(boolean newState) {
        state = newState;
    }
}
