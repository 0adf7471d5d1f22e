/*
 * Turns five kinds of record list into rows for an Android list, using one BaseAdapter class. The
 * constructor the caller uses fixes viewType and host: 0 for leave records, 1 for ValriVo records,
 * 2 for announcements, 3 for outstanding payment notices, and 4 for payment records, which the
 * default branches handle. getView branches on viewType and casts host back to its concrete
 * fragment to read that screen's flags, resources and helper methods. items is the list being
 * shown, allItems is a copy filled once at construction, and a ModeFilter built with a per-screen
 * mode number is handed out through getFilter. Only the announcement and outstanding-payment
 * branches reuse the recycled row view.
 */
package app.background;

import app.model.AttachmentInfo;
import app.model.BaseRecord;
import app.model.LeaveRecord;
import app.model.Link2;
import app.model.ValriVo;
import app.model.Notice;

import app.media.TextBuilder;
import app.valrivo.ValriVoFragment;
import app.model2.AppUtils;
import app.net.ToolbarHelper;
import app.reader.util.DownloadRequest;
import app.util.StringUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralravik.eclass.R;
import com.ralravik.eclass.announcement.AnnouncementListFragment;
import com.ralravik.eclass.announcement.AnnouncementViewHolder;
import com.ralravik.eclass.paymentByTng.EPaymentFragment;
import com.ralravik.eclass.paymentByTng.EPaymentRecordFragment;
import com.ralravik.eclass.paymentByTng.ItemViewHolder;
import com.ralravik.eclass.paymentByTng.ToPayFragment;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements Filterable so the list can obtain the ModeFilter through getFilter. Every
 * row-building path reads from items, and none of them reads from allItems.
 */
public final class RecordListAdapter extends BaseAdapter implements Filterable {
    /**
     * Set only by the constructors, to 0 through 4. No constructor sets any other value, so each
     * default branch below serves viewType 4.
     */
    public final int viewType;
    /**
     * Must stay paired with viewType. getView, isEnabled and the leave and payment branches cast
     * it to the fragment type that matches the mode, so a mismatched pair throws
     * ClassCastException on the first row.
     */
    public final Fragment host;
    /**
     * The constructors assign the caller's list reference itself, so later changes the caller
     * makes to that same list become visible here after notifyDataSetChanged. The field is public
     * and not final, so other code may also replace it.
     */
    public ArrayList items = new ArrayList();
    /**
     * Filled once in each constructor with addAll. It is a separate list that holds the same
     * element objects, so adding to or removing from the caller's list later does not change it.
     */
    public final ArrayList allItems = new ArrayList();
    /**
     * Built in each constructor with this adapter and a mode number that depends on the screen: 0
     * leave, 2 ValriVo, 5 announcements, 12 outstanding payments, 13 payment records.
     */
    public final Filter filter;

    /**
     * Announcement screen: viewType 2, filter mode 5. The filter is constructed before items is
     * assigned, so at that moment the adapter still holds its initial empty list.
     */
    public RecordListAdapter(AnnouncementListFragment announcementListFragment, ArrayList items) {
        this.viewType = 2;
        this.host = announcementListFragment;
        this.filter = new ModeFilter(this, 5);
        this.items = items;
        // A null list is stored in items first, and then addAll throws NullPointerException. An
        // empty list gives an adapter with a count of zero.
        this.allItems.addAll(items);
    }

    /**
     * Casts the element at the given position to BaseRecord. A position outside the current items
     * list throws IndexOutOfBoundsException from ArrayList.get.
     */
    public BaseRecord getAnnouncement(int position) {
        return (BaseRecord) this.items.get(position);
    }

    /**
     * Returning false for announcements makes the list ask isEnabled for each row, where page
     * status and school type decide whether a row can be clicked. Other modes keep the BaseAdapter
     * default.
     */
    @Override
    public boolean areAllItemsEnabled() {
        switch (this.viewType) {
            case 2:
                return false;
            default:
                return super.areAllItemsEnabled();
        }
    }

    /**
     * The leave branch calls this many times per row, and each call reads items.get(i) again, so
     * every call must return the same record while a row is being built.
     */
    public LeaveRecord getLeaveRecord(int i) {
        return (LeaveRecord) this.items.get(i);
    }

    @Override
    public final int getCount() {
        // Every branch returns items.size(). The count follows the list currently shown, not
        // allItems, so a shorter list assigned to items shrinks the view.
        switch (this.viewType) {
            case 0:
                return this.items.size();
            case 1:
                return this.items.size();
            case 2:
                return this.items.size();
            case 3:
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    @Override
    public final Filter getFilter() {
        // Every branch returns the same filter object, cast to ModeFilter.
        switch (this.viewType) {
            case 0:
                return (ModeFilter) this.filter;
            case 1:
                return (ModeFilter) this.filter;
            case 2:
                return (ModeFilter) this.filter;
            case 3:
                return (ModeFilter) this.filter;
            default:
                return (ModeFilter) this.filter;
        }
    }

    @Override
    public final Object getItem(int i) {
        // Returns the element at position i with a cast chosen by mode: LeaveRecord for 0,
        // BaseRecord for 1 and 2, Notice for 3, and AttachmentInfo for 4 or any other value. An
        // element of another type throws ClassCastException.
        switch (this.viewType) {
            case 0:
                return getLeaveRecord(i);
            case 1:
                return (BaseRecord) this.items.get(i);
            case 2:
                return getAnnouncement(i);
            case 3:
                return (Notice) this.items.get(i);
            default:
                return (AttachmentInfo) this.items.get(i);
        }
    }

    /**
     * Uses the position as the id in every mode. After items changes, the same id can therefore
     * refer to a different record, so callers should not keep ids across changes to the list.
     */
    @Override
    public final long getItemId(int i) {
        switch (this.viewType) {
            case 0:
                return i;
            case 1:
                return i;
            case 2:
                return i;
            case 3:
                return i;
            default:
                return i;
        }
    }

    /**
     * Builds one row for position i. The leave and ValriVo branches always inflate a new view and
     * ignore the recycled one, while announcements and outstanding payments reuse it through a
     * view holder kept in the view's tag. The payment-record branch reuses it only for a status it
     * does not list.
     */
    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // Shared by two branches. The ValriVo branch writes the formatted record date into it, and
        // the payment-record branch writes the transaction-type label. When neither assignment
        // happens, the empty string is what gets shown.
        String text = "";
        DateFormat dateFormat;

        switch (this.viewType) {
            // The generic holder slots hold, in order: time, reason, acceptance text, document
            // approval text, upload text, remaining days, upload icon, acceptance icon, document
            // icon and separator. The casts further down depend on this order.
            case 0: {
                RecordViewHolder recordViewHolder = new RecordViewHolder();
                ApplyLeaveFragment2 applyLeaveFragment2 = (ApplyLeaveFragment2) this.host;
                // Inflating with attachToRoot false lets the list attach the row itself. Each call
                // inflates a new view, so the visibility and size changes below never carry over
                // from another row.
                View inflate = LayoutInflater.from(applyLeaveFragment2.getActivity()).inflate(R.layout.leave_record_list_item, viewGroup, false);
                inflate.setTag(recordViewHolder);
                recordViewHolder.first = (TextView) inflate.findViewById(R.id.tv_leave_item_time);
                recordViewHolder.second = (TextView) inflate.findViewById(R.id.tv_leave_item_reason);
                recordViewHolder.third = (TextView) inflate.findViewById(R.id.tv_accepted_status_item);
                recordViewHolder.fourth = (TextView) inflate.findViewById(R.id.tv_leave_approve_status_item);
                recordViewHolder.fifth = (TextView) inflate.findViewById(R.id.tv_upload_file_item);
                recordViewHolder.sixth = (TextView) inflate.findViewById(R.id.tv_remain_days_item);
                recordViewHolder.seventh = (ImageView) inflate.findViewById(R.id.iv_file_upload_icon);
                recordViewHolder.eighth = (ImageView) inflate.findViewById(R.id.iv_accepted_check_icon);
                recordViewHolder.ninth = (ImageView) inflate.findViewById(R.id.iv_accepted_file_check_icon);
                LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.ll_epayment_transaction_record);
                recordViewHolder.tenth = (ImageView) inflate.findViewById(R.id.iv_leave_item_separator);
                RelativeLayout relativeLayout = (RelativeLayout) inflate.findViewById(R.id.rl_enotice_item_sign_status_layout);
                // Joins startDate with the weekday name in parentheses. AppUtils works the weekday
                // out from the same startDate string and names it through the fragment's app
                // context.
                String timeText = getLeaveRecord(i).startDate + " (" + AppUtils.getWeekdayName(AppUtils.getDayOfWeek(getLeaveRecord(i).startDate), applyLeaveFragment2.app) + ")";
                ((TextView) recordViewHolder.first).setText(timeText);
                // The leave type label is shown only when leaveApply exists, enableLeaveType is 1 and
                // leaveTypeId is above zero. For example, a leave type "Sick" with the reason
                // "Fever" gives "(Sick) Fever".
                String durationPrefix = (applyLeaveFragment2.leaveApply == null || applyLeaveFragment2.leaveApply.enableLeaveType != 1 || getLeaveRecord(i).leaveTypeId <= 0) ? "" : ViewUtils.concatThree("(", getLeaveRecord(i).leaveTypeName, ") ");
                // Calls equals on reason, so a null reason throws NullPointerException. An empty
                // reason shows the prefix followed by the no-reason resource string, for example
                // "(Sick) " and then that string.
                String reason = getLeaveRecord(i).reason;
                String reasonText = !reason.equals("") ? StringUtils.concat(durationPrefix, reason) : new StringBuilder(durationPrefix).append(applyLeaveFragment2.getResources().getString(R.string.apply_leave_no_reason)).toString();
                ((TextView) recordViewHolder.second).setText(reasonText);
                // When the fragment has no leaveApply settings, only the document views are
                // hidden, and the acceptance icon and text keep what the layout declares.
                if (applyLeaveFragment2.leaveApply != null) {
                    // When documents are required, the row depends on two levels. approvalStatus
                    // chooses the acceptance icon and text, and for approvalStatus 0 or 1,
                    // documentStatus (0, 1, 2 or other) chooses the document icon, the upload text
                    // and whether remaining days are shown.
                    if (applyLeaveFragment2.leaveApply.isRequireDocument != 0) {
                        int remainingDays;
                        // The remaining-days count is only shown in rows where a document still
                        // has to be uploaded, but it is worked out before the status checks for
                        // every row in this path.
                        try {
                            remainingDays = ApplyLeaveFragment2.getRemainDays(applyLeaveFragment2, applyLeaveFragment2.leaveApply, getLeaveRecord(i));
                        } catch (ParseException e) {
                            e.printStackTrace();
                            // A date that cannot be parsed counts as 0 remaining days rather than
                            // stopping the row from being built.
                            remainingDays = 0;
                        }
                        // approvalStatus 0 always shows the waiting icon and the to-be-accepted
                        // text in blue. Only the document views differ between the documentStatus
                        // cases below.
                        if (getLeaveRecord(i).approvalStatus == 0) {
                            // documentStatus 0 hides the document approval icon and text, shows
                            // the upload prompt in red, and shows the remaining days.
                            if (getLeaveRecord(i).documentStatus == 0) {
                                ((ImageView) recordViewHolder.eighth).setBackgroundResource(R.drawable.icon_waiting);
                                ViewUtils.setTextFromResource(applyLeaveFragment2, R.string.leave_apply_tobe_accept, (TextView) recordViewHolder.third);
                                ViewUtils.setTextColorFromResource(applyLeaveFragment2, R.color.leave_pending_blue, (TextView) recordViewHolder.third);
                                ((ImageView) recordViewHolder.ninth).setVisibility(View.GONE);
                                ((TextView) recordViewHolder.fourth).setVisibility(View.GONE);
                                ((ImageView) recordViewHolder.seventh).setBackgroundResource(R.drawable.icon_upload_file);
                                ViewUtils.setTextFromResource(applyLeaveFragment2, R.string.upload_file, (TextView) recordViewHolder.fifth);
                                ViewUtils.setTextColorFromResource(applyLeaveFragment2, R.color.leave_reject_red, (TextView) recordViewHolder.fifth);
                                ApplyLeaveFragment2.setRemainDaysText(applyLeaveFragment2, remainingDays, (TextView) recordViewHolder.sixth);
                            } else if (getLeaveRecord(i).documentStatus == 1) {
                                ((ImageView) recordViewHolder.eighth).setBackgroundResource(R.drawable.icon_waiting);
                                // documentStatus 1 shows the uploaded icon and text in green at
                                // 12sp, a waiting state for document approval, and hides the
                                // remaining days while keeping their space.
                                ViewUtils.setTextFromResource(applyLeaveFragment2, R.string.leave_apply_tobe_accept, (TextView) recordViewHolder.third);
                                ViewUtils.setTextColorFromResource(applyLeaveFragment2, R.color.leave_pending_blue, (TextView) recordViewHolder.third);
                                ((ImageView) recordViewHolder.ninth).setBackgroundResource(R.drawable.icon_waiting);
                                ViewUtils.setTextFromResource(applyLeaveFragment2, R.string.leave_apply_tobe_approval, (TextView) recordViewHolder.fourth);
                                ViewUtils.setTextColorFromResource(applyLeaveFragment2, R.color.leave_pending_blue, (TextView) recordViewHolder.fourth);
                                ((ImageView) recordViewHolder.seventh).setBackgroundResource(R.drawable.icon_upload_file_done);
                                ViewUtils.setTextFromResource(applyLeaveFragment2, R.string.already_upload_file, (TextView) recordViewHolder.fifth);
                                ((TextView) recordViewHolder.fifth).setTextSize(12.0f);
                                ViewUtils.setTextColorFromResource(applyLeaveFragment2, R.color.leave_approve_green, (TextView) recordViewHolder.fifth);
                                ((TextView) recordViewHolder.sixth).setVisibility(View.INVISIBLE);
                            } else if (getLeaveRecord(i).documentStatus == 2) {
                                ((ImageView) recordViewHolder.eighth).setBackgroundResource(R.drawable.icon_waiting);
                                // documentStatus 2 pairs a still-pending acceptance with an
                                // approved document, shown by the approve icon and green text in
                                // the document slot.
                                ViewUtils.setTextFromResource(applyLeaveFragment2, R.string.leave_apply_tobe_accept, (TextView) recordViewHolder.third);
                                ViewUtils.setTextColorFromResource(applyLeaveFragment2, R.color.leave_pending_blue, (TextView) recordViewHolder.third);
                                ((ImageView) recordViewHolder.ninth).setBackgroundResource(R.drawable.icon_approve);
                                ViewUtils.setTextFromResource(applyLeaveFragment2, R.string.leave_apply_approved, (TextView) recordViewHolder.fourth);
                                ViewUtils.setTextColorFromResource(applyLeaveFragment2, R.color.leave_approve_green, (TextView) recordViewHolder.fourth);
                                ((ImageView) recordViewHolder.seventh).setVisibility(View.VISIBLE);
                                ((ImageView) recordViewHolder.seventh).setBackgroundResource(R.drawable.icon_upload_file_done);
                                ViewUtils.setTextFromResource(applyLeaveFragment2, R.string.already_upload_file, (TextView) recordViewHolder.fifth);
                                ((TextView) recordViewHolder.fifth).setTextSize(12.0f);
                                ViewUtils.setTextColorFromResource(applyLeaveFragment2, R.color.leave_approve_green, (TextView) recordViewHolder.fifth);
                                ((TextView) recordViewHolder.sixth).setVisibility(View.INVISIBLE);
                            } else {
                                ((ImageView) recordViewHolder.eighth).setBackgroundResource(R.drawable.icon_waiting);
                                // Any other documentStatus value shows the reject icon and red
                                // text for the document, and again asks for an upload with the
                                // remaining days shown.
                                ViewUtils.setTextFromResource(applyLeaveFragment2, R.string.leave_apply_tobe_accept, (TextView) recordViewHolder.third);
                                ViewUtils.setTextColorFromResource(applyLeaveFragment2, R.color.leave_pending_blue, (TextView) recordViewHolder.third);
                                ((ImageView) recordViewHolder.ninth).setBackgroundResource(R.drawable.icon_reject);
                                ViewUtils.setTextFromResource(applyLeaveFragment2, R.string.upload_file_reject, (TextView) recordViewHolder.fourth);
                                ViewUtils.setTextColorFromResource(applyLeaveFragment2, R.color.leave_reject_red, (TextView) recordViewHolder.fourth);
                                ((ImageView) recordViewHolder.seventh).setVisibility(View.VISIBLE);
                                ((ImageView) recordViewHolder.seventh).setBackgroundResource(R.drawable.icon_upload_file);
                                ViewUtils.setTextFromResource(applyLeaveFragment2, R.string.upload_file, (TextView) recordViewHolder.fifth);
                                ViewUtils.setTextColorFromResource(applyLeaveFragment2, R.color.leave_reject_red, (TextView) recordViewHolder.fifth);
                                ApplyLeaveFragment2.setRemainDaysText(applyLeaveFragment2, remainingDays, (TextView) recordViewHolder.sixth);
                            }
                        } else if (getLeaveRecord(i).approvalStatus == 1) {
                            // Under approvalStatus 1, the acceptance slot shows the approve icon
                            // and green text, and the document slots follow the same
                            // documentStatus cases as the pending branch above.
                            if (getLeaveRecord(i).documentStatus == 0) {
                                ((ImageView) recordViewHolder.eighth).setBackgroundResource(R.drawable.icon_approve);
                                ViewUtils.setTextFromResource(applyLeaveFragment2, R.string.leave_apply_accepted, (TextView) recordViewHolder.third);
                                ViewUtils.setTextColorFromResource(applyLeaveFragment2, R.color.leave_approve_green, (TextView) recordViewHolder.third);
                                ((ImageView) recordViewHolder.ninth).setVisibility(View.GONE);
                                ((TextView) recordViewHolder.fourth).setVisibility(View.GONE);
                                ((ImageView) recordViewHolder.seventh).setBackgroundResource(R.drawable.icon_upload_file);
                                ViewUtils.setTextFromResource(applyLeaveFragment2, R.string.upload_file, (TextView) recordViewHolder.fifth);
                                ViewUtils.setTextColorFromResource(applyLeaveFragment2, R.color.leave_reject_red, (TextView) recordViewHolder.fifth);
                                // Only documentStatus 0 shows the remaining days under
                                // approvalStatus 1. Every other document state here hides them.
                                ApplyLeaveFragment2.setRemainDaysText(applyLeaveFragment2, remainingDays, (TextView) recordViewHolder.sixth);
                            } else if (getLeaveRecord(i).documentStatus == 1) {
                                ((ImageView) recordViewHolder.eighth).setBackgroundResource(R.drawable.icon_approve);
                                ViewUtils.setTextFromResource(applyLeaveFragment2, R.string.leave_apply_accepted, (TextView) recordViewHolder.third);
                                ViewUtils.setTextColorFromResource(applyLeaveFragment2, R.color.leave_approve_green, (TextView) recordViewHolder.third);
                                ((ImageView) recordViewHolder.ninth).setBackgroundResource(R.drawable.icon_waiting);
                                ViewUtils.setTextFromResource(applyLeaveFragment2, R.string.leave_apply_tobe_approval, (TextView) recordViewHolder.fourth);
                                ViewUtils.setTextColorFromResource(applyLeaveFragment2, R.color.leave_pending_blue, (TextView) recordViewHolder.fourth);
                                ((ImageView) recordViewHolder.seventh).setBackgroundResource(R.drawable.icon_upload_file_done);
                                ViewUtils.setTextFromResource(applyLeaveFragment2, R.string.already_upload_file, (TextView) recordViewHolder.fifth);
                                ((TextView) recordViewHolder.fifth).setTextSize(12.0f);
                                ViewUtils.setTextColorFromResource(applyLeaveFragment2, R.color.leave_approve_green, (TextView) recordViewHolder.fifth);
                                ((TextView) recordViewHolder.sixth).setVisibility(View.INVISIBLE);
                            } else if (getLeaveRecord(i).documentStatus == 2) {
                                ((ImageView) recordViewHolder.eighth).setBackgroundResource(R.drawable.icon_approve);
                                ViewUtils.setTextFromResource(applyLeaveFragment2, R.string.leave_apply_accepted, (TextView) recordViewHolder.third);
                                ViewUtils.setTextColorFromResource(applyLeaveFragment2, R.color.leave_approve_green, (TextView) recordViewHolder.third);
                                ((ImageView) recordViewHolder.ninth).setBackgroundResource(R.drawable.icon_approve);
                                ViewUtils.setTextFromResource(applyLeaveFragment2, R.string.leave_apply_approved, (TextView) recordViewHolder.fourth);
                                ViewUtils.setTextColorFromResource(applyLeaveFragment2, R.color.leave_approve_green, (TextView) recordViewHolder.fourth);
                                ((ImageView) recordViewHolder.seventh).setBackgroundResource(R.drawable.icon_upload_file_done);
                                ViewUtils.setTextFromResource(applyLeaveFragment2, R.string.already_upload_file, (TextView) recordViewHolder.fifth);
                                ((TextView) recordViewHolder.fifth).setTextSize(12.0f);
                                ViewUtils.setTextColorFromResource(applyLeaveFragment2, R.color.leave_approve_green, (TextView) recordViewHolder.fifth);
                                ((TextView) recordViewHolder.sixth).setVisibility(View.INVISIBLE);
                            } else {
                                ((ImageView) recordViewHolder.eighth).setBackgroundResource(R.drawable.icon_approve);
                                // Unlike the matching rejected-document case under approvalStatus
                                // 0, this branch keeps the uploaded icon and green 12sp text and
                                // hides the remaining days, while the document slot shows the
                                // rejection.
                                ViewUtils.setTextFromResource(applyLeaveFragment2, R.string.leave_apply_accepted, (TextView) recordViewHolder.third);
                                ViewUtils.setTextColorFromResource(applyLeaveFragment2, R.color.leave_approve_green, (TextView) recordViewHolder.third);
                                ((ImageView) recordViewHolder.ninth).setBackgroundResource(R.drawable.icon_reject);
                                ViewUtils.setTextFromResource(applyLeaveFragment2, R.string.upload_file_reject, (TextView) recordViewHolder.fourth);
                                ViewUtils.setTextColorFromResource(applyLeaveFragment2, R.color.leave_reject_red, (TextView) recordViewHolder.fourth);
                                ((ImageView) recordViewHolder.seventh).setBackgroundResource(R.drawable.icon_upload_file_done);
                                ViewUtils.setTextFromResource(applyLeaveFragment2, R.string.already_upload_file, (TextView) recordViewHolder.fifth);
                                ((TextView) recordViewHolder.fifth).setTextSize(12.0f);
                                ViewUtils.setTextColorFromResource(applyLeaveFragment2, R.color.leave_approve_green, (TextView) recordViewHolder.fifth);
                                ((TextView) recordViewHolder.sixth).setVisibility(View.INVISIBLE);
                            }
                        } else if (getLeaveRecord(i).approvalStatus == 2) {
                            ((ImageView) recordViewHolder.eighth).setBackgroundResource(R.drawable.icon_reject);
                            // A rejected leave hides every document view, whatever its
                            // documentStatus, so only the rejection icon and red text remain.
                            ViewUtils.setTextFromResource(applyLeaveFragment2, R.string.leave_apply_reject, (TextView) recordViewHolder.third);
                            ViewUtils.setTextColorFromResource(applyLeaveFragment2, R.color.leave_reject_red, (TextView) recordViewHolder.third);
                            ((ImageView) recordViewHolder.ninth).setVisibility(View.GONE);
                            ((TextView) recordViewHolder.fourth).setVisibility(View.GONE);
                            ((ImageView) recordViewHolder.seventh).setVisibility(View.GONE);
                            ((TextView) recordViewHolder.fifth).setVisibility(View.GONE);
                            ((TextView) recordViewHolder.sixth).setVisibility(View.GONE);
                        } else {
                            ((ImageView) recordViewHolder.eighth).setBackgroundResource(R.drawable.icon_cancel);
                            // Any approvalStatus other than 0, 1 or 2 is shown with the cancel
                            // icon, the cancel text and gray color, and all document views are
                            // hidden.
                            ViewUtils.setTextFromResource(applyLeaveFragment2, R.string.cancel, (TextView) recordViewHolder.third);
                            ViewUtils.setTextColorFromResource(applyLeaveFragment2, R.color.gray, (TextView) recordViewHolder.third);
                            ((ImageView) recordViewHolder.ninth).setVisibility(View.GONE);
                            ((TextView) recordViewHolder.fourth).setVisibility(View.GONE);
                            ((ImageView) recordViewHolder.seventh).setVisibility(View.GONE);
                            ((TextView) recordViewHolder.fifth).setVisibility(View.GONE);
                            ((TextView) recordViewHolder.sixth).setVisibility(View.GONE);
                        }
                    } else if (getLeaveRecord(i).approvalStatus == 0) {
                        ((ImageView) recordViewHolder.eighth).setBackgroundResource(R.drawable.icon_waiting);
                        // When no document is required, only approvalStatus matters: the same four
                        // cases choose the icon, text and color. The separator is made invisible
                        // here, which keeps its space, whereas the document-required path leaves
                        // it as the layout declares.
                        ViewUtils.setTextFromResource(applyLeaveFragment2, R.string.leave_apply_tobe_accept, (TextView) recordViewHolder.third);
                        ViewUtils.setTextColorFromResource(applyLeaveFragment2, R.color.leave_pending_blue, (TextView) recordViewHolder.third);
                        ((ImageView) recordViewHolder.ninth).setVisibility(View.GONE);
                        ((TextView) recordViewHolder.fourth).setVisibility(View.GONE);
                        ((ImageView) recordViewHolder.seventh).setVisibility(View.GONE);
                        ((TextView) recordViewHolder.fifth).setVisibility(View.GONE);
                        ((TextView) recordViewHolder.sixth).setVisibility(View.GONE);
                        ((ImageView) recordViewHolder.tenth).setVisibility(View.INVISIBLE);
                    } else if (getLeaveRecord(i).approvalStatus == 1) {
                        ((ImageView) recordViewHolder.eighth).setBackgroundResource(R.drawable.icon_approve);
                        ViewUtils.setTextFromResource(applyLeaveFragment2, R.string.leave_apply_accepted, (TextView) recordViewHolder.third);
                        ViewUtils.setTextColorFromResource(applyLeaveFragment2, R.color.leave_approve_green, (TextView) recordViewHolder.third);
                        ((ImageView) recordViewHolder.ninth).setVisibility(View.GONE);
                        ((TextView) recordViewHolder.fourth).setVisibility(View.GONE);
                        ((ImageView) recordViewHolder.seventh).setVisibility(View.GONE);
                        ((TextView) recordViewHolder.fifth).setVisibility(View.GONE);
                        ((TextView) recordViewHolder.sixth).setVisibility(View.GONE);
                        ((ImageView) recordViewHolder.tenth).setVisibility(View.INVISIBLE);
                    } else if (getLeaveRecord(i).approvalStatus == 2) {
                        ((ImageView) recordViewHolder.eighth).setBackgroundResource(R.drawable.icon_reject);
                        ViewUtils.setTextFromResource(applyLeaveFragment2, R.string.leave_apply_reject, (TextView) recordViewHolder.third);
                        ViewUtils.setTextColorFromResource(applyLeaveFragment2, R.color.leave_reject_red, (TextView) recordViewHolder.third);
                        ((ImageView) recordViewHolder.ninth).setVisibility(View.GONE);
                        ((TextView) recordViewHolder.fourth).setVisibility(View.GONE);
                        ((ImageView) recordViewHolder.seventh).setVisibility(View.GONE);
                        ((TextView) recordViewHolder.fifth).setVisibility(View.GONE);
                        ((TextView) recordViewHolder.sixth).setVisibility(View.GONE);
                        ((ImageView) recordViewHolder.tenth).setVisibility(View.INVISIBLE);
                    } else {
                        ((ImageView) recordViewHolder.eighth).setBackgroundResource(R.drawable.icon_cancel);
                        ViewUtils.setTextFromResource(applyLeaveFragment2, R.string.cancel, (TextView) recordViewHolder.third);
                        ViewUtils.setTextColorFromResource(applyLeaveFragment2, R.color.gray, (TextView) recordViewHolder.third);
                        ((ImageView) recordViewHolder.ninth).setVisibility(View.GONE);
                        ((TextView) recordViewHolder.fourth).setVisibility(View.GONE);
                        ((ImageView) recordViewHolder.seventh).setVisibility(View.GONE);
                        ((TextView) recordViewHolder.fifth).setVisibility(View.GONE);
                        ((TextView) recordViewHolder.sixth).setVisibility(View.GONE);
                        ((ImageView) recordViewHolder.tenth).setVisibility(View.INVISIBLE);
                    }
                } else {
                    ((ImageView) recordViewHolder.ninth).setVisibility(View.GONE);
                    ((TextView) recordViewHolder.fourth).setVisibility(View.GONE);
                    ((ImageView) recordViewHolder.seventh).setVisibility(View.GONE);
                    ((TextView) recordViewHolder.fifth).setVisibility(View.GONE);
                    ((TextView) recordViewHolder.sixth).setVisibility(View.GONE);
                }
                // Returns the view inflated for this call, so the list receives a new row on every
                // bind in this mode.
                return inflate;
            }
            // ValriVo rows show a category label with a colored background, the record name, a
            // time or meal slot, and a date that appears only on one tab.
            case 1: {
                // A DownloadRequest object is used here only as a tag that keeps references to the
                // row's views.
                DownloadRequest medicalNoteViewHolder = new DownloadRequest(1, false);
                ValriVoFragment valriVoFragment = (ValriVoFragment) this.host;
                View inflate = LayoutInflater.from(valriVoFragment.getActivity()).inflate(R.layout.medical_caring_list_item, viewGroup, false);
                inflate.setTag(medicalNoteViewHolder);
                medicalNoteViewHolder.labelView = (TextView) inflate.findViewById(R.id.tv_valrivo_item_charactor);
                medicalNoteViewHolder.detailView = (TextView) inflate.findViewById(R.id.tv_valrivo_item_detail);
                medicalNoteViewHolder.dateView = (TextView) inflate.findViewById(R.id.tv_valrivo_item_recorddate);
                medicalNoteViewHolder.timeView = (TextView) inflate.findViewById(R.id.tv_valrivo_item_recordtime);
                medicalNoteViewHolder.iconView = (ImageView) inflate.findViewById(R.id.iv_recordtime_icon);
                // Items for this screen must be ValriVo records. Any other element type
                // throws ClassCastException here.
                ValriVo valriVo = (ValriVo) (BaseRecord) this.items.get(i);
                int colorKey;
                // charactor is compared with equals, so a null value throws NullPointerException.
                // An unrecognized value gets the log label and the key for "log".
                if (valriVo.charactor.equals("bowel")) {
                    ((TextView) medicalNoteViewHolder.labelView).setText(R.string.bowel);
                    // The background key comes from AppUtils.sumCharCodes applied to the category
                    // word. Sleep instead uses the fixed value 200.
                    colorKey = AppUtils.sumCharCodes("bowel");
                } else if (valriVo.charactor.equals("sleep")) {
                    ((TextView) medicalNoteViewHolder.labelView).setText(R.string.sleep);
                    colorKey = 200;
                } else if (valriVo.charactor.equals("meal")) {
                    ((TextView) medicalNoteViewHolder.labelView).setText(R.string.meal);
                    colorKey = AppUtils.sumCharCodes("meal");
                } else {
                    ((TextView) medicalNoteViewHolder.labelView).setText(R.string.log);
                    colorKey = AppUtils.sumCharCodes("log");
                }
                ((TextView) medicalNoteViewHolder.labelView).setBackgroundResource(AppUtils.getMaterialColor(colorKey));
                ((TextView) medicalNoteViewHolder.detailView).setText(valriVo.name);
                // Meal records put their meal section in the time slot and hide the clock icon.
                // Other categories show the record time with the icon visible.
                if (valriVo.charactor.equals("meal")) {
                    TextView timeView = (TextView) medicalNoteViewHolder.timeView;
                    Context context = valriVoFragment.app;
                    String mealType = valriVo.mealSection;
                    // Breakfast, Lunch and Dinner are swapped for localized strings, matched
                    // exactly and with case. Any other section text is shown unchanged, and a null
                    // section throws NullPointerException.
                    if (mealType.equals("Breakfast")) {
                        mealType = context.getString(R.string.mc_breakfast);
                    } else if (mealType.equals("Lunch")) {
                        mealType = context.getString(R.string.mc_lunch);
                    } else if (mealType.equals("Dinner")) {
                        mealType = context.getString(R.string.mc_dinner);
                    }
                    timeView.setText(mealType);
                    ((ImageView) medicalNoteViewHolder.iconView).setVisibility(View.GONE);
                } else {
                    // Parsing and then formatting with the same pattern normalizes the time. For
                    // example, "9:5" parses as 09:05 and is shown as "09:05", and "08:30:00" is
                    // read only up to the minutes and shown as "08:30".
                    dateFormat = new SimpleDateFormat("HH:mm");
                    String recordTime;
                    try {
                        recordTime = dateFormat.format(dateFormat.parse(valriVo.recordTime)).toString();
                    } catch (ParseException e2) {
                        e2.printStackTrace();
                        // A time that cannot be parsed leaves the slot empty, but the clock icon
                        // below is still made visible.
                        recordTime = "";
                    }
                    ((TextView) medicalNoteViewHolder.timeView).setText(recordTime);
                    ((ImageView) medicalNoteViewHolder.iconView).setVisibility(View.VISIBLE);
                }
                // The date appears only when the fragment's selectedTab is 1. It is parsed and
                // reformatted as year-month-day, so any trailing text after the date part is
                // dropped.
                if (valriVoFragment.selectedTab == 1) {
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        // If parsing fails, text keeps the empty string it started with, and the
                        // date view is cleared.
                        text = dateFormat.format(dateFormat.parse(valriVo.recordDate)).toString();
                    } catch (ParseException e3) {
                        e3.printStackTrace();
                    }
                    ((TextView) medicalNoteViewHolder.dateView).setText(text);
                } else {
                    ((TextView) medicalNoteViewHolder.dateView).setText("");
                }
                return inflate;
            }
            // Announcement rows recycle views. The holder is created and stored in the tag only
            // when a new view is inflated.
            case 2: {
                AnnouncementViewHolder announcementViewHolder;
                AnnouncementListFragment announcementListFragment = (AnnouncementListFragment) this.host;
                if (view == null) {
                    announcementViewHolder = new AnnouncementViewHolder();
                    view = LayoutInflater.from(announcementListFragment.getActivity()).inflate(R.layout.announcement_list_item, viewGroup, false);
                    announcementViewHolder.titleView = (TextView) view.findViewById(R.id.tv_announcement_item_title);
                    announcementViewHolder.dateView = (TextView) view.findViewById(R.id.tv_announcement_item_time);
                    announcementViewHolder.posterView = (TextView) view.findViewById(R.id.tv_announcement_item_post_name);
                    announcementViewHolder.iconView = (ImageView) view.findViewById(R.id.iv_announcement_item_unsign_circle);
                    announcementViewHolder.pinView = (ImageView) view.findViewById(R.id.iv_announcement_item_pin);
                    view.setTag(announcementViewHolder);
                } else {
                    // Reuse assumes every recycled view in this list came from this branch. A tag
                    // of another type throws ClassCastException.
                    announcementViewHolder = (AnnouncementViewHolder) view.getTag();
                }
                String title = this.getAnnouncement(i).name;
                announcementViewHolder.titleView.setText(this.getAnnouncement(i).name);
                Timestamp timestamp = this.getAnnouncement(i).timestamp;
                timestamp.toString();
                dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // Formats the Timestamp as year-month-day in the device's default time zone, so
                // the time of day is not shown.
                announcementViewHolder.dateView.setText(dateFormat.format(timestamp));
                // Both outcomes set visibility explicitly, so a recycled row never keeps the
                // marker from the record it showed before. The marker appears only when getCount
                // returns 0, and INVISIBLE keeps its space.
                if (this.getAnnouncement(i).getCount() == 0) {
                    announcementViewHolder.iconView.setVisibility(View.VISIBLE);
                } else {
                    announcementViewHolder.iconView.setVisibility(View.INVISIBLE);
                }
                // The pin appears only when getLevel returns 1. Any other level hides it while
                // keeping its space, which also resets recycled rows.
                if (this.getAnnouncement(i).getLevel() == 1) {
                    announcementViewHolder.pinView.setVisibility(View.VISIBLE);
                } else {
                    announcementViewHolder.pinView.setVisibility(View.INVISIBLE);
                }
                // Only records whose kind is 5 show the poster line. They are cast to Link2, so a
                // kind-5 record of another class throws ClassCastException.
                if (this.getAnnouncement(i).kind == 5) {
                    Link2 link = (Link2) this.getAnnouncement(i);
                    announcementViewHolder.posterView.setVisibility(View.VISIBLE);
                    announcementViewHolder.posterView.setText(link.icon);
                } else {
                    // GONE removes the poster line from the layout and clears it from a recycled
                    // row that last showed a kind-5 record.
                    announcementViewHolder.posterView.setVisibility(View.GONE);
                }
                return view;
            }
            // Outstanding-payment rows recycle views and show the title, the amount, a deadline in
            // red, and a pay button whose icon depends on the fragment's payment flags.
            case 3: {
                ToPayFragment toPayFragment = (ToPayFragment) this.host;
                ItemViewHolder itemViewHolder;
                View itemView;
                if (view == null) {
                    itemView = LayoutInflater.from(toPayFragment.getActivity()).inflate(R.layout.outstanding_payment_list_item_tng, viewGroup, false);
                    itemViewHolder = new ItemViewHolder();
                    itemViewHolder.labelView = (TextView) itemView.findViewById(R.id.tv_outstanding_payment_item_title);
                    itemViewHolder.valueView = (TextView) itemView.findViewById(R.id.tv_outstanding_payment_amount);
                    itemViewHolder.statusView = (TextView) itemView.findViewById(R.id.tv_outstanding_payment_deadline);
                    itemViewHolder.actionButton = (Button) itemView.findViewById(R.id.tngpay_button);
                    itemView.setTag(itemViewHolder);
                } else {
                    // The recycled view becomes the returned row, and its holder comes from the
                    // tag set when it was first inflated.
                    itemViewHolder = (ItemViewHolder) view.getTag();
                    itemView = view;
                }
                // The Notice field title is shown as the title, subtitle as the amount after a "$"
                // sign, and time as the deadline date, which is always shown in red.
                itemViewHolder.labelView.setText(((Notice) this.items.get(i)).title);
                TextView valueView = itemViewHolder.valueView;
                SharedPreferences preferences = EPaymentFragment.prefs;
                valueView.setText("$" + ((Notice) this.items.get(i)).subtitle);
                // DateFormat.format accepts a Date or a Number. Any other type in the Notice time
                // field throws IllegalArgumentException.
                itemViewHolder.statusView.setText(new SimpleDateFormat("yyyy-MM-dd").format(((Notice) this.items.get(i)).time));
                itemViewHolder.statusView.setTextColor(toPayFragment.getResources().getColor(R.color.red));
                // The flags are checked in a fixed order, and the first true one decides the icon.
                // If two are set, the earlier one wins. If none are set, the button keeps the
                // background and text it already has.
                if (toPayFragment.isAlipay) {
                    itemViewHolder.actionButton.setBackgroundResource(R.drawable.icon_alipay);
                    itemViewHolder.actionButton.setText("");
                } else if (toPayFragment.isTapAndGo) {
                    itemViewHolder.actionButton.setBackgroundResource(R.drawable.icon_tapngo);
                    itemViewHolder.actionButton.setText("");
                } else if (toPayFragment.isFps) {
                    // Only the app language "en" gets the first icon variant. Every other language
                    // gets the alternative variant.
                    if (AppUtils.getAppLanguage().equals("en")) {
                        itemViewHolder.actionButton.setBackgroundResource(R.drawable.icon_fps);
                    } else {
                        itemViewHolder.actionButton.setBackgroundResource(R.drawable.icon_fps_tc);
                    }
                    // The text is cleared so that only the background icon shows on the button.
                    itemViewHolder.actionButton.setText("");
                } else if (toPayFragment.isVisaMaster) {
                    itemViewHolder.actionButton.setBackgroundResource(R.drawable.icon_visa_master);
                    itemViewHolder.actionButton.setText("");
                } else if (toPayFragment.isWeChatPay) {
                    itemViewHolder.actionButton.setBackgroundResource(R.drawable.icon_wechat_pay);
                    itemViewHolder.actionButton.setText("");
                } else if (toPayFragment.isMultiplePayment) {
                    if (AppUtils.getAppLanguage().equals("en")) {
                        itemViewHolder.actionButton.setBackgroundResource(R.drawable.icon_multiple_pay);
                    } else {
                        itemViewHolder.actionButton.setBackgroundResource(R.drawable.icon_multiple_pay_tc);
                    }
                    itemViewHolder.actionButton.setText("");
                }
                // Each bind attaches a new listener that carries the current position, the code 4
                // and this adapter. On a recycled row this replaces the old listener, so a click
                // always refers to the record now shown.
                itemViewHolder.actionButton.setOnClickListener(new ActionClickListener(i, 4, this));
                return itemView;
            }
            // Payment-record rows are used for viewType 4 and any other value. The status chooses
            // both the transaction-type label and whether the debit or credit layout is inflated.
            default: {
                RecordViewHolder holder = new RecordViewHolder();
                AttachmentInfo attachmentInfo = (AttachmentInfo) this.items.get(i);
                EPaymentRecordFragment ePaymentRecordFragment = (EPaymentRecordFragment) this.host;
                View itemView;
                // Statuses 2, 3, 4 and 6 through 10 get the debit layout. Statuses 1, 5, 11, 21
                // through 24 and 26 through 40 get a credit layout. Any other status, such as 25,
                // falls to the default case.
                switch (attachmentInfo.status) {
                    case 1:
                        text = ePaymentRecordFragment.getResources().getString(R.string.prepay);
                        // ToolbarHelper.inflate is given the fragment, the layout, the parent and
                        // false, mirroring the LayoutInflater call in the other branches.
                        itemView = ToolbarHelper.inflate(ePaymentRecordFragment, R.layout.transaction_payment_credit_list_item_tng, viewGroup, false);
                        break;
                    case 2:
                        text = ePaymentRecordFragment.getResources().getString(R.string.payment);
                        itemView = ToolbarHelper.inflate(ePaymentRecordFragment, R.layout.transaction_payment_debit_list_item_tng, viewGroup, false);
                        break;
                    case 3:
                        text = ePaymentRecordFragment.getResources().getString(R.string.sales);
                        itemView = ToolbarHelper.inflate(ePaymentRecordFragment, R.layout.transaction_payment_debit_list_item_tng, viewGroup, false);
                        break;
                    case 4:
                        text = ePaymentRecordFragment.getResources().getString(R.string.transaction_to);
                        itemView = ToolbarHelper.inflate(ePaymentRecordFragment, R.layout.transaction_payment_debit_list_item_tng, viewGroup, false);
                        break;
                    case 5:
                        text = ePaymentRecordFragment.getResources().getString(R.string.transaction_from);
                        itemView = ToolbarHelper.inflate(ePaymentRecordFragment, R.layout.transaction_payment_credit_list_item_tng, viewGroup, false);
                        break;
                    case 6:
                        text = ePaymentRecordFragment.getResources().getString(R.string.cancel_payment);
                        itemView = ToolbarHelper.inflate(ePaymentRecordFragment, R.layout.transaction_payment_debit_list_item_tng, viewGroup, false);
                        break;
                    case 7:
                        text = ePaymentRecordFragment.getResources().getString(R.string.refund);
                        itemView = ToolbarHelper.inflate(ePaymentRecordFragment, R.layout.transaction_payment_debit_list_item_tng, viewGroup, false);
                        break;
                    case 8:
                        text = ePaymentRecordFragment.getResources().getString(R.string.pps_fee);
                        itemView = ToolbarHelper.inflate(ePaymentRecordFragment, R.layout.transaction_payment_debit_list_item_tng, viewGroup, false);
                        break;
                    case 9:
                        text = ePaymentRecordFragment.getResources().getString(R.string.cancel_deposit);
                        itemView = ToolbarHelper.inflate(ePaymentRecordFragment, R.layout.transaction_payment_debit_list_item_tng, viewGroup, false);
                        break;
                    case 10:
                        text = ePaymentRecordFragment.getResources().getString(R.string.donation_to_school);
                        itemView = ToolbarHelper.inflate(ePaymentRecordFragment, R.layout.transaction_payment_debit_list_item_tng, viewGroup, false);
                        break;
                    case 11:
                        text = ePaymentRecordFragment.getResources().getString(R.string.pos_refund);
                        itemView = ToolbarHelper.inflate(ePaymentRecordFragment, R.layout.transaction_payment_credit_list_item_tng, viewGroup, false);
                        break;
                    case 21:
                        text = ePaymentRecordFragment.getResources().getString(R.string.top_up_pps);
                        itemView = ToolbarHelper.inflate(ePaymentRecordFragment, R.layout.transaction_payment_credit_list_item_tng, viewGroup, false);
                        break;
                    case 22:
                        text = ePaymentRecordFragment.getResources().getString(R.string.top_up_cash_deposit);
                        itemView = ToolbarHelper.inflate(ePaymentRecordFragment, R.layout.transaction_payment_credit_list_item_tng, viewGroup, false);
                        break;
                    case 23:
                        text = ePaymentRecordFragment.getResources().getString(R.string.top_up_add_value_machine);
                        itemView = ToolbarHelper.inflate(ePaymentRecordFragment, R.layout.transaction_payment_credit_list_item_tng, viewGroup, false);
                        break;
                    case 24:
                        text = ePaymentRecordFragment.getResources().getString(R.string.top_up_auto_pay);
                        itemView = ToolbarHelper.inflate(ePaymentRecordFragment, R.layout.transaction_payment_credit_list_item_tng, viewGroup, false);
                        break;
                    case 26:
                        text = ePaymentRecordFragment.getResources().getString(R.string.top_up_bank_transfer);
                        itemView = ToolbarHelper.inflate(ePaymentRecordFragment, R.layout.transaction_payment_credit_list_item_tng, viewGroup, false);
                        break;
                    case 27:
                        text = ePaymentRecordFragment.getResources().getString(R.string.top_up_cheque_deposit);
                        itemView = ToolbarHelper.inflate(ePaymentRecordFragment, R.layout.transaction_payment_credit_list_item_tng, viewGroup, false);
                        break;
                    case 28:
                        text = ePaymentRecordFragment.getResources().getString(R.string.top_up_tng);
                        itemView = ToolbarHelper.inflate(ePaymentRecordFragment, R.layout.transaction_payment_credit_list_item_tng, viewGroup, false);
                        break;
                    case 29:
                        text = ePaymentRecordFragment.getResources().getString(R.string.top_up_alipay_hk);
                        itemView = ToolbarHelper.inflate(ePaymentRecordFragment, R.layout.transaction_payment_credit_list_item_tng, viewGroup, false);
                        break;
                    case 30:
                        text = ePaymentRecordFragment.getResources().getString(R.string.top_up_fps);
                        itemView = ToolbarHelper.inflate(ePaymentRecordFragment, R.layout.transaction_payment_credit_list_item_tng, viewGroup, false);
                        break;
                    case 31:
                        text = ePaymentRecordFragment.getResources().getString(R.string.top_up_tapandgo);
                        itemView = ToolbarHelper.inflate(ePaymentRecordFragment, R.layout.transaction_payment_credit_list_item_tng, viewGroup, false);
                        break;
                    case 32:
                        text = ePaymentRecordFragment.getResources().getString(R.string.top_up_visamaster);
                        itemView = ToolbarHelper.inflate(ePaymentRecordFragment, R.layout.transaction_payment_credit_list_item_tng, viewGroup, false);
                        break;
                    case 33:
                        text = ePaymentRecordFragment.getResources().getString(R.string.top_up_wechat_pay);
                        itemView = ToolbarHelper.inflate(ePaymentRecordFragment, R.layout.transaction_payment_credit_list_item_tng, viewGroup, false);
                        break;
                    case 34:
                        text = ePaymentRecordFragment.getResources().getString(R.string.top_up_alipay_cn);
                        itemView = ToolbarHelper.inflate(ePaymentRecordFragment, R.layout.transaction_payment_credit_list_item_tng, viewGroup, false);
                        break;
                    case 35:
                        text = ePaymentRecordFragment.getResources().getString(R.string.top_up_unionpay);
                        itemView = ToolbarHelper.inflate(ePaymentRecordFragment, R.layout.transaction_payment_credit_list_item_tng, viewGroup, false);
                        break;
                    case 36:
                        text = ePaymentRecordFragment.getResources().getString(R.string.top_up_visa);
                        itemView = ToolbarHelper.inflate(ePaymentRecordFragment, R.layout.transaction_payment_credit_list_item_tng, viewGroup, false);
                        break;
                    case 37:
                        text = ePaymentRecordFragment.getResources().getString(R.string.top_up_master);
                        itemView = ToolbarHelper.inflate(ePaymentRecordFragment, R.layout.transaction_payment_credit_list_item_tng, viewGroup, false);
                        break;
                    case 38:
                        text = ePaymentRecordFragment.getResources().getString(R.string.top_up_ppsapp);
                        itemView = ToolbarHelper.inflate(ePaymentRecordFragment, R.layout.transaction_payment_credit_list_item_tng, viewGroup, false);
                        break;
                    case 39:
                        text = ePaymentRecordFragment.getResources().getString(R.string.top_up_octopus);
                        itemView = ToolbarHelper.inflate(ePaymentRecordFragment, R.layout.transaction_payment_credit_list_item_tng, viewGroup, false);
                        break;
                    case 40:
                        text = ePaymentRecordFragment.getResources().getString(R.string.top_up_lusopay);
                        // Status 40 is the only listed status that uses this other credit layout.
                        // Its views are still looked up below with the same credit view ids.
                        itemView = ToolbarHelper.inflate(ePaymentRecordFragment, R.layout.transaction_payment_credit_list_item, viewGroup, false);
                        break;
                    // Only this case reuses the recycled view, and the layout chosen for a new
                    // view follows the same excludedIds test that picks the view ids below.
                    default:
                        // Any status not listed above reuses the incoming convertView when there is
                        // one, otherwise inflates the layout matching the id set chosen below, and
                        // leaves the type text as the empty string set at the top of getView.
                        itemView = view != null ? view : ToolbarHelper.inflate(ePaymentRecordFragment, Arrays.asList(ePaymentRecordFragment.excludedIds).contains(attachmentInfo.status) ? R.layout.transaction_payment_debit_list_item_tng : R.layout.transaction_payment_credit_list_item_tng, viewGroup, false);
                        break;
                }
                // A new holder is stored in the tag on every bind, replacing whatever a recycled
                // view carried.
                itemView.setTag(holder);
                // Which view ids are looked up depends on excludedIds, not on which layout was
                // inflated above. A status whose layout and excludedIds membership disagree finds
                // no views, and the setText calls below then throw NullPointerException.
                if (Arrays.asList(ePaymentRecordFragment.excludedIds).contains(attachmentInfo.status)) {
                    holder.fifth = (TextView) itemView.findViewById(R.id.tv_transaction_record_debit_item_time);
                    holder.sixth = (TextView) itemView.findViewById(R.id.tv_transaction_record_debit_item_title);
                    holder.seventh = (TextView) itemView.findViewById(R.id.tv_transaction_record_debit_item_sp);
                    holder.eighth = (TextView) itemView.findViewById(R.id.tv_transaction_record_debit_itemtype);
                    holder.ninth = (TextView) itemView.findViewById(R.id.tv_transaction_record_debit_item_amount);
                    holder.tenth = (TextView) itemView.findViewById(R.id.tv_transaction_record_debit_item_amount2);
                    ((TextView) holder.seventh).setVisibility(View.GONE);
                    // The channel line is shown only for status 2 with a non-empty thumbnail. The
                    // code is matched exactly, with case, against the listed names, and any other
                    // code leaves the line hidden.
                    if (attachmentInfo.status == 2 && attachmentInfo.thumbnail != null && !attachmentInfo.thumbnail.isEmpty()) {
                        switch (attachmentInfo.thumbnail) {
                            case "ALIPAY":
                                ((TextView) holder.seventh).setText(ePaymentRecordFragment.application.getString(R.string.payment_string_alipay_hk));
                                ((TextView) holder.seventh).setVisibility(View.VISIBLE);
                                break;
                            case "ALIPAYCN":
                                ((TextView) holder.seventh).setText(ePaymentRecordFragment.application.getString(R.string.payment_string_alipay_cn));
                                ((TextView) holder.seventh).setVisibility(View.VISIBLE);
                                break;
                            case "LUSOPAY":
                                ((TextView) holder.seventh).setText(ePaymentRecordFragment.application.getString(R.string.payment_string_lusopay));
                                ((TextView) holder.seventh).setVisibility(View.VISIBLE);
                                break;
                            case "MASTERCYBERSOURCE":
                                ((TextView) holder.seventh).setText(ePaymentRecordFragment.application.getString(R.string.payment_string_master));
                                ((TextView) holder.seventh).setVisibility(View.VISIBLE);
                                break;
                            case "UNIONPAY":
                                ((TextView) holder.seventh).setText(ePaymentRecordFragment.application.getString(R.string.payment_string_unionpay));
                                ((TextView) holder.seventh).setVisibility(View.VISIBLE);
                                break;
                            case "TAPANDGO":
                                ((TextView) holder.seventh).setText(ePaymentRecordFragment.application.getString(R.string.payment_string_tagandgo));
                                ((TextView) holder.seventh).setVisibility(View.VISIBLE);
                                break;
                            case "TNG":
                                ((TextView) holder.seventh).setText(ePaymentRecordFragment.application.getString(R.string.payment_string_tng));
                                ((TextView) holder.seventh).setVisibility(View.VISIBLE);
                                break;
                            case "FPS":
                                ((TextView) holder.seventh).setText(ePaymentRecordFragment.application.getString(R.string.payment_string_fps));
                                ((TextView) holder.seventh).setVisibility(View.VISIBLE);
                                break;
                            case "VISAMASTER":
                                ((TextView) holder.seventh).setText(ePaymentRecordFragment.application.getString(R.string.payment_string_visamaster));
                                ((TextView) holder.seventh).setVisibility(View.VISIBLE);
                                break;
                            case "OCTOPUS":
                                ((TextView) holder.seventh).setText(ePaymentRecordFragment.application.getString(R.string.payment_string_octopus));
                                ((TextView) holder.seventh).setVisibility(View.VISIBLE);
                                break;
                            case "WECHAT":
                                ((TextView) holder.seventh).setText(ePaymentRecordFragment.application.getString(R.string.payment_string_wechat_pay));
                                ((TextView) holder.seventh).setVisibility(View.VISIBLE);
                                break;
                            case "PPSAPP":
                                ((TextView) holder.seventh).setText(ePaymentRecordFragment.application.getString(R.string.payment_string_pps));
                                ((TextView) holder.seventh).setVisibility(View.VISIBLE);
                                break;
                            case "VISACYBERSOURCE":
                                ((TextView) holder.seventh).setText(ePaymentRecordFragment.application.getString(R.string.payment_string_visa));
                                ((TextView) holder.seventh).setVisibility(View.VISIBLE);
                                break;
                            // An unknown channel code leaves the line hidden by the GONE set just
                            // before this check.
                            default:
                                break;
                        }
                    }
                    // A null createdAt leaves the time text as the layout declares it.
                    if (attachmentInfo.createdAt != null) {
                        ((TextView) holder.fifth).setText(new SimpleDateFormat("yyyy-MM-dd").format(attachmentInfo.createdAt));
                    }
                    // The url field is what fills the title text on debit rows.
                    if (attachmentInfo.url != null) {
                        ((TextView) holder.sixth).setText(attachmentInfo.url);
                    }
                    // The type field is shown as the amount with a "$" prefix, for example "50"
                    // becomes "$50", in red.
                    if (attachmentInfo.type != null) {
                        TextView amountView = (TextView) holder.ninth;
                        SharedPreferences preferences = EPaymentFragment.prefs;
                        amountView.setText("$" + attachmentInfo.type);
                        ((TextView) holder.ninth).setTextColor(ePaymentRecordFragment.getResources().getColor(R.color.red));
                    }
                    ((TextView) holder.tenth).setVisibility(View.GONE);
                    // text starts as the empty string and otherwise holds a resource string, so
                    // this label is set for every row, and for an unlisted status it is set to
                    // empty.
                    if (text != null) {
                        ((TextView) holder.eighth).setText(text);
                        ((TextView) holder.eighth).setTextColor(ePaymentRecordFragment.getResources().getColor(R.color.red));
                    }
                    // Statuses 6 and 7 switch the label and amount to the refill color. This has
                    // to run after the red color is set above, or the red would win.
                    if (attachmentInfo.status == 6 || attachmentInfo.status == 7) {
                        ((TextView) holder.eighth).setTextColor(ePaymentRecordFragment.getResources().getColor(R.color.refill));
                        ((TextView) holder.ninth).setTextColor(ePaymentRecordFragment.getResources().getColor(R.color.refill));
                    }
                } else {
                    // Credit rows use their own view ids. Only time, type, amount and a second
                    // amount view are looked up here.
                    holder.first = (TextView) itemView.findViewById(R.id.tv_transaction_record_credit_item_time);
                    holder.second = (TextView) itemView.findViewById(R.id.tv_transaction_record_credit_itemtype);
                    holder.third = (TextView) itemView.findViewById(R.id.tv_transaction_record_credit_item_amount);
                    holder.fourth = (TextView) itemView.findViewById(R.id.tv_transaction_record_credit_item_amount2);
                    // As on debit rows, a null createdAt or a null type leaves that view as the
                    // layout declares it.
                    if (attachmentInfo.createdAt != null) {
                        ((TextView) holder.first).setText(new SimpleDateFormat("yyyy-MM-dd").format(attachmentInfo.createdAt));
                    }
                    if (text != null) {
                        ((TextView) holder.second).setText(text);
                    }
                    if (attachmentInfo.type != null) {
                        TextView amountView = (TextView) holder.third;
                        SharedPreferences preferences = EPaymentFragment.prefs;
                        amountView.setText("$" + attachmentInfo.type);
                    }
                    ((TextView) holder.fourth).setVisibility(View.GONE);
                    // Membership in supportedIds gives the label and amount the refill color.
                    // Every other credit status gets the refund color.
                    if (Arrays.asList(ePaymentRecordFragment.supportedIds).contains(attachmentInfo.status)) {
                        ((TextView) holder.second).setTextColor(ePaymentRecordFragment.getResources().getColor(R.color.refill));
                        ((TextView) holder.third).setTextColor(ePaymentRecordFragment.getResources().getColor(R.color.refill));
                    } else {
                        ((TextView) holder.second).setTextColor(ePaymentRecordFragment.getResources().getColor(R.color.refund));
                        ((TextView) holder.third).setTextColor(ePaymentRecordFragment.getResources().getColor(R.color.refund));
                    }
                }
                // Returns either a new view or, for an unlisted status, the recycled one, which
                // now carries the fresh holder.
                return itemView;
            }
        }
    }

    @Override
    public boolean isEnabled(int i) {
        // Announcement rows are disabled only when pageStatus is 2 and the school type is "P". For
        // pageStatus 2 and type "S" they stay enabled. For any other pageStatus, schoolRecord is
        // not read at all, because the || check stops early.
        switch (this.viewType) {
            case 2:
                AnnouncementListFragment announcementListFragment = (AnnouncementListFragment) this.host;
                return announcementListFragment.pageStatus != 2 || !announcementListFragment.schoolRecord.schoolType.equals("P");
            // Outstanding-payment rows are not clickable as list items. Their pay button still
            // reacts through the listener set in getView.
            case 3:
                return false;
            case 4:
                return false;
            // Leave and ValriVo rows keep the BaseAdapter default.
            default:
                return super.isEnabled(i);
        }
    }

    /**
     * ValriVo screen: viewType 1, filter mode 2. Like the other constructors, it stores the
     * caller's list and copies its elements into allItems.
     */
    public RecordListAdapter(ValriVoFragment valriVoFragment, ArrayList serviceRecordItem) {
        this.viewType = 1;
        this.host = valriVoFragment;
        this.filter = new ModeFilter(this, 2);
        this.items = serviceRecordItem;
        this.allItems.addAll(serviceRecordItem);
    }

    /**
     * Payment-record screen: viewType 4, which no switch lists by number except isEnabled, so
     * getItem and getView handle it in their default branches. The filter uses mode 13.
     */
    public RecordListAdapter(EPaymentRecordFragment f, ArrayList items) {
        this.viewType = 4;
        this.host = f;
        this.filter = new ModeFilter(this, 13);
        this.items = items;
        this.allItems.addAll(items);
    }

    /**
     * Leave screen: viewType 0, filter mode 0. getView reads leaveApply and resources from this
     * fragment, which must be attached to an activity when rows are built.
     */
    public RecordListAdapter(ApplyLeaveFragment2 applyLeaveFragment2, ArrayList applyLeaveRecordItems) {
        this.viewType = 0;
        this.host = applyLeaveFragment2;
        this.filter = new ModeFilter(this, 0);
        this.items = applyLeaveRecordItems;
        this.allItems.addAll(applyLeaveRecordItems);
    }

    /**
     * Outstanding-payment screen: viewType 3, filter mode 12. The fragment's payment flags are
     * read on every bind, so changing them takes effect after the list is refreshed.
     */
    public RecordListAdapter(ToPayFragment toPayFragment, ArrayList outstandingPaymentItems) {
        this.viewType = 3;
        this.host = toPayFragment;
        this.filter = new ModeFilter(this, 12);
        this.items = outstandingPaymentItems;
        this.allItems.addAll(outstandingPaymentItems);
    }
}
