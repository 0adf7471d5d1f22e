/*
 * Drives the app under Robolectric from launch through login to a drawer screen, then checks the
 * settings and about screens and the privacy policy reached from login. The drawer tests go
 * through drawerItem, which creates a fresh AppStart and stores it in the app field so stop can
 * end it after the test. Dialogs are read through ShadowDialog's latest dialog, and new screens
 * are started through open, which fails the test when nothing was started. The email test also
 * posts a login to the test server over HTTP to confirm the server kept the change. Screens are
 * saved only when the "screens" system property is set.
 */
package com.ralravik.eclass.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.ralravik.eclass.AppStart;
import com.ralravik.eclass.R;
import com.ralravik.eclass.StartApp;
import com.ralravik.eclass.account.AccountActivity;
import com.ralravik.eclass.login.LoginActivity;
import com.ralravik.eclass.main.MainActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.core.EClassDatabase;
import app.holder.TermsLinkSpan;
import app.model2.AppUtils;

/** Settings and about from the drawer, and the privacy policy from the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobTest {

    /**
     * The running app for the current test; it stays null until a test starts one, which is why
     * stop checks it before stopping.
     */
    private AppStart app;
    /**
     * Taken when JUnit creates the test instance, which it does for each test, so stop can put
     * back the default locale if the language change altered it.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void stop() {
        if (app != null) app.stop();
        Locale.setDefault(locale);
    }

    @Test
    public void languageIsStoredAndAppliedThroughTheLoginScreen() throws Exception {
        Activity settings = drawerItem(R.id.nav_setting);
        if (System.getProperty("screens") != null) StartApp.save(settings, "settings");
        ListView list = settings.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0); // the language setting
        // Idling lets the click post its dialog before getLatestDialog reads it.
        AppStart.idle(500);
        AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
        languages.getListView().performItemClick(null, 1, 1); // 繁體中文
        // Idling lets the preference write and the follow-up dialog happen before they are
        // checked.
        AppStart.idle(500);
        // Picking position 1 of the language list stores the code "zh" under the language
        // preference key.
        assertEquals("zh", PreferenceManager.getDefaultSharedPreferences(settings).getString("pref_key_language_settings", null));

        // The latest dialog is now the restart prompt shown after the choice, and its message is
        // already the Chinese string.
        AlertDialog restart = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.change_lang_require_restart_zh), shadowOf(restart).getMessage().toString());
        // Confirming starts the login screen, so the assertions below check the language the app
        // applies after restarting through it.
        restart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(500);
        Activity login = open(settings);
        assertTrue(login instanceof LoginActivity);
        assertEquals("zh", AppUtils.getAppLanguage());
    }

    @Test
    public void changedEmailIsKeptByTheAppAndTheServer() throws Exception {
        Activity settings = drawerItem(R.id.nav_setting);
        ListView list = settings.findViewById(android.R.id.list);
        AlertDialog dialog = emailDialog(list);
        EditText input = dialog.findViewById(R.id.et_user_email);
        // The hint shows the parent's current address, so once the update is stored the hint
        // changes, as checked further down.
        assertEquals("parent1@mail.hvps.test", String.valueOf(input.getHint()));
        // Whitespace alone counts as blank, so the confirm button stays disabled.
        input.setText("  ");
        assertFalse(dialog.findViewById(R.id.bt_confirm).isEnabled()); // blank: nothing to send
        input.setText("new.parent1@mail.hvps.test");
        dialog.findViewById(R.id.bt_confirm).performClick();
        // The account id comes from the app's preferences, defaulting to 0 when none is stored.
        int account = settings.getSharedPreferences("MyPrefsFile", 0).getInt("AppAccountID", 0);
        EClassDatabase store = new EClassDatabase(settings.getApplication());
        // The new address reaches the local database after a delay, so this polls every 200 ms for
        // up to 10 seconds; a timeout then fails as a plain mismatch in the assertion below.
        long end = System.currentTimeMillis() + 10000;
        while (!"new.parent1@mail.hvps.test".equals(store.getParentByAccount(account).detail) && System.currentTimeMillis() < end) {
            AppStart.idle(200);
        }
        assertEquals("new.parent1@mail.hvps.test", store.getParentByAccount(account).detail);
        // Reopening the dialog shows the new address as its hint, so the dialog reads the stored
        // value each time it opens.
        assertEquals("new.parent1@mail.hvps.test", String.valueOf(((EditText) emailDialog(list).findViewById(R.id.et_user_email)).getHint()));

        // Logs in as the same parent straight against the server API; UserEmail in the login
        // result shows the server kept the change, not only the app.
        JSONObject login = new JSONObject().put("eClassRequest", new JSONObject().put("RequestMethod", "Login")
                .put("Request", new JSONObject().put("UserName", "parent1").put("Password", "pass1234")));
        HttpURLConnection http = (HttpURLConnection) new URL(app.server.baseUrl() + "/hvps/eclassappapi/index.php").openConnection();
        http.setDoOutput(true);
        // Closing the stream finishes the request body before the response is read.
        try (OutputStream out = http.getOutputStream()) {
            out.write(login.toString().getBytes(StandardCharsets.UTF_8));
        }
        JSONObject answer = new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals("new.parent1@mail.hvps.test", answer.getJSONObject("Result").getJSONObject("LoginResult").getString("UserEmail"));
    }

    @Test
    public void aboutShowsTheAppAndItsVersion() throws Exception {
        Activity about = drawerItem(R.id.nav_about_us);
        if (System.getProperty("screens") != null) StartApp.save(about, "about");
        // The about_eClass string is used both as the action bar title and as the first row's
        // title, while the row's summary holds the version text.
        assertEquals(about.getString(R.string.about_eClass), String.valueOf(((androidx.appcompat.app.AppCompatActivity) about).getSupportActionBar().getTitle()));
        View row = ((ListView) about.findViewById(android.R.id.list)).getChildAt(0);
        assertEquals(about.getString(R.string.about_eClass), ((TextView) row.findViewById(android.R.id.title)).getText().toString());
        assertEquals("1.99.1.a.hw.26.08.10", ((TextView) row.findViewById(android.R.id.summary)).getText().toString());
    }

    @Test
    public void privacyPolicyOpensFromTheLoginScreen() throws Exception {
        // This test launches without logging in and stays on the login screen.
        app = new AppStart();
        Activity loginScreen = app.launch();
        // Drains the intents the launch already started, so open below picks up only the one the
        // link tap starts; the empty body is intended.
        while (shadowOf(loginScreen).getNextStartedActivity() != null) {
            // what the start opened before the user's tap
        }
        TextView remarks = loginScreen.findViewById(R.id.tv_remarks);
        Spanned text = (Spanned) remarks.getText();
        // The span is clicked by calling onClick directly, as a tap would; the one with index 1
        // must open the privacy policy, as the assertion below requires.
        for (TermsLinkSpan span : text.getSpans(0, text.length(), TermsLinkSpan.class)) {
            if (span.index == 1) span.onClick(remarks);
        }
        Activity policy = open(loginScreen);
        // The message shows which activity opened if it is the wrong one.
        assertTrue(String.valueOf(policy), policy instanceof PrivacyPolicyActivity);
        if (System.getProperty("screens") != null) StartApp.save(policy, "privacy_policy");
        WebView page = policy.findViewById(R.id.privacy_webview);
        // The loaded page ends with parLang=en, so it follows the app's language, English here.
        assertEquals("https://www.portal.example/privacy_policy/index.php?parLang=en", shadowOf(page).getLastLoadedUrl());
    }

    /** Launcher, login (through the accounts screen when it opens), the drawer item's screen. */
    private Activity drawerItem(int itemId) throws Exception {
        // Stored in the field so stop can shut the app down even when a later step in the test
        // fails.
        app = new AppStart();
        Activity next = app.login(app.launch(), "Harbour View Primary School", "parent1", "pass1234");
        // Login may land on the accounts screen; tapping the first child row there starts the main
        // screen, which open then runs.
        if (next instanceof AccountActivity) {
            android.view.ViewGroup list = next.findViewById(R.id.ll_account_student_list_container);
            list.getChildAt(0).performClick();
            next = open(next);
        }
        // The cast fails the test if login ended on any other screen.
        MainActivity main = (MainActivity) next;
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Calls the drawer's listener directly instead of tapping it; the handler starts the
        // item's screen, which open starts next.
        main.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        return open(main);
    }

    /** The settings list's change-email row tapped: its dialog. */
    private static AlertDialog emailDialog(ListView list) {
        // The change-email row sits at position 1 of the settings list, and idling lets its dialog
        // appear before it is read.
        list.performItemClick(list.getChildAt(1), 1, 1);
        AppStart.idle(500);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Starts the activity that the screen started, as the system would. */
    private static Activity open(Activity from) {
        Activity opened = AppStart.openNext(from);
        assertNotNull("nothing started", opened);
        return opened;
    }
}
