package delegate;

/**
 * The drawer toggle's link to the activity that owns the action bar. owner is the
 * drawer.ActivityDelegate of that activity.
 */
public final class DrawerDelegate {
    public final Object owner;

    public DrawerDelegate(Object owner) {
        this.owner = owner;
    }
}
