/*
 * Runs the accounts jobs end to end against the stub school server: each test reaches its screen
 * the way a user does, through AppStart's launch and login and the helpers at the bottom, then
 * drives views, dialogs and spinner listeners directly. The app field holds the AppStart that
 * those helpers create, so stop must tear it down and drop the seed override that one test sets.
 * Checks on what the server kept bypass the app: post sends a raw JSON request to the school's web
 * service and the tests read its answer.
 */
package com.ralravik.eclass.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.ralravik.eclass.AppStart;
import com.ralravik.eclass.R;
import com.ralravik.eclass.StartApp;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.database.AccountSQLiteHandler;
import com.ralravik.eclass.utils.AccountInfo;
import com.ralravik.eclass.utils.Parent;
import com.ralravik.eclass.utils.School;
import com.ralravik.eclass.main.MainActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The accounts screen and what its rows offer (change password, delete), and the authorization code. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobTest {

    /**
     * Set by accountsScreen or mainScreen; it stays null for a test that fails before reaching
     * either, which is why stop checks it.
     */
    private AppStart app;

    @After
    public void stop() {
        if (app != null) app.stop();
        // The authorization-code test points this property at its rewritten seed file; clearing it
        // keeps the next test from starting with that seed.
        System.clearProperty("stubserver.seed");
    }

    @Test
    public void accountsListTheParentAndChildrenAndPickOne() throws Exception {
        Activity accounts = accountsScreen();
        // A screenshot is written only when the screens property is given.
        if (System.getProperty("screens") != null) StartApp.save(accounts, "accounts");
        assertEquals("Chan Tai Man", text(accounts, R.id.tv_account_username));
        assertEquals("Harbour View Primary School", text(accounts, R.id.tv_school_english_name));
        List<View> children = studentRows(accounts);
        TextView error = accounts.findViewById(R.id.tv_error_item_title);
        // The failure message is the error row's title when the screen shows one, so a failed
        // children fetch says why the count is not 2.
        assertEquals(error == null ? "" : error.getText().toString(), 2, children.size());
        assertEquals("Chan Siu Ming", ((TextView) children.get(0).findViewById(R.id.tv_student_name)).getText().toString());
        assertEquals("3A - 12", ((TextView) children.get(0).findViewById(R.id.tv_class_name)).getText().toString());
        assertEquals("Chan Siu Fong", ((TextView) children.get(1).findViewById(R.id.tv_student_name)).getText().toString());

        // Tapping the second child's row must open the main screen for that child, whose name then
        // heads the drawer.
        children.get(1).performClick();
        assertEquals("Chan Siu Fong", shownChild(accounts));
    }

    @Test
    public void addingAnAccountGoesThroughLoginAndListsBoth() throws Exception {
        Activity login = addAccountScreen();
        assertEquals(login.getString(R.string.add_account), text(login, R.id.tv_login));
        // Logging in a second parent from the add-account screen must lead back to the accounts
        // screen, not to the main screen.
        Activity accounts = app.login(login, "Harbour View Primary School", "parent2", "pass5678");
        assertTrue(String.valueOf(accounts), accounts instanceof AccountActivity);
        if (System.getProperty("screens") != null) StartApp.save(accounts, "accounts_two");
        List<String> names = new ArrayList<>();
        for (View name : find(accounts.findViewById(R.id.ll_account_container), R.id.tv_account_username)) {
            names.add(((TextView) name).getText().toString());
        }
        // Exactly the two parents, in any order; the size check stops extra rows from passing
        // containsAll.
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Chan Tai Man", "Wong Ka Yan")) && names.size() == 2);

        View second = null;
        for (View child : find(accounts.findViewById(R.id.ll_account_container), R.id.tv_student_name)) {
            if (((TextView) child).getText().toString().equals("Wong Chi Ho")) second = (View) child.getParent();
        }
        while (!second.hasOnClickListeners()) second = (View) second.getParent();
        // The tappable row is the nearest ancestor of the name view that has a click listener,
        // found by the climb above; tapping it must open that child's main screen.
        second.performClick();
        assertEquals("Wong Chi Ho", shownChild(accounts));
    }

    @Test
    public void addingTheSameAccountAgainIsRefused() throws Exception {
        // The add-account screen is filled with the very account that the accounts screen already
        // holds.
        Activity login = addAccountScreen();
        ((TextView) login.findViewById(R.id.tv_school)).setText("Harbour View Primary School");
        ((TextView) login.findViewById(R.id.et_userName)).setText("parent1");
        ((TextView) login.findViewById(R.id.et_password)).setText("pass1234");
        login.findViewById(R.id.ib_login).performClick();
        AppStart.idle(500);
        // The refusal is a toast carrying the string resource without its line breaks, and no
        // activity may be started.
        assertEquals(login.getString(R.string.login_info_exist).replace("\n", ""), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void changePasswordIsKeptByTheServer() throws Exception {
        AccountChangePasswordActivity change = changePasswordScreen();
        if (System.getProperty("screens") != null) StartApp.save(change, "change_password");
        // type presses the confirm item itself, so the request goes out here; the idle gives the
        // stub server's answer time to come back.
        type(change, "pass1234", "newpass88", "newpass88");
        AppStart.idle(3000);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(change.getString(R.string.change_PSW_success), shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(200);
        // Acknowledging the success dialog finishes the screen.
        assertTrue(change.isFinishing());

        // Asked directly, the server no longer takes the old password and does take the new one.
        assertEquals("N", serverLogin("pass1234").getString("ReturnResult"));
        assertEquals("Y", serverLogin("newpass88").getString("ReturnResult"));
    }

    @Test
    public void changePasswordRefusesEmptyAndMismatchedFields() throws Exception {
        AccountChangePasswordActivity change = changePasswordScreen();
        // An empty current password and a retype that differs are both flagged at once, each on
        // its own field, and submitting staying false shows nothing was sent.
        type(change, "", "newpass88", "other999");
        assertEquals(change.getString(R.string.old_psw_empty), error(change, R.id.til_changepsw_currentpsw));
        assertEquals(change.getString(R.string.reType_PSW_diff), error(change, R.id.til_changepsw_retypepsw));
        assertTrue(!change.submitting);

        type(change, "pass1234", "", "");
        assertEquals(change.getString(R.string.psw_empty), error(change, R.id.til_changepsw_newpsw));
        // The error from the previous round is gone now that the current-password field is filled.
        assertNull(error(change, R.id.til_changepsw_currentpsw));
        type(change, "pass1234", "parent1", "parent1");
        // A new password equal to the login ID is refused on the device, before any request.
        assertEquals(change.getString(R.string.invalid_pw_same_as_username), error(change, R.id.til_changepsw_retypepsw));
        assertTrue(!change.submitting);

        // The server refuses a new password equal to the old one: the new-password field says so.
        type(change, "pass1234", "pass1234", "pass1234");
        AppStart.idle(3000);
        assertEquals(change.getString(R.string.invalid_pw_same_as_old_pw), error(change, R.id.til_changepsw_newpsw));
        // After the server's refusal the form is usable again, and the server still holds the old
        // password.
        assertTrue(change.newPswEdit.isEnabled());
        assertEquals("Y", serverLogin("pass1234").getString("ReturnResult"));

        // A wrong current password passes the device's checks; the server's refusal then comes as
        // a dialog rather than on a field.
        type(change, "wrongpass", "newpass88", "newpass88");
        AppStart.idle(3000);
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(change.getString(R.string.invalid_original_PSW), shadowOf(refused).getMessage().toString());
    }

    @Test
    public void deleteAccountRemovesItFromTheList() throws Exception {
        Activity accounts = accountsScreen();
        pick(accounts, 3); // "", log out, change password, delete
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(accounts.getString(R.string.alert_message), shadowOf(confirm).getMessage().toString());
        // The first account's id and its session are read before deleting, since both the row and
        // the session go away.
        int accountId = ((app.model.AccountInfo) ((AccountActivity) accounts).fragment.accounts.get(0)).appAccountId;
        String session = com.ralravik.eclass.includes.MyApplication.getSessionId(accountId, accounts);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(3000);
        // With its only account deleted, the list shows the empty-account view in place of any
        // account row.
        assertNull(accounts.findViewById(R.id.tv_account_username));
        assertNotNull(accounts.findViewById(R.id.tv_empty_account));
        app.core.EClassDatabase db = ((AccountActivity) accounts).fragment.accountDb;
        assertEquals(5, db.getAccount(accountId).status); // the code's "deleted" mark
        // The row stays in the database but no longer counts as active.
        assertTrue(db.getActiveAccounts().isEmpty());
        // The server ended the account's session: it no longer answers.
        assertEquals("402", sessionCall(session).getJSONObject("Result").getJSONObject("Error").getString("ErrorCode"));
    }

    @Test
    public void logOutEndsTheSessionAndLeadsBackToTheLoginScreen() throws Exception {
        Activity accounts = accountsScreen();
        // As in the delete test, the session is captured before it ends.
        int accountId = ((app.model.AccountInfo) ((AccountActivity) accounts).fragment.accounts.get(0)).appAccountId;
        String session = com.ralravik.eclass.includes.MyApplication.getSessionId(accountId, accounts);
        pick(accounts, 1); // log out
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(accounts.getString(R.string.alert_logout_message), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(3000);
        // After logging out, the account's place shows the logged-out error row, and the server
        // refuses the old session with code 402.
        assertEquals(accounts.getString(R.string.current_account_logout), text(accounts, R.id.tv_error_item_title));
        assertEquals("402", sessionCall(session).getJSONObject("Result").getJSONObject("Error").getString("ErrorCode"));

        ((View) accounts.findViewById(R.id.tv_error_item_title).getParent()).performClick();
        // Tapping the error title's parent must have started the login screen.
        Activity login = open(accounts);
        assertTrue(String.valueOf(login), login instanceof com.ralravik.eclass.login.LoginActivity);
    }

    @Test
    public void authorizationCodeRightIsKeptWrongIsRefused() throws Exception {
        // A school that applies authorization codes: the drawer then offers the item.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8));
        // Only the first school of the seed gets the ApplyAuthCode flag; the rest is kept as read
        // from stubs/seed.json, a path taken from the working directory.
        seed.getJSONArray("schools").getJSONObject(0).getJSONObject("schoolCustFlags").put("ApplyAuthCode", "1");
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        // Set before mainScreen builds AppStart, and with it the stub server; stop clears it
        // again.
        System.setProperty("stubserver.seed", file.toString());
        MainActivity main = mainScreen();
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_auth_code).isVisible());
        // The item is handed to the activity's navigation listener rather than tapped in the
        // drawer.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_auth_code));
        AppStart.idle(1000);
        // Before any code is accepted the field shows five dashes.
        assertEquals("-----", text(main, R.id.authcode_textview));

        // A code the server refuses shows the failure toast and leaves the field as it was.
        submitCode(main, "WRONG1");
        assertEquals(main.getString(R.string.authorization_code_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("-----", text(main, R.id.authcode_textview));

        // K7Q2M9 is accepted, shown in the field, and the button is then disabled.
        submitCode(main, "K7Q2M9");
        assertEquals(main.getString(R.string.authorization_code_success), ShadowToast.getTextOfLatestToast());
        assertEquals("K7Q2M9", text(main, R.id.authcode_textview));
        if (System.getProperty("screens") != null) StartApp.save(main, "authorization_code");
        assertTrue(!main.findViewById(R.id.auth_code_button).isEnabled());
    }

    @Test
    public void aPasswordCheckAnsweredAfterItsPageWasReplacedLeavesTheNewPageToTellIt() throws Exception {
        Activity accounts = accountsScreen();
        // The accounts page's own store holds parent1 with a password the school no longer takes.
        AccountSQLiteHandler store = new AccountSQLiteHandler(accounts);
        // The school row carries the stub server's base URL, so the page's own check of the
        // account reaches the stub.
        store.addSchools(new ArrayList<>(Arrays.asList(new School("HVPS", "Harbour View Primary School", "海景小學", "P", "HK",
                app.server.baseUrl() + "/hvps/"))));
        // oldpass1 differs from the pass1234 that the server takes for parent1, so the page's
        // check finds the password changed.
        AccountInfo account = new AccountInfo("parent1", "oldpass1", "P", "HVPS");
        account.setAccountStatus(1);
        store.addAccountInfo(account);
        store.addParent(new Parent("陳大文", "Chan Tai Man", 1001, store.getAccountInfo("parent1").getAppAccountID(), "HVPS"));
        // An earlier round found a changed password while the page was away: on resume the page
        // replaces itself, while its own check of the account is under way. (The screen is not
        // laid out: Robolectric's spinner calls a card's listener on every setSelection, and the
        // listener itself calls setSelection.)
        accounts.getSharedPreferences(MyApplication.getPrefsName(), Context.MODE_PRIVATE).edit()
                .putBoolean("AccountChangedPassword", true).commit();
        // The activity is only created here, so the AccountFragment is in the container before
        // start and resume run the page's resume logic.
        ActivityController<AccountActivity> screen = Robolectric.buildActivity(AccountActivity.class).create();
        screen.get().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_account_fragment_container, new AccountFragment()).commit();
        screen.start().resume();
        AppStart.idle(3000);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        // The notice names the account: its login ID followed by the password-changed text.
        assertEquals("parent1" + accounts.getString(R.string.password_changed_content), shadowOf(notice).getMessage().toString());
    }

    // ---- the user's way there ----

    /** Launcher, login; the accounts screen the login opens, or the drawer's accounts item. */
    private Activity accountsScreen() throws Exception {
        app = new AppStart();
        Activity next = app.login(app.launch(), "Harbour View Primary School", "parent1", "pass1234");
        // The login may open the main screen directly; from there the drawer's accounts item leads
        // to the accounts screen.
        if (next instanceof MainActivity) {
            NavigationView nav = next.findViewById(R.id.nav_view);
            ((MainActivity) next).onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_accounts));
            next = open(next);
        }
        assertTrue(String.valueOf(next), next instanceof AccountActivity);
        return next;
    }

    /** The accounts screen's add-account menu entry: the login screen it opens. */
    private Activity addAccountScreen() throws Exception {
        Activity accounts = accountsScreen();
        // The add-account entry is taken from the options menu the shadow holds and passed to the
        // activity as a selection.
        accounts.onOptionsItemSelected(shadowOf(accounts).getOptionsMenu().findItem(R.id.add_account));
        Activity login = open(accounts);
        assertTrue(String.valueOf(login), login instanceof com.ralravik.eclass.login.LoginActivity);
        return login;
    }

    /**
     * The counterpart of accountsScreen: when the login opens the accounts screen, the first child
     * row is tapped to reach the main screen.
     */
    private MainActivity mainScreen() throws Exception {
        app = new AppStart();
        Activity next = app.login(app.launch(), "Harbour View Primary School", "parent1", "pass1234");
        if (next instanceof AccountActivity) {
            studentRows(next).get(0).performClick();
            next = open(next);
        }
        return (MainActivity) next;
    }

    private AccountChangePasswordActivity changePasswordScreen() throws Exception {
        Activity accounts = accountsScreen();
        // Entry 2 of the row's action spinner opens the change-password screen.
        pick(accounts, 2);
        return (AccountChangePasswordActivity) open(accounts);
    }

    /** Picks an entry of the account row's action spinner. */
    private static void pick(Activity accounts, int position) {
        Spinner spinner = accounts.findViewById(R.id.s_logout_delete_edit);
        // Calling the listener directly delivers the pick once, whatever the spinner currently has
        // selected, without going through setSelection.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getSelectedView(), position, position);
        AppStart.idle(500);
    }

    private static void type(AccountChangePasswordActivity change, String current, String fresh, String retype) {
        change.currentPswEdit.setText(current);
        change.newPswEdit.setText(fresh);
        change.retypePswEdit.setText(retype);
        // Firing the confirm item runs the screen's checks and, when they pass, sends its request.
        change.onOptionsItemSelected(change.menu.findItem(R.id.item_confirm));
    }

    private static void submitCode(MainActivity main, String code) {
        // The button opens a dialog whose text field takes the code; the positive button sends it,
        // and the idle waits for the server's answer.
        main.findViewById(R.id.auth_code_button).performClick();
        AppStart.idle(500);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.text_field)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(3000);
    }

    /** Starts the activity that the screen started, as the system would. */
    /** The child whose name heads the drawer of the main screen that the accounts screen opens. */
    private static String shownChild(Activity accounts) {
        // The cast fails here when the row tap started anything but the main screen.
        NavigationView nav = ((MainActivity) open(accounts)).findViewById(R.id.nav_view);
        return ((TextView) nav.getHeaderView(0).findViewById(R.id.nav_title_text_view)).getText().toString();
    }

    private static Activity open(Activity from) {
        Activity opened = AppStart.openNext(from);
        // Unlike AppStart.openNext, a screen that started nothing fails the test rather than
        // giving null.
        assertNotNull("nothing started", opened);
        return opened;
    }

    private static List<View> studentRows(Activity accounts) {
        List<View> rows = new ArrayList<>();
        ViewGroup list = accounts.findViewById(R.id.ll_account_student_list_container);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without a student-name view are skipped, so only student rows are returned.
            if (list.getChildAt(i).findViewById(R.id.tv_student_name) != null) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Every view under root with the id. */
    private static List<View> find(View root, int id) {
        List<View> found = new ArrayList<>();
        // Depth first with each root before its children, so views come back in layout order.
        if (root.getId() == id) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), id));
        }
        return found;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((TextInputLayout) activity.findViewById(id)).getError();
        // Null when the field shows no error, which the cleared-error checks rely on.
        return error == null ? null : error.toString();
    }

    private JSONObject serverLogin(String password) throws Exception {
        // Logs in as parent1 with the given password; the tests read Y or N from ReturnResult in
        // the answer.
        return post(new JSONObject().put("eClassRequest", new JSONObject().put("RequestMethod", "Login")
                .put("Request", new JSONObject().put("UserName", "parent1").put("Password", password))));
    }

    private JSONObject sessionCall(String session) throws Exception {
        // A GetSchoolBannerUrl call carrying the session shows whether the server still accepts
        // it; an ended one yields error code 402.
        return post(new JSONObject().put("eClassRequest", new JSONObject().put("RequestMethod", "GetSchoolBannerUrl")
                .put("SessionID", session)));
    }

    /** A plain request to the school's web service, as the server's own check. */
    private JSONObject post(JSONObject body) throws Exception {
        // The hvps school's API under the stub server's base URL, the same base the seeded school
        // row uses.
        HttpURLConnection http = (HttpURLConnection) new URL(app.server.baseUrl() + "/hvps/eclassappapi/index.php").openConnection();
        http.setDoOutput(true);
        http.setRequestMethod("POST");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The whole body is parsed as one JSON object; an HTTP error status makes getInputStream
        // throw, which fails the test.
        return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
