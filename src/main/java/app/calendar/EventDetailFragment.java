/*
 * Shows the details of one calendar event. onCreate reads title, content, date, type code, venue
 * and nature from the fragment arguments into public string fields, turning the type code into a
 * localized label and an empty venue or nature into "---". onCreateView inflates the detail
 * layout, copies those fields into its text views and installs a toolbar with a back arrow. The
 * view only reads fields that the fragment lifecycle fills earlier in onCreate. Tapping the
 * toolbar's home item calls the host MainActivity's onBackPressed.
 */
package app.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.model2.AppUtils;

import app.net.ToolbarHelper;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;

public class EventDetailFragment extends Fragment {

    public EventDetailFragment() {
    }

    /**
     * Display-ready strings for the text views; onCreate replaces these empty defaults before the
     * view is built.
     */
    public String eventTitle = "";
    public String eventContent = "";
    public String eventDate = "";
    public String eventTypeLabel = "";
    public String eventVenue = "";
    public String eventNature = "";
    public View view = null;
    public Bundle args = null;
    @Override
    public final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setHasOptionsMenu(true);
        MyApplication app = (MyApplication) getActivity().getApplicationContext();
        // getArguments is dereferenced unchecked, so the fragment must be given arguments;
        // Bundle.getString returns null for an absent key, and a null EventType, Venue or Nature
        // makes the equals or length call below throw.
        args = getArguments();
        eventTitle = args.getString("Title");
        eventContent = args.getString("Content");
        args.getInt("Item");
        eventDate = args.getString("Date");
        // Maps type codes to localized labels: PH public holiday, SH school holiday, SE school
        // event, AE academic event, GE group event. Any other code becomes "---", so "XX" shows
        // "---".
        if (args.getString("EventType").equals("PH"))
            eventTypeLabel = getResources().getString(R.string.public_holiday);
        else if (args.getString("EventType").equals("SH"))
            eventTypeLabel = getResources().getString(R.string.school_holiday);
        else if (args.getString("EventType").equals("SE"))
            eventTypeLabel = getResources().getString(R.string.school_event);
        else if (args.getString("EventType").equals("AE"))
            eventTypeLabel = getResources().getString(R.string.academic_event);
        else if (args.getString("EventType").equals("GE"))
            eventTypeLabel = getResources().getString(R.string.group_event);
        else
            eventTypeLabel = "---";
        // An empty venue is shown as "---" so the row never appears blank; nature below follows
        // the same rule.
        if (args.getString("Venue").length() > 0)
            eventVenue = args.getString("Venue");
        else
            eventVenue = "---";
        if (args.getString("Nature").length() > 0)
            eventNature = args.getString("Nature");
        else
            eventNature = "---";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.date_event_detail, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        TextView title = (TextView) view.findViewById(R.id.Calendar_Title);
        title.setText(eventTitle);
        TextView content = (TextView) view.findViewById(R.id.Calendar_content);
        // Only the content goes through AppUtils.unescapeNewlines; the other fields are shown
        // exactly as stored.
        content.setText(AppUtils.unescapeNewlines(eventContent));
        TextView date = (TextView) view.findViewById(R.id.Calendar_date);
        date.setText(eventDate);
        TextView eventType = (TextView) view.findViewById(R.id.Calendar_eventtype);
        eventType.setText(eventTypeLabel);
        TextView venue = (TextView) view.findViewById(R.id.Calendar_venue);
        venue.setText(eventVenue);
        TextView nature = (TextView) view.findViewById(R.id.Calendar_nature);
        nature.setText(eventNature);
        toolbar.setTitle(R.string.calendar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Gives the host activity this toolbar with the back-arrow drawable, which produces the
        // home item handled in onOptionsItemSelected.
        ToolbarHelper.setupToolbar(activity, toolbar, R.drawable.ic_arrow_back_white_24dp, true);
        return view;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
      // This item reaches the fragment only because onCreate called setHasOptionsMenu(true). The
      // cast means the host must be a MainActivity, and returning true consumes the event.
      if (item.getItemId() == android.R.id.home) {
          MainActivity mainActivity = (MainActivity) getActivity();
          mainActivity.onBackPressed();
          return true;
      }
      return super.onOptionsItemSelected(item);
    }

} // end EventDetailFragment
