package com.ralravik.eclass;

import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.ralravik.eclass.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * A job test that starts on the main screen, as `AppStart.openMain` reaches it (login with the
 * seed account, its first child picked), and goes on through the drawer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class MainScreenTest {

    protected AppStart app;
    protected MainActivity main;

    @Before
    public void openMain() throws Exception {
        app = new AppStart();
        main = (MainActivity) app.openMain();
    }

    @After
    public void stop() {
        app.stop();
    }

    /** Picks the drawer item as a tap does (it must show for the child); returns the screen it shows. */
    protected Fragment openItem(int itemId, long ms) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertTrue(main.getResources().getResourceEntryName(itemId), nav.getMenu().findItem(itemId).isVisible());
        nav.getMenu().performIdentifierAction(itemId, 0);
        AppStart.idle(ms);
        return shown();
    }

    /** The screen the main container shows. */
    protected Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_main_container);
    }

    /** Picks the day offset days from today in the date dialog the field opens. */
    protected static void pick(TextView field, int offset) {
        field.performClick();
        AppStart.idle(500);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(500);
    }
}
