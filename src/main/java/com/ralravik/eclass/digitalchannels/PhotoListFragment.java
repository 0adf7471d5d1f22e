/*
 * Shows a student's photos in a RecyclerView through a SectionListAdapter whose sections are keyed
 * by title. With no app album ID it shows a favorites section (when it has photos) above an
 * all-photos section; otherwise it shows one album section titled by category and album. onCreate
 * reads the arguments, account and school records and the stored download settings, onCreateView
 * builds the layout managers, and onViewCreated calls loadPhotos. The select-download menu item
 * first switches the sections into selection mode; pressed again, it sends the selected items to
 * BatchDownloadActivity, and the result or the cancel item ends selection through clearSelection.
 * In an album, the change-type item switches between a grid of PhotoGridAdapter and a list of
 * PhotoGridAdapter2.
 */
package com.ralravik.eclass.digitalchannels;

import app.core.EClassDatabase;
import app.core.LocalDataStore;
import com.android.volley.toolbox.ImageLoader;
import app.section.SectionListAdapter;
import app.media.TextBuilder;
import app.model.Album;
import app.model.AlbumItem;
import app.model.LocalizedOption;
import app.model.Photo;
import app.model.SchoolInfo;
import app.model2.AppUtils;
import app.util.StringUtils;
import app.audio.AudioPlayer;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.google.android.gms.internal.measurement.OutlinedHelpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class PhotoListFragment extends Fragment {

    /**
     * Request codes let onActivityResult tell a finished batch download apart from a return from
     * the photo viewer.
     */
    private static final int BATCH_DOWNLOAD_REQUEST_CODE = 1001;
    private static final int VIEW_PHOTO_REQUEST_CODE = 1;

    public MyApplication myApplication;
    public ImageLoader imageLoader;
    public SchoolInfo schoolInfo;
    public LocalizedOption accountInfo;
    public int accountId, studentId;
    /**
     * Both keep -1 when the argument is absent. An appAlbumId of -1 selects the favorites and
     * all-photos view throughout this class.
     */
    public int appAlbumId, albumId;

    public EClassDatabase accountDb;
    public LocalDataStore photoDb;
    public ArrayList<Photo> photos, albumPhotos;  // albumPhotos是喜愛相簿的資料
    /**
     * Built in onCreate from string resources plus ":". Each is used both as header text and as
     * the key for getSection, so lookups must use these exact strings.
     */
    public String favoritesTitle, allPhotosTitle;

    public RecyclerView recyclerView;
    public NoPhotoView  noPhotoView;
    /**
     * A single instance is kept for the fragment's life; loadPhotos and showSectionedGrid replace
     * its sections rather than the adapter.
     */
    public SectionListAdapter gridAdapter;

    // KIS
    public boolean allowPhotoDownload, allowVideoDownload;

    /**
     * True between pressing the select-download item and ending selection. It decides whether
     * onPhotoClick toggles a selection or opens the viewer.
     */
    public boolean selectionMode = false;
    public GridLayoutManager gridLayoutManager;
    public LinearLayoutManager listLayoutManager;
    public DividerItemDecoration spacingDecoration;
    /**
     * True while the album is shown as a PhotoGridAdapter2 list, false for the PhotoGridAdapter
     * grid. The casts used by the menu and click handlers follow this flag.
     */
    public boolean albumMode;  // change album between list and thumbnail
    /**
     * firstLoad lets loadPhotos read an album's photos from the database only once.
     * isKindergartenSchool and digitalChannelsEnabled together decide whether favorites and
     * category titles are used.
     */
    public boolean firstLoad, isKindergartenSchool, digitalChannelsEnabled;
    /**
     * Section key and header for the album view, set by loadPhotos. showSectionedGrid and the
     * selection code look the section up by this same key.
     */
    public String currentTitle;

    // ActionBar items
    public MenuItem selectDownloadItem, cancelDownloadItem;
    public MenuItem changeAlbumTypeItem;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every database and setting lookup below needs accountId and studentId, so the arguments
        // are read before any of them.
        myApplication = (MyApplication) getActivity().getApplicationContext();

        accountDb = new EClassDatabase(getActivity());
        photoDb = new LocalDataStore(getActivity());

        Bundle bundle = getArguments();
        if (bundle != null) {
            accountId = bundle.getInt("AppAccountID");
            studentId = bundle.getInt("AppStudentID");
            bundle.getInt("PageStatus", -1);
            // Absent album IDs default to -1, and that value selects the non-album view in
            // loadPhotos and in the menus.
            appAlbumId = bundle.getInt("AppAlbumID", -1);
            albumId = bundle.getInt("AlbumID", -1);
        }

        String schoolCode = accountDb.getAccount(accountId).schoolCode;
        schoolInfo = accountDb.getSchoolByCode(schoolCode);
        accountInfo = accountDb.getParentByAccount(accountId);
        accountDb.getStudent(studentId);

        // Only a stored value of exactly "1" enables this; null or any other value leaves it
        // false.
        String enableDigitalChannelsValue = AppUtils.getStoredValue(MyApplication.instance, "DigitalChannelsEnable", schoolInfo.schoolCode, accountInfo.id);
        digitalChannelsEnabled = false;
        if (enableDigitalChannelsValue != null && enableDigitalChannelsValue.equals("1"))
            digitalChannelsEnabled = true;

        firstLoad = true;
        // A school type of "K" marks a kindergarten school. Unless digital channels are enabled,
        // such a school gets no favorites section and no category title.
        isKindergartenSchool = schoolInfo.schoolType.equals("K");

        // Both lists are created here and then refilled in place, so adapters holding them see
        // later reloads.
        albumPhotos = new ArrayList<>();
        photos = new ArrayList<>();

        // The image loader is taken from the shared AudioPlayer instance and handed to every
        // section adapter.
        imageLoader = AudioPlayer.getInstance(getActivity().getApplicationContext()).imageLoader;

        favoritesTitle = getString(R.string.favorites) + ":";
        allPhotosTitle = getString(R.string.all_photos) + ":";

        String enableRightClickValue = AppUtils.getStoredValue(MyApplication.instance, "KIS_DisableRightClick", schoolInfo.schoolCode, accountInfo.id);
        // Downloads start allowed. They are turned off below only when KIS_DisableRightClick is
        // null or empty and the per-type setting is exactly "0". If KIS_DisableRightClick has any
        // non-empty value, both types stay allowed.
        allowVideoDownload = true;
        allowPhotoDownload = true;
        if ((enableRightClickValue == null) || enableRightClickValue.equals("")) {
            String allowVideoSetting = AppUtils.getStoredValue(MyApplication.instance, "KIS_AllowDownloadVideo", schoolInfo.schoolCode, accountInfo.id);
            String allowPhotoSetting = AppUtils.getStoredValue(MyApplication.instance, "KIS_AllowDownloadPhoto", schoolInfo.schoolCode, accountInfo.id);
            if ((allowVideoSetting != null) && allowVideoSetting.equals("0"))
                allowVideoDownload = false;
            if ((allowPhotoSetting != null) && allowPhotoSetting.equals("0"))
                allowPhotoDownload = false;
        }

        gridAdapter = new SectionListAdapter();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds both the list and the empty-state view; onCreateView only wires them
        // up, and loadPhotos fills the list later.
        View rootView = inflater.inflate(R.layout.fragment_dc2_recycler_view, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        noPhotoView  = (NoPhotoView)  rootView.findViewById(R.id.no_photo_view);
        recyclerView.setHasFixedSize(true);

        // for section treatment
        gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        // Four columns, with span sizes supplied by GridSpanLookup, which receives this fragment.
        gridLayoutManager.setSpanSizeLookup(new GridSpanLookup(this));
        // The linear manager is kept for showSectionedGrid, so switching modes reuses it instead
        // of creating a new one each time.
        listLayoutManager = new LinearLayoutManager(getActivity());

        // The decoration is added here, but loadPhotos removes it for the grid; only the list view
        // from showSectionedGrid keeps it.
        spacingDecoration = new DividerItemDecoration(getActivity());
        recyclerView.addItemDecoration(spacingDecoration);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(gridAdapter);

        // The empty-state view starts hidden and is shown by loadPhotos only if both photo lists
        // are empty.
        noPhotoView.setVisibility(View.INVISIBLE);

        return rootView;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case VIEW_PHOTO_REQUEST_CODE:
                // A result of 1 from the viewer is passed on: inside a DigitalChannelFragment its
                // pager adapter is refreshed, and inside DC2AlbumActivity the activity reports 1
                // to its own caller.
                if (resultCode == 1) {
                    Fragment parentFragment = getParentFragment();
                    if (parentFragment instanceof DigitalChannelFragment) {  // 從 digital channel 轉到 view photo
                        DigitalChannelFragment fragment = (DigitalChannelFragment) getParentFragment();
                        fragment.pagerAdapter.notifyDataSetChanged();
                    } else if (getActivity() instanceof DC2AlbumActivity) {
                        getActivity().setResult(1);  // 從 album 轉到 view photo
                    }
                }
                break;

            case BATCH_DOWNLOAD_REQUEST_CODE:
                // Any result from the batch download ends selection mode and empties the
                // selections.
                clearSelection();
                break;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);  // 告訴 system 這個 fragment 要處理 option menu

        // loadPhotos runs here because it needs recyclerView and noPhotoView from onCreateView.
        loadPhotos();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.select_download_photo) {
            // The mode switch is hidden while selecting, so the section type cannot change under
            // an open selection; clearSelection shows it again.
            if (changeAlbumTypeItem != null)
                changeAlbumTypeItem.setVisible(false);

            Fragment parentFragment = getParentFragment();

            // Album view. The first press only turns selection on, because selectedItems is still
            // empty and no download starts. A later press with items selected starts the download.
            if (appAlbumId != -1) {  // 我的相簿
                selectionMode = true;
                ArrayList<Photo> photos = new ArrayList<>();
                String baseUrl;
                // The cast must match the section type that albumMode says is installed under
                // currentTitle.
                if (albumMode) {
                    photos = ((PhotoGridAdapter2) gridAdapter.getSection(currentTitle)).selectedItems;

                    ((PhotoGridAdapter2) gridAdapter.getSection(currentTitle)).selectionEnabled = true;
                    baseUrl = ((PhotoGridAdapter2) gridAdapter.getSection(currentTitle)).baseUrl;
                } else {
                    photos = ((PhotoGridAdapter) gridAdapter.getSection(currentTitle)).selectedItems;

                    ((PhotoGridAdapter) gridAdapter.getSection(currentTitle)).selectionEnabled = true;
                    baseUrl = ((PhotoGridAdapter) gridAdapter.getSection(currentTitle)).baseUrl;
                }

                ArrayList<String> downloadUrlStringPre = new ArrayList<>();
                ArrayList<String> titlePre = new ArrayList<>();
                ArrayList<String> photoIDPre = new ArrayList<>();

                if (photos.size() > 0) {
                    Intent intent;
                    intent = new Intent(getActivity(), BatchDownloadActivity.class);

                    // Each selected photo adds one entry to three parallel lists (URL, title and
                    // ID) unless its group link is already listed.
                    for (int i = 0; i < photos.size(); ++i) {

                        // Items that share a non-empty downloadLink are downloaded once, through the
                        // group URL. The first selected member supplies the title and ID. Example:
                        // three selected photos with downloadLink "g1" add a single URL, baseUrl +
                        // "g1".
                        if (photos.get(i).downloadLink.length() == 0) {
                            downloadUrlStringPre.add(TextBuilder.newBuilder(baseUrl).append(photos.get(i).filePath).toString());
                            titlePre.add(photos.get(i).title);
                            photoIDPre.add(String.valueOf(photos.get(i).photoId));
                        } else if (!downloadUrlStringPre.contains(TextBuilder.newBuilder(baseUrl).append(photos.get(i).downloadLink).toString())) {
                            downloadUrlStringPre.add(TextBuilder.newBuilder(baseUrl).append(photos.get(i).downloadLink).toString());
                            titlePre.add(photos.get(i).title);
                            photoIDPre.add(String.valueOf(photos.get(i).photoId));
                        }
                    }

                    // Convert the photo name ArrayList to a comma separated name string
                    StringBuilder title = new StringBuilder();
                    Iterator<String> nameIte = titlePre.iterator();
                    if (nameIte.hasNext()) {
                        while (true) {
                            title.append(nameIte.next());
                            if (nameIte.hasNext())
                                title.append(", ");
                            else
                                break;
                        }
                    }
                    // Convert the photo ID ArrayList to a comma separated ID string
                    StringBuilder photoID = new StringBuilder();
                    // For example, IDs [12, 15] give "12, 15". With no IDs the result is empty,
                    // and the check below then starts nothing.
                    Iterator<String> IDIte = photoIDPre.iterator();
                    if (IDIte.hasNext()) {
                        while (true) {
                            photoID.append(IDIte.next());
                            if (IDIte.hasNext())
                                photoID.append(", ");
                            else
                                break;
                        }
                    }
                    String downloadID = photoID.toString();

                    // The session ID is sent with the download so that BatchDownloadActivity can
                    // use it for its requests.
                    String sessionID = MyApplication.getSessionId(accountId, myApplication);

                    // The batch download starts only when the IDs, the session ID and the base URL
                    // are all non-empty; otherwise selection stays on and nothing is started.
                    if (!downloadID.isEmpty() && !sessionID.isEmpty() && !baseUrl.isEmpty()) {
                        intent.putExtra("schoolUrlString", baseUrl);
                        intent.putStringArrayListExtra("downloadUrlString", downloadUrlStringPre);
                        intent.putStringArrayListExtra("titleArray", titlePre);
                        intent.putExtra("sessionID", sessionID);
                        startActivityForResult(intent, BATCH_DOWNLOAD_REQUEST_CODE);
                    }
                }

                // A full refresh makes every row show its check or overlay after selectionEnabled
                // changes.
                gridAdapter.notifyDataSetChanged();
            } else if (!((DigitalChannelFragment) parentFragment).requestStarted) {
                selectionMode = true;
                // Swiping and the tabs are turned off so the page holding the selection stays on
                // screen; clearSelection turns them back on.
                if (parentFragment instanceof DigitalChannelFragment) {
                    DigitalChannelFragment fragment = (DigitalChannelFragment) getParentFragment();

                    // Froze viewPager swipe action during select mode
                    fragment.viewPager.setEnableSwipe(false);

                    // Hide tabs during select mode
                    fragment.tabLayout.setVisibility(View.GONE);
                }

                // get the selected images and download
                ArrayList<Photo> photos = new ArrayList<>();
                // Only the all-photos section's selection is downloaded. Photos picked in the
                // favorites section are toggled there too by onPhotoClick, so the all-photos list
                // carries the full selection.
                photos = ((PhotoGridAdapter) gridAdapter.getSection(allPhotosTitle)).selectedItems;
                String baseUrl = ((PhotoGridAdapter) gridAdapter.getSection(allPhotosTitle)).baseUrl;

                ArrayList<String> downloadUrlStringPre = new ArrayList<>();
                ArrayList<String> titlePre = new ArrayList<>();
                ArrayList<String> photoIDPre = new ArrayList<>();

                if(photos.size() > 0) {
                    Intent intent = new Intent(getActivity(), BatchDownloadActivity.class);

                    for (int i = 0; i < photos.size(); ++i) {

                        // Same grouping by downloadLink as in the album branch: one URL per shared
                        // link, one per photo otherwise.
                        if (photos.get(i).downloadLink.length() == 0) {
                            downloadUrlStringPre.add(TextBuilder.newBuilder(baseUrl).append(photos.get(i).filePath).toString());
                            titlePre.add(photos.get(i).title);
                            photoIDPre.add(String.valueOf(photos.get(i).photoId));
                        } else if (!downloadUrlStringPre.contains(TextBuilder.newBuilder(baseUrl).append(photos.get(i).downloadLink).toString())) {
                            downloadUrlStringPre.add(TextBuilder.newBuilder(baseUrl).append(photos.get(i).downloadLink).toString());
                            titlePre.add(photos.get(i).title);
                            photoIDPre.add(String.valueOf(photos.get(i).photoId));
                        }
                    }


                    // Convert the photo name ArrayList to a comma separated name string
                    StringBuilder title = new StringBuilder();
                    Iterator<String> nameIte = titlePre.iterator();
                    if (nameIte.hasNext()) {
                        while (true) {
                            title.append(nameIte.next());
                            if (nameIte.hasNext())
                                title.append(", ");
                            else
                                break;
                        }
                    }
                    // Convert the photo ID ArrayList to a comma separated ID string
                    StringBuilder photoID = new StringBuilder();
                    Iterator<String> IDIte = photoIDPre.iterator();
                    if (IDIte.hasNext()) {
                        while (true) {
                            photoID.append(IDIte.next());
                            if (IDIte.hasNext())
                                photoID.append(", ");
                            else
                                break;
                        }
                    }

                    String downloadID = photoID.toString();

                    String sessionID = MyApplication.getSessionId(accountId, myApplication);

                    if (!downloadID.isEmpty() && !sessionID.isEmpty() && !baseUrl.isEmpty()) {
                        intent.putExtra("schoolUrlString", baseUrl);
                        intent.putStringArrayListExtra("downloadUrlString", downloadUrlStringPre);
                        intent.putStringArrayListExtra("titleArray", titlePre);
                        intent.putExtra("sessionID", sessionID);
                        startActivityForResult(intent, BATCH_DOWNLOAD_REQUEST_CODE);
                    }
                }

                ((PhotoGridAdapter) gridAdapter.getSection(allPhotosTitle)).selectionEnabled = true;
                // The favorites section exists only when the favorite album had photos, so it is
                // checked before use.
                if (((PhotoGridAdapter) gridAdapter.getSection(favoritesTitle)) != null)
                    ((PhotoGridAdapter) gridAdapter.getSection(favoritesTitle)).selectionEnabled = true;

                gridAdapter.notifyDataSetChanged();
            }

            // After the first press, the same item reads "download" and the cancel item appears,
            // so a second press runs the download branch above.
            if (selectDownloadItem != null) {
                selectDownloadItem.setTitle(R.string.download);
                cancelDownloadItem.setVisible(true);
            }

        } else if (item.getItemId() == R.id.cancel_download_photo) {
            // Cancel resets the mode and the menu, then clearSelection empties the section
            // selections and restores swipe and tabs.
            selectionMode = false;
            selectDownloadItem.setTitle(R.string.select_photo);
            clearSelection();
            cancelDownloadItem.setVisible(false);

        } else if (item.getItemId() == R.id.change_album_type) {
            // Flipping albumMode decides which section type is installed: true builds the list of
            // PhotoGridAdapter2, false reloads the grid of PhotoGridAdapter.
            albumMode = !albumMode;
            if (albumMode) {  // 切換為清單
                item.setIcon(R.drawable.icon_thumbnail);
                item.setTitle(getString(R.string.photo_thumbnail));
                showSectionedGrid();
            } else {  // 切換為相簿
                item.setIcon(R.drawable.icon_list);
                item.setTitle(getString(R.string.photo_thumbnail));
                loadPhotos();
            }
            // Returning true marks the event as handled, so the superclass is not called for this
            // item.
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Album pages get a menu with the change-type item; the other view gets a menu without it,
        // so changeAlbumTypeItem stays null there.
        if (appAlbumId != -1) {
            inflater.inflate(R.menu.dc2_album_menu, menu);
            changeAlbumTypeItem = menu.findItem(R.id.change_album_type);
        } else
            inflater.inflate(R.menu.dc2_photo_list_fragment_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);

        selectDownloadItem = menu.findItem(R.id.select_download_photo);
        cancelDownloadItem = menu.findItem(R.id.cancel_download_photo);

        // The select item is hidden when neither photos nor videos may be downloaded, or when the
        // photos list is empty.
        if (!allowPhotoDownload && !allowVideoDownload) {
            selectDownloadItem.setVisible(false);
        } else if (selectDownloadItem != null) {
            if (photos.size() == 0)
                selectDownloadItem.setVisible(false);
            else
                selectDownloadItem.setVisible(true);
        }
    }

    /**
     * Rebuilds the grid view from the database: the layout manager is reset and the list
     * decoration removed, then sections are replaced according to appAlbumId, and the empty-state
     * view is updated from both lists.
     */
    public final void loadPhotos() {

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.removeItemDecoration(spacingDecoration);

        // Inside DC2AlbumActivity a reload always returns to grid mode, keeping albumMode in step
        // with the installed section type.
        if (getActivity() instanceof DC2AlbumActivity)
            albumMode = false;  // 只在從相簿清單導入時

        if (appAlbumId == -1) {
            ArrayList<Photo> photos;

            // Favorites are shown unless this is a kindergarten school without digital channels.
            if (!isKindergartenSchool || digitalChannelsEnabled) {
                Album favoriteAlbum = photoDb.getFavoriteAlbum(studentId);
                albumPhotos.clear();

                // The favorite album's photos are copied into albumPhotos in place, since the
                // favorites section adapter holds that same list.
                photos = photoDb.getPhotosByAlbum(favoriteAlbum.appAlbumId);

                albumPhotos.addAll(photos);
                ((LinkedHashMap) gridAdapter.sections).clear();

                // An empty favorites album adds no section, so later getSection(favoritesTitle)
                // calls return null and are checked for it.
                if (albumPhotos.size() != 0) {
                    PhotoGridAdapter photoGridAdapter = new PhotoGridAdapter(albumPhotos, schoolInfo.intranetUrl, imageLoader, favoritesTitle, allowPhotoDownload, allowVideoDownload);
                    photoGridAdapter.owner = this;
                    gridAdapter.addSection(favoritesTitle, photoGridAdapter);
                }
            }

            // All-photos is added after favorites. The sections map is a LinkedHashMap, which
            // keeps insertion order, so favorites come first.
            photos = photoDb.getOtherPhotos(studentId);
            this.photos.clear();
            this.photos.addAll(photos);
            PhotoGridAdapter photoGridAdapter = new PhotoGridAdapter(this.photos, schoolInfo.intranetUrl, imageLoader, allPhotosTitle, allowPhotoDownload, allowVideoDownload);
            photoGridAdapter.owner = this;
            gridAdapter.addSection(allPhotosTitle, photoGridAdapter);
        } else {
            Album album;

            // With a server album ID the album comes from getAlbumByStudentAndAlbumId; otherwise
            // the dc2_album table is queried by AppAlbumID.
            if (albumId != -1)
                album = photoDb.getAlbumByStudentAndAlbumId(studentId, albumId);
            else {  // read the album directly from the local database
                LocalDataStore photoDb = this.photoDb;

                photoDb.initDatabase();

                // DateInput is expected in "yyyy-MM-dd HH:mm:ss" form. A value that fails to parse
                // is logged and leaves the date null.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                Cursor  c;
                String  selection = OutlinedHelpers.prefixed(appAlbumId, "AppAlbumID = ");
                album = null;
                // The query selects rows whose AppAlbumID equals appAlbumId. If several rows
                // match, the last one read is kept; if none match, album stays null.
                c = photoDb.database.query("dc2_album", null, selection, null, null, null, null);

                if(c.moveToFirst()) {
                    do {
                        // fields
                        int appAlbumID = c.getInt(c.getColumnIndex("AppAlbumID"));
                        int albumID = c.getInt(c.getColumnIndex("AlbumID"));
                        String coverPhotoPath = c.getString(c.getColumnIndex("CoverPhotoPath"));
                        String dateInputStr = c.getString(c.getColumnIndex("DateInput"));
                        Date dateInput = null;
                        try {
                            dateInput = formatter.parse(dateInputStr);
                        }
                        catch (ParseException e) {
                            e.printStackTrace();
                        }
                        boolean isFavoriteAlbum = c.getInt(c.getColumnIndex("IsFavoriteAlbum")) == 1;
                        boolean isRecommendedAlbum = c.getInt(c.getColumnIndex("IsRecommendedAlbum")) == 1;
                        boolean isUserReadable = c.getInt(c.getColumnIndex("IsUserReadable")) == 1;
                        int orderIndex = c.getInt(c.getColumnIndex("OrderIndex"));
                        String title = c.getString(c.getColumnIndex("Title"));
                        int categoryID = c.getInt(c.getColumnIndex("AppCategoryID"));
                        int appStudentID = c.getInt(c.getColumnIndex("AppStudentID"));

                        album = new Album(appAlbumID, albumID, coverPhotoPath, dateInput, isFavoriteAlbum, isRecommendedAlbum, isUserReadable, orderIndex, title, categoryID, appStudentID);
                    } while(c.moveToNext());
                }
                // The cursor is closed, and LocalDataStore.releaseConnection is called, to end the
                // initDatabase call above.
                c.close();

                LocalDataStore.releaseConnection();
            }

            AlbumItem albumItem = photoDb.getCategory(album.appCategoryId);

            String categoryTitle = "";
            // A category title is used only where favorites are shown and the category exists. The
            // English description is used when the app language is "en", the Chinese one
            // otherwise.
            if ((!isKindergartenSchool || digitalChannelsEnabled) && (albumItem != null)) {
                if (AppUtils.getAppLanguage().equals("en"))
                    categoryTitle = albumItem.descriptionEn;
                else
                    categoryTitle = albumItem.descriptionCh;
            }

            // Without a category the key is album.title with a ":" suffix. With one, category
            // "Events" and album "Trip" give "Events > Trip:".
            if (categoryTitle.equals(""))
                currentTitle = StringUtils.withSuffix(album.title, ":");
            else
                currentTitle = categoryTitle + " > " + album.title + ":";

            ArrayList<Photo> photos;
            // Album photos are read only on the first load. Later reloads, such as returning from
            // list mode, reuse this.photos unchanged.
            if (firstLoad) {

                photos = photoDb.getPhotosByAlbum(appAlbumId);
                this.photos.clear();
                this.photos.addAll(photos);
                firstLoad = false;
            }

            ((LinkedHashMap) gridAdapter.sections).clear();
            // The section is rebuilt over the same photos list under the new currentTitle, with a
            // fresh, empty selection.
            PhotoGridAdapter photoGridAdapter = new PhotoGridAdapter(this.photos, schoolInfo.intranetUrl, imageLoader, currentTitle, allowPhotoDownload, allowVideoDownload);
            photoGridAdapter.owner = this;
            gridAdapter.addSection(currentTitle, photoGridAdapter);
        }

        gridAdapter.notifyDataSetChanged();

        // The empty-state view appears only when both photos and albumPhotos are empty; album
        // pages never fill albumPhotos.
        if (photos.size() + albumPhotos.size() > 0) {
            noPhotoView.setVisibility(View.INVISIBLE);
        } else {
            noPhotoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the album as a list: it switches to the linear layout manager, adds the spacing
     * decoration, and replaces the sections with one PhotoGridAdapter2 over the same photos list.
     */
    public final void showSectionedGrid() {

        recyclerView.setLayoutManager(listLayoutManager);
        recyclerView.addItemDecoration(spacingDecoration);

        ((LinkedHashMap) gridAdapter.sections).clear();
        // Inside DC2AlbumActivity albumMode is set here, so the casts elsewhere expect
        // PhotoGridAdapter2 under currentTitle.
        if (getActivity() instanceof DC2AlbumActivity)
            albumMode = true;

        PhotoGridAdapter2 photoGridAdapter2 = new PhotoGridAdapter2(R.layout.dc2_photo_grid_section_header, R.layout.dc2_album_photo_list_item);
        // The list starts with an empty selection and selection off, so nothing picked in grid
        // mode carries over.
        photoGridAdapter2.selectedItems = new ArrayList<>();
        photoGridAdapter2.selectionEnabled = false;
        photoGridAdapter2.allowPhoto = allowPhotoDownload;
        photoGridAdapter2.allowVideo = allowVideoDownload;
        photoGridAdapter2.items = photos;
        photoGridAdapter2.baseUrl = schoolInfo.intranetUrl;
        photoGridAdapter2.imageLoader = imageLoader;
        photoGridAdapter2.title = currentTitle;
        photoGridAdapter2.owner = this;
        // The key must be currentTitle because the menu, click and clear paths look the section up
        // by it.
        gridAdapter.addSection(currentTitle, photoGridAdapter2);

        gridAdapter.notifyDataSetChanged();

        if (photos.size() + albumPhotos.size() > 0) {
            noPhotoView.setVisibility(View.INVISIBLE);
        } else {
            noPhotoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In selection mode a click toggles the photo in the installed section's selection; otherwise
     * it opens the photo viewer. position is the adapter position of the clicked row.
     */
    public final void onPhotoClick(Photo photo, int position) {
        if (selectionMode) {
            // List mode applies the same rule as PhotoGridAdapter.toggleSelection: a video is
            // toggled only if videos are allowed, a photo only if photos are allowed, and any
            // other type is always toggled.
            if (albumMode) {
                PhotoGridAdapter2 photoGridAdapter = (PhotoGridAdapter2) gridAdapter.getSection(currentTitle);
                this.photos.indexOf(photo);
                // only photos and videos that may be downloaded can be selected
                if ((!photo.type.equals("Video") || photoGridAdapter.allowVideo) && (!photo.type.equals("Photo") || photoGridAdapter.allowPhoto)) {
                    if (!photoGridAdapter.selectedItems.contains(photo))
                        photoGridAdapter.selectedItems.add(photo);
                    else
                        photoGridAdapter.selectedItems.remove(photo);
                }
            } else {
                if (appAlbumId != -1) {  // 一般相簿(非喜爱相簿)
                    PhotoGridAdapter photoGridAdapter = (PhotoGridAdapter) gridAdapter.getSection(currentTitle);
                    this.photos.indexOf(photo);
                    photoGridAdapter.toggleSelection(photo);
                } else {
                    PhotoGridAdapter photoGridAdapter;
                    // In the favorites and all-photos view the photo is toggled in the favorites
                    // section (when it exists) and in the all-photos section, keeping both
                    // selections in step.
                    if (((PhotoGridAdapter) gridAdapter.getSection(favoritesTitle)) != null) {  // 喜爱相簿
                        photoGridAdapter = (PhotoGridAdapter) gridAdapter.getSection(favoritesTitle);
                        albumPhotos.indexOf(photo);
                        photoGridAdapter.toggleSelection(photo);
                    }
                    photoGridAdapter = (PhotoGridAdapter) gridAdapter.getSection(allPhotosTitle);
                    photos.indexOf(photo);
                    photoGridAdapter.toggleSelection(photo);
                }
            }

            // Only the clicked row is rebound to show its new check state.
            gridAdapter.notifyItemRangeChanged(position, 1, null);
        } else {
            Intent intent = new Intent(getActivity(), DC2ViewPhotoActivity.class);

            Bundle bundle = new Bundle();
            bundle.putInt("AppAccountID", accountId);
            bundle.putInt("AppStudentID", studentId);
            // The viewer receives the clicked photo's ID together with the same account, student
            // and album IDs this fragment was given.
            bundle.putInt("InitialPhotoID", photo.photoId);
            bundle.putInt("AppAlbumID", appAlbumId);
            bundle.putInt("AlbumID", albumId);
            intent.putExtras(bundle);

            // The result comes back to onActivityResult under VIEW_PHOTO_REQUEST_CODE.
            startActivityForResult(intent, VIEW_PHOTO_REQUEST_CODE);
        }
    }

    /**
     * Ends selection mode: it restores the menu items, gives each affected section a new empty
     * selection with selection off, and in the non-album view turns the parent's swipe and tabs
     * back on.
     */
    public final void clearSelection() {

        if (changeAlbumTypeItem != null)
            changeAlbumTypeItem.setVisible(true);
        cancelDownloadItem.setVisible(false);
        selectionMode = false;
        selectDownloadItem.setTitle(R.string.select_photo);



        // Album view: the section under currentTitle is cleared, with its type chosen by
        // albumMode.
        if(appAlbumId != -1){
            // clear the selected photos
            if (gridAdapter != null) {
                if (albumMode) {
                    if (((PhotoGridAdapter2) gridAdapter.getSection(currentTitle)) != null) {
                        ((PhotoGridAdapter2) gridAdapter.getSection(currentTitle)).selectedItems = new ArrayList<>();
                        ((PhotoGridAdapter2) gridAdapter.getSection(currentTitle)).selectionEnabled = false;
                    }
                } else {
                    if (((PhotoGridAdapter) gridAdapter.getSection(currentTitle)) != null) {
                        ((PhotoGridAdapter) gridAdapter.getSection(currentTitle)).selectedItems = new ArrayList<>();
                        ((PhotoGridAdapter) gridAdapter.getSection(currentTitle)).selectionEnabled = false;
                    }
                }
            }
            gridAdapter.notifyDataSetChanged();

        }else {
            // clear the selected photos
            if (gridAdapter != null && ((PhotoGridAdapter) gridAdapter.getSection(allPhotosTitle)) != null) {
                ((PhotoGridAdapter) gridAdapter.getSection(allPhotosTitle)).selectedItems = new ArrayList<>();
                ((PhotoGridAdapter) gridAdapter.getSection(allPhotosTitle)).selectionEnabled = false;

                // The favorites section is cleared only if it exists, because an empty favorites
                // album adds none.
                if (((PhotoGridAdapter) gridAdapter.getSection(favoritesTitle)) != null) {
                    ((PhotoGridAdapter) gridAdapter.getSection(favoritesTitle)).selectedItems = new ArrayList<>();
                    ((PhotoGridAdapter) gridAdapter.getSection(favoritesTitle)).selectionEnabled = false;
                }

                // This undoes the swipe and tab changes made when selection started in
                // onOptionsItemSelected.
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof DigitalChannelFragment) {
                    DigitalChannelFragment fragment = (DigitalChannelFragment) getParentFragment();

                    // Reset viewPager swipe action after exit select mode
                    fragment.viewPager.setEnableSwipe(true);

                    // Show tabs after exit select mode
                    fragment.tabLayout.setVisibility(View.VISIBLE);
                }

                // A full refresh hides the checks and overlays on every row.
                gridAdapter.notifyDataSetChanged();
            }
            }

    }
}
