/*
 * Routes list-row and button clicks to one of eight actions, picked by the type code given at
 * construction. target holds the object each action needs, and position is the index of the
 * clicked row. Types 0 and 5 ask for confirmation before a delete and pass a confirmed click to
 * MultiPurposeDialogListener along with this listener and the view. Types 1, 2, 3, 6 and the
 * default open or refresh another screen, and type 4 starts a payment request for one row. Each
 * case casts target to its own class, so a type paired with a target of the wrong class ends in a
 * ClassCastException.
 */
package app.background;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import app.account.AccountFragment;
import app.album.AlbumPickerState;
import app.dialog.CancelClickListener;
import app.epayment.MixedListAdapter;
import app.groupmessage.MessagingFragment;
import app.groupmessage.StickerCategoryAdapter;
import app.model.AlbumItem;
import app.model.BusRecord;
import app.model.ReportRecord;
import app.model.Notice;
import app.model.SimpleRecord;
import app.net.ToolbarHelper;
import app.request.EClassRequestBuilder;
import app.temperature.ApplyTemperatureFragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.ralravik.eclass.R;
import com.ralravik.eclass.digitalchannels.ChoiceListAdapter;
import com.ralravik.eclass.digitalchannels.DC2AlbumListFragment;
import com.ralravik.eclass.eSurvey.SurveyHolder;
import com.ralravik.eclass.eschoolbus.RecordInfoDialogFragment;
import com.ralravik.eclass.eschoolbus.RecordViewHolder;
import com.ralravik.eclass.eschoolbus.RidingRecordFragment;
import com.ralravik.eclass.login.LoginActivity;
import com.ralravik.eclass.paymentByTng.ToPayFragment;
import com.ralravik.eclass.paymentByTng.TngStatusListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public final class ActionClickListener implements View.OnClickListener {

	/**
	 * Index of the clicked row. Case 1 sends it as the account id, and the other cases use it to
	 * pick an item from a list.
	 */
	public final int position;

	/**
	 * Chooses the branch in onClick. Any value outside 0 to 6 falls to the sticker category
	 * branch.
	 */
	public final int type;
	/**
	 * Object the click acts on. Its runtime class depends on type: for example an
	 * ApplyLeaveFragment for 0, a RecordListAdapter for 4 and a StickerCategoryAdapter for the
	 * default.
	 */
	public final Object target;

	/**
	 * General constructor. The caller must pair type with a target of the class that branch casts
	 * to.
	 */
	public ActionClickListener(
			int position,
			int type,
			Object target) {
		super();
		this.type = type;
		this.target = target;
		this.position = position;
	}

	/**
	 * Always uses case 3. target's fragment field must hold a RidingRecordFragment, or null to
	 * ignore clicks.
	 */
	public ActionClickListener(
			SurveyHolder target,
			RecordViewHolder holder,
			int position) {
		super();
		this.type = 3;
		this.target = target;
		this.position = position;
	}

	@Override
	public final void onClick(View view) {
		switch (type) {
			case 0: {
				// The dialog can be cancelled. Only Confirm goes on to MultiPurposeDialogListener
				// mode 1, which gets this listener and the clicked view to act on.
				AlertDialog.Builder builder = new AlertDialog.Builder(((ApplyLeaveFragment) target).getActivity());
				builder.setMessage(R.string.delete_document_alert);
				builder.setPositiveButton(R.string.confirm, new MultiPurposeDialogListener(1, this, view));
				builder.setNegativeButton(R.string.cancel, new CancelClickListener(3));
				builder.setCancelable(true);
				builder.create().show();
				break;
			}
			case 1: {
				MixedListAdapter mixedListAdapter = (MixedListAdapter) target;
				// Reopens LoginActivity in edit mode for the account whose id is position, then
				// plays a left-to-right slide transition.
				Intent intent = new Intent(((AccountFragment) mixedListAdapter.host).getActivity(), LoginActivity.class);
				intent.putExtra("Account_handle_info", "editAccount");
				intent.putExtra("appAccountID", position);
				((AccountFragment) mixedListAdapter.host).startActivity(intent);
				((AccountFragment) mixedListAdapter.host).getActivity().overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
				break;
			}
			case 2: {
				ChoiceListAdapter choiceListAdapter = (ChoiceListAdapter) target;
				// A null listener means the picker has no host, so the tap does nothing.
				if (choiceListAdapter.listener != null) {
					AlbumPickerState albumPickerState = choiceListAdapter.listener;
					DC2AlbumListFragment dC2AlbumListFragment = (DC2AlbumListFragment) albumPickerState.fragment;
					// Row 0 is the all-categories entry and is stored as -1. Row n maps to albums
					// index n - 1, so row 3 takes the category id of albums index 2.
					if (position == 0) {
						dC2AlbumListFragment.categoryId = -1;
					} else {
						dC2AlbumListFragment.categoryId = ((ArrayList<AlbumItem>) albumPickerState.albums).get(position - 1).appCategoryId;
					}
					// The albums reload with the new category before the picker dialog closes.
					dC2AlbumListFragment.reloadAlbums();
					((androidx.appcompat.app.AlertDialog) albumPickerState.dialog).dismiss();
				}
				break;
			}
			case 3: {
				RidingRecordFragment ridingRecordFragment = (RidingRecordFragment) ((SurveyHolder) target).fragment;
				if (ridingRecordFragment != null) {
					// The clicked bus record supplies the record id, and the fragment supplies the
					// account and student ids. All three go to the detail dialog as arguments.
					BusRecord busRecord = (BusRecord) ridingRecordFragment.adapter.items.get(position);
					RecordInfoDialogFragment recordInfoDialogFragment = new RecordInfoDialogFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("AppAccountID", ridingRecordFragment.accountId);
					bundle.putInt("AppStudentID", ridingRecordFragment.studentId);
					bundle.putInt("AppSchoolBusRecordID", busRecord.appSchoolBusRecordId);
					recordInfoDialogFragment.setArguments(bundle);
					recordInfoDialogFragment.show(ridingRecordFragment.getActivity().getSupportFragmentManager(), null);
				}
				break;
			}
			case 4: {
				// Ignore clicks that come within a second of the last accepted one
				long currentClickTime = SystemClock.elapsedRealtime();
				// lastRequestTime is one field on the fragment, so the throttle covers the whole
				// list, not each row. A tap at 5000 ms after one accepted at 4400 ms gives 600 and
				// is dropped; a tap at 5400 ms gives 1000 and passes.
				long elapsedTime = currentClickTime - ((ToPayFragment) ((RecordListAdapter) target).host).lastRequestTime;
				if (elapsedTime >= 1000) {
					((ToPayFragment) ((RecordListAdapter) target).host).lastRequestTime = SystemClock.elapsedRealtime();
					// Each Notice field is read under two names. url also serves as absRecordID,
					// and content also serves as cutoffDate.
					String thisUrl = ((Notice) ((ToPayFragment) ((RecordListAdapter) target).host).payItems.get(position)).url;
					String desc = ((Notice) ((ToPayFragment) ((RecordListAdapter) target).host).payItems.get(position)).content;
					String caption = ((Notice) ((ToPayFragment) ((RecordListAdapter) target).host).payItems.get(position)).title;

					// subtitle carries the student id that every payment path receives.
					String studID = ((Notice) ((ToPayFragment) ((RecordListAdapter) target).host).payItems.get(position)).subtitle;
					String absRecordID = ((Notice) ((ToPayFragment) ((RecordListAdapter) target).host).payItems.get(position)).url;
					String cutoffDate = ((Notice) ((ToPayFragment) ((RecordListAdapter) target).host).payItems.get(position)).content;

					// The flags are checked in this order and the first one set wins. If none is
					// set, the payment goes through submitBocPayment (the TNG request, GetTngPaymentInfo).
					if (((ToPayFragment) ((RecordListAdapter) target).host).isAlipay) {
						((ToPayFragment) ((RecordListAdapter) target).host).submitPayment(caption, studID, absRecordID, "alipay");
					} else if (((ToPayFragment) ((RecordListAdapter) target).host).isTapAndGo) {
						((ToPayFragment) ((RecordListAdapter) target).host).submitTapAndGoPayment(caption, studID, absRecordID);
					} else if (((ToPayFragment) ((RecordListAdapter) target).host).isFps) {
						((ToPayFragment) ((RecordListAdapter) target).host).submitPaymentRequest(caption, studID, absRecordID);
					} else if (((ToPayFragment) ((RecordListAdapter) target).host).isVisaMaster) {
						((ToPayFragment) ((RecordListAdapter) target).host).submitIcbcPayment(caption, studID, absRecordID, "VISAMASTER");
					} else if (((ToPayFragment) ((RecordListAdapter) target).host).isWeChatPay) {
						((ToPayFragment) ((RecordListAdapter) target).host).submitCodPayment(caption, studID, absRecordID);
					} else if (((ToPayFragment) ((RecordListAdapter) target).host).isMultiplePayment) {
						// A visible progress bar means a fee request is already running, so the
						// tap sends nothing.
						if (((ToPayFragment) ((RecordListAdapter) target).host).progressBar.getVisibility() == View.GONE) {
							// Builds the fee request from the title, the student id and the
							// fragment token. The request is then encrypted by the fragment's
							// jsonParser before it is posted.
							JSONObject jsonObject = EClassRequestBuilder.buildPaymentItemFeeRequest(
									caption,
									studID,
									((ToPayFragment) ((RecordListAdapter) target).host).token);
							((ToPayFragment) ((RecordListAdapter) target).host).progressBar.setVisibility(View.VISIBLE);

							jsonObject.toString();
							JSONObject json = ((ToPayFragment) ((RecordListAdapter) target).host).jsonParser.encryptRequest(jsonObject.toString());
							// Posts to eclassappapi/index.php under the intranet URL. Separate
							// TngStatusListener instances handle the response and the error, each
							// given the cutoff date, student id, caption and record id.
							JsonObjectRequest r1 = new JsonObjectRequest(
									((ToPayFragment) ((RecordListAdapter) target).host).serverInfo.intranetUrl + "eclassappapi/index.php",
									json,
									new TngStatusListener(((ToPayFragment) ((RecordListAdapter) target).host), cutoffDate, studID, caption, absRecordID),
									new TngStatusListener(((ToPayFragment) ((RecordListAdapter) target).host), cutoffDate, studID, caption, absRecordID));
							// Each try waits 20 seconds and the request is retried once. The
							// timeout stays the same on the retry because the multiplier is 1.0.
							r1.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
							// The request is queued through the application object, so it runs
							// asynchronously and onClick returns at once.
							ToolbarHelper.addToRequestQueue(((ToPayFragment) ((RecordListAdapter) target).host).app, r1);
						}
					} else {
						((ToPayFragment) ((RecordListAdapter) target).host).submitBocPayment(caption, studID, absRecordID);
					}
				}
				break;
			}
			case 5: {
				// Same delete confirmation as case 0, but for ApplyTemperatureFragment, and a
				// confirmed click goes to MultiPurposeDialogListener mode 3.
				AlertDialog.Builder builder = new AlertDialog.Builder(((ApplyTemperatureFragment) target).getActivity());
				builder.setMessage(R.string.delete_document_alert);
				builder.setPositiveButton(R.string.confirm, new MultiPurposeDialogListener(3, this, view));
				builder.setNegativeButton(R.string.cancel, new CancelClickListener(17));
				builder.setCancelable(true);
				builder.create().show();
				break;
			}
			case 6: {
				// The fragment is read from the holder's dateFormat field. When that field is null
				// the sticker tap is ignored.
				MessagingFragment messagingFragment = (MessagingFragment) ((SurveyHolder) target).dateFormat;
				if (messagingFragment != null) {
					String sID = String.valueOf(((SimpleRecord) messagingFragment.stickerList.get(position)).code);
					String text = String.valueOf(((SimpleRecord) messagingFragment.stickerList.get(position)).description);
					// A sticker with an empty description is not sent. Otherwise it goes out as a
					// message of kind "S", dated now, from the current member to the current group
					// and linked to replyMessageId.
					if (!text.equals("")) {
						ReportRecord dataReply = new ReportRecord(
								text,
								"S",
								new Date(),
								messagingFragment.currentMember.id,
								messagingFragment.currentGroup.id,
								messagingFragment.replyMessageId);
						messagingFragment.sendMessage(dataReply, "", "");
					}
				}
				break;
			}
			default: {
				StickerCategoryAdapter categoryAdapter = (StickerCategoryAdapter) target;
				MessagingFragment messagingFragment = categoryAdapter.chatFragment;
				if (messagingFragment != null) {
					// Tapping the category that is already selected does nothing, so the lists are
					// not rebuilt.
					if (categoryAdapter.selectedId != position) {
						categoryAdapter.selectedId = position;
						// Switches to the sticker page at this position and points the selector at
						// the same list, so both views show the new page.
						messagingFragment.stickerList = (ArrayList) MessagingFragment.stickerPages.get(position);
						messagingFragment.stickerSelector.items = messagingFragment.stickerList;
						messagingFragment.stickerData.notifyDataSetChanged();
						messagingFragment.stickerSelector.notifyDataSetChanged();
						StickerCategoryAdapter stickerData = messagingFragment.stickerData;
						// A fresh map leaves only this position checked, which clears the
						// highlight on the previous category.
						stickerData.checkedMap = new HashMap<>();
						stickerData.checkedMap.put(position, true);
						stickerData.notifyDataSetChanged();
						// Runs last, after the lists and the highlight have been updated.
						messagingFragment.updateStickerShare();
					}
				}
				break;
			}
		}
	}
}
