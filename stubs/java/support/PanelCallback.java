// Stand-in for the window callback that appcompat's ToolbarActionBar hands menu building to
// (appcompat internals, R8-named in the app): the two panel calls it makes.
package support;

import android.view.Menu;
import android.view.View;

public interface PanelCallback {
    boolean onCreatePanelMenu(int featureId, Menu menu);

    boolean onPreparePanel(int featureId, View view, Menu menu);
}
