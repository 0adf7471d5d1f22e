package com.ralravik.eclass.digitalchannels;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import model.Account;
import app.model.AccountInfo;
import app.model.BilingualItem;
import app.model.Photo;
import app.model.SchoolInfo;
import app.model2.AppUtils;
import app.background.PermissionRequestListener;
import app.background.TaskDispatcher;
import app.core.EClassDatabase;
import app.core.LocalDataStore;
import app.core.TaskHolder;
import api.ErrorListener;
import api.RequestHelper;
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
import androidx.media3.common.IllegalSeekPositionException;
import androidx.media3.exoplayer.ExoPlayerImpl;
import androidx.media3.exoplayer.U_2;
import androidx.media3.exoplayer.V_2;
import androidx.media3.exoplayer.a0_2;
import androidx.media3.ui.PlayerView;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.DownloadReceiver;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.view.TouchImageView;

import e6.Z_2;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page for one Photo record. A "Photo" is shown as a zoomable image and a "Video" as a player. The
 * player is rebuilt on every resume and released on pause, on destroy and when the page is hidden.
 */
public class PhotoViewFragment extends Fragment {
    public AccountInfo accountInfo;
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
    public ExoPlayerImpl player;
    /**
     * -1 means no saved window. onResume seeks only when this is not -1.
     */
    public int windowIndex = -1;
    /**
     * -9223372036854775807 is Long.MIN_VALUE + 1. It is the "no saved position" value, reset
     * together with windowIndex.
     */
    public long playbackPosition = -9223372036854775807L;
    public RelativeLayout infoContainer;
    public TextView titleView;
    public TextView subtitleView;
    public RelativeLayout favoriteLayout;
    public RelativeLayout commentLayout;
    public ImageView favoriteIcon;
    public TextView favoriteLabel;
    public ImageView moreButton;

    /**
     * "1" hides the more button in every code path that shows it. When it is null or empty,
     * onCreate reads the per-school download settings.
     */
    public String disableRightClick;
    public Boolean isLandscape;

    public int photoId;
    public Photo photo;
    public SchoolInfo settings;

    /**
     * Both start true. Only an exact stored "0" turns either one off.
     */
    public Boolean allowDownloadVideo;
    public Boolean allowDownloadPhoto;

    /**
     * Queues the original file, or filePath when originalFilePath is null or empty, into the
     * public Downloads folder. Returns the DownloadManager id.
     */
    public final long downloadMedia() {
        String photoUrl;
        String fileName;
        if (photo.originalFilePath != null && !photo.originalFilePath.equals("")) {
            photoUrl = settings.baseUrl + photo.originalFilePath;
        } else {
            photoUrl = settings.baseUrl + photo.filePath;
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
        // The receiver gets the URL-encoded name. The request itself used the raw name.
        fileName = AppUtils.urlEncode(fileName);
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        DownloadReceiver onDownloadComplete = new DownloadReceiver();
        onDownloadComplete.downloadId = enqueueId;
        onDownloadComplete.fileName = fileName;
        // From API 34 the receiver is registered through CompatHelper. Earlier versions register
        // it directly. Either way it goes on the application context, so it outlives this
        // fragment. Each call registers a new receiver.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            CompatHelper.registerDownloadReceiver(app, onDownloadComplete, intentFilter);
        } else {
            app.registerReceiver(onDownloadComplete, intentFilter);
        }
        return enqueueId;
    }

    /**
     * Codes 1 and 2 both show the storage explanation. Any other code shows an empty message. The
     * dialog cannot be cancelled, so the button is the only way out.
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

    public final void releasePlayer() {
        // Does nothing unless a video player exists. Because player is set to null at the end,
        // repeated calls from onPause, onDestroy and setUserVisibleHint are harmless.
        if (photo != null && photo.type.equals("Video") && player != null) {
            // The position is saved before the player is torn down, so onResume or
            // onSaveInstanceState can restore it.
            savePlaybackState();
            // stop playback and clear the cues
            ExoPlayerImpl stoppingPlayer = player;
            stoppingPlayer.J0();
            stoppingPlayer.E0(null);
            Z_2 emptyList = Z_2.e;
            stoppingPlayer.l0 = new x0.c_2(emptyList);
            // release the player and its resources
            ExoPlayerImpl releasingPlayer = player;
            StringBuilder builder = new StringBuilder("Release ")
                    .append(Integer.toHexString(System.identityHashCode(releasingPlayer))).append(" [AndroidXMedia3/1.7.1] [")
                    .append(y0.v_2.b).append("] [");
            String registeredModules;
            // The module string is read under the class lock.
            synchronized (androidx.media3.common.A_2.class) {
                registeredModules = androidx.media3.common.A_2.b;
            }
            y0.a_2.t(builder.append(registeredModules).append("]").toString());
            releasingPlayer.J0();
            releasingPlayer.A.u();
            releasingPlayer.B.c(false);
            releasingPlayer.Q.c(false);
            androidx.media3.exoplayer.C_2 internalPlayer = releasingPlayer.l;
            boolean released;
            synchronized (internalPlayer) {
                // If R is already set or the playback thread has died, the internal player counts
                // as released and no message is sent.
                if (!internalPlayer.R && internalPlayer.j.getThread().isAlive()) {
                    internalPlayer.h.e(7);
                    internalPlayer.w0(new L0.n_2(internalPlayer, 2), internalPlayer.u);
                    released = internalPlayer.R;
                } else {
                    released = true;
                }
            }
            if (!released) {
                releasingPlayer.m.e(10, new G0.v_2(24));
            }
            releasingPlayer.m.d();
            releasingPlayer.j.a.removeCallbacksAndMessages(null);
            P0.d_2 bandwidthMeter = releasingPlayer.u;
            C0.h_2 analyticsCollector = releasingPlayer.s_2;
            // Detaches the analytics collector from the bandwidth meter. The CopyOnWriteArrayList
            // iterates a snapshot, so removing entries inside the loop cannot throw
            // ConcurrentModificationException. c is set before each removal.
            CopyOnWriteArrayList listeners = (CopyOnWriteArrayList) ((P0.f_2) bandwidthMeter).c.b;
            for (P0.c_2 listener : (CopyOnWriteArrayList<P0.c_2>) listeners) {
                if (listener.b == analyticsCollector) {
                    listener.c = true;
                    listeners.remove(listener);
                }
            }
            V_2 playbackInfo = releasingPlayer.r0;
            if (playbackInfo.p) {
                releasingPlayer.r0 = playbackInfo.a();
            }
            // Forces state 1, then copies s into q and sets r to 0 on the stored playback info.
            V_2 idleInfo = ExoPlayerImpl.w0(releasingPlayer.r0, 1);
            releasingPlayer.r0 = idleInfo;
            V_2 resetInfo = idleInfo.c(idleInfo.b);
            releasingPlayer.r0 = resetInfo;
            resetInfo.q = resetInfo.s;
            releasingPlayer.r0.r = 0L;
            C0.h_2 collector = releasingPlayer.s_2;
            y0.s handler = collector.h;
            y0.a_2.k(handler);
            handler.c(new B5.b_2(collector, 1));
            releasingPlayer.A0();
            // The surface is released and then cleared, so it is never released twice.
            Surface ownedSurface = releasingPlayer.c0;
            if (ownedSurface != null) {
                ownedSurface.release();
                releasingPlayer.c0 = null;
            }
            releasingPlayer.l0 = x0.c_2.b;
            // Nulling the player makes the next onResume build a fresh one.
            player = null;
        }
    }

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
     * The more button shows only when not fullscreen and disableRightClick is not "1".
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

    public final void updateCounts(int favoriteCount, int commentCount) {
        String title = photo.title;
        titleView.setText(title);
        // Example: counts 3 and 5 give "3 <favorite_count> 5 <comment_count>", using the localized
        // strings.
        String subtitle = favoriteCount + " " + getResources().getString(R.string.favorite_count) + " " + commentCount + " " + getResources().getString(R.string.comment_count);
        subtitleView.setText(subtitle);
    }

    /**
     * Posts a DigitalChannelPhotoView request, only when digital channels are enabled. It is sent
     * even if building the JSON failed partway, because the exception is only printed.
     */
    public final void reportView(Photo view) {
        int viewedPhotoId = view.photoId;
        String logTag = MyApplication.logTag;
        if (digitalChannelsEnabled) {
            PhotoListRequester requester = photoApi;
            int parentId = requester.accountInfo.userId;
            String sessionId = requester.sessionId;
            JSONObject requestContext = RequestHelper.buildBaseRequest(requester.requestContext);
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
                e.printStackTrace();
            }
            JSONObject encryptedPayload = requester.crypto.encrypt(requestContext.toString());
            String url = requester.userInfo.baseUrl + "eclassappapi/index.php";
            JsonObjectRequest request2 = new JsonObjectRequest(url, encryptedPayload, new ErrorListener(7), new NoOpErrorListener(7));
            request2.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            AudioPlayer.getInstance(requester.app).addToRequestQueue(request2);
        }
    }

    public final void savePlaybackState() {
        if (photo != null && photo.type.equals("Video") && player != null) {
            windowIndex = player.J();
            // A negative position is stored as 0.
            playbackPosition = Math.max(0, player.getCurrentPosition());
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only requestCode 101 with RESULT_OK is handled.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            // If the bundle is null or a key is missing, -1 is written to the photo, the local
            // store and the subtitle.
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
        // A fresh identity matrix at zoom 1 discards any pan or zoom from the old orientation.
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
        // Landscape enters fullscreen and portrait leaves it. Any other orientation keeps the
        // current state.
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
        // Restores the window and position written by onSaveInstanceState. Otherwise it falls back
        // to the "nothing saved" values.
        if (savedInstanceState != null) {
            windowIndex = savedInstanceState.getInt("window");
            playbackPosition = savedInstanceState.getLong("position");
        } else {
            windowIndex = -1;
            playbackPosition = -9223372036854775807L;
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            appPhotoId = arguments.getInt("AppPhotoID", -1);
            appAccountId = arguments.getInt("AppAccountID", -1);
            appStudentId = arguments.getInt("AppStudentID", -1);
            photoId = arguments.getInt("PhotoID", -1);
        }
        app = (MyApplication) getActivity().getApplicationContext();
        EClassDatabase database = new EClassDatabase(getActivity());
        repository = new LocalDataStore(getActivity());
        appComponent = (ImageLoader) AudioPlayer.getInstance(app).imageLoader;
        Account account = database.getAccount(appAccountId);
        settings = database.getSchoolByCode(account.schoolCode);
        accountInfo = database.getParentByAccount(appAccountId);
        BilingualItem student = database.getStudent(appStudentId);
        photoApi = new PhotoListRequester(app, account, settings, accountInfo, student);
        photoApi.encryptionState = this;
        // With no AppPhotoID argument, photo stays null.
        if (appPhotoId != -1) {
            photo = repository.getPhotoByAppId(appPhotoId);
        }
        disableRightClick = AppUtils.getStoredValue(MyApplication.instance, "KIS_DisableRightClick", settings.schoolCode, accountInfo.userId);
        // Any non-empty disableRightClick, including "0", skips the download settings, so both
        // flags stay true.
        allowDownloadPhoto = allowDownloadVideo = true;
        if (disableRightClick == null || disableRightClick.equals("")) {
            String allowDownloadVideoSetting = AppUtils.getStoredValue(MyApplication.instance, "KIS_AllowDownloadVideo", settings.schoolCode, accountInfo.userId);
            String allowDownloadPhotoSetting = AppUtils.getStoredValue(MyApplication.instance, "KIS_AllowDownloadPhoto", settings.schoolCode, accountInfo.userId);
            if (allowDownloadVideoSetting != null && allowDownloadVideoSetting.equals("0")) {
                allowDownloadVideo = false;
            }
            if (allowDownloadPhotoSetting != null && allowDownloadPhotoSetting.equals("0")) {
                allowDownloadPhoto = false;
            }
        }
        isLandscape = false;
    }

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
        String enableSetting = AppUtils.getStoredValue(MyApplication.instance, "DigitalChannelsEnable", settings.schoolCode, accountInfo.userId);
        digitalChannelsEnabled = enableSetting != null && enableSetting.equals("1");
        // This runs after the favorite/comment check, so a "K" school without digital channels
        // always hides both buttons and the subtitle.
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
        // A mediaType other than "Photo" or "Video" leaves both the image and the player at their
        // layout defaults.
        if (photo.type.equals("Photo")) {
            photoView.setVisibility(View.VISIBLE);
            photoView.setEnabled(true);
            playerView.setVisibility(View.GONE);
            String photoUrl = settings.baseUrl + photo.filePath;
            photoView.setImageUrl(photoUrl, appComponent);
            photoView.setOnClickListener(new PhotoActionListener(this, 0));
        } else if (photo.type.equals("Video")) {
            photoView.setVisibility(View.GONE);
            photoView.setEnabled(false);
            playerView.setVisibility(View.VISIBLE);
            playButtonView.setOnClickListener(new PhotoActionListener(this, 1));
            playerView.setControllerVisibilityListener(new ControlsVisibilityListener(this));
        }
        // The star is filled only when the photo is found in the student's album.
        setFavorite(repository.getPhotoInAlbum(photo.photoId, appStudentId) != null);
        updateCounts(photo.favoriteTotal, photo.commentTotal);
        favoriteLayout.setOnClickListener(new PhotoActionListener(this, 2));
        commentLayout.setOnClickListener(new PhotoActionListener(this, 3));
        moreButton.setOnClickListener(new PhotoActionListener(this, 4));
        setFullscreen(false);
        if (disableRightClick != null && disableRightClick.equals("1")) {
            moreButton.setVisibility(View.GONE);
        }
        // A page created in landscape starts in fullscreen, matching onConfigurationChanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
            setFullscreen(true);
        }
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // A GLSurfaceView must be paused and resumed along with the host lifecycle. onResume pairs
        // this call.
        if (playerView != null && (playerView.d instanceof GLSurfaceView)) {
            ((GLSurfaceView) playerView.d).onPause();
        }
        releasePlayer();
    }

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

    @Override
    public final void onResume() {
        super.onResume();
        // The player is built only for a visible video page. setUserVisibleHint releases it when
        // the page is hidden.
        if (!getUserVisibleHint() || photo == null || !photo.type.equals("Video")) {
            return;
        }
        // Any earlier player is released first, so only one player exists at a time.
        releasePlayer();
        String photoUrl = settings.baseUrl + photo.filePath;
        String photoPlayUrl = photoUrl;
        // An absolute https filePath is used as-is. Otherwise baseUrl is prefixed.
        if (photo.filePath.startsWith("https://")) {
            photoPlayUrl = photo.filePath;
        }
        MyApplication app = this.app;
        // build the player with the app's data source
        androidx.media3.exoplayer.m_2 builder = new androidx.media3.exoplayer.m_2(app);
        TaskHolder dataSourceFactory = new TaskHolder(app, 1);
        T0.l_2 extractorsFactory = new T0.l_2();
        L0.p_2 mediaSourceFactory = new L0.p_2(dataSourceFactory, extractorsFactory);
        y0.a_2.j(!builder.t);
        builder.d = new L0.n_2(mediaSourceFactory, 1);
        y0.a_2.j(!builder.t);
        // t is set only after both checks, so this builder configures a single player.
        builder.t = true;
        player = new ExoPlayerImpl(builder);
        playerView.setPlayer(player);
        androidx.media3.common.z_2 mediaItem = androidx.media3.common.z_2.a(Uri.parse(photoPlayUrl));
        // replace the playlist with the single media item
        ExoPlayerImpl mediaPlayer = player;
        Z_2 mediaItems = e6.G_2.t(mediaItem);
        mediaPlayer.J0();
        ArrayList mediaSources = new ArrayList<>();
        for (int index = 0; index < mediaItems.d; index++) {
            androidx.media3.common.z_2 item = (androidx.media3.common.z_2) mediaItems.get(index);
            mediaSources.add(mediaPlayer.r.a(item));
        }
        mediaPlayer.J0();
        mediaPlayer.u0(mediaPlayer.r0);
        mediaPlayer.getCurrentPosition();
        mediaPlayer.V++;
        ArrayList holders = mediaPlayer.p;
        // Drops every existing holder from the back and rebuilds the shuffle order without them.
        // Entries below size are removed and the rest shift down by size. Example: [2,0,3,1] with
        // size 2 keeps 2→0 and 3→1, giving [0,1].
        if (!holders.isEmpty()) {
            int size = holders.size();
            for (int index = size - 1; index >= 0; index--) {
                holders.remove(index);
            }
            L0.f0_2 shuffleOrder = mediaPlayer.Y;
            int[] shuffled = shuffleOrder.b;
            int[] remaining = new int[shuffled.length - size];
            int removedCount = 0;
            for (int index = 0; index < shuffled.length; index++) {
                int value = shuffled[index];
                if (value >= 0 && value < size) {
                    removedCount++;
                } else {
                    int target = index - removedCount;
                    if (value >= 0) {
                        value -= size;
                    }
                    remaining[target] = value;
                }
            }
            // The new Random is seeded from the old one, so the shuffle sequence continues from
            // the previous order.
            long seed = shuffleOrder.a.nextLong();
            Random random = new Random(seed);
            mediaPlayer.Y = new L0.f0_2(remaining, random);
        }
        ArrayList newHolders = new ArrayList<>();
        for (int index = 0; index < mediaSources.size(); index++) {
            L0.a_2 source = (L0.a_2) mediaSources.get(index);
            boolean useLazyPreparation = mediaPlayer.q;
            U_2 holder = new U_2(source, useLazyPreparation);
            newHolders.add(holder);
            Object uid = holder.b;
            L0.x_2 maskingSource = holder.a;
            // Each new source gets a holder, with lazy preparation taken from q. A uid/source pair
            // is inserted at the same index.
            holders.add(index, new androidx.media3.exoplayer.w_2(uid, maskingSource));
        }
        mediaPlayer.Y = mediaPlayer.Y.a(newHolders.size());
        a0_2 timeline = new a0_2(holders, mediaPlayer.Y);
        boolean timelineEmpty = timeline.p();
        int windowCount = timeline.d;
        if (!timelineEmpty && -1 >= windowCount) {
            throw new IllegalSeekPositionException(timeline, -1, -9223372036854775807L);
        }
        int startIndex = timeline.a(mediaPlayer.U);
        V_2 maskedInfo = mediaPlayer.x0(mediaPlayer.r0, timeline, mediaPlayer.y0(timeline, startIndex, -9223372036854775807L));
        int playbackState = maskedInfo.e;
        // A valid start index moves the state to 2 when it lies inside a non-empty timeline, or to
        // 4 otherwise. State 1 is left as it is.
        if (startIndex != -1 && playbackState != 1) {
            if (!timeline.p() && startIndex < windowCount) {
                playbackState = 2;
            } else {
                playbackState = 4;
            }
        }
        V_2 newInfo = ExoPlayerImpl.w0(maskedInfo, playbackState);
        long startPositionUs = y0.v_2.G(-9223372036854775807L);
        L0.f0_2 currentShuffleOrder = mediaPlayer.Y;
        mediaPlayer.l.h.a(17, new androidx.media3.exoplayer.z_2(newHolders, currentShuffleOrder, startIndex, startPositionUs)).b();
        mediaPlayer.H0(newInfo, 0, !mediaPlayer.r0.b.a.equals(newInfo.b.a) && !mediaPlayer.r0.a.p(), 4, mediaPlayer.t0(newInfo), -1, false);
        // Seeks only when a window was saved, either by releasePlayer or from the restored bundle.
        if (windowIndex != -1) {
            playerView.setPlayer(player);
            player.j0(windowIndex, playbackPosition, false);
        }
        player.a();
        // Each resume creates a new player, so exactly one PlayerEventListener is attached to it.
        player.m.a(new PlayerEventListener(this));
        if (playerView != null && (playerView.d instanceof GLSurfaceView)) {
            ((GLSurfaceView) playerView.d).onResume();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Captures the live position first. If the player is already released, the values saved by
        // releasePlayer are written instead.
        savePlaybackState();
        outState.putInt("window", windowIndex);
        outState.putLong("position", playbackPosition);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String logTag = MyApplication.logTag;
        view.post(new TaskDispatcher(this, 29));
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the page pauses the GL surface and frees the player. Becoming visible is handled
        // by onResume.
        if (!isVisibleToUser) {
            if (playerView != null && (playerView.d instanceof GLSurfaceView)) {
                ((GLSurfaceView) playerView.d).onPause();
            }
            releasePlayer();
        }
    }
}
