// Stand-in for androidx DrawerLayout.LayoutParams' package-private isPeeking field (drawerlayout).
package drawer;

public class DrawerLayoutParams extends androidx.drawerlayout.widget.DrawerLayout.LayoutParams {
    public boolean isPeeking;

    public DrawerLayoutParams(int width, int height, int gravity) {
        super(width, height, gravity);
    }
}
