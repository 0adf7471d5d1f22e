/*
 * Shows one student's bus riding records as a swipeable pager of months, under a header with the
 * student's name, class and photo, plus toolbar actions to go back, refresh or jump to the current
 * month. onCreate resolves the account, its school and the student from the local database using
 * the IDs in the arguments, and sets the static year and month labels. onCreateView then builds
 * the header and a MonthPagerAdapter, which reads those IDs and labels back from this fragment for
 * every page. The menu handlers look up the page fragment at the current pager position and drive
 * it directly.
 */
package com.ralravik.eclass.eschoolbus;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.model.BilingualItem;
import app.model.SchoolInfo;

import app.core.EClassDatabase;

import app.net.ToolbarHelper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.bumptech.glide.Glide;

public class PassengerRecordFragment extends Fragment {
    public BilingualItem studentInfo;
    public int accountId;
    public int studentId;
    public MyApplication app;
    public EClassDatabase dataManager;
    public SchoolInfo busRecordProvider;
    public MonthPagerAdapter pagerAdapter;
    public static String yearLabel="";
    public static String monthLabel="";
    public ViewPager viewPager;
    public View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both IDs stay 0, and the lookups below run with 0.
        if (getArguments() != null) {

            accountId = getArguments().getInt("AppAccountID");
            studentId = getArguments().getInt("AppStudentID");

        }
        setHasOptionsMenu(true);

        app = (MyApplication) this.getActivity().getApplicationContext();
        dataManager = new EClassDatabase(app);

        // The account's school code selects the school whose intranetUrl prefixes the student's
        // photo path.
        String schoolCode = dataManager.getAccount(accountId).schoolCode;

        busRecordProvider = dataManager.getSchoolByCode(schoolCode);

        studentInfo = dataManager.getStudent(studentId);

        // These are static so the adapter's page titles can read them. Setting them here, before
        // onCreateView creates the adapter, means the first titles already carry the labels.
        yearLabel = getResources().getString(R.string.calendar_year);
        monthLabel = getResources().getString(R.string.calendar_month);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.eschool_bus_ment_item, menu);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_eschool_record_view_pager, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.eschool_bus_category_passenger_record));
        ToolbarHelper.setupToolbar((AppCompatActivity) getActivity(), toolbar, R.drawable.ic_arrow_back_white_24dp, true);

        ImageView user_icon = (ImageView) rootView.findViewById(R.id.iv_user_icon);
        TextView user_name = (TextView) rootView.findViewById(R.id.tv_user_name);
        TextView user_class = (TextView) rootView.findViewById(R.id.tv_user_class);

        user_name.setText(studentInfo.getLocalizedTitle());
        user_class.setText(studentInfo.getLocalizedName() + " - " + studentInfo.sortOrder2);

        String photo = busRecordProvider.intranetUrl + "/" + studentInfo.detailEn;

        // The photo is only requested when detailEn is non-empty; otherwise the image view keeps
        // whatever the layout gives it.
        if (studentInfo.detailEn != null && !studentInfo.detailEn.isEmpty()) {

            // Disk caching is off, so every view creation fetches the photo again, showing the
            // loading drawable in the meantime.
            Glide.with((MyApplication) this.getActivity().getApplicationContext()).load(photo).placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(user_icon);
        }

        // Bind the adapter.
        pagerAdapter = new MonthPagerAdapter(this, getChildFragmentManager());
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        viewPager.setAdapter(pagerAdapter);

        // Show the current month.
        viewPager.setCurrentItem(6, true);
        return rootView;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {

            // The back arrow pops this fragment off the activity's back stack instead of finishing
            // the activity.
            getActivity().getSupportFragmentManager().popBackStack();

            return true;
        }
        if (id == R.id.refresh_school_bus) {

            try {

                viewPager.getCurrentItem();
                // FragmentPagerAdapter.instantiateItem returns the fragment already added for that
                // position when one exists, and creates it otherwise, so this reaches the page
                // currently shown.
                RidingRecordFragment fragment = (RidingRecordFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                // The page is marked visible and resumed by hand, then refreshDone is cleared
                // before loadRecordList reloads it. Any exception is only printed, and the item
                // still counts as handled.
                fragment.setUserVisibleHint(true);
                fragment.onResume();
                fragment.refreshDone = false;
                fragment.loadRecordList();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        if (id == R.id.today ) {
            // Position 6 is the current month in the adapter's arithmetic. If it is already
            // showing, its list scrolls to the page's pageNumber; otherwise the pager simply
            // switches to it.
            if(viewPager.getCurrentItem() == 6){
                try {

                    viewPager.getCurrentItem();
                    RidingRecordFragment fragment = (RidingRecordFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                    fragment.setUserVisibleHint(true);
                    fragment.onResume();
                    if (fragment.layoutManager != null) {
                        // Scrolls only once the page's list has a layout manager.
                        fragment.layoutManager.scrollToPositionWithOffset(fragment.pageNumber, 0);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                viewPager.setCurrentItem(6);
            }
            return true;
        }


        // Items other than home, refresh and today fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }


}
