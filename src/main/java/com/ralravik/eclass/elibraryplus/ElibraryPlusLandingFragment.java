package com.ralravik.eclass.elibraryplus;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import app.reader.ui.ClickDispatcher;
import app.core.EClassDatabase;
import app.core.SurveyDao;
import app.net.ToolbarHelper;
import app.model2.AppUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;

/**
 * Entry page for eLibrary Plus: the user's e-book index, with a button to the pager page of physical
 * books where the school has them. Without an e-book index it replaces itself in the main container
 * with the pager page straight away.
 */
public class ElibraryPlusLandingFragment extends Fragment {

    public int accountId, studentId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // get arguments
        Bundle extras = this.getArguments();
        // With no arguments, both ids stay 0 and the lookups below use 0.
        if (extras != null) {
            accountId = extras.getInt("AppAccountID");
            studentId = extras.getInt("AppStudentID");
        }

        EClassDatabase db = new EClassDatabase(MyApplication.instance);
        // The account record is read directly, so it must exist for accountId.
        String schoolCode = db.getAccount(accountId).schoolCode;

        // The physical book flag shows the button that opens the pager of borrowed, reserved and
        // penalty tabs; the page itself shows the user's e-book index.
        showPhysicalBooks = "1".equals(new SurveyDao(MyApplication.instance, 1).getSchoolFlag(schoolCode, "eLibraryPlusPhysicalBook"));
        hasEBookIndex = db.getParentByAccount(accountId) != null
                && !AppUtils.getStoredValue(MyApplication.instance, "eLibPlusEBookUrl", schoolCode, db.getParentByAccount(accountId).id).isEmpty();

        // Without an e-book index only the pager has something to show. false means no back stack
        // entry is added, and the pager gets fromLanding=false, so its home button opens the
        // drawer instead of going back.
        if (!hasEBookIndex) openPagerFragment(false);
    }

    public boolean showPhysicalBooks, hasEBookIndex;

    /**
     * addBackStack is also passed on as "fromLanding". The pager only tries to go back through the
     * back stack when this page was kept on it.
     */
    public void openPagerFragment(boolean addBackStack) {
        Bundle extras = new Bundle();
        extras.putInt("AppAccountID", accountId);
        extras.putInt("AppStudentID", studentId);
        extras.putBoolean("fromLanding", addBackStack);
        Fragment fragment = new ElibraryPlusPagerFragment();
        fragment.setArguments(extras);

        // Replace the main container, optionally adding the page to the back stack
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fl_main_container, fragment, "eLibraryPlusFragment");
        if (addBackStack) fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public final ClickDispatcher physicalBooksListener = new ClickDispatcher(this, 14);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_elibrary_plus_landing, container, false);
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);

        //Set Listener
        View physicalBooksButton = v.findViewById(R.id.btnPbooks);

        physicalBooksButton.setOnClickListener(physicalBooksListener);
        physicalBooksButton.setVisibility(showPhysicalBooks ? View.VISIBLE : View.GONE);
        if (hasEBookIndex && getChildFragmentManager().findFragmentById(R.id.fl_ebook_index) == null) {
            Fragment index = new EBookIndexFragment();
            index.setArguments(getArguments());
            getChildFragmentManager().beginTransaction().replace(R.id.fl_ebook_index, index).commit();
        }

        toolbar.setTitle(R.string.elib_plus);
        ToolbarHelper.setupToolbar((AppCompatActivity) getActivity(), toolbar, R.drawable.ic_menu_white_24dp, true);
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            ((MainActivity)getActivity()).openDrawer();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity mainActivity = (MainActivity) getActivity();
        // The same navigation item as the pager page, so the menu highlight does not change on the
        // switch.
        mainActivity.setCheckedNavItem(42,0);
    }

}
