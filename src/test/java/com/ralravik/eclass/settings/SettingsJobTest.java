package com.ralravik.eclass.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.ralravik.eclass.AppStart;
import com.ralravik.eclass.R;
import com.ralravik.eclass.StartApp;
import com.ralravik.eclass.account.AccountActivity;
import com.ralravik.eclass.login.LoginActivity;
import com.ralravik.eclass.main.MainActivity;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.holder.TermsLinkSpan;
import app.model2.AppUtils;

/** Settings and about from the drawer, and the privacy policy from the login screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobTest {

    private AppStart app;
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
        AppStart.idle(500);
        AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
        languages.getListView().performItemClick(null, 1, 1); // 繁體中文
        AppStart.idle(500);
        assertEquals("zh", PreferenceManager.getDefaultSharedPreferences(settings).getString("pref_key_language_settings", null));

        AlertDialog restart = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.change_lang_require_restart_zh), shadowOf(restart).getMessage().toString());
        restart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(500);
        Activity login = open(settings);
        assertTrue(login instanceof LoginActivity);
        assertEquals("zh", AppUtils.getAppLanguage());
    }

    @Test
    public void aboutShowsTheAppAndItsVersion() throws Exception {
        Activity about = drawerItem(R.id.nav_about_us);
        if (System.getProperty("screens") != null) StartApp.save(about, "about");
        assertEquals(about.getString(R.string.about_eClass), String.valueOf(((androidx.appcompat.app.AppCompatActivity) about).getSupportActionBar().getTitle()));
        PreferenceFragment fragment = (PreferenceFragment) about.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(about.getString(R.string.about_eClass), fragment.getPreferenceScreen().getPreference(0).getTitle().toString());
    }

    @Test
    public void privacyPolicyOpensFromTheLoginScreen() throws Exception {
        app = new AppStart();
        Activity loginScreen = app.launch();
        while (shadowOf(loginScreen).getNextStartedActivity() != null) {
            // what the start opened before the user's tap
        }
        TextView remarks = loginScreen.findViewById(R.id.tv_remarks);
        Spanned text = (Spanned) remarks.getText();
        for (TermsLinkSpan span : text.getSpans(0, text.length(), TermsLinkSpan.class)) {
            if (span.index == 1) span.onClick(remarks);
        }
        Activity policy = open(loginScreen);
        assertTrue(String.valueOf(policy), policy instanceof PrivacyPolicyActivity);
        if (System.getProperty("screens") != null) StartApp.save(policy, "privacy_policy");
        WebView page = policy.findViewById(R.id.privacy_webview);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("privacy_policy/index.php?parLang="));
    }

    /** Launcher, login (through the accounts screen when it opens), the drawer item's screen. */
    private Activity drawerItem(int itemId) throws Exception {
        app = new AppStart();
        Activity next = app.login(app.launch(), "Harbour View Primary School", "parent1", "pass1234");
        if (next instanceof AccountActivity) {
            android.view.ViewGroup list = next.findViewById(R.id.ll_account_student_list_container);
            list.getChildAt(0).performClick();
            next = open(next);
        }
        MainActivity main = (MainActivity) next;
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        return open(main);
    }

    /** Starts the activity that the screen started, as the system would. */
    private static Activity open(Activity from) {
        Activity opened = AppStart.openNext(from);
        assertNotNull("nothing started", opened);
        return opened;
    }
}
