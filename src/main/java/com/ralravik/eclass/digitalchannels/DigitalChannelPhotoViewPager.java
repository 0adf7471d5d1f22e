/*
 * Shows the photos and videos of one digital channel album group as swipeable pages, with like,
 * comment, download and information icons over them. onCreate reads the account, student, school,
 * album and photo rows from the local databases using the intent extras. setActivity then builds
 * the pager adapter, which creates an image or a video fragment for each item. A page change
 * pauses the video being left, moves the current photo and recomputes the icon states in
 * setPhotoAccessableAndLikedStatus, whose isAlbumReadable flag gates the like and comment clicks.
 * Likes are posted to the school server through Volley and mirrored in the local database, comment
 * and information open a web view screen and close this one, and downloads save the original file
 * under the app image directory.
 */
package com.ralravik.eclass.digitalchannels;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.database.AccountSQLiteHandler;
import com.ralravik.eclass.includes.database.DigitalChannelSQLiteHandler;
import com.ralravik.eclass.includes.image.ImageHandler;
import com.ralravik.eclass.includes.json.JsonWriterHandler;
import app.audio.AudioPlayer;
import com.ralravik.eclass.utils.AccountInfo;
import com.ralravik.eclass.utils.DigitalChannelAlbum;
import com.ralravik.eclass.utils.DigitalChannelPhoto;
import com.ralravik.eclass.utils.Parent;
import com.ralravik.eclass.utils.School;
import com.ralravik.eclass.utils.Student;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This DigitalChannelPhotoViewPager is implemented by FragmentActivity and ViewPager ,
 * it pages through the photos and videos of a digital channel album.
 */
public class DigitalChannelPhotoViewPager extends FragmentActivity implements View.OnClickListener {

    private AccountSQLiteHandler myAccountSQLiteHandler;
    private DigitalChannelSQLiteHandler digitalChannelSQLiteHandler;
    /**
     * Intent extra key holding the index of the page to open first; the same index selects
     * curDigitalChannelPhoto in onCreate.
     */
    public static final String CHOSEN_IMAGE = "extra_image";
    private ImagePagerAdapter mAdapter;
    private ViewPager mPager;
    /**
     * Index of the page this activity treats as current. onCreate sets it from the extras and
     * onPageScrolled moves it, and the like, comment, information and download handlers all act on
     * the photo at this index through curDigitalChannelPhoto.
     */
    private int scrollPagePosition;
    private JsonWriterHandler jsonWriterHandler;
    private AccountInfo accountInfo;
    private Parent parent;
    /**
     * Last LikeResult from the server: 1 means a like was added and 0 that it was removed. The
     * response handler sets it and the background task reads it afterwards.
     */
    private int isLike;
    /**
     * Set at the start of each like request and cleared when the response belongs to a photo other
     * than the current one, so the star and counters are redrawn only for the page still shown.
     */
    private boolean isNeedUpdateView;
    private ImageView iv_digital_channel_photo_pager_like, iv_digital_channel_photo_pager_comment;
    private ImageView iv_digital_channel_photo_pager_download, iv_digital_channel_photo_pager_information;
    private DigitalChannelPhoto curDigitalChannelPhoto;
    /**
     * Static and shared: the pager adapter and its fragments receive this same list object, so the
     * set call in onCreate is seen by them as well.
     */
    public static ArrayList<DigitalChannelPhoto> digitalChannelPhotoList;
    private int appAccountID, albumID, appStudentID;
    private School school;
    private Student student;
    private String photoGroupType;
    /**
     * Whether the current photo's album allows liking and commenting.
     * setPhotoAccessableAndLikedStatus writes it, and onClick and the adapter constructor read it.
     */
    private boolean isAlbumReadable;
    private MyApplication applicationContext;
    private ImageHandler imageHandler;
    /**
     * The dialog last shown by setAlertDialog, kept so that a new message can dismiss the old one
     * first.
     */
    private AlertDialog dialog;
    /**
     * Static so that the static nested adapter can pass it to each fragment it creates; 0, 1 and 2
     * select RecPhoto, AlbumPhoto and FavPhoto as mapped in onCreate.
     */
    private static int targetGroupType;

    /**
     * Shared preference keys. The stored values are looked up per school code and user ID and
     * serve as the base of the comment and information web page URLs.
     */
    public static final String PHOTOCOMMENTURL = "photoCommentUrl";
    public static final String PHOTOINFOURL = "photoInforUrl";
    /**
     * Appended to the school intranet URL to form the endpoint that the like request is posted to.
     */
    private final String SCHOOLAPISUFFIX = "eclassappapi/index.php";
    /**
     * First album row matching albumID for this student, or null when none exists; a null album
     * counts as readable for the groups other than RecPhoto.
     */
    private DigitalChannelAlbum curAlbum;

    /**
     * Requires extras with AppAccountID, AlbumID, AppStudentID and CHOSEN_IMAGE, while
     * PhotoGroupType is optional. The account, parent, student and school rows are expected to
     * exist locally because their fields are read directly. The chosen index must lie inside the
     * loaded photo list, or get throws IndexOutOfBoundsException.
     */
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set view content
        setContentView(R.layout.digital_channel_photo_view_pager);
        // setTaskDescription exists only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            setTaskDescription(GlobalFunction.getTaskDescription());

        if (savedInstanceState == null) {
            GlobalFunction.showLog("i", "DigitalChannelPhotoViewPager", "savedInstanceState null");
        }

        // Access Application class
        applicationContext = (MyApplication) getApplicationContext();

        //Get database handler
        myAccountSQLiteHandler = new AccountSQLiteHandler(applicationContext);
        digitalChannelSQLiteHandler = new DigitalChannelSQLiteHandler(applicationContext);
        //JSON writer handler
        jsonWriterHandler = new JsonWriterHandler();

        // Get extra data from bundle
        Bundle extras = this.getIntent().getExtras();
        //Account Info//
        appAccountID = extras.getInt("AppAccountID");

        // Without a PhotoGroupType extra the album group is used.
        targetGroupType = 1;
        if (extras.containsKey("PhotoGroupType")) {
            targetGroupType = extras.getInt("PhotoGroupType");
        }
        GlobalFunction.showLog("i", "onPageScrollStateChanged", "targetGroupType is:" + targetGroupType);

        // Values other than 0, 1 and 2 leave photoGroupType null.
        switch (targetGroupType) {
            case 0:
                photoGroupType = "RecPhoto";
                break;
            case 1:
                photoGroupType = "AlbumPhoto";
                break;
            case 2:
                photoGroupType = "FavPhoto";
                break;
        }

        albumID = extras.getInt("AlbumID");
        appStudentID = extras.getInt("AppStudentID");

        accountInfo = myAccountSQLiteHandler.getAccountInfo(appAccountID);
        parent = myAccountSQLiteHandler.getParentbyAppAccountID(accountInfo.getAppAccountID());
        student = myAccountSQLiteHandler.getStudentByAppStudentID(appStudentID);
        school = myAccountSQLiteHandler.getSchoolBySchoolCode(accountInfo.getSchoolCode());

        // The pager shows the photos in the order this query returns them.
        digitalChannelPhotoList = digitalChannelSQLiteHandler.getPhotoOfStuent(appStudentID, albumID, photoGroupType);
        ArrayList<DigitalChannelAlbum> curAlbums =
                digitalChannelSQLiteHandler.getAlbumOfStuent(appStudentID, null, albumID);
        // Only the first matching album is kept; an empty result leaves curAlbum null.
        if (curAlbums.size() > 0) {
            curAlbum = curAlbums.get(0);
        }
        scrollPagePosition = extras.getInt(CHOSEN_IMAGE);
        curDigitalChannelPhoto = digitalChannelPhotoList.get(scrollPagePosition);

        // Fresh counters are applied only when all three extras are present. They overwrite the
        // chosen photo's counters both in the database and in the shared list, so its page
        // fragment shows them.
        if (extras.containsKey("CommentTotal") && extras.containsKey("FavoriteTotal") && extras.containsKey
                ("ViewTotal")) {
            int commentTotal = extras.getInt("CommentTotal");
            int favoriteTotal = extras.getInt("FavoriteTotal");
            int viewTotal = extras.getInt("ViewTotal");

            curDigitalChannelPhoto.setCommentTotal(commentTotal);
            curDigitalChannelPhoto.setFavoriteTotal(favoriteTotal);
            curDigitalChannelPhoto.setViewTotal(viewTotal);

            digitalChannelSQLiteHandler.updatePhoto(curDigitalChannelPhoto, student);
            digitalChannelPhotoList.set(scrollPagePosition, curDigitalChannelPhoto);
        }
        setActivity();
    }

    /**
     * Binds the icons and builds the pager. It runs again after a configuration change because the
     * re-inflated layout holds new views and the old references no longer point at anything on
     * screen.
     */
    private void setActivity() {

        //bind icon imageview//
        iv_digital_channel_photo_pager_like =
                (ImageView) findViewById(R.id.iv_digital_channel_photo_pager_like);
        iv_digital_channel_photo_pager_comment =
                (ImageView) findViewById(R.id.iv_digital_channel_photo_pager_comment);
        iv_digital_channel_photo_pager_download =
                (ImageView) findViewById(R.id.iv_digital_channel_photo_pager_download);
        iv_digital_channel_photo_pager_information =
                (ImageView) findViewById(R.id.iv_digital_channel_photo_pager_information);

        // Runs before the adapter is built so that the isAlbumReadable handed to the adapter
        // reflects the chosen photo.
        setPhotoAccessableAndLikedStatus();


        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(),
                digitalChannelPhotoList, school, applicationContext, appStudentID, appAccountID, isAlbumReadable,
                GlobalFunction.getUserCustFlagValueFromSharedPreference(applicationContext,
                        PHOTOCOMMENTURL, student.getSchoolCode(), parent.getUserID()));
        mPager = (ViewPager) findViewById(R.id.digital_channel_pager);
        // For school type "K" the four icons are hidden and get no listeners, so none of the click
        // handlers can run.
        if (school.getSchoolType().equals("K")) {
            iv_digital_channel_photo_pager_like.setVisibility(View.GONE);
            iv_digital_channel_photo_pager_comment.setVisibility(View.GONE);
            iv_digital_channel_photo_pager_download.setVisibility(View.GONE);
            iv_digital_channel_photo_pager_information.setVisibility(View.GONE);
        } else {
            iv_digital_channel_photo_pager_like.setOnClickListener(this);
            iv_digital_channel_photo_pager_comment.setOnClickListener(this);
            iv_digital_channel_photo_pager_download.setOnClickListener(this);
            iv_digital_channel_photo_pager_information.setOnClickListener(this);
        }
        mPager.setAdapter(mAdapter);
        // Opens on the chosen page; this must follow setAdapter, since the pager has no items
        // before that.
        mPager.setCurrentItem(scrollPagePosition);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            // ViewPager calls this many times during a swipe. The comparison with
            // scrollPagePosition makes the switch work run once each time the reported position
            // changes, not on every callback.
            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
                GlobalFunction.showLog("i", "onPageScrolled", "onPageScrolled position is:" + position);
                if (scrollPagePosition != position) {
                    // 暂停当前页面
                    hideAndShowDigitalPhotoMoreInfoIcon(true);
                    DigitalChannelPhoto preDigitalChannelPhoto = digitalChannelPhotoList.get
                            (scrollPagePosition);
                    GlobalFunction.showLog("i", "onPageScrollStateChanged", "curDigitalChannelPhoto " +
                            "style is:" + preDigitalChannelPhoto.getType());
                    // instantiateItem returns the fragment already held for that position. The
                    // cast matches because getItem creates the video fragment for exactly the
                    // items of type Video. The video is paused and its stored stop position is
                    // reset to 0.
                    if (preDigitalChannelPhoto.getType().equals("Video")) {
                        DigitalChannelVideoDetailFragment curFragment =
                                (DigitalChannelVideoDetailFragment) mAdapter.instantiateItem(mPager,
                                        scrollPagePosition);
                        if (curFragment != null && curFragment.getVideoView() != null) {
                            curFragment.getVideoView().pause();
                            curFragment.setStopPosition(0);
                        }
                    }
                    // 切换到新页面
                    scrollPagePosition = position;
                    curDigitalChannelPhoto = digitalChannelPhotoList.get(scrollPagePosition);
                    setPhotoAccessableAndLikedStatus();
                    // pass the readable status to the new page's fragment//
                    if (photoGroupType.equals("RecPhoto")) {
                        if (curDigitalChannelPhoto.getType().equals("Video")) {
                            DigitalChannelVideoDetailFragment curFragment =
                                    (DigitalChannelVideoDetailFragment) mAdapter.instantiateItem(mPager,
                                            scrollPagePosition);
                            curFragment.isAlbumReadable = isAlbumReadable;
                        } else {
                            ImageDetailFragment curFragment =
                                    (ImageDetailFragment) mAdapter.instantiateItem(mPager, scrollPagePosition);
                            curFragment.isAlbumReadable = isAlbumReadable;
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int arg0) {


            }
        });

    }


    public void setPhotoAccessableAndLikedStatus() {

        // RecPhoto asks the database using the current photo's album ID. A non-empty result from
        // getPhotoTypeOfStuent for FavPhoto means the photo is liked and gets the grey star, and
        // the same grey star also marks an album that is not readable.
        if (photoGroupType.equals("RecPhoto")) {
            if (!digitalChannelSQLiteHandler.isAlbumUserReadable(curDigitalChannelPhoto.getAlbumID(),
                    appStudentID)) {
                //disable like and comment icon//
                iv_digital_channel_photo_pager_like.setImageResource(R.drawable
                        .icon_photo_album_star_grey);
                iv_digital_channel_photo_pager_comment.setImageResource(R.drawable
                        .icon_photo_album_comment_grey);
                isAlbumReadable = false;
            } else {
                //enable like and comment icon//
                //check if liked or not //
                if (!digitalChannelSQLiteHandler.getPhotoTypeOfStuent(appStudentID, "FavPhoto",
                        curDigitalChannelPhoto.getPhotoID()).equals("")) {
                    //this photo is liked ,set the favorite imageview for dark//
                    iv_digital_channel_photo_pager_like.setImageResource(R.drawable
                            .icon_photo_album_star_grey);
                } else {
                    //this photo is unliked , set the favorite imageview for light//
                    iv_digital_channel_photo_pager_like.setImageResource(R.drawable
                            .icon_photo_album_like);
                }
                iv_digital_channel_photo_pager_comment.setImageResource(R.drawable
                        .icon_photo_album_comment);
                isAlbumReadable = true;
            }
        } else {
            // Groups other than RecPhoto use curAlbum, loaded once in onCreate: IsUserReadable
            // equal to 1, or no album row at all, counts as readable.
            if (curAlbum != null && curAlbum.getIsUserReadable() != 1) {
                //disable like and comment icon//
                iv_digital_channel_photo_pager_like.setImageResource(R.drawable
                        .icon_photo_album_star_grey);
                iv_digital_channel_photo_pager_comment.setImageResource(R.drawable
                        .icon_photo_album_comment_grey);
                isAlbumReadable = false;
            } else {
                //enable like and comment icon//

                //check if liked or not //
                if (!digitalChannelSQLiteHandler.getPhotoTypeOfStuent(appStudentID, "FavPhoto",
                        curDigitalChannelPhoto.getPhotoID()).equals("")) {
                    //this photo is liked ,set the favorite imageview for dark//
                    iv_digital_channel_photo_pager_like.setImageResource(R.drawable
                            .icon_photo_album_star_grey);
                } else {
                    //this photo is unliked , set the favorite imageview for light//
                    iv_digital_channel_photo_pager_like.setImageResource(R.drawable
                            .icon_photo_album_like);
                }
                iv_digital_channel_photo_pager_comment.setImageResource(R.drawable
                        .icon_photo_album_comment);
                isAlbumReadable = true;
            }
        }

        //download icon is disabled for videos//
        if (curDigitalChannelPhoto.getType().equals("Video")) {
            // Videos always get the grey download icon, and onClick also refuses to download them.
            iv_digital_channel_photo_pager_download.setImageResource(R.drawable
                    .icon_photo_album_download_grey);
        } else {
            iv_digital_channel_photo_pager_download.setImageResource(R.drawable
                    .icon_photo_album_download);
        }

    }


    @Override
    public void onClick(View v) {
        // Like and comment require isAlbumReadable and otherwise show a message. Information is
        // always allowed, and download is allowed only for items whose type is not Video.
        switch (v.getId()) {
            case R.id.iv_digital_channel_photo_pager_like:
                GlobalFunction.showLog("i", "onClick", "iv_digital_channel_photo_pager_like");
                if (isAlbumReadable) {
                    likePhotoHandler();
                } else {
                    setAlertDialog(getString(R.string.photo_disable_for_user));
                }
                break;
            case R.id.iv_digital_channel_photo_pager_comment:
                GlobalFunction.showLog("i", "onClick", "iv_digital_channel_photo_pager_comment");
                if (isAlbumReadable) {
                    photoMoreInfoHandler(1);
                } else {
                    setAlertDialog(getString(R.string.photo_disable_for_user));
                }
                break;
            case R.id.iv_digital_channel_photo_pager_download:
                GlobalFunction.showLog("i", "onClick", "iv_digital_channel_photo_pager_download");
                if (!curDigitalChannelPhoto.getType().equals("Video")) {
                    try {
                        // Only the encoding exception surfaces here; IO failures during the
                        // download are reported by the background task's own error dialog.
                        downLoadPhotoHandler();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        setAlertDialog(getString(R.string.photo_download_error));
                    }
                } else {
                    setAlertDialog(getString(R.string.video_cannot_download));
                }
                break;
            case R.id.iv_digital_channel_photo_pager_information:
                GlobalFunction.showLog("i", "onClick", "iv_digital_channel_photo_pager_information");
                photoMoreInfoHandler(3);
                break;
        }
    }

    public void hideAndShowDigitalPhotoMoreInfoIcon(boolean isShowIcon) {
        // Schools of type "K" keep the four icons gone (they have no click listeners).
        if (school.getSchoolType().equals("K")) return;
        // Hidden icons use INVISIBLE so they keep their layout space.
        if (isShowIcon) {
            iv_digital_channel_photo_pager_like.setVisibility(View.VISIBLE);
            iv_digital_channel_photo_pager_comment.setVisibility(View.VISIBLE);
            iv_digital_channel_photo_pager_download.setVisibility(View.VISIBLE);
            iv_digital_channel_photo_pager_information.setVisibility(View.VISIBLE);
        } else {
            iv_digital_channel_photo_pager_like.setVisibility(View.INVISIBLE);
            iv_digital_channel_photo_pager_comment.setVisibility(View.INVISIBLE);
            iv_digital_channel_photo_pager_download.setVisibility(View.INVISIBLE);
            iv_digital_channel_photo_pager_information.setVisibility(View.INVISIBLE);
        }

    }

    public void likePhotoHandler() {
        // Set before sending; the response handler clears it if the page changed in the meantime.
        isNeedUpdateView = true;
        // Request a json response from the provided URL
        String url = school.getIntranetURL() + SCHOOLAPISUFFIX;
        // The body carries the parent's user ID, the session ID stored for this account and the
        // current photo ID.
        JSONObject likePhotoRequestJSON = jsonWriterHandler.
                buildLikeDigitalChannelPhotoRequestWithSessionID(
                        parent.getUserID(),
                        MyApplication.getSessionId(appAccountID, getApplicationContext()),
                        curDigitalChannelPhoto.getPhotoID(), false);
        JsonObjectRequest likePhotoRequest = new JsonObjectRequest(Request.Method.POST, url,
                likePhotoRequestJSON, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GlobalFunction.showLog("i", "PhotoLike", "response is:" + response);

                try {
                    // Only a response with ReturnResult "Y" and a Result without an Error key is
                    // processed. A missing field raises JSONException, which is printed and leaves
                    // the view unchanged.
                    String returnResult = response.getString("ReturnResult");
                    if (returnResult.equals("Y")) {
                        JSONObject result = response.getJSONObject("Result");
                        if (!result.has("Error")) {
                            JSONObject photoInfo = result.getJSONObject("PhotoInfo");
                            // Rebuilt from the server's PhotoInfo, so the counters reflect the
                            // server state after the toggle. It is also written to the database
                            // before the page check below.
                            final DigitalChannelPhoto updatedPhoto = new DigitalChannelPhoto(photoInfo.getInt
                                    ("AlbumID"), photoInfo.getInt("CommentTotal"),
                                    photoInfo.getInt("FavoriteTotal"), photoInfo.getString("FilePath"),
                                    photoInfo.getString("OriginalFilePath"), photoInfo.getString("Description")
                                    , photoInfo.getInt("PhotoID"), photoInfo.getString("Type"),
                                    photoInfo.getString("Title"), photoInfo.getInt("ViewTotal"),
                                    appStudentID);

                            // update photo info//
                            digitalChannelSQLiteHandler.updatePhoto(updatedPhoto, student);

                            // The user may have swiped since the request was sent. Only when the
                            // photo IDs match is the current photo replaced, and it keeps its
                            // local appDigitalChannelPhotoID, which this constructor call does not
                            // set.
                            if (updatedPhoto.getPhotoID() == curDigitalChannelPhoto.getPhotoID()) {
                                int appDigitalChannelPhotoID = curDigitalChannelPhoto.getAppDigitalChannelPhotoID();
                                curDigitalChannelPhoto = updatedPhoto;
                                curDigitalChannelPhoto.setAppDigitalChannelPhotoID(appDigitalChannelPhotoID);
                            } else {
                                isNeedUpdateView = false;
                            }

                            isLike = result.getInt("LikeResult");

                            // Any other LikeResult changes neither the database nor the view.
                            if (isLike == 1 || isLike == 0) {
                                // The like row is written off the main thread; onPostExecute runs
                                // on the main thread, where the views may be touched.
                                new AsyncTask<String, String, String>() {
                                    @Override
                                    protected String doInBackground(String... params) {
                                        if (isLike == 1) {
                                            // add a like
                                            digitalChannelSQLiteHandler.addPhotoLike(appStudentID, updatedPhoto
                                                    .getPhotoID());
                                        } else {
                                            // cancel a like
                                            digitalChannelSQLiteHandler.deletePhotoLike(appStudentID,
                                                    updatedPhoto.getPhotoID());
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(String result) {
                                        super.onPostExecute(result);
                                        // Updates the star and the page fragment's counters only
                                        // when the response matched the page still shown.
                                        if (isNeedUpdateView) {
                                            // 改变图片//
                                            if (isLike == 1) {
                                                iv_digital_channel_photo_pager_like.setImageResource(
                                                        R.drawable
                                                                .icon_photo_album_star_grey);
                                            } else {
                                                iv_digital_channel_photo_pager_like.setImageResource(
                                                        R.drawable
                                                                .icon_photo_album_like);
                                            }


                                            // Uses the same instantiateItem lookup as
                                            // onPageScrolled, with the cast chosen by the photo
                                            // type.
                                            if (curDigitalChannelPhoto.getType().equals("Video")) {
                                                DigitalChannelVideoDetailFragment
                                                        digitalChannelVideoDetailFragment =
                                                        ((DigitalChannelVideoDetailFragment) mAdapter
                                                                .instantiateItem(mPager, scrollPagePosition));

                                                digitalChannelVideoDetailFragment.updatePhotoCounter
                                                        (curDigitalChannelPhoto);
                                            } else {
                                                ImageDetailFragment imageDetailFragment =
                                                        ((ImageDetailFragment) mAdapter
                                                                .instantiateItem(mPager, scrollPagePosition));
                                                imageDetailFragment.updatePhotoCounter(curDigitalChannelPhoto);
                                            }
                                        }
                                    }
                                }.execute();

                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Volley's DefaultRetryPolicy with one retry and a backoff multiplier of 1.0 adds the
        // current timeout to itself before retrying, so the first try waits 20 s and the retry 40
        // s.
        int socketTimeout = 20000;//20 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                1,
                1.0F);
        likePhotoRequest.setRetryPolicy(policy);
        // Access the RequestQueue through your singleton class.
        AudioPlayer.getInstance(applicationContext).getRequestQueue().add(likePhotoRequest);

    }

    /**
     * Index 1 selects the comment URL and 3 the information URL; any other index leaves url empty,
     * so only the query suffix remains. For example, a stored base "page?x=1", photo 42 and group
     * AlbumPhoto give "page?x=1&photoID=42&parLang=<language>&photoType=AlbumPhoto". The leading
     * "&" relies on the stored URL already having a query string.
     */
    public void photoMoreInfoHandler(int index) {
        String url = "";
        switch (index) {
            case 1: //comment
                url = GlobalFunction.getUserCustFlagValueFromSharedPreference(applicationContext, PHOTOCOMMENTURL,
                        student.getSchoolCode(), parent.getUserID());
                break;
            case 3: //information
                url = GlobalFunction.getUserCustFlagValueFromSharedPreference(applicationContext
                        , PHOTOINFOURL, student.getSchoolCode(), parent.getUserID());
                break;
        }


        url += "&photoID=" + curDigitalChannelPhoto.getPhotoID() + "&parLang=" + GlobalFunction
                .getLanguage() + "&photoType=" + photoGroupType;

        GlobalFunction.showLog("i", "photoMoreInfoHandler", url);
        Bundle bundle = new Bundle();

        // The web view screen receives the page position, album, student, account and group type
        // along with the URL.
        bundle.putInt("PagePosition", scrollPagePosition);
        bundle.putInt("AlbumID", curDigitalChannelPhoto.getAlbumID());
        bundle.putInt("AppStudentID", appStudentID);
        bundle.putInt("AppAccountID", appAccountID);
        bundle.putInt("PhotoGroupType", targetGroupType);

        bundle.putString("URL", url);

        Intent i = new Intent(this, DigitalChannelWebviewFragment.class);
        i.putExtras(bundle);
        startActivity(i);
        overridePendingTransition(R.animator.bottom_to_top_in, R.animator.bottom_to_top_out);
        // This activity finishes after launching the web view, so it is not left in the back
        // stack.
        finish();
    }

    public void downLoadPhotoHandler() throws UnsupportedEncodingException {
        // The original path is relative; getSafeUrl prefixes the school intranet URL when the
        // download runs.
        final String url = curDigitalChannelPhoto.getOriginalFilePath();

        imageHandler = new ImageHandler();
        File imageDirectory = imageHandler.createEClassImageDir();


        String fileNameString = curDigitalChannelPhoto.getTitle();
        // The file is named after the title with the extension taken after the last dot of the
        // path. For example, the path "pics/a1.jpg" with the title "Trip" gives "<image
        // dir>/Trip.jpg". A path without a dot makes lastIndexOf return -1, and the whole path
        // becomes the extension.
        int i = url.lastIndexOf('.');
        String fileExtString = url.substring(i + 1);
        final String fileFullPath = imageDirectory.getAbsolutePath() + "/" + fileNameString + "." + fileExtString;
        GlobalFunction.showLog("i", "DownLoadPhotoHandler", "downLoadPhotoHandler fileFullPath is:" + fileFullPath);
        // The title is used verbatim, so a title containing ".." or a slash can resolve outside
        // the image directory; such a path is rejected before any download starts.
        if (!isInsideDirectory(imageDirectory, fileFullPath)) {
            setAlertDialog(getString(R.string.photo_download_error));
            return;
        }

        // doInBackground returns null on success or the exception text on IOException, and
        // onPostExecute chooses the end or error message from that. Each message replaces the
        // start dialog.
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                setAlertDialog(getString(R.string.photo_download_start));
                GlobalFunction.showLog("i", "DownLoadPhotoHandler", "photo_download_start");
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    imageHandler.downloadFromUrl(getSafeUrl(url), fileFullPath, applicationContext);
                } catch (IOException e) {
                    e.printStackTrace();
                    return e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    setAlertDialog(getString(R.string.photo_download_error));
                    return;
                }
                setAlertDialog(getString(R.string.photo_download_end));
                GlobalFunction.showLog("i", "DownLoadPhotoHandler", "photo_download_end");
            }
        }.execute();
    }

    /**
     * Compares canonical paths, so "." and ".." segments and symbolic links are resolved first.
     * Appending the separator rejects sibling folders that share a prefix, such as base "/d/img"
     * against "/d/img2/x.jpg", and it rejects the directory itself. An IOException counts as
     * outside.
     */
    private boolean isInsideDirectory(File directory, String path) {
        try {
            String base = directory.getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        GlobalFunction.showLog("i", "DigitalChannelPhotoViewPager", "onBackPressed");
        // For the album group a fragment tag is stored in the application object before the
        // activity closes.
        if (photoGroupType == "AlbumPhoto") {
            applicationContext.setFragmentTag("digital_channel_photo_connetion");
        }
        finish();
    }

    /**
     * Runs only when the activity handles the configuration change itself. The fields survive, the
     * layout is re-inflated and setActivity builds a new adapter that reopens at
     * scrollPagePosition.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GlobalFunction.showLog("e", "DigitalChannelPhotoViewPager", "onConfigurationChanged");
        // re-inflate the view hierachy
        setContentView(R.layout.digital_channel_photo_view_pager);
        setActivity();
    }


    // Set alert dialog//
    public void setAlertDialog(String message) {
        // The single confirm button just dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getString(R.string.photo_download_confirm), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setMessage(message);

        // Any dialog still showing is dismissed before the new one is created, so at most one
        // message is visible at a time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = builder.create();

        dialog.show();

    }

    /**
     * Static nested class: it holds no activity reference and gets everything through its
     * constructor, apart from the static targetGroupType. FragmentStatePagerAdapter drops the
     * fragments of pages that leave range and keeps their saved state. isAlbumReadable and
     * photoCommentUrl stay fixed from construction, which is why onPageScrolled writes readability
     * into the fragments directly.
     */
    public static class ImagePagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<DigitalChannelPhoto> digitalChannelPhotoList;
        private School school;
        private MyApplication applicationContext;
        private int appStudentID, appAccountID;
        private boolean isAlbumReadable;
        private String photoCommentUrl;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<DigitalChannelPhoto> myDigitalChannelPhotoList,
                                 School curSchool, MyApplication curAapplicationContext, int appStudentID, int appAccountID, boolean isAlbumReadable
                , String photoCommentUrl) {
            super(fm);
            this.digitalChannelPhotoList = myDigitalChannelPhotoList;
            this.school = curSchool;
            this.applicationContext = curAapplicationContext;
            this.appAccountID = appAccountID;
            this.appStudentID = appStudentID;
            this.isAlbumReadable = isAlbumReadable;
            this.photoCommentUrl = photoCommentUrl;
        }

        @Override
        public Fragment getItem(int position) {
            // Video items get the video fragment and all other items the image fragment. Each
            // fragment receives the whole list plus its own position.
            DigitalChannelPhoto curDigitalChannelPhoto = digitalChannelPhotoList.get(position);
            GlobalFunction.showLog("e", "DigitalChannelPhotoViewPager", "getItem" + digitalChannelPhotoList.size());

            Fragment fragment = null;

            if (curDigitalChannelPhoto.getType().equals("Video")) {
                GlobalFunction.showLog("i", "onPageScrollStateChanged", "getItem position" + " is" + position);

                fragment = DigitalChannelVideoDetailFragment.newInstance(position, school, applicationContext,
                        digitalChannelPhotoList, appStudentID, appAccountID, targetGroupType, isAlbumReadable,
                        photoCommentUrl);
            } else {
                fragment = ImageDetailFragment.newInstance(position, school, applicationContext,
                        digitalChannelPhotoList, appStudentID, appAccountID, targetGroupType, isAlbumReadable,
                        photoCommentUrl);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count follows the shared list's size.
            return digitalChannelPhotoList.size();
        }
    }

    /**
     * Get safe URL: URL-encodes each path component and prefixes the school intranet URL.
     */
    public String getSafeUrl(String url) {
        // Encodes each segment between slashes and keeps the slashes. Empty segments stay empty,
        // so a leading or doubled slash survives: "/a b/c.jpg" splits to ["", "a b", "c.jpg"] and
        // becomes "/a%20b/c.jpg". String.split drops trailing empty strings, so a trailing slash is
        // lost. The result is appended directly to the school intranet URL.
        String safeUrl = "";

        String urlComponentAry[] = url.split("/");
        for (int i = 0; i < urlComponentAry.length; i++) {
            if (!urlComponentAry[i].equals("")) {
                // URLEncoder uses form encoding, where a space becomes "+", so "+" is swapped for
                // "%20" to suit a path. A literal "+" in a name is already encoded as "%2B" and is
                // not affected.
                safeUrl = safeUrl + URLEncoder.encode(urlComponentAry[i]).replace("+", "%20");
            }
            // A slash follows every component except the last.
            if (i < urlComponentAry.length - 1) {
                safeUrl = safeUrl + "/";
            }
        }

        GlobalFunction.showLog("i", "getSafeUrl", "safeUrl is:" + school.getIntranetURL() +
                safeUrl);


        return school.getIntranetURL() + safeUrl;
    }
}
