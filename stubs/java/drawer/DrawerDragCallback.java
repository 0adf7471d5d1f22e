// Stand-in for androidx DrawerLayout's private ViewDragCallback (drawerlayout; the app calls it
// through R8 names): the drag helper and the edge gravity of one drawer.
package drawer;

import dragging.DragHelper;

public class DrawerDragCallback {
    public final DragHelper dragHelper;
    public final int gravity;
    public final DrawerLayout drawerLayout;

    public DrawerDragCallback(DrawerLayout drawerLayout, DragHelper dragHelper, int gravity) {
        this.drawerLayout = drawerLayout;
        this.dragHelper = dragHelper;
        this.gravity = gravity;
    }
}
