/*
 * Shows one photo or video item with its title, favorite and comment counts and a more button.
 * onCreate loads the account, school, parent, student and photo from local storage; onCreateView
 * binds the views and picks the photo or video layout; onResume builds an ExoPlayer for videos,
 * and onPause, onDestroy and a hidden user hint release it. Releasing saves the item index and
 * position, which the instance state also keeps, so a rebuilt player seeks back to them. Helper
 * listeners read and change the public fields directly, and a granted storage permission leads to
 * downloadMedia.
 */
package com.ralravik.eclass.digitalchannels;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

import app.model.AccountInfo;
import app.model.LocalizedOption;
import app.model.BilingualItem;
import app.model.Photo;
import app.model.SchoolInfo;
import app.model2.AppUtils;
import app.background.PermissionRequestListener;
import app.background.TaskDispatcher;
import app.core.EClassDatabase;
import app.core.LocalDataStore;
import app.core.TaskHolder;
import app.net.ToolbarHelper;
import app.readium.NoOpErrorListener;
import app.compat2.CompatHelper;
import display.DisplayHelper;
import com.android.volley.toolbox.ImageLoader;
import app.audio.AudioPlayer;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.ui.PlayerView;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.DownloadReceiver;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.view.TouchImageView;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoViewFragment extends Fragment {
    public LocalizedOption accountInfo;
    public int appAccountId;
    public int appPhotoId;
    public int appStudentId;
    public ImageLoader appComponent;
    public MyApplication app;
    public PhotoListRequester photoApi;
    public boolean digitalChannelsEnabled;
    public LocalDataStore repository;
    public TouchImageView photoView;
    public ImageView playButtonView;
    public PlayerView playerView;
    public ExoPlayer player;
    /**
     * -1 means no saved position; onResume seeks only when this holds a real item index.
     */
    public int windowIndex = -1;
    /**
     * Playback position in milliseconds, C.TIME_UNSET until a position has been saved.
     */
    public long playbackPosition = C.TIME_UNSET;
    public RelativeLayout infoContainer;
    public TextView titleView;
    public TextView subtitleView;
    public RelativeLayout favoriteLayout;
    public RelativeLayout commentLayout;
    public ImageView favoriteIcon;
    public TextView favoriteLabel;
    public ImageView moreButton;

    /**
     * Stored per school and parent; the value "1" keeps the more button hidden in this class and
     * in both player listeners.
     */
    public String disableRightClick;
    /**
     * True after a landscape layout or configuration change, false after portrait.
     */
    public Boolean isLandscape;

    public int photoId;
    public Photo photo;
    public SchoolInfo settings;

    /**
     * Whether the more menu may download videos or photos; both are set in onCreate.
     */
    public Boolean allowDownloadVideo;
    public Boolean allowDownloadPhoto;

    /**
     * Downloads the item's original file when it has one, else its display file, into the public
     * Downloads folder. The extension is the text after the last dot of the URL, so a path ending
     * in clip.mp4 with the title "Trip" is saved as "Trip.mp4". Returns the DownloadManager id,
     * which the completion receiver also keeps to match its broadcast.
     */
    public final long downloadMedia() {
        String photoUrl;
        String fileName;
        if (photo.originalFilePath != null && !photo.originalFilePath.equals("")) {
            photoUrl = settings.intranetUrl + photo.originalFilePath;
        } else {
            photoUrl = settings.intranetUrl + photo.filePath;
        }
        String[] getFileNameFromUrl = photoUrl.split("\\.");
        fileName = getFileNameFromUrl[getFileNameFromUrl.length - 1];
        fileName = photo.title + "." + fileName;
        Uri uri = Uri.parse(photoUrl);
        DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(fileName);
        request.setDescription(photoUrl);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        long enqueueId = downloadManager.enqueue(request);
        // The receiver gets the URL-encoded name, while the request above used the raw name.
        fileName = AppUtils.urlEncode(fileName);
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        DownloadReceiver onDownloadComplete = new DownloadReceiver();
        onDownloadComplete.downloadId = enqueueId;
        onDownloadComplete.fileName = fileName;
        // The receiver is registered on the application context rather than the activity; on API
        // 34 and up the registration goes through CompatHelper.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            CompatHelper.registerDownloadReceiver(app, onDownloadComplete, intentFilter);
        } else {
            app.registerReceiver(onDownloadComplete, intentFilter);
        }
        return enqueueId;
    }

    /**
     * The dialog cannot be cancelled, so the user has to press the understand button, whose
     * listener receives the request code. Codes 1 and 2 both show the storage explanation; any
     * other code shows an empty message.
     */
    public final void showPermissionDialog(int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setPositiveButton(R.string.understand, new PermissionRequestListener(requestCode, 7, this));
        String message = "";
        switch (requestCode) {
            case 1:
                message = getResources().getString(R.string.permission_storage_explantion);
                break;
            case 2:
                message = getResources().getString(R.string.permission_storage_explantion);
        }
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Only video items own a player. The position is saved before release so onResume can seek
     * back, and the field is set to null so the null checks in this class and its listeners treat
     * the player as gone.
     */
    public final void releasePlayer() {
        if (photo != null && photo.type.equals("Video") && player != null) {
            savePlaybackState();
            // stop playback and clear the cues
            player.stop();
            // release the player and its resources (the surface included)
            player.release();
            player = null;
        }
    }

    /**
     * A favorite gets a filled yellow star and a bold yellow label; otherwise an outline star and
     * a normal white label.
     */
    public final void setFavorite(boolean isFavorite) {
        if (isFavorite) {
            favoriteIcon.setImageResource(R.drawable.star_filled_yellow);
            favoriteLabel.setTypeface(null, Typeface.BOLD);
            favoriteLabel.setTextColor(getResources().getColor(R.color.yellow));
        } else {
            favoriteIcon.setImageResource(R.drawable.star);
            favoriteLabel.setTypeface(null, Typeface.NORMAL);
            favoriteLabel.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Full screen hides the info panel and more button and sets the window's fullscreen flag;
     * leaving it shows the panel again, and shows the more button only when disableRightClick is
     * not "1".
     */
    public final void setFullscreen(boolean isFull) {
        int contentVisibility = isFull ? View.GONE : View.VISIBLE;
        infoContainer.setVisibility(contentVisibility);
        moreButton.setVisibility(contentVisibility != View.VISIBLE ? View.GONE : (disableRightClick == null || !disableRightClick.equals("1") ? View.VISIBLE : View.GONE));
        if (isFull) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * The title comes from the photo, not the parameters. For 3 favorites and 5 comments the
     * subtitle reads "3 <favorite_count> 5 <comment_count>", with the two string resources filled
     * in.
     */
    public final void updateCounts(int favoriteCount, int commentCount) {
        String title = photo.title;
        titleView.setText(title);
        String subtitle = favoriteCount + " " + getResources().getString(R.string.favorite_count) + " " + commentCount + " " + getResources().getString(R.string.comment_count);
        subtitleView.setText(subtitle);
    }

    /**
     * Tells the server that the given item was viewed, only when digital channels are enabled (set
     * in onCreateView). The body is the requester's base request with an "eClassRequest" object
     * holding the item id, the parent id, the session id and the method name; it is encrypted and
     * queued for the school's eclassappapi endpoint, with both the response and the error going to
     * NoOpErrorListener instances.
     */
    public final void reportView(Photo view) {
        int viewedPhotoId = view.photoId;
        if (digitalChannelsEnabled) {
            PhotoListRequester requester = photoApi;
            int parentId = requester.accountInfo.id;
            String sessionId = requester.sessionId;
            JSONObject requestContext = ToolbarHelper.buildBaseRequest(requester.requestContext);
            try {
                JSONObject params = new JSONObject();
                params.put("PhotoID", viewedPhotoId);
                params.put("CurrentUserID", parentId);
                JSONObject request = new JSONObject();
                request.put("Request", params);
                request.put("SessionID", sessionId);
                request.put("RequestMethod", "DigitalChannelPhotoView");
                requestContext.put("eClassRequest", request);
            } catch (JSONException e) {
                // A JSON failure is only printed, and the request is still sent with whatever
                // fields were set.
                e.printStackTrace();
            }
            JSONObject encryptedPayload = requester.crypto.encryptRequest(requestContext.toString());
            String url = requester.userInfo.intranetUrl + "eclassappapi/index.php";
            JsonObjectRequest request2 = new JsonObjectRequest(url, encryptedPayload, new NoOpErrorListener(7), new NoOpErrorListener(7));
            // 20000 ms timeout and one retry; in Volley a backoff multiplier of 1.0 doubles the
            // timeout for that retry.
            request2.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            AudioPlayer.getInstance(requester.app).addToRequestQueue(request2);
        }
    }

    /**
     * Records the current item index and position, clamping a negative position to 0; for photos
     * or with no player nothing changes, so the last saved values stay.
     */
    public final void savePlaybackState() {
        if (photo != null && photo.type.equals("Video") && player != null) {
            windowIndex = player.getCurrentMediaItemIndex();
            playbackPosition = Math.max(0, player.getCurrentPosition());
        }
    }

    /**
     * Handles the result of request code 101. A total missing from the extras, or both when there
     * are no extras, becomes -1; both are written to the photo, saved through the repository and
     * shown in the subtitle.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            int commentCount = -1;
            int favoriteCount = -1;
            int viewCount;
            if (bundle != null) {
                commentCount = bundle.getInt("CommentTotal", -1);
                favoriteCount = bundle.getInt("FavoriteTotal", -1);
                viewCount = bundle.getInt("ViewTotal", -1);
            }
            photo.commentTotal = commentCount;
            photo.favoriteTotal = favoriteCount;
            repository.updatePhoto(photo);
            updateCounts(favoriteCount, commentCount);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // reset the zoom of the image
        TouchImageView imageView = photoView;
        // Both the view's stored matrix and its currentZoom are reset before the matrix is applied
        // and the view redrawn.
        Matrix matrix = imageView.matrix = new Matrix();
        imageView.currentZoom = 1.0f;
        matrix.setScale(1.0f, 1.0f);
        imageView.setImageMatrix(imageView.matrix);
        imageView.invalidate();
        View view = getView();
        if (view != null) {
            DisplayHelper.applyWindowInsets(getActivity(), view);
        }
        DisplayHelper.updateSystemBars(getActivity());
        // Landscape turns full screen on and portrait turns it off; any other orientation value
        // leaves both as they were.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
            setFullscreen(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
            setFullscreen(false);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start uses -1 and TIME_UNSET, so onResume plays from the beginning instead of
        // seeking.
        if (savedInstanceState != null) {
            windowIndex = savedInstanceState.getInt("window");
            playbackPosition = savedInstanceState.getLong("position");
        } else {
            windowIndex = -1;
            playbackPosition = C.TIME_UNSET;
        }
        Bundle arguments = getArguments();
        // Missing arguments default to -1. The account and student ids drive the lookups below,
        // and photo is loaded only for a real AppPhotoID, which onCreateView and the later methods
        // rely on.
        if (arguments != null) {
            appPhotoId = arguments.getInt("AppPhotoID", -1);
            appAccountId = arguments.getInt("AppAccountID", -1);
            appStudentId = arguments.getInt("AppStudentID", -1);
            photoId = arguments.getInt("PhotoID", -1);
        }
        app = (MyApplication) getActivity().getApplicationContext();
        EClassDatabase database = new EClassDatabase(getActivity());
        repository = new LocalDataStore(getActivity());
        appComponent = AudioPlayer.getInstance(app).imageLoader;
        AccountInfo account = database.getAccount(appAccountId);
        settings = database.getSchoolByCode(account.schoolCode);
        accountInfo = database.getParentByAccount(appAccountId);
        BilingualItem student = database.getStudent(appStudentId);
        photoApi = new PhotoListRequester(app, account, settings, accountInfo, student);
        photoApi.photoFragment = this;
        if (appPhotoId != -1) {
            photo = repository.getPhotoByAppId(appPhotoId);
        }
        disableRightClick = AppUtils.getStoredValue(MyApplication.instance, "KIS_DisableRightClick", settings.schoolCode, accountInfo.id);
        allowDownloadPhoto = allowDownloadVideo = true;
        // A non-empty disableRightClick skips the per-type settings, so both downloads stay
        // allowed; otherwise a stored "0" turns off only that type, for example video alone.
        if (disableRightClick == null || disableRightClick.equals("")) {
            String allowDownloadVideoSetting = AppUtils.getStoredValue(MyApplication.instance, "KIS_AllowDownloadVideo", settings.schoolCode, accountInfo.id);
            String allowDownloadPhotoSetting = AppUtils.getStoredValue(MyApplication.instance, "KIS_AllowDownloadPhoto", settings.schoolCode, accountInfo.id);
            if (allowDownloadVideoSetting != null && allowDownloadVideoSetting.equals("0")) {
                allowDownloadVideo = false;
            }
            if (allowDownloadPhotoSetting != null && allowDownloadPhotoSetting.equals("0")) {
                allowDownloadPhoto = false;
            }
        }
        isLandscape = false;
    }

    /**
     * Inflates the page, applies insets and binds the views, then sets up the layout from the item
     * and the settings. The favorite and comment buttons show when the item allows either action,
     * but a school of type "K" without digital channels hides them along with the subtitle.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dc2_view_photo, container, false);
        DisplayHelper.applyWindowInsets(getActivity(), view);
        photoView = view.findViewById(R.id.image_view);
        playButtonView = view.findViewById(R.id.play_button_image_view);
        playerView = view.findViewById(R.id.video_view);
        infoContainer = view.findViewById(R.id.photo_info_container_layout);
        titleView = view.findViewById(R.id.title_text_view);
        subtitleView = view.findViewById(R.id.subtitle_text_view);
        favoriteLayout = view.findViewById(R.id.favorite_button_layout);
        favoriteIcon = favoriteLayout.findViewById(R.id.favorite_image_view);
        favoriteLabel = favoriteLayout.findViewById(R.id.favorite_text_view);
        commentLayout = view.findViewById(R.id.comment_button_layout);
        moreButton = view.findViewById(R.id.more_image_view);
        String enableSetting = AppUtils.getStoredValue(MyApplication.instance, "DigitalChannelsEnable", settings.schoolCode, accountInfo.id);
        digitalChannelsEnabled = enableSetting != null && enableSetting.equals("1");
        boolean showPhoto = settings.schoolType.equals("K");
        if (photo.canFavorite || photo.canComment) {
            favoriteLayout.setVisibility(View.VISIBLE);
            commentLayout.setVisibility(View.VISIBLE);
        } else {
            favoriteLayout.setVisibility(View.GONE);
            commentLayout.setVisibility(View.GONE);
        }
        if (showPhoto && !digitalChannelsEnabled) {
            subtitleView.setVisibility(View.GONE);
            favoriteLayout.setVisibility(View.GONE);
            commentLayout.setVisibility(View.GONE);
        }
        // Photos are loaded by URL into the zoomable image view; videos get the player view and
        // play button, and the player itself is built in onResume. Any other type keeps the
        // layout's defaults.
        if (photo.type.equals("Photo")) {
            photoView.setVisibility(View.VISIBLE);
            photoView.setEnabled(true);
            playerView.setVisibility(View.GONE);
            String photoUrl = settings.intranetUrl + photo.filePath;
            photoView.setImageUrl(photoUrl, appComponent);
            // Each PhotoActionListener gets this fragment and its own code: 0 for the image, 1 for
            // the play button, 2 for favorite, 3 for comment, 4 for the more button.
            photoView.setOnClickListener(new PhotoActionListener(this, 0));
        } else if (photo.type.equals("Video")) {
            photoView.setVisibility(View.GONE);
            photoView.setEnabled(false);
            playerView.setVisibility(View.VISIBLE);
            playButtonView.setOnClickListener(new PhotoActionListener(this, 1));
            playerView.setControllerVisibilityListener(new ControlsVisibilityListener(this));
        }
        // Marked as a favorite when the item has a record in the student's album.
        setFavorite(repository.getPhotoInAlbum(photo.photoId, appStudentId) != null);
        updateCounts(photo.favoriteTotal, photo.commentTotal);
        favoriteLayout.setOnClickListener(new PhotoActionListener(this, 2));
        commentLayout.setOnClickListener(new PhotoActionListener(this, 3));
        moreButton.setOnClickListener(new PhotoActionListener(this, 4));
        setFullscreen(false);
        if (disableRightClick != null && disableRightClick.equals("1")) {
            moreButton.setVisibility(View.GONE);
        }
        // A page created in landscape starts in full screen; later turns are handled in
        // onConfigurationChanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
            setFullscreen(true);
        }
        return view;
    }

    /**
     * releasePlayer does nothing when player is already null, so a second call after onPause has
     * no effect.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    /**
     * A GL-backed video surface is paused before the player is released, matching the onResume
     * call on the same surface in onResume.
     */
    @Override
    public final void onPause() {
        super.onPause();
        if (playerView != null && (playerView.getVideoSurfaceView() instanceof GLSurfaceView)) {
            ((GLSurfaceView) playerView.getVideoSurfaceView()).onPause();
        }
        releasePlayer();
    }

    /**
     * Both storage request codes start the download when the first permission was granted; a
     * denial or an empty result does nothing.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadMedia();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadMedia();
                }
                break;
        }
    }

    /**
     * Builds a new player each time a visible video page resumes; hidden pages, photos and a null
     * photo return at once.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (!getUserVisibleHint() || photo == null || !photo.type.equals("Video")) {
            return;
        }
        // Releasing first keeps at most one player per page and saves the old position.
        releasePlayer();
        String photoUrl = settings.intranetUrl + photo.filePath;
        String photoPlayUrl = photoUrl;
        // A filePath that is already an https URL is played as it is; otherwise it is appended to
        // the school's intranet URL.
        if (photo.filePath.startsWith("https://")) {
            photoPlayUrl = photo.filePath;
        }
        MyApplication app = this.app;
        // build the player with the app's data source
        ExoPlayer.Builder builder = new ExoPlayer.Builder(app);
        TaskHolder dataSourceFactory = new TaskHolder(app, 1);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory, extractorsFactory);
        builder.setMediaSourceFactory(mediaSourceFactory);
        player = builder.build();
        playerView.setPlayer(player);
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(photoPlayUrl));
        // replace the playlist with the single media item
        ExoPlayer mediaPlayer = player;
        ImmutableList<MediaItem> mediaItems = ImmutableList.of(mediaItem);
        mediaPlayer.setMediaItems(mediaItems);
        // Only a saved item index triggers a seek to the saved item and position; otherwise
        // playback begins at the start.
        if (windowIndex != -1) {
            playerView.setPlayer(player);
            player.seekTo(windowIndex, playbackPosition);
        }
        player.prepare();
        // The listener is added after prepare and drives the play button, the info panel and the
        // rewind at the end of the video.
        player.addListener(new PlayerEventListener(this));
        if (playerView != null && (playerView.getVideoSurfaceView() instanceof GLSurfaceView)) {
            ((GLSurfaceView) playerView.getVideoSurfaceView()).onResume();
        }
    }

    /**
     * Saving first captures a running player's current position; after a release, the values
     * stored by releasePlayer are written instead.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savePlaybackState();
        outState.putInt("window", windowIndex);
        outState.putLong("position", playbackPosition);
    }

    /**
     * The task is posted to the view's message queue, so it runs after this method returns, once
     * the view is attached.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.post(new TaskDispatcher(this, 29));
    }

    /**
     * A page hidden by its container pauses any GL surface and releases the player; becoming
     * visible does nothing here, and the player is built on the next onResume.
     */
    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            if (playerView != null && (playerView.getVideoSurfaceView() instanceof GLSurfaceView)) {
                ((GLSurfaceView) playerView.getVideoSurfaceView()).onPause();
            }
            releasePlayer();
        }
    }
}
