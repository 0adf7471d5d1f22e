package navigation;

import com.google.android.material.navigation.NavigationView;

/**
 * What the drawer's NavigationView calls when the user picks an item.
 */
public interface NavigationItemListener extends NavigationView.OnNavigationItemSelectedListener {
}
