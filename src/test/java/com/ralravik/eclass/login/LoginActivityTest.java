/*
 * Checks under Robolectric that launching the app opens LoginActivity with the user name, password
 * and login button visible and the login label taken from its string resource. Each test gets its
 * own AppStart, which is stopped afterwards so no state carries between tests.
 */
package com.ralravik.eclass.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.ralravik.eclass.AppStart;
import com.ralravik.eclass.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app's start: the launcher opens the login screen with its fields. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginActivityTest {

    private AppStart app;

    @Before
    public void start() throws Exception {
        // A fresh AppStart per test.
        app = new AppStart();
    }

    @After
    public void stop() {
        // Stopped after each test, whatever the outcome.
        app.stop();
    }

    @Test
    public void launcherShowsTheLoginScreen() {
        Activity activity = app.launch();
        assertTrue(activity instanceof LoginActivity);
        assertTrue(activity.findViewById(R.id.et_userName).isShown());
        assertTrue(activity.findViewById(R.id.et_password).isShown());
        assertTrue(activity.findViewById(R.id.ib_login).isShown());
        // The label is compared with the string resource rather than a literal.
        assertEquals(activity.getString(R.string.login), ((TextView) activity.findViewById(R.id.tv_login)).getText().toString());
    }
}
