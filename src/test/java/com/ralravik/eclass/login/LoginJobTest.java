/*
 * Runs the login flows end to end against the test server that AppStart starts: the school search,
 * a login with the seed account, refused logins, the forgot-password mail, and the drawer and home
 * feed after login. Server answers arrive asynchronously, so waitFor idles the app until a
 * condition holds or 20 seconds pass, and each test asserts again afterwards, since waitFor never
 * fails on its own. Robolectric records started activities instead of launching them, so open
 * creates the next activity through AppStart.openNext, and results are handed back with
 * receiveResult. Each test builds and stops its own AppStart.
 */
package com.ralravik.eclass.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.material.navigation.NavigationView;
import com.ralravik.eclass.AppStart;
import com.ralravik.eclass.R;
import com.ralravik.eclass.StartApp;
import com.ralravik.eclass.account.AccountActivity;
import com.ralravik.eclass.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.holder.ForgotPasswordDialogFragment;

/** A parent picks a school, logs in and reaches the drawer and the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginJobTest {

    /**
     * Must match the name the server lists exactly, since the school field and the dialog text are
     * compared with it.
     */
    private static final String SCHOOL = "Harbour View Primary School";

    private AppStart app;

    @Before
    public void start() throws Exception {
        app = new AppStart();
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    @Test
    public void schoolListFromTheCentralServerFillsTheSchoolField() throws Exception {
        Activity login = app.launch();
        if (screens()) StartApp.save(login, "login");
        Activity list = open(login, login.findViewById(R.id.tv_school));
        // The activity is put into the failure message so a wrong screen shows what was opened
        // instead.
        assertTrue(String.valueOf(list), list instanceof SchoolListActivity);
        ((SearchView) list.findViewById(R.id.search_view)).setQuery("Harbour", false);
        RecyclerView schools = list.findViewById(R.id.login_school_list_recycler_view);
        // The list comes from the server, so the test waits until rows are attached before reading
        // them.
        waitFor(() -> schools.getChildCount() > 0);
        // The query must narrow the list to exactly one school.
        assertEquals(1, schools.getAdapter().getItemCount());
        View row = schools.getChildAt(0);
        assertEquals(SCHOOL, ((TextView) row.findViewById(R.id.tv_login_list_school_name_language1)).getText().toString());
        if (screens()) StartApp.save(list, "school_list");
        row.performClick();
        // The school's SSO settings are asked for before the pick goes back.
        waitFor(list::isFinishing);
        // Asserted again because waitFor returns quietly when its time runs out.
        assertTrue(list.isFinishing());
        // Pairs the intent login started for a result with the list's result code and data and
        // delivers them, which Robolectric does not do by itself.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(SCHOOL, ((TextView) login.findViewById(R.id.tv_school)).getText().toString());
    }

    @Test
    public void seedAccountReachesTheMainScreen() throws Exception {
        Activity login = app.launch();
        // app.login types the credentials and returns the activity the login started.
        Activity next = app.login(login, SCHOOL, "parent1", "pass1234");
        // The seed parent has two children: the app lists them, and the parent picks one.
        assertTrue(String.valueOf(next), next instanceof AccountActivity);
        // The public key posted for the key exchange is RSA of 2048 bits.
        byte[] sent = java.util.Base64.getMimeDecoder().decode(((LoginActivity) login).requestParams.getString("PublicKey"));
        // X509EncodedKeySpec parses the DER SubjectPublicKeyInfo form, and the RSA modulus must be
        // exactly 2048 bits long.
        assertEquals(2048, ((java.security.interfaces.RSAPublicKey) java.security.KeyFactory.getInstance("RSA")
                .generatePublic(new java.security.spec.X509EncodedKeySpec(sent))).getModulus().bitLength());
        // Picking the first child's row must lead to MainActivity.
        Activity main = open(next, firstChild(next));
        assertTrue(main.getClass().getName(), main instanceof MainActivity);
    }

    @Test
    public void wrongPasswordEmptyFieldAndUnknownSchoolAreRefused() throws Exception {
        Activity login = app.launch();
        // The wrong password is refused only after the server answers, so the toast is awaited.
        type(login, SCHOOL, "parent1", "wrong999");
        // The resource text has its newlines removed before comparison, since the toast must show
        // it on one line.
        String wrong = login.getString(R.string.wrong_input).replace("\n", "");
        waitFor(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(wrong, ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity returns null when the refused login started nothing.
        assertNull(shadowOf(login).getNextStartedActivity());

        // An empty password is refused at once: the toast is checked without any waiting.
        type(login, SCHOOL, "parent1", "");
        assertEquals(login.getString(R.string.login_info_null), ShadowToast.getTextOfLatestToast());

        // An unknown school name is also refused with no wait and must start no activity.
        type(login, "Nowhere School", "parent1", "pass1234");
        assertEquals(login.getString(R.string.school_not_found).replace("\n", ""), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordSendsTheMailToTheParentsDomain() throws Exception {
        Activity login = app.launch();
        ((TextView) login.findViewById(R.id.tv_school)).setText(SCHOOL);
        login.findViewById(R.id.tv_forgot_password).performClick();
        androidx.fragment.app.FragmentManager fragments = ((androidx.fragment.app.FragmentActivity) login).getSupportFragmentManager();
        // The dialog is found by its tag once it has been added.
        waitFor(() -> fragments.findFragmentByTag("ForgotPassword") != null);
        ForgotPasswordDialogFragment dialog = (ForgotPasswordDialogFragment) fragments.findFragmentByTag("ForgotPassword");
        assertNotNull(dialog);
        assertEquals(SCHOOL, dialog.contentText.getText().toString());
        dialog.loginIdInput.setText("parent1");
        dialog.emailInput.setText("parent1@mail.hvps.test");
        dialog.confirmButton.performClick();
        // After the EmailResult fragment appears, a short idle lets its AlertDialog show before it
        // is read.
        waitFor(() -> fragments.findFragmentByTag("EmailResult") != null);
        AppStart.idle(500);
        AlertDialog sent = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) sent.findViewById(android.R.id.message)).getText().toString();
        // The message must name the domain of the entered address and open with the first part of
        // the success text.
        assertTrue(message, message.contains("mail.hvps.test"));
        assertTrue(message, message.startsWith(login.getString(R.string.send_email_success_1_1)));
    }

    @Test
    public void drawerListsTheChildsModulesAndHomeShowsTheSchoolBanner() throws Exception {
        Activity accounts = app.login(app.launch(), SCHOOL, "parent1", "pass1234");
        MainActivity main = (MainActivity) open(accounts, firstChild(accounts));
        // The home screen: the chosen child and the banner the school's server names.
        assertEquals("Chan Siu Ming", ((TextView) main.findViewById(R.id.name_text_view)).getText().toString());
        // The banner's URL is read by reflection from the Volley view's mUrl field.
        String banner = org.robolectric.util.ReflectionHelpers.getField((NetworkImageView) main.findViewById(R.id.banner_image_view), "mUrl");
        assertEquals(app.server.baseUrl() + "/hvps/file/banner.png", banner);
        if (screens()) StartApp.save(main, "home");
        // The drawer: the modules the school enables for this child (3A).
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Every listed module must be visible for this child, while the school bus item must stay
        // hidden.
        assertTrue(menu.findItem(R.id.nav_home).isVisible());
        assertTrue(menu.findItem(R.id.nav_announcement).isVisible());
        assertTrue(menu.findItem(R.id.nav_enotice).isVisible());
        assertTrue(menu.findItem(R.id.nav_ehomework).isVisible());
        assertTrue(menu.findItem(R.id.nav_epayment).isVisible());
        assertTrue(menu.findItem(R.id.nav_iportfolio).isVisible());
        assertTrue(menu.findItem(R.id.nav_group_message).isVisible());
        assertFalse(menu.findItem(R.id.nav_school_bus).isVisible());
        // The home screen's refresh keeps the school's count of unread iMail (3); the iMail item shows its dot.
        waitFor(() -> main.getSharedPreferences("MyPrefsFile", 0).getInt("unreadIMailCount", 0) == 3);
        AppStart.idle(500);
        assertEquals(3, main.getSharedPreferences("MyPrefsFile", 0).getInt("unreadIMailCount", 0));
        // A background on the dot view shows the unread marker on the iMail item.
        assertNotNull(menu.findItem(R.id.nav_imail).getActionView().findViewById(R.id.rv_dot_row).getBackground());
        // The home's ePayment card: its first row names the child's unpaid item due last.
        RecyclerView feed = main.findViewById(R.id.recycler_view);
        // Starting from 1, the row counts of the sections ahead of key "13", in the map's
        // iteration order, are added up; sections of 2 and 3 rows ahead give position 6. If "13"
        // is missing, all sections are summed.
        int row = 1;
        for (String key : main.homeFragment.sectionAdapter.sections.keySet()) if (!key.equals("13")) row += main.homeFragment.sectionAdapter.getSection(key).getRowCount(); else break;
        // Scrolling first makes the holder at that position attached, since
        // findViewHolderForAdapterPosition finds only laid-out rows.
        feed.scrollToPosition(row);
        AppStart.idle(500);
        if (screens()) StartApp.save(main, "home_epayment");
        assertEquals("Art workbook set", ((app.home.HomeCardContentViewHolder) feed.findViewHolderForAdapterPosition(row)).titleTextView.getText().toString());
        if (screens()) {
            ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
            AppStart.idle(1000);
            StartApp.save(main, "main_drawer");
        }
    }

    /** Runs the app until the condition holds (the server's answer came), at most 20 s of real time. */
    private static void waitFor(java.util.function.BooleanSupplier condition) {
        // The deadline is wall-clock time, checked between idles of 200 ms each.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) AppStart.idle(200);
    }

    private static boolean screens() {
        return System.getProperty("screens") != null;
    }

    /** Types the login as the user does and presses the login button. */
    private static void type(Activity login, String school, String user, String password) {
        ((TextView) login.findViewById(R.id.tv_school)).setText(school);
        ((EditText) login.findViewById(R.id.et_userName)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // Pressing the image button runs the same checks and request a user's tap would.
        login.findViewById(R.id.ib_login).performClick();
    }

    /** The first child's row on the accounts screen. */
    private static View firstChild(Activity accounts) {
        // Only children holding a student name view count, so other rows in the container are
        // skipped; if none is found the test fails.
        ViewGroup list = accounts.findViewById(R.id.ll_account_student_list_container);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.tv_student_name) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no child listed");
    }

    /** Clicks the view and starts the activity the screen starts, as the system would. */
    private static Activity open(Activity from, View click) {
        // Clicks, idles half a second so the start is recorded, then creates the started activity
        // and fails if nothing was started.
        click.performClick();
        AppStart.idle(500);
        Activity opened = AppStart.openNext(from);
        assertNotNull("nothing started", opened);
        return opened;
    }
}
