/*
 * Lists a student's photo albums, either all of them or one category's, as a single section in a
 * RecyclerView, with a search action and a dialog for choosing the category. onCreate reads ids
 * from the arguments, loads school and parent records and decides whether the options menu shows;
 * onCreateView builds the recycler; onViewCreated calls reloadAlbums. reloadAlbums rebuilds
 * albumList and the one section from categoryId. currentTitle, the chosen title ending in a colon,
 * is shared between reloadAlbums and the category dialog, which uses it to preselect the current
 * entry.
 */
package com.ralravik.eclass.digitalchannels;

import app.model.AlbumItem;
import app.model.LocalizedOption;
import app.model.SchoolInfo;
import app.core.EClassDatabase;
import app.core.LocalDataStore;
import app.section.SectionListAdapter;
import app.model2.AppUtils;
import app.background.FocusChangeHandler;
import app.background.SearchMenuListener;
import app.dispatch3.SwitchDispatcher;
import app.shared.TaggedHandler;
import app.view.tree.TaggedWrapper;
import app.album.AlbumPickerState;
import com.android.volley.toolbox.ImageLoader;
import app.audio.AudioPlayer;
import app.util.StringUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.main.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class DC2AlbumListFragment extends Fragment {

    /**
     * categoryId of -1 means all albums; it comes from the AppCategoryID argument with -1 as
     * default.
     */
    public int accountId, studentId, categoryId;
    public EClassDatabase channelHelper;
    public LocalDataStore albumHelper;
    public LocalizedOption userInfo;
    public SchoolInfo schoolInfo;

    public SectionListAdapter adapter;
    public RecyclerView recyclerView;
    public NoPhotoView noPhotoView;
    /**
     * The same list object is handed to each new PhotoAlbumAdapter; reloadAlbums clears and
     * refills it rather than replacing it.
     */
    public ArrayList albumList;
    public PhotoAlbumAdapter currentAdapter;
    /**
     * Holds the title plus ":", e.g. the all_albums string followed by a colon, and doubles as the
     * key of the section in adapter.
     */
    public String currentTitle;

    public MyApplication application;
    public ImageLoader imageLoader;

    public Menu menu;
    public MenuItem searchItem;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request and result code must be 1; then the parent DigitalChannelFragment's pager
        // adapter is told its data changed, and any other parent is left alone.
        if (requestCode == 1 && resultCode == 1) {
            // Refresh the parent fragment's list
            Fragment fragment = getParentFragment();
            if (fragment instanceof DigitalChannelFragment) {
                ((DigitalChannelFragment)fragment).pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Turned on first and possibly turned off again at the end of onCreate once the school
        // settings are known.
        setHasOptionsMenu(true);

        application = (MyApplication)getActivity().getApplicationContext();

        channelHelper = new EClassDatabase(getActivity());
        albumHelper = new LocalDataStore(getActivity());

        Bundle args = getArguments();
        if (args != null) {
            // Without arguments every id stays at the int default 0, so categoryId is 0 rather
            // than -1 and reloadAlbums takes the category branch.
            accountId = args.getInt("AppAccountID");
            studentId = args.getInt("AppStudentID");
            args.getInt("PageStatus");
            categoryId = args.getInt("AppCategoryID", -1);
        }

        schoolInfo = channelHelper.getSchoolByCode(channelHelper.getAccount(accountId).schoolCode);
        userInfo = channelHelper.getParentByAccount(accountId);

        channelHelper.getStudent(studentId);

        albumList = new ArrayList();
        imageLoader = AudioPlayer.getInstance(getActivity().getApplicationContext()).imageLoader;
        adapter = new SectionListAdapter();
        currentTitle = application.getResources().getString(R.string.all_albums)+":";
        MyApplication myApp = MyApplication.instance;
        String uiSchoolCode = schoolInfo.schoolCode;
        String uiUserId = ""+userInfo.id;
        String configKey = "DigitalChannelsEnable";
        String configValue = AppUtils.getStoredValue(myApp, configKey, uiSchoolCode, Integer.parseInt(uiUserId));
        boolean isDigitalChannelsEnabled = (configValue != null && configValue.equals("1"));
        // The menu is hidden only for school type "K" when the stored DigitalChannelsEnable value
        // is not "1".
        if (!schoolInfo.schoolType.equals("K") || isDigitalChannelsEnabled) {
            this.setHasOptionsMenu(true);
        } else {
            this.setHasOptionsMenu(false);
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.dc2_album_list_fragment_menu, menu);
        this.menu = menu;

        // The search item's action view becomes a custom layout whose RelativeLayout root holds
        // the SearchView; the casts below rely on that layout.
        searchItem = menu.findItem(R.id.search);
        searchItem.setActionView(R.layout.school_search_view);

        View searchViewLayout = searchItem.getActionView();
        RelativeLayout searchLayout = (RelativeLayout) searchViewLayout;
        SearchView searchView = (SearchView) searchLayout.findViewById(R.id.search_view);

        searchItem.setOnActionExpandListener(new SearchMenuListener(this, menu, searchView, 1));

        TextView searchViewTextView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchViewTextView.setHint(application.getResources().getString(R.string.search_keyword));
        searchViewTextView.setHintTextColor(application.getResources().getColor(R.color.white));
        searchViewTextView.setTextColor(application.getResources().getColor(R.color.white));

        ImageView searchCloseView = (ImageView) searchView.findViewById(R.id.search_close_btn);
        // An alpha of 179 out of 255 leaves the close icon at about 70% opacity.
        searchCloseView.setImageAlpha(179);

        searchView.setBackgroundResource(R.drawable.dc2_search_bar_bg);
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);

        searchViewTextView.setCursorVisible(true);
        // Sets TextView's private mCursorDrawableRes by reflection to colour the cursor; if the
        // field is absent or inaccessible the exception is caught and the default cursor stays.
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(searchViewTextView, R.drawable.list_search_cursor_color);
        }
        catch (Exception e) {
            ;
        }

        searchView.setOnQueryTextListener(new TaggedHandler(21, this, searchCloseView, false));
        searchView.setOnQueryTextFocusChangeListener(new FocusChangeHandler(this, 5));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dc2_recycler_view, container, false);

        noPhotoView = (NoPhotoView)rootView.findViewById(R.id.no_photo_view);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view);
        // Tells RecyclerView that adapter changes don't alter its own size, so it can skip full
        // relayouts of itself.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // MyLinearLayoutManager, vertical and not reversed, is the manager installed on the
        // recycler.
        layoutManager = new MyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity());
        // Index -1 appends the decoration after any existing ones.
        recyclerView.addItemDecoration(dividerItemDecoration, -1);

        recyclerView.setAdapter(adapter);

        // The empty view stays hidden until reloadAlbums decides from albumList's size.
        noPhotoView.setVisibility(View.INVISIBLE);

        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.setHasOptionsMenu(false);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home opens the drawer, which requires the host activity to be MainActivity.
        if (id == android.R.id.home) {
            ((MainActivity)getActivity()).openDrawer();
        } else if (id == R.id.search) {
            // While search is opened the category item is hidden.
            MenuItem dc2ListItem = menu.findItem(R.id.change_category);
            dc2ListItem.setVisible(false);
        } else if (id == R.id.change_category) {
            // dlg_titles holds the shown labels with counts, e.g. the all_albums string plus "
            // (12)" when the student has 12 albums; dlg_categories holds the bare names in the
            // same order for matching currentTitle.
            ArrayList dlg_titles = new ArrayList();
            ArrayList dlg_categories = new ArrayList();
            int counter = albumHelper.getStudentAlbums(studentId).size();
            dlg_titles.add(application.getResources().getString(R.string.all_albums)+" ("+ counter +")");
            dlg_categories.add(application.getResources().getString(R.string.all_albums));
            ArrayList categoryList = albumHelper.getCategories(studentId);
            for (int i=0; i<categoryList.size(); i++) {
                AlbumItem category = (AlbumItem)categoryList.get(i);
                counter = albumHelper.getCategoryAlbums(category.appCategoryId).size();
                String categoryTitle = category.descriptionCh;
                // English uses descriptionEn; every other app language gets descriptionCh.
                if (AppUtils.getAppLanguage().equals("en")) {
                    categoryTitle = category.descriptionEn;
                }
                dlg_categories.add(categoryTitle);
                dlg_titles.add(categoryTitle+" ("+counter+")");
            }

            View rootView = getLayoutInflater().inflate(R.layout.fragment_dc2_dialog_list, null);
            ListView choiceList = (ListView) rootView.findViewById(R.id.listView);
            choiceList.setDivider(null);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            AlertDialog choiceDialog = dialogBuilder.create();

            // Finds the name that plus ":" equals currentTitle; e.g. currentTitle "Sports:" with
            // Sports as the third name preselects index 2. With no match the loop ends at the list
            // size and the check below falls back to 0.
            int initCounter = 0;
            for(; initCounter<dlg_categories.size(); initCounter++) {
                String ctitle = (String)dlg_categories.get(initCounter)+":";
                if (ctitle.equals(currentTitle)) {
                    break;
                }
            }
            // No matching category: select the first entry
            if (initCounter >= dlg_categories.size()) {
                initCounter = 0;
            }

            ChoiceListAdapter dialogChoiceList = new ChoiceListAdapter();
            dialogChoiceList.items = dlg_titles;
            dialogChoiceList.selectedIndex = initCounter;
            choiceList.setAdapter(dialogChoiceList);
            // categoryList lacks the all-albums entry at dialog index 0, so each dialog position
            // is one ahead of the matching categoryList position.
            dialogChoiceList.listener = new AlbumPickerState(this, categoryList, choiceDialog);
            dialogChoiceList.notifyDataSetChanged();

            AlertDialog dialogGlobal = choiceDialog;
            dialogGlobal.setView(rootView);
            dialogGlobal.show();

        } else {
            return super.onOptionsItemSelected(item);
        }

        // Every handled branch ends here with true; only unknown items reach the superclass.
        return true;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        reloadAlbums();
    }

    /**
     * Catches IndexOutOfBoundsException thrown while laying out children and prints its trace, so
     * that layout pass ends without crashing.
     */
    public class MyLinearLayoutManager extends LinearLayoutManager {
        public MyLinearLayoutManager(android.content.Context context, int orientation) {
            super(context, orientation, false);
        }

        @Override
        public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the one section from categoryId: -1 loads all of the student's albums under the
     * all-albums title; any other id loads that category's albums under its localized name. Each
     * call clears adapter's sections first, so exactly one section exists afterwards, keyed by
     * currentTitle.
     */
    public final void reloadAlbums() {
        ArrayList photoList2;
        String albumTitle;
        if (categoryId==-1) {
            currentTitle = application.getResources().getString(R.string.all_albums)+":";
            photoList2 = albumHelper.getStudentAlbums(studentId);
            albumList.clear();
            albumList.addAll(photoList2);
            adapter.sections.clear();
            // Create a new Section object
            currentAdapter = new PhotoAlbumAdapter(albumList, schoolInfo.intranetUrl, imageLoader, currentTitle);
            currentAdapter.listener = new SwitchDispatcher(this,12);
            adapter.addSection(currentTitle, currentAdapter);
        } else {
            photoList2 = albumHelper.getCategoryAlbums(categoryId);
            AlbumItem categoryForCatedoy = albumHelper.getCategory(categoryId);
            if (categoryForCatedoy != null) {
                albumTitle = categoryForCatedoy.descriptionCh;
                if (AppUtils.getAppLanguage().equals("en")) {
                    albumTitle = categoryForCatedoy.descriptionEn;
                }
            } else {
                // An id that getCategory cannot find shows all albums, while categoryId itself is
                // left unchanged.
                albumTitle = application.getResources().getString(R.string.all_albums);
                photoList2 = albumHelper.getStudentAlbums(studentId);
            }
            currentTitle = StringUtils.withSuffix(albumTitle, ":");
            albumList.clear();
            albumList.addAll(photoList2);
            adapter.sections.clear();
            // Create a new Section object
            currentAdapter = new PhotoAlbumAdapter(albumList, schoolInfo.intranetUrl, imageLoader, StringUtils.withSuffix(albumTitle, ":"));
            currentAdapter.listener = new TaggedWrapper(this,19);
            adapter.addSection(currentTitle, currentAdapter);
        }
        // Reads back the section just added under currentTitle, so currentAdapter is whatever
        // adapter holds for that key.
        currentAdapter = (PhotoAlbumAdapter)adapter.getSection(currentTitle);
        adapter.notifyDataSetChanged();

        // An empty albumList shows the no-photo view in place of the list.
        if (albumList.size() > 0) {
            noPhotoView.setVisibility(View.INVISIBLE);
        } else {
            noPhotoView.setVisibility(View.VISIBLE);
        }
    }
}
