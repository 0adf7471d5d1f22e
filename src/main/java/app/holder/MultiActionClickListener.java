/*
 * Routes clicks from many lists through one listener: the action code picks the branch, and owner
 * and item are cast to the types that branch needs, so all three must be built to match. Action 0
 * resolves the tapped school and either returns it or requests its SSO config; 1 and 2 open an
 * album or a photo; 3 to 5 open a message group or toggle forward targets; 6 and 7 play or pause a
 * clip on the shared media player. Any other code treats owner as a home card section and
 * navigates to the record's screen.
 */
package app.holder;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import app.background.SyncTask;
import app.common.CommonHelper;
import app.net.ToolbarHelper;
import app.groupmessage.AudioMessageViewHolder;
import app.groupmessage.MessageViewHolder2;
import app.groupmessage.ChatBubbleViewHolder;
import app.groupmessage.ForwardGroupFragment;
import app.groupmessage.ForwardGroupFragment2;
import app.groupmessage.GroupMessageAdapter;
import app.groupmessage.GroupMessageListFragment;
import app.groupmessage.MessageViewHolder;
import app.groupmessage.MessageViewHolder3;
import app.groupmessage.VoiceMessageViewHolder;
import app.home.HeaderClickListener;
import app.home.HomeCardSection;
import app.home.HomeFragment;
import app.valrivo.ValriVoFragment2;
import app.model.Album;
import app.model.Person;
import app.model.BaseRecord;
import app.model.Event;
import app.model.NoticeEntry;
import app.model.ValriVo;
import app.model.MessageGroup;
import app.model.NoticeDetail;
import app.model.Photo;
import app.model.Report;
import app.model.Schedule;
import app.model.SchoolInfo;
import app.photo.PhotoAdapter;
import app.shared.SharedHandler;
import com.ralravik.eclass.includes.audio.SharedMediaPlayer;
import app.model2.AppUtils;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralravik.eclass.R;
import com.ralravik.eclass.announcement.AnnouncementWebViewFragment;
import com.ralravik.eclass.digitalchannels.PhotoClickListener;
import com.ralravik.eclass.digitalchannels.BatchAdapter;
import com.ralravik.eclass.digitalchannels.DC2ViewPhotoActivity;
import com.ralravik.eclass.digitalchannels.PhotoAlbumAdapter;
import com.ralravik.eclass.digitalchannels.RecommendedPhotoListFragment;
import com.ralravik.eclass.elibraryplus.ElibraryPlusPagerFragment;
import com.ralravik.eclass.enotice.ENoticeWebViewFragment;
import com.ralravik.eclass.homework.HomeworkWebFragment;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.login.SchoolListActivity;
import com.ralravik.eclass.main.MainActivity;
import com.google.android.gms.internal.measurement.s0_2;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class MultiActionClickListener implements View.OnClickListener {

	/**
	 * Selects the branch in onClick; any value other than 0 to 7 takes the home-card branch.
	 */
	public final int action;
	/**
	 * Its type depends on action: an adapter for 0 to 5, the audio path string for 6 and 7, a
	 * HomeCardSection otherwise; a mismatch fails with ClassCastException only when the row is
	 * tapped.
	 */
	public final Object owner;
	/**
	 * Also cast per action: a view holder for 0 and 3 to 7, an Album for 1, a Photo for 2, and a
	 * BaseRecord in the home-card branch.
	 */
	public final Object item;

	public MultiActionClickListener(int action, Object owner, Object item) {
		this.action = action;
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		switch (action) {
			case 0: {
				SchoolListActivity schoolListActivity = ((SchoolListAdapter) owner).activity;
				if (schoolListActivity != null) {
					View itemView = ((SchoolListViewHolder) item).itemView;
					// The school is found again from the text shown in the row rather than from a
					// stored position, so the lookup uses whatever names the holder displays at
					// tap time.
					TextView nameLanguage1 = (TextView) itemView.findViewById(R.id.tv_login_list_school_name_language1);
					TextView nameLanguage2 = (TextView) itemView.findViewById(R.id.tv_login_list_school_name_language2);
					// With app language "en" the English name from the first view is matched,
					// otherwise the Chinese name from the second, the order SchoolListAdapter
					// binds them in.
					SchoolInfo schoolInfo = AppUtils.getAppLanguage().equals("en")
							? schoolListActivity.schoolDatabase.getSchoolByEnglishName(nameLanguage1.getText().toString())
							: schoolListActivity.schoolDatabase.getSchoolByChineseName(nameLanguage2.getText().toString());
					// IPX schools are opened directly, others first fetch their SSO config
					if ("IPX".equals(schoolInfo.schoolType)) {
						schoolListActivity.returnSelectedSchool(schoolInfo);
					} else {
						// The progress bar is shown before the asynchronous request; the handlers
						// given to the request run once it finishes.
						schoolListActivity.progressBar.setVisibility(View.VISIBLE);
						JSONObject request = ToolbarHelper.buildBaseRequest(schoolListActivity.sessionHelper);
						JSONObject body = new JSONObject();
						try {
							// RequestMethod names the GetSSOConfig call inside the eClassRequest
							// wrapper, which is built on the session helper's base request.
							request.put("RequestMethod", "GetSSOConfig");
							request.put("APIKey", "YOUR_API_KEY");
							body.put("eClassRequest", request);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						body.toString();
						// The endpoint path is appended to intranetUrl directly. For example, an
						// intranetUrl of "base/" gives "base/eclassappapi/index.php", so it must end
						// with the separator.
						String url = schoolInfo.intranetUrl + "eclassappapi/index.php";
						// In Volley's constructor the third argument handles the JSON response and
						// the fourth any error, both given the activity and the chosen school.
						JsonObjectRequest jsonRequest = new JsonObjectRequest(url, body,
								new SharedHandler(4, schoolListActivity, schoolInfo, false),
								new s0_2(5, schoolListActivity, schoolInfo));
						// 20000 ms initial timeout, one retry and backoff multiplier 1.0, so the
						// retry also waits 20000 ms and one request can take about 40 s before the
						// error handler runs.
						jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
						// Queuing starts the request; nothing here waits for it.
						ToolbarHelper.addToQueue(schoolListActivity, jsonRequest);
					}
				}
				return;
			}
			case 1: {
				PhotoClickListener listener = ((PhotoAlbumAdapter) owner).listener;
				if (listener != null) {
					// Only forwards the album; with a null listener the tap does nothing.
					listener.onPhotoClicked((Album) item);
				}
				return;
			}
			case 2: {
				// The adapter's fragment is cast to RecommendedPhotoListFragment, so this branch
				// only works for adapters hosted there.
				RecommendedPhotoListFragment fragment = (RecommendedPhotoListFragment) ((PhotoAdapter) owner).fragment;
				if (fragment != null) {
					Intent intent = new Intent(fragment.getActivity(), DC2ViewPhotoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("AppAccountID", fragment.accountId);
					bundle.putInt("AppStudentID", fragment.studentId);
					bundle.putInt("InitialPhotoID", ((Photo) item).photoId);
					bundle.putInt("AppAlbumID", fragment.albumId);
					intent.putExtras(bundle);
					// Request code 1 sends the viewer's result back to this fragment's
					// onActivityResult.
					fragment.startActivityForResult(intent, 1);
				}
				return;
			}
			case 3: {
				BatchAdapter batchAdapter = (BatchAdapter) owner;
				if (batchAdapter.host != null) {
					ViewHolder cellViewHolder = (ChatBubbleViewHolder) item;
					// A position of -1 is ignored. Any other value indexes listFragment.messages
					// directly.
					if (cellViewHolder.getPosition() != -1) {
						GroupMessageListFragment listFragment = (GroupMessageListFragment) batchAdapter.host;
						// getPosition is read when the tap happens, so it reflects the row's place
						// at that moment rather than when the listener was made.
						int position = cellViewHolder.getPosition();
						int sdkInt = Build.VERSION.SDK_INT;
						// Below Android 13 the storage permission is needed before opening the group
						if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
							listFragment.openGroupChat((MessageGroup) listFragment.messages.get(position));
						} else if (ContextCompat.checkSelfPermission(listFragment.getContext(), "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
							if (sdkInt >= Build.VERSION_CODES.O) {
								// Dialog 1 is chosen on Android 8 and later, 2 below it; the group
								// is not opened in either case, so the user must tap again once
								// permission is granted.
								listFragment.showPermissionDialog(1);
							} else {
								listFragment.showPermissionDialog(2);
							}
						} else {
							listFragment.openGroupChat((MessageGroup) listFragment.messages.get(position));
						}
					}
				}
				return;
			}
			case 4: {
				ForwardGroupFragment2 forwardGroupFragment2 = (ForwardGroupFragment2) ((BatchAdapter) owner).fileNames;
				if (forwardGroupFragment2 != null) {
					// The position comes from the holder at tap time; out-of-range values,
					// including -1, end the click with no change.
					int position = ((MessageViewHolder3) item).getPosition();
					ImageView checkBox = (ImageView) v.findViewById(R.id.iv_checkBox);
					if (position < 0 || position >= forwardGroupFragment2.items.size()) {
						return;
					}
					MessageGroup messageGroup = (MessageGroup) forwardGroupFragment2.items.get(position);
					// Toggle the group's selection
					if (forwardGroupFragment2.selectedGroups.contains(messageGroup)) {
						// The selected flag and selectedGroups membership change together so they
						// stay in step; contains and remove rely on MessageGroup equality.
						messageGroup.selected = 0;
						forwardGroupFragment2.selectedGroups.remove(messageGroup);
					} else {
						messageGroup.selected = 1;
						forwardGroupFragment2.selectedGroups.add(messageGroup);
					}
					// The whole list is redrawn so every row shows its current selected flag.
					forwardGroupFragment2.adapter.notifyDataSetChanged();
				}
				return;
			}
			case 5: {
				ForwardGroupFragment forwardGroupFragment = (ForwardGroupFragment) ((BatchAdapter) owner).fileNames;
				if (forwardGroupFragment != null) {
					int position = ((MessageViewHolder) item).getPosition();
					ImageView checkBox = (ImageView) v.findViewById(R.id.iv_checkBox);
					// Same toggle as action 4, over forwardTargets instead of items; positions
					// outside the list are ignored.
					if (position >= 0 && position < forwardGroupFragment.forwardTargets.size()) {
						MessageGroup messageGroup = (MessageGroup) forwardGroupFragment.forwardTargets.get(position);
						// Toggle the group's selection
						if (forwardGroupFragment.selectedGroups.contains(messageGroup)) {
							messageGroup.selected = 0;
							forwardGroupFragment.selectedGroups.remove(messageGroup);
						} else {
							messageGroup.selected = 1;
							forwardGroupFragment.selectedGroups.add(messageGroup);
						}
						forwardGroupFragment.adapter.notifyDataSetChanged();
					}
				}
				return;
			}
			case 6: {
				SharedMediaPlayer player = SharedMediaPlayer.getInstance();
				// The playing state is read once before any change, and it decides whether this
				// tap can be a pure pause.
				boolean playing = player.getPlayer().isPlaying();
				String source = (String) owner;
				VoiceMessageViewHolder voiceMessageViewHolder = (VoiceMessageViewHolder) item;
				// Whatever is playing is paused first, even another clip, and this row's icon
				// switches to play.
				if (playing) {
					player.getPlayer().pause();
					voiceMessageViewHolder.avatarView.setImageResource(R.drawable.icon_play);
					// Tapping the clip that is playing only pauses it
					if (player.isUsingAudioPath(source)) {
						return;
					}
				}
				try {
					int progress = voiceMessageViewHolder.progressSeekBar.getProgress();
					// When the tapped clip is already loaded, playback resumes from the seek bar
					// instead of reloading.
					boolean sameSource = player.isUsingAudioPath(source);
					MediaPlayer mediaPlayer = player.getPlayer();
					if (!sameSource) {
						mediaPlayer.reset();
						// The path is cleared before loading, so if setDataSource or prepare
						// throws, no path stays recorded for the reset player.
						player.setCurrentPath(null);
						mediaPlayer.setDataSource(source);
						// prepare runs synchronously, so the player is ready for seekTo and start
						// as soon as it returns.
						mediaPlayer.prepare();
						player.setCurrentPath(source);
					}
					// seekTo takes milliseconds, so the seek bar progress is used as a position in
					// ms; progress 4500 resumes 4.5 s into the clip.
					mediaPlayer.seekTo(progress);
					mediaPlayer.start();
					voiceMessageViewHolder.avatarView.setImageResource(R.drawable.icon_pause);
					// SyncTask gets the player and holder and runs on the thread pool, so it does
					// not queue behind other AsyncTasks on the serial executor.
					new SyncTask(player.getPlayer(), voiceMessageViewHolder)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				} catch (IOException e) {
					// A failed load is only logged; the pause icon is set only after start, so a
					// failed load never shows it.
					e.printStackTrace();
				}
				return;
			}
			case 7: {
				// Same toggle as action 6 for audio message holders, whose icon view is avatar and
				// seek bar is seekBar.
				SharedMediaPlayer player = SharedMediaPlayer.getInstance();
				boolean playing = player.getPlayer().isPlaying();
				String source = (String) owner;
				AudioMessageViewHolder audioMessageViewHolder = (AudioMessageViewHolder) item;
				if (playing) {
					player.getPlayer().pause();
					audioMessageViewHolder.avatar.setImageResource(R.drawable.icon_play);
					// Tapping the clip that is playing only pauses it
					if (player.isUsingAudioPath(source)) {
						return;
					}
				}
				try {
					int progress = audioMessageViewHolder.seekBar.getProgress();
					boolean sameSource = player.isUsingAudioPath(source);
					MediaPlayer mediaPlayer = player.getPlayer();
					if (!sameSource) {
						mediaPlayer.reset();
						player.setCurrentPath(null);
						mediaPlayer.setDataSource(source);
						mediaPlayer.prepare();
						player.setCurrentPath(source);
					}
					mediaPlayer.seekTo(progress);
					mediaPlayer.start();
					audioMessageViewHolder.avatar.setImageResource(R.drawable.icon_pause);
					new SyncTask(player.getPlayer(), audioMessageViewHolder)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return;
			}
			default: {
				// Any other action arrives here, so owner must be a HomeCardSection and item a
				// BaseRecord.
				HeaderClickListener headerClickListener = ((HomeCardSection) this.owner).headerListener;
				if (headerClickListener != null) {
					HomeFragment homeFragment = headerClickListener.home;
					MainActivity activity = (MainActivity) homeFragment.getActivity();
					if (activity != null) {
						BaseRecord record = (BaseRecord) this.item;
						// record.kind picks the nav item and, for some kinds, a detail screen
						// pushed on top; kind 6 and any value not listed change nothing.
						switch (record.kind) {
							case 0:
								activity.switchToNavItem(1, 0);
								break;
							case 1: {
								activity.switchToNavItem(2, 0);

								// Each detail branch switches the nav item first, then replaces
								// the main container with a detail fragment added to the back
								// stack, so Back returns to the previous screen.
								Fragment announcementWebViewFragment2 = new AnnouncementWebViewFragment();
								Bundle annBundle = new Bundle();
								Person announcement = (Person) record;
								// For kind 1 the record's email field carries the content URL and
								// address the target; the language is appended with '&' and no '?'
								// is added, so it forms a query parameter only if the URL already
								// has a query.
								annBundle.putString("contentURL", announcement.email + "&parLang=" + AppUtils.getAppLanguage());
								annBundle.putString("CURRENTTARGET", announcement.address);
								annBundle.putInt("AppNoticeID", record.index);
								annBundle.putInt("AppAccountID", homeFragment.accountId);
								annBundle.putInt("AppStudentID", homeFragment.studentId);
								announcementWebViewFragment2.setArguments(annBundle);

								FragmentManager annFragmentManager = activity.getSupportFragmentManager();
								FragmentTransaction annFragmentTransaction = annFragmentManager.beginTransaction();

								AppUtils.setFragmentAnimations(annFragmentTransaction);

								annFragmentTransaction.replace(R.id.fl_main_container, announcementWebViewFragment2, "AnnouncementWebViewFragment");
								annFragmentTransaction.addToBackStack(null);
								annFragmentTransaction.commit();
								break;
							}
							case 2: {
								activity.switchToNavItem(3, 0);
								NoticeDetail noticeDetail = (NoticeDetail) record;

								Fragment newFragment2 = new ENoticeWebViewFragment();
								Bundle bundle3 = new Bundle();
								// Seconds since the epoch as text; integer division drops the
								// milliseconds, so 5999 ms gives "5".
								String time = Long.valueOf(System.currentTimeMillis() / 1000L).toString();
								String token = homeFragment.userInfo.schoolCode;
								int schoolId = homeFragment.schoolInfo.id;
								// The auth code is derived from the app, the school id and the
								// user's schoolCode, and is sent with the time in SignURL.
								String authCode = MyApplication.getAuthorizationCode(homeFragment.app, schoolId, token);
								bundle3.putString("SignURL", noticeDetail.signUrl + "&parLang=" + AppUtils.getAppLanguage() +
										"&time=" + time +
										"&AuthCode=" + authCode
								);

								bundle3.putInt("AppNoticeID", noticeDetail.index);
								bundle3.putInt("AppAccountID", homeFragment.accountId);
								bundle3.putInt("AppStudentID", homeFragment.studentId);
								newFragment2.setArguments(bundle3);

								FragmentManager fm = homeFragment.getActivity().getSupportFragmentManager();
								FragmentTransaction ft = fm.beginTransaction();

								AppUtils.setFragmentAnimations(ft);

								ft.replace(R.id.fl_main_container, newFragment2, "ENoticeWebViewFragment");
								ft.addToBackStack(null);
								ft.commit();
								break;
							}
							case 3: {
								activity.switchToNavItem(12, 0);
								NoticeEntry homework = (NoticeEntry) record;

								Bundle bundle4 = new Bundle();
								// For kind 3 the NoticeEntry's title field is used as the homework
								// URL.
								bundle4.putString("HomeworkURL", homework.title + "&parLang=" + AppUtils.getAppLanguage());
								Fragment newFragment3 = new HomeworkWebFragment();
								newFragment3.setArguments(bundle4);

								FragmentManager fm3 = homeFragment.getActivity().getSupportFragmentManager();
								FragmentTransaction ft3 = fm3.beginTransaction();
								AppUtils.setFragmentAnimations(ft3);
								ft3.replace(R.id.fl_main_container, newFragment3, "EHomeworkWebViewFragment");
								ft3.addToBackStack(null);
								ft3.commit();
								break;
							}
							case 4:
								activity.switchToNavItem(13, 0);
								break;
							case 5:
								activity.switchToNavItem(2, 0);
								break;
							case 7: {
								activity.switchToNavItem(26, 0);
								ValriVo valriVo = (ValriVo) record;

								Bundle bundle6 = new Bundle();
								// The url gets the language appended the same way as the other
								// detail pages.
								bundle6.putString("ValriVoURL", valriVo.url + "&parLang=" + AppUtils.getAppLanguage());
								Fragment newFragment6 = new ValriVoFragment2();
								newFragment6.setArguments(bundle6);

								FragmentManager fm6 = homeFragment.getActivity().getSupportFragmentManager();
								FragmentTransaction ft6 = fm6.beginTransaction();

								AppUtils.setFragmentAnimations(ft6);

								ft6.replace(R.id.fl_main_container, newFragment6, "ValriVoWebViewFragment");
								ft6.addToBackStack(null);
								ft6.commit();
								break;
							}
							case 8: {
								// Reports open page 2, schedules page 3, everything else page 1
								int page = 2;
								// The Event test runs first, so a record that passes both the
								// Event and Report tests gets page 1.
								if (record instanceof Event) {
									page = 1;
								} else if (!(record instanceof Report)) {
									if (record instanceof Schedule) {
										page = 3;
									} else {
										page = 1;
									}
								}
								Fragment redirector = new ElibraryPlusPagerFragment();
								Bundle bundle = new Bundle();
								bundle.putInt("AppAccountID", homeFragment.accountId);
								bundle.putInt("AppStudentID", homeFragment.studentId);
								bundle.putInt("Page", page);
								redirector.setArguments(bundle);
								// Unlike the other detail branches, this one sets no transaction
								// animations and switches no nav item first.
								FragmentManager fragmentManager = homeFragment.getActivity().getSupportFragmentManager();
								FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
								fragmentTransaction.replace(R.id.fl_main_container, redirector, "eLibraryPlusFragment");
								fragmentTransaction.addToBackStack(null);
								fragmentTransaction.commit();
								break;
							}
							default:
								break;
						}
					}
				}
				return;
			}
		}
	}

	public MultiActionClickListener(GroupMessageAdapter adapter, MessageViewHolder2 holder, String source, int action) {
		this.action = action;
		this.item = holder;
		// Only the holder, source and action are kept; source becomes owner, which actions 6 and 7
		// read as the audio path, so any other action would miscast it.
		this.owner = source;
	}

	/**
	 * Fixes action 0; the position is not kept because action 0 finds the school from the row's
	 * text instead.
	 */
	public MultiActionClickListener(SchoolListAdapter adapter, SchoolListViewHolder holder, int position) {
		this.action = 0;
		this.owner = adapter;
		this.item = holder;
	}
}
