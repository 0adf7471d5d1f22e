/*
 * Shows the schools stored in the local database as a searchable list and hands the one the user
 * picks back to the activity that started this screen. onCreate loads every school into a
 * RecyclerView adapter that keeps a back-reference to this activity. onCreateOptionsMenu then puts
 * a search field in the toolbar, and its query and expand listeners are also bound to this
 * activity. A selection ends in returnSelectedSchool, which writes the name and type into the
 * result intent, hides the keyboard and closes the screen.
 */
package com.ralravik.eclass.login;

import app.holder.SchoolListAdapter;
import app.holder.SearchViewListener;
import app.holder.TouchDispatcher;

import app.callback.ImageSelectCallback;

import app.model.SchoolInfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;

import app.core.EClassDatabase;
import app.core.SurveyDao;

import app.ui.ActivityHelper;

import app.model2.AppUtils;

import app.request.EClassRequestBuilder;

public class SchoolListActivity extends AppCompatActivity {

	public MyApplication app;
	public EClassDatabase schoolDatabase;
	public SurveyDao surveyDao;
	public EClassRequestBuilder sessionHelper;
	/**
	 * Filled once in onCreate from the database and given to the adapter by reference as its full,
	 * unfiltered list.
	 */
	public ArrayList schoolList;
	public SchoolListAdapter schoolAdapter;
	public ProgressBar progressBar;


	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.setUp(this);
		ActivityHelper.applyStyle(this);
		setContentView(R.layout.activity_login_school_list_recycler_view);
		app = (MyApplication)getApplicationContext();
		setTaskDescription(AppUtils.buildTaskDescription());

		schoolDatabase = new EClassDatabase(getApplicationContext());
		surveyDao = new SurveyDao(getApplicationContext(), 1);
		sessionHelper = new EClassRequestBuilder();
		schoolList = schoolDatabase.getAllSchools();
		RecyclerView recyclerView = findViewById(R.id.login_school_list_recycler_view);
		progressBar = findViewById(R.id.progress_bar);
		// Tells RecyclerView that adapter changes never change its own size, so it can skip a full
		// relayout when the list is updated.
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
		recyclerView.setOnTouchListener(new TouchDispatcher(this, 0));

		//Toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.schoolList);

		// The adapter is set up through its public fields rather than a constructor, so all four
		// must be assigned before setAdapter below. filteredSchools starts empty, and schools is
		// the same list instance as schoolList.
		this.schoolAdapter = new SchoolListAdapter();
		// A fixed mix of escaped Unicode terms, English words, punctuation and URL prefixes,
		// stored as is in the adapter's blockedKeywords field.
		this.schoolAdapter.blockedKeywords = new String[]{"\u5b78", "\u6821", "\u66f8", "\u9662", "\u5c0f", "\u4e2d", "\u5b78\u6821", "\u5c0f\u5b78",
				"\u4e2d\u5b78", "\u66f8\u9662", "\u6e2c\u8a66", "\u516c\u53f8", "\u6fb3\u9580", "primary", "secondary",
				"school", "college", "test", "", ".", "(", ")", ":", "\uff1a", "-", "/", "http://www", "https://www",
				"eclass", "eclasscloud", "\u81fa", "\u5317", "\u5e02", "\u65b0", "\u79c1", "\u7acb", "\u9ad8", "\u7d1a",
				"\u570b", "\u90e8", "\u5e7c", "\u5152", "\u5712"};
		this.schoolAdapter.schools = schoolList;
		this.schoolAdapter.filteredSchools = new ArrayList<>();
		this.schoolAdapter.activity = this;
		recyclerView.setAdapter(this.schoolAdapter);
	}


	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.school_list_menu_item, menu);
		MenuItem searchItem = menu.findItem(R.id.search);
		searchItem.setActionView(R.layout.school_search_view);
		SearchView searchView = ((RelativeLayout)searchItem.getActionView()).findViewById(R.id.search_view);
		// The search field opens as soon as the menu is built. The expand listener is only
		// attached on the next line, so it does not see this first expansion.
		searchItem.expandActionView();
		searchItem.setOnActionExpandListener(new SearchViewListener(this, 0));
		SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);
		searchAutoComplete.setHint(app.getResources().getString(R.string.searchSchoolList));
		searchAutoComplete.setHintTextColor(app.getResources().getColor(R.color.white));
		searchAutoComplete.setTextColor(app.getResources().getColor(R.color.white));
		searchView.setBackgroundResource(R.drawable.dc2_search_bar_bg);
		searchAutoComplete.setCursorVisible(true);
		// Reflection on TextView's private cursor-drawable field swaps in a custom cursor colour.
		// Any exception, such as the field not existing on a given Android version, is swallowed,
		// so the menu still builds with the default cursor.
		try
		{
			Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
			mCursorDrawableRes.setAccessible(true);
			mCursorDrawableRes.set(searchAutoComplete, R.drawable.list_search_cursor_color);
		}
		catch (Exception e) {}


		searchView.setOnQueryTextListener(new ImageSelectCallback(this, 7));

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			// The toolbar's up arrow acts like the back button. The event still falls through to
			// super, and super's return value is what gets reported.
			case android.R.id.home: {
				this.onBackPressed();
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Return in an intent the selected school name & its type. Only return the selected school 
	 * name in current application language.
	 * @param selectedSchool ~ the school object containing selected school name
	 */
	public final void returnSelectedSchool(SchoolInfo selectedSchool){
		// The launching intent itself is reused as the result, so any extras the caller passed in
		// travel back along with school_name and school_type.
		Intent returnIntent = getIntent();
		// Only the exact value "en" picks the English name; any other language value falls back to
		// chineseName.
		if(AppUtils.getAppLanguage().equals("en"))
			returnIntent.putExtra("school_name", selectedSchool.englishName);
		else
			returnIntent.putExtra("school_name", selectedSchool.chineseName);	
		returnIntent.putExtra("school_type", selectedSchool.schoolType);
		InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard opened by the search field is closed before finish, so it does not stay
		// over the previous screen.
		inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// The result code is 1, not RESULT_OK (-1), so the caller has to compare against 1 to
		// detect a selection.
		setResult(1, returnIntent);
		finish();		
	}

}
