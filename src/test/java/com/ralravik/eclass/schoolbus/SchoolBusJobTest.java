/*
 * Robolectric tests of the school bus modules, and home of openChild, which the other job tests
 * also use to sign in and pick a child. openMain chooses parent1 or parent2 from the running
 * test's method name, so only the eSchoolBus page test runs as the parent with the web page.
 * Helpers turn the shown rows into strings, and expected values are built from day offsets against
 * today through day(), so the assertions hold on any date. The tests cover the coach web page, the
 * eSchoolBus categories and its web fallback, and the riding records month pages and details
 * dialog. They also cover listing, adding, editing and deleting leaves, leave refusals, and
 * calling babysitters under the phone permission.
 */
package com.ralravik.eclass.schoolbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralravik.eclass.AppStart;
import com.ralravik.eclass.MainScreenTest;
import com.ralravik.eclass.R;
import com.ralravik.eclass.StartApp;
import com.ralravik.eclass.eschoolbus.ApplyLeaveFragment;
import com.ralravik.eclass.eschoolbus.ApplyLeaveListFragment;
import com.ralravik.eclass.eschoolbus.BabysitterListFragment;
import com.ralravik.eclass.eschoolbus.ESchoolBusFragment;
import com.ralravik.eclass.eschoolbus.PassengerRecordFragment;
import com.ralravik.eclass.eschoolbus.RidingRecordFragment;
import com.ralravik.eclass.main.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The school bus modules from the drawer, for the seed child 2002 (Chan Siu Fong, 1B) of parent1,
 * whose parent flag eSchoolBusNewParent is "1" (the native eSchoolBus screens), and for child 2003
 * of parent2, who has only the eSchoolBus page. The seed's riding records lie today, one and two
 * days ago and 20 days ago; its leaves 5 days ahead and 6 days ago; its babysitters Miss Lee
 * (Line A, a phone) and Miss Cheung (Line B, none).
 */
public class SchoolBusJobTest extends MainScreenTest {

    /**
     * TestName exposes the running method's name, which openMain reads to pick the account.
     */
    @Rule
    public TestName test = new TestName();

    /** Logs in as parent1 and picks child 2002; the eSchoolBus page test logs in as parent2 (child 2003). */
    @Before
    @Override
    public void openMain() throws Exception {
        app = new AppStart();
        // Only a method whose name starts with eSchoolBusPage signs in as parent2; every other
        // test uses parent1.
        boolean web = test.getMethodName().startsWith("eSchoolBusPage");
        main = web ? openChild(app, "parent2", "pass5678", "Wong Chi Ho") : openChild(app, "parent1", "pass1234", "Chan Siu Fong");
    }

    /** From the launcher: login, then the named child picked on the accounts screen (none: the app opens the only one). */
    public static MainActivity openChild(AppStart app, String user, String password, String child) {
        // login returns the activity shown after signing in; with no child named, that activity is
        // returned as the main screen.
        Activity accounts = app.login(app.launch(), "Harbour View Primary School", user, password);
        if (child == null) return (MainActivity) accounts;
        ViewGroup children = accounts.findViewById(R.id.ll_account_student_list_container);
        // Clicks every child row whose name matches; rows without a name view are passed over.
        for (int i = 0; i < children.getChildCount(); i++) {
            TextView name = children.getChildAt(i).findViewById(R.id.tv_student_name);
            if (name != null && name.getText().toString().equals(child)) children.getChildAt(i).performClick();
        }
        AppStart.idle(500);
        // Robolectric records started activities without launching them, so MainActivity is built
        // by hand from the intent the accounts screen started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(accounts).getNextStartedActivity()).setup().get();
        AppStart.idle(3000);
        return main;
    }

    private static String day(int offset, String pattern) {
        // Shifts today by offset days in local time before formatting; for example day(-1, "d") is
        // yesterday's day of the month without zero padding.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat(pattern).format(day.getTime());
    }

    private static String page(String url) throws Exception {
        // Reads the whole response body as UTF-8 text; the stream is closed by try-with-resources.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void save(Activity shown, String name) throws Exception {
        if (System.getProperty("screens") != null) StartApp.save(shown, name);
    }

    @Test
    public void theCoachPageLoadsForTheChild() throws Exception {
        SchoolBusFragment coach = (SchoolBusFragment) openItem(R.id.nav_school_bus, 1000);
        String url = shadowOf(coach.webView).getLastLoadedUrl();
        // The coach page URL carries the signed-in parent's id, the app language and the picked
        // child's id.
        assertEquals(app.server.baseUrl() + "/hvps/home/eClassApp/crossBoundarySchoolCoaches/index.php?ParentID=1001"
                + "&parLang=en&StudentID=2002", url);
        assertTrue(page(url).contains("Cross-boundary school coaches"));
        save(main, "school_bus_coach_page");
    }

    /** eSchoolBus's categories, as the list shows them. */
    private List<String> categories(ESchoolBusFragment bus) {
        List<String> titles = new ArrayList<>();
        // Counts only laid-out rows; the category list has no header, so child index equals
        // position.
        for (int i = 0; i < bus.listView.getChildCount(); i++) {
            titles.add(((TextView) bus.listView.getChildAt(i).findViewById(R.id.tv_eschool_bus_category_item_title)).getText().toString());
        }
        return titles;
    }

    private ESchoolBusFragment openBus() {
        return (ESchoolBusFragment) openItem(R.id.nav_eschoolbus, 1000);
    }

    /** Taps a category of the eSchoolBus list; returns the screen it opens. */
    private Object openCategory(int position) {
        ESchoolBusFragment bus = openBus();
        // Passes the same number as child index, position and id, which works because the category
        // list has no header row.
        bus.listView.performItemClick(bus.listView.getChildAt(position), position, position);
        AppStart.idle(3000);
        return shown();
    }

    /** Opens a new leave's form from the leave list's menu. */
    private ApplyLeaveFragment openForm() {
        // The new-leave action is in the leave list's menu, so the leave list must be in front
        // first.
        shadowOf(main).clickMenuItem(R.id.new_bus_leave_apply);
        AppStart.idle(1000);
        return (ApplyLeaveFragment) shown();
    }

    @Test
    public void eSchoolBusListsItsThreeCategories() throws Exception {
        ESchoolBusFragment bus = openBus();
        assertEquals(Arrays.asList("Riding records", "Leave for riding", "Babysitters"), categories(bus));
        save(main, "eschoolbus_categories");
    }

    @Test
    public void eSchoolBusPageLoadsWhenTheParentIsNotNew() throws Exception {
        ESchoolBusFragment bus = openBus();
        // For a parent without the new-parent flag the category list is never created and the web
        // view shows the page instead.
        assertNull(bus.listView);
        String url = shadowOf(bus.webView).getLastLoadedUrl();
        assertEquals(app.server.baseUrl() + "/hvps/home/eClassApp/eSchoolBus/index.php?ParentID=1002&parLang=en&StudentID=2003", url);
        assertTrue(page(url).contains("eSchoolBus"));
    }

    /** The riding records a month page shows: "day HH:mm HH:mm HH:mm HH:mm" a row. */
    private static List<String> rides(RidingRecordFragment month) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = month.recyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Starts each row with its day number and appends only the times that are visible
            // while the row's info block is also visible.
            View row = list.getChildAt(i);
            StringBuilder text = new StringBuilder(((TextView) row.findViewById(R.id.tv_eschool_bus_record_date)).getText());
            for (int id : new int[] {R.id.tv_eschool_bus_attend_start_time, R.id.tv_eschool_bus_attend_end_time,
                    R.id.tv_eschool_bus_leave_start_time, R.id.tv_eschool_bus_leave_end_time}) {
                TextView time = row.findViewById(id);
                if (time.getVisibility() == View.VISIBLE && row.findViewById(R.id.rl_eschool_bus_info_row).getVisibility() == View.VISIBLE) {
                    text.append(' ').append(time.getText());
                }
            }
            rows.add(text.toString());
        }
        return rows;
    }

    /** The seed's rides of the month that the day offset falls in, as rides() shows them. */
    private static List<String> seedRides(int monthOf) {
        // Each entry holds a day offset from today and the text expected after its day number; an
        // empty text means the row shows the day alone.
        String[][] seed = {
            {"-20", "07:12 07:50 15:30 16:02"}, {"-2", ""}, {"-1", "Apply for leave (school bus) 15:35 16:10"}, {"0", "07:10 07:45 -- --"},
        };
        List<String> rows = new ArrayList<>();
        for (String[] ride : seed) {
            int offset = Integer.parseInt(ride[0]);
            // Keeps only rides in the same year and month as the monthOf offset; for example, on
            // the 15th, offset -20 lies in the previous month, so seedRides(0) holds the rides of
            // -2, -1 and 0.
            if (day(offset, "yyyy-MM").equals(day(monthOf, "yyyy-MM"))) {
                // trim drops the trailing space left by an empty ride text, as for the -2 entry.
                rows.add((Integer.parseInt(day(offset, "d")) + " " + ride[1]).trim());
            }
        }
        return rows;
    }

    private static RidingRecordFragment monthPage(PassengerRecordFragment records, int position) {
        // Moves the pager first, then asks the adapter for the fragment at that position, after a
        // wait so its records load.
        records.viewPager.setCurrentItem(position);
        AppStart.idle(3000);
        return (RidingRecordFragment) records.pagerAdapter.instantiateItem(records.viewPager, position);
    }

    @Test
    public void ridingRecordsShowTheMonthsPagesTodayAndARecordsDetails() throws Exception {
        PassengerRecordFragment records = (PassengerRecordFragment) openCategory(0);
        // The pager opens on position 6, the current month, with earlier months to its left.
        assertEquals(6, records.viewPager.getCurrentItem());
        RidingRecordFragment month = monthPage(records, 6);
        assertEquals(seedRides(0), rides(month));
        save(main, "eschoolbus_riding_records");

        // The month before, then Today back to this month.
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        RidingRecordFragment before = monthPage(records, 5);
        // Calendar.MONTH counts from 0 while the page's month counts from 1, hence the + 1.
        assertEquals(last.get(Calendar.MONTH) + 1, before.month);
        List<String> earlier = new ArrayList<>();
        // Builds the days of the seed rides that fall in last month, in seed order, which is the
        // order the page lists them.
        for (int offset : new int[] {-20, -2, -1, 0}) {
            if (day(offset, "yyyy-MM").equals(new SimpleDateFormat("yyyy-MM").format(last.getTime()))) earlier.add(day(offset, "d"));
        }
        List<String> shownDays = new ArrayList<>();
        // The first space-separated token of each row is its day number.
        for (String row : rides(before)) shownDays.add(row.split(" ")[0]);
        assertEquals(earlier, shownDays);
        // Moving to position 5 and tapping Today brings the pager back to position 6.
        shadowOf(main).clickMenuItem(R.id.today);
        AppStart.idle(1000);
        assertEquals(6, records.viewPager.getCurrentItem());

        // Today's ride opens its details: line, place and times.
        month = monthPage(records, 6);
        View today = null;
        // Finds today's row by its day number; if two rows matched, the last one would be kept.
        for (int i = 0; i < month.recyclerView.getChildCount(); i++) {
            View row = month.recyclerView.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_eschool_bus_record_date)).getText().toString().equals(day(0, "d"))) today = row;
        }
        today.findViewById(R.id.rl_eschool_bus_info_row).performClick();
        AppStart.idle(1000);
        // The details dialog is the most recently added fragment, so it is taken from the end of
        // the fragment manager's list.
        DialogFragment details = (DialogFragment) main.getSupportFragmentManager().getFragments().get(main.getSupportFragmentManager().getFragments().size() - 1);
        View box = details.getView();
        // The title has the full date with a short weekday, built by day(0, ...) in the same
        // locale.
        assertEquals(day(0, "yyyy-MM-dd (EE)"), text(box, R.id.txt_eschool_bus_record_dialog_title_date));
        assertEquals("Line A", text(box, R.id.iv_eschool_bus_record_to_line_title));
        assertEquals("Tai Wai Station", text(box, R.id.iv_eschool_bus_record_to_location_title));
        assertEquals("07:10", text(box, R.id.tv_eschool_bus_attend_start_time));
        assertEquals("07:45", text(box, R.id.tv_eschool_bus_attend_end_time));
        saveWindow(details.getDialog().getWindow().getDecorView(), "eschoolbus_record_details");
    }

    /** A PNG of a dialog's window, as StartApp.save makes one of a screen. */
    static void saveWindow(View root, String name) throws Exception {
        // Without the screens property nothing is drawn or written.
        if (System.getProperty("screens") == null) return;
        // Width and height are kept at 1 or more because Bitmap.createBitmap rejects a zero size,
        // as an unmeasured window would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    /** The leaves the list shows: "date trip reason" a row. */
    private static List<String> leaves(ApplyLeaveListFragment list) {
        List<String> rows = new ArrayList<>();
        ListView view = list.listView;
        for (int i = 0; i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            // The header row has no date label and is skipped.
            if (row.findViewById(R.id.tv_eschool_bus_date_label) == null) continue;
            rows.add(text(row, R.id.tv_eschool_bus_date_label) + " " + text(row, R.id.tv_eschool_bus_type_label) + " "
                    + text(row, R.id.tv_eschool_bus_status_label));
        }
        return rows;
    }

    /** Opens the form of the listed leave at index (the header is row 0). */
    private ApplyLeaveFragment openLeave(ApplyLeaveListFragment list, int index) {
        // Row 0 is the header, so leave index i is list position i + 1.
        list.listView.performItemClick(list.listView.getChildAt(index + 1), index + 1, index + 1);
        AppStart.idle(1000);
        return (ApplyLeaveFragment) shown();
    }

    private ApplyLeaveListFragment submit(ApplyLeaveFragment form) {
        form.submitButton.performClick();
        AppStart.idle(4000);
        // Returns null while the form is still in front, which is how a refused submit shows.
        return shown() instanceof ApplyLeaveListFragment ? (ApplyLeaveListFragment) shown() : null;
    }

    @Test
    public void leaveForRidingIsListedAppliedEditedAndDeleted() throws Exception {
        ApplyLeaveListFragment list = (ApplyLeaveListFragment) openCategory(1);
        String both = "To school, Leaving school";
        // A leave for both trips lists them joined with a comma, as in the seed's leave five days
        // ahead.
        String ahead = day(5, "yyyy-MM-dd") + " " + both + " Family trip";
        String past = day(-6, "yyyy-MM-dd") + " To school Sick leave";
        assertEquals(Arrays.asList(ahead, past), leaves(list));
        save(main, "eschoolbus_leaves");

        // A new leave, 10 days ahead, for the way home only.
        ApplyLeaveFragment form = openForm();
        // The form opens with tomorrow's date already set.
        assertEquals(day(1, "yyyy-MM-dd"), form.dateView.getText().toString());
        pick(form.dateView, 10);
        // Tapping the to-school option turns it off, leaving only the way home, as the added row
        // shows.
        form.goSchoolView.performClick();
        form.reasonInput.setText("Grandma takes her home");
        save(main, "eschoolbus_leave_form");
        list = submit(form);
        String added = day(10, "yyyy-MM-dd") + " Leaving school Grandma takes her home";
        // The list is ordered by date, latest first, so the leave ten days ahead comes before the
        // one five days ahead.
        assertEquals(Arrays.asList(added, ahead, past), leaves(list));

        // Edited: the same leave, with the new reason and trip.
        form = openLeave(list, 1);
        // Index 1 is now the leave five days ahead, because the new leave sorted first.
        assertEquals("Family trip", form.reasonInput.getText().toString());
        // Tapping leaving school drops that trip, so the edited leave keeps only the way to
        // school.
        form.leaveSchoolView.performClick();
        form.reasonInput.setText("Family trip to Macau");
        list = submit(form);
        assertEquals(Arrays.asList(added, day(5, "yyyy-MM-dd") + " To school Family trip to Macau", past), leaves(list));

        // Deleted on the server: gone after the list reloads.
        form = openLeave(list, 0);
        // Deleting from the form sends the request and, once it succeeds, returns to a reloaded
        // list.
        form.cancelAndDeleteButton.performClick();
        // The list comes back shorter: no frame is drawn before its layout, as on a device.
        for (int t = 0; t < 4000; t += 100) {
            // Advances the main looper 100 ms at a time for 4000 ms in all, with short real sleeps
            // so replies from the server can arrive between steps.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // One more idle handles any work posted after the loop's last step.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        list = (ApplyLeaveListFragment) shown();
        assertEquals(Arrays.asList(day(5, "yyyy-MM-dd") + " To school Family trip to Macau", past), leaves(list));
    }

    @Test
    public void aLeaveWithoutReasonOrBeforeTomorrowIsRefused() throws Exception {
        openCategory(1);
        ApplyLeaveFragment form = openForm();

        // Today can't be picked: the form keeps tomorrow and says why.
        pick(form.dateView, 0);
        // Picking today is refused at once with a toast, before anything is submitted.
        assertEquals(main.getString(R.string.eschool_bus_applyleave_header_alert_message), ShadowToast.getTextOfLatestToast());
        assertEquals(day(1, "yyyy-MM-dd"), form.dateView.getText().toString());

        // Without a reason the server refuses it, and the form stays.
        assertNull(submit(form));
        // Identity check: the refused form is still the fragment in front.
        assertTrue(shown() == form);
        main.onBackPressed();
        AppStart.idle(3000);
        // Only the two seed leaves remain, since the refused one was never added.
        assertEquals(2, leaves((ApplyLeaveListFragment) shown()).size());
    }

    @Test
    public void aRefusedLeaveSentAgainGoesOnTheDatePickedThen() throws Exception {
        openCategory(1);
        ApplyLeaveFragment form = openForm();
        assertNull(submit(form)); // no reason: refused, and the form says so
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.apply_fail_content), shadowOf(refused).getMessage().toString());
        // Dismisses the refusal dialog so the same form can be changed and sent again.
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pick(form.dateView, 3);
        form.reasonInput.setText("Dentist");
        // With no trip toggled, the leave goes in for both trips on the date picked after the
        // refusal.
        assertTrue(leaves(submit(form)).contains(day(3, "yyyy-MM-dd") + " To school, Leaving school Dentist"));
    }

    @Test
    public void babysittersAreListedAndATapAsksToCall() throws Exception {
        BabysitterListFragment sitters = (BabysitterListFragment) openCategory(2);
        ListView list = sitters.listView;
        // Rows are read by child index, as the babysitter list has no header.
        assertEquals("Miss Lee", text(list.getChildAt(0), R.id.tv_eschool_bus_username));
        assertEquals("To school : Line A", text(list.getChildAt(0), R.id.tv_eschool_bus_status));
        assertEquals("Miss Cheung", text(list.getChildAt(1), R.id.tv_eschool_bus_username));
        assertEquals("Leaving school : Line B", text(list.getChildAt(1), R.id.tv_eschool_bus_status));
        save(main, "eschoolbus_babysitters");

        // Without the phone permission, the tap asks for it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Without CALL_PHONE granted, the tap requests that permission instead of offering a call.
        AppStart.idle(500);
        assertEquals(Arrays.asList("android.permission.CALL_PHONE"),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        // Takes the started intent that the permission request leaves behind, so the later reads
        // see only the call.
        shadowOf(main).getNextStartedActivity(); // the system's permission screen

        // Grants the permission at the application level, so the next tap goes on to ask for
        // confirmation.
        shadowOf(main.getApplication()).grantPermissions("android.permission.CALL_PHONE");
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppStart.idle(500);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.eschool_bus_babysitter_confirm_call), shadowOf(ask).getMessage().toString());
        saveWindow(ask.getWindow().getDecorView(), "eschoolbus_babysitter_call");
        // Confirming starts an ACTION_CALL intent with the babysitter's number as a tel: URI.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle(500);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:91234567", call.getDataString());

        // A babysitter without a number: no call is offered.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // A babysitter with no number gets a dialog that says so instead of a call prompt.
        AppStart.idle(500);
        assertEquals(main.getString(R.string.eschool_bus_babysitter_no_phone_number),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // No activity is started, so no call is placed for this babysitter.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
