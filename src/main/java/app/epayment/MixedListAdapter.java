/*
 * Serves as one BaseAdapter for seven list screens, with the screen chosen by the constructor
 * used. Each constructor fixes the final type code and the host fragment, and getCount, getItem,
 * getItemId, getView and isEnabled all switch on that code. While binding a row, getView casts the
 * host back to its concrete fragment class and reads that fragment's fields, such as account,
 * user, database handles, request queue and flags. Codes 0 to 5 cover outstanding payments,
 * transaction records, current and past card reprint applications, accounts and calendar events,
 * and the default branch draws attendance days. Only code 0 and the attendance branch reuse
 * recycled views; the other branches inflate a fresh row on every call.
 */
package app.epayment;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import app.background.ActionClickListener;
import app.background.ClickHandler;
import app.background.ViewUtils;

import app.account.AccountFragment;
import app.account.AccountSpinnerItemSelectedListener;
import app.calendar.MonthFragment;
import app.core.SurveyDao;
import app.ralrovio.ClickListener;
import app.model.AccountInfo;
import app.model.AttachmentInfo;
import app.model.AttendanceRecord;
import app.model.BilingualEntry;
import app.model.BilingualItem;
import app.model.CalendarEvent;
import app.model.Notice;
import app.model.ReprintCardItem;
import app.model.SchoolInfo;
import app.payment.AmountAdapter;

import galmevo.GalmeVoMonthFragment;
import galmevo.GalmeVoViewHolder;

import reprint.card.ReprintActionClickListener;
import reprint.card.ReprintCardFragment;
import reprint.card.ReprintCardHistoryFragment;
import reprint.card.ReprintCardViewHolder;
import reprint.card.ReprintHistoryViewHolder;

import album.AlbumPickerState;
import image.ImageCache;
import app.audio.AudioPlayer;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.NetworkImageView;
import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.view.FadeInNetworkImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

public final class MixedListAdapter extends BaseAdapter {
    /**
     * Set once by the constructor: 0 to-pay, 1 transaction records, 2 current reprint, 3 reprint
     * history, 4 accounts, 5 calendar, 6 attendance. Every switch in the class keys on this value,
     * and code 6 reaches the default branch of getView and getItem. Changing a code means changing
     * it in each switch and in the matching constructor together.
     */
    public final int type;
    /**
     * Each branch casts this fragment to the class its constructor accepted, so the type code and
     * the host class must stay paired. Pairing a code with another fragment class would raise
     * ClassCastException on the first bind.
     */
    public final Fragment host;
    /**
     * Raw-typed row list. The element class depends on the type code (Notice, AttachmentInfo,
     * ReprintCardItem, AccountInfo, CalendarEvent, AttendanceRecord) and is cast on every read.
     * Most constructors keep the caller's list object itself, while the calendar constructors
     * build a list of their own.
     */
    public ArrayList items;

    /**
     * Reprint history adapter, code 3. It stores the caller's list itself, not a copy, so whatever
     * the fragment later puts into that list is what getCount and getView read.
     */
    public MixedListAdapter(ReprintCardHistoryFragment fragment, ArrayList items) {
        super();
        this.type = 3;
        this.host = fragment;
        new ArrayList();
        this.items = items;
    }

    /**
     * Builds one current reprint application card for code 2, always inflating a new row and
     * ignoring the recycled view. It wires the cancel, change-shipping and pay controls to
     * ReprintActionClickListener with this adapter, the row position and action codes 0, 1 and 2;
     * the pay listener is attached only for status 1. It then styles the card by status and fills
     * the shipping block by shipping method. Views that a branch does not touch keep the values
     * the layout gives them.
     */
    private View bindReprintCard(int position, View view, ViewGroup viewGroup) {
        // Starts at 3 because the outlying-islands case in the district switch below does not
        // assign it, so that district falls through to the fourth district string. Unknown
        // district codes set -1 and end up as an empty text.
        int districtIndex = 3;
        ReprintCardViewHolder viewHolder = new ReprintCardViewHolder();
        ReprintCardFragment host = (ReprintCardFragment) this.host;
        View root = LayoutInflater.from(host.getActivity()).inflate(R.layout.reprint_card_current_item, viewGroup, false);
        // The holder is tagged onto the row, but this method never reads a tag back, because it
        // inflates afresh on each call.
        root.setTag(viewHolder);
        viewHolder.topStatusBar = (ImageView) root.findViewById(R.id.iv_top_status_bar);
        viewHolder.statusIcon = (ImageView) root.findViewById(R.id.iv_status_icon);
        viewHolder.statusWording = (TextView) root.findViewById(R.id.tv_status_wording);
        ImageButton cancelButton = (ImageButton) root.findViewById(R.id.ib_cancel_application);
        viewHolder.cancelButton = cancelButton;
        // Hands this adapter, the row position and action code 0 to the listener. The same button
        // is hidden again further down for statuses 2 and 3, so only waiting and approved cards
        // keep it.
        cancelButton.setOnClickListener(new ReprintActionClickListener(this, position, 0));
        viewHolder.portraitView = (FadeInNetworkImageView) root.findViewById(R.id.portrait_image_view);
        viewHolder.engNameView = (TextView) root.findViewById(R.id.tv_eng_name);
        viewHolder.chiNameView = (TextView) root.findViewById(R.id.tv_chi_name);
        viewHolder.classNoView = (TextView) root.findViewById(R.id.tv_class_no);
        viewHolder.reprintReasonView = (TextView) root.findViewById(R.id.tv_reprint_reason_content);
        viewHolder.applicationDateView = (TextView) root.findViewById(R.id.tv_application_date_content);
        viewHolder.shippingMethodView = (TextView) root.findViewById(R.id.tv_shipping_method_content);
        viewHolder.shippingLayout = (LinearLayout) root.findViewById(R.id.ll_change_shipping);
        TextView changeShippingButton = (TextView) root.findViewById(R.id.tv_change_shipping_method_button);
        changeShippingButton.setOnClickListener(new ReprintActionClickListener(this, position, 1));
        viewHolder.recipientNameLayout = (LinearLayout) root.findViewById(R.id.ll_recipient_name);
        viewHolder.recipientNameView = (TextView) root.findViewById(R.id.tv_recipient_name_content);
        viewHolder.recipientPhoneLayout = (LinearLayout) root.findViewById(R.id.ll_recipient_phone_no);
        viewHolder.recipientPhoneView = (TextView) root.findViewById(R.id.tv_recipient_phone_no_content);
        LinearLayout addressLayout = (LinearLayout) root.findViewById(R.id.ll_shipping_address);
        viewHolder.shippingAddressTitleView = (TextView) root.findViewById(R.id.tv_shipping_address_title);
        viewHolder.shippingAddressView = (TextView) root.findViewById(R.id.tv_shipping_address_content);
        viewHolder.shippingDistrictLayout = (LinearLayout) root.findViewById(R.id.ll_shipping_district);
        viewHolder.shippingDistrictView = (TextView) root.findViewById(R.id.tv_shipping_district_content);
        viewHolder.paymentMethodLayout = (LinearLayout) root.findViewById(R.id.ll_payment_method);
        viewHolder.paymentMethodImage = (ImageView) root.findViewById(R.id.iv_payment_method_image);
        viewHolder.paymentDateLayout = (LinearLayout) root.findViewById(R.id.ll_payment_date);
        viewHolder.paymentDateView = (TextView) root.findViewById(R.id.tv_payment_date_content);
        viewHolder.referenceNoLayout = (LinearLayout) root.findViewById(R.id.ll_reference_no);
        viewHolder.referenceNoView = (TextView) root.findViewById(R.id.tv_reference_no_content);
        viewHolder.paymentInfoLayout = (RelativeLayout) root.findViewById(R.id.rl_payment_info);
        viewHolder.replacementFeeView = (TextView) root.findViewById(R.id.tv_replacement_fee_content);
        viewHolder.shippingFeeLayout = (LinearLayout) root.findViewById(R.id.ll_shipping_fee);
        viewHolder.shippingFeeView = (TextView) root.findViewById(R.id.tv_shipping_fee_content);
        viewHolder.totalFeeView = (TextView) root.findViewById(R.id.tv_total_fee_content);
        viewHolder.payButton = (Button) root.findViewById(R.id.bt_pay_reprint_card);
        // The portrait URL is the account's intranet base followed directly by the item's image
        // path, with no separator added, so any slash between them must come from one of the two
        // parts. The image loads through the shared Volley image loader held by AudioPlayer.
        String schoolUrl = host.account.intranetUrl + this.getReprintAt(position).imagePath;
        viewHolder.portraitView.setImageUrl(schoolUrl, AudioPlayer.getInstance(host.getActivity()).imageLoader);
        viewHolder.chiNameView.setText(host.user.nameZh);
        viewHolder.engNameView.setText(host.user.nameEn);
        // Joins sortOrder2 and the user's localized name with a dash; for example 12 and "3A" give
        // "12 - 3A".
        viewHolder.classNoView.setText(host.user.sortOrder2 + " - " + host.user.getLocalizedName());
        viewHolder.reprintReasonView.setText(this.getReprintAt(position).reprintReason);
        viewHolder.applicationDateView.setText(this.getReprintAt(position).applicationDate);
        // Status 0 is styled in the else branch below, 1 as approved with the pay button live, and
        // 2 and 3 in the paid style. Any other value skips the switch body and leaves the layout's
        // default status bar, icon and wording.
        int status = this.getReprintAt(position).status;
        if (status != 0) {
            switch (status) {
                case 1: {
                    // The status bar takes a colour resource through setImageResource, so the bar
                    // is filled with that colour rather than an image.
                    viewHolder.topStatusBar.setImageResource(R.color.reprint_card_status_approved_or_complete);
                    viewHolder.statusIcon.setImageResource(R.drawable.icon_reprint_status_approved);
                    viewHolder.statusWording.setText(host.getResources().getString(R.string.approved));
                    viewHolder.statusWording.setTextColor(host.getResources().getColor(R.color.reprint_card_status_approved_or_complete));
                    // An approved card has no payment yet on record, so the method, date and
                    // reference rows are hidden, while the fee block stays visible next to the pay
                    // button.
                    viewHolder.paymentMethodLayout.setVisibility(View.GONE);
                    viewHolder.paymentDateLayout.setVisibility(View.GONE);
                    viewHolder.referenceNoLayout.setVisibility(View.GONE);
                    viewHolder.payButton.setOnClickListener(new ReprintActionClickListener(this, position, 2));
                    break;
                }
                // Statuses 2 and 3 share the paid styling and differ only in icon and wording. The
                // cancel button, the shipping change row and the pay button are all removed for
                // both.
                case 2:
                case 3: {
                    viewHolder.topStatusBar.setImageResource(R.color.reprint_card_status_print_or_shipped);
                    viewHolder.statusWording.setTextColor(host.getResources().getColor(R.color.reprint_card_status_print_or_shipped));
                    viewHolder.cancelButton.setVisibility(View.GONE);
                    if (this.getReprintAt(position).status == 2) {
                        viewHolder.statusIcon.setImageResource(R.drawable.icon_reprint_status_waiting_card);
                        viewHolder.statusWording.setText(host.getResources().getString(R.string.to_print));
                    } else {
                        viewHolder.statusIcon.setImageResource(R.drawable.icon_reprint_status_mail);
                        viewHolder.statusWording.setText(host.getResources().getString(R.string.shipped));
                    }
                    viewHolder.shippingLayout.setVisibility(View.GONE);
                    // paymentMethod is dereferenced here, so an item in status 2 or 3 must carry a
                    // non-null method. Only one literal method value swaps the icon; any other
                    // value keeps the layout's image.
                    if (this.getReprintAt(position).paymentMethod.equals("alipay")) {
                        viewHolder.paymentMethodImage.setImageResource(R.drawable.icon_alipay_big);
                    }
                    viewHolder.paymentDateView.setText(this.getReprintAt(position).paymentDate);
                    viewHolder.referenceNoView.setText(this.getReprintAt(position).referenceNo);
                    // The paid background and the two paid text colours are applied together here,
                    // so the fee block reads in the paid style for both statuses 2 and 3.
                    viewHolder.paymentInfoLayout.setBackgroundResource(R.drawable.reprint_card_payment_info_backbround_paid);
                    viewHolder.replacementFeeView.setTextColor(host.getResources().getColor(R.color.reprint_card_payment_paid_text_1));
                    viewHolder.shippingFeeView.setTextColor(host.getResources().getColor(R.color.reprint_card_payment_paid_text_1));
                    viewHolder.totalFeeView.setTextColor(host.getResources().getColor(R.color.reprint_card_payment_paid_text_2));
                    viewHolder.payButton.setVisibility(View.GONE);
                    break;
                }
                default:
                    break;
            }
        } else {
            // Awaiting approval: the whole payment block is hidden, fees included, although the
            // fee texts below are still filled in for it.
            viewHolder.topStatusBar.setImageResource(R.color.reprint_card_status_wating_for_approval);
            viewHolder.statusIcon.setImageResource(R.drawable.icon_reprint_status_waiting_school);
            viewHolder.statusWording.setText(host.getResources().getString(R.string.wait_for_approval));
            viewHolder.statusWording.setTextColor(host.getResources().getColor(R.color.reprint_card_status_wating_for_approval));
            viewHolder.paymentMethodLayout.setVisibility(View.GONE);
            viewHolder.paymentDateLayout.setVisibility(View.GONE);
            viewHolder.referenceNoLayout.setVisibility(View.GONE);
            viewHolder.paymentInfoLayout.setVisibility(View.GONE);
        }
        // Fees print through Float.toString with a dollar sign in front, so 50f shows as "$50.0"
        // and 12.5f as "$12.5"; no currency formatting or fixed number of decimals is applied.
        viewHolder.replacementFeeView.setText("$" + Float.toString(this.getReprintAt(position).replacementFee));
        viewHolder.totalFeeView.setText("$" + Float.toString(this.getReprintAt(position).totalFee));
        // Shipping method 1 is pick-up (the else branch) and 2 is delivery. Any other value leaves
        // the shipping texts and rows as the layout has them.
        int shippingMethod = this.getReprintAt(position).shippingMethod;
        if (shippingMethod != 1) {
            if (shippingMethod == 2) {
                // Delivery shows the recipient name, phone and address straight from the item,
                // then the district and shipping fee worked out below.
                viewHolder.shippingMethodView.setText(host.getResources().getText(R.string.delivery));
                viewHolder.recipientNameView.setText(this.getReprintAt(position).recipientName);
                viewHolder.recipientPhoneView.setText(this.getReprintAt(position).recipientPhone);
                viewHolder.shippingAddressView.setText(this.getReprintAt(position).shippingAddress);
                String district = this.getReprintAt(position).shippingDistrict;
                // Two-step mapping: the district code string is first reduced to an index, and the
                // index then selects a localized string. For example "KOWLOON" gives 1 and
                // R.string.kowloon, "OUTLYINGISLANDS" keeps the starting 3, and an unknown code
                // gives -1 and an empty text. A null district would throw NullPointerException,
                // because a switch on a String calls hashCode on it.
                switch (district) {
                    case "NEWTERRITORIES": {
                        districtIndex = 0;
                        break;
                    }
                    case "KOWLOON": {
                        districtIndex = 1;
                        break;
                    }
                    case "HONGKONG": {
                        districtIndex = 2;
                        break;
                    }
                    case "OUTLYINGISLANDS": {
                        break;
                    }
                    default: {
                        districtIndex = -1;
                        break;
                    }
                }
                String replacement;
                switch (districtIndex) {
                    case 0: {
                        replacement = host.app.getString(R.string.new_territories);
                        break;
                    }
                    case 1: {
                        replacement = host.app.getString(R.string.kowloon);
                        break;
                    }
                    case 2: {
                        replacement = host.app.getString(R.string.hong_kong);
                        break;
                    }
                    case 3: {
                        replacement = host.app.getString(R.string.outlying_island);
                        break;
                    }
                    default: {
                        replacement = "";
                        break;
                    }
                }
                // Empty text for an unknown district means the row stays visible but blank,
                // because the district layout is not hidden on this path.
                viewHolder.shippingDistrictView.setText(replacement);
                // The shipping fee uses the same Float.toString format as the other fees, for
                // example 30f shows as "$30.0".
                viewHolder.shippingFeeView.setText("$" + Float.toString(this.getReprintAt(position).shippingFee));
            }
        } else {
            // Pick-up reuses the address row for the pick-up location, filled from fixed string
            // resources, and hides the recipient, district and shipping fee rows, which apply only
            // to delivery.
            viewHolder.shippingMethodView.setText(host.getResources().getText(R.string.pick_up));
            viewHolder.shippingAddressTitleView.setText(host.getResources().getText(R.string.pick_up_address));
            viewHolder.shippingAddressView.setText(host.getResources().getText(R.string.company_name));
            viewHolder.recipientNameLayout.setVisibility(View.GONE);
            viewHolder.recipientPhoneLayout.setVisibility(View.GONE);
            viewHolder.shippingDistrictLayout.setVisibility(View.GONE);
            viewHolder.shippingFeeLayout.setVisibility(View.GONE);
        }
        return root;
    }

    /**
     * Builds one account card for code 4 from an AccountInfo. It starts an asynchronous Volley
     * request that fills the school names and images, sets the username for parent accounts, and
     * then, by account status, either lists the account's students or adds one error row into the
     * card's student container. A new row is inflated on every call and the recycled view is
     * ignored.
     */
    private View bindAccountItem(int position, View view, ViewGroup viewGroup) {
        AccountInfo info = (AccountInfo) this.items.get(position);
        int accountId = info.appAccountId;
        AccountFragment host = (AccountFragment) this.host;
        LayoutInflater.from(host.getActivity()).inflate(R.layout.account_list_item_2, null, false);
        // Inflated without a parent, so the list does not supply layout parameters for the root
        // while it is inflated.
        View root = LayoutInflater.from(host.getActivity()).inflate(R.layout.account_list_item_2, null, false);
        TextView chiName = (TextView) root.findViewById(R.id.tv_school_chinese_name);
        TextView engName = (TextView) root.findViewById(R.id.tv_school_english_name);
        TextView username = (TextView) root.findViewById(R.id.tv_account_username);
        NetworkImageView schoolImage = (NetworkImageView) root.findViewById(R.id.iv_school_banner);
        NetworkImageView logoImage = (NetworkImageView) root.findViewById(R.id.iv_school_logo);
        // The fragment's listContainer field is overwritten with this card's container on every
        // call. Every student and error row below is added through that field, so each lands in
        // the card just inflated only as long as nothing else reassigns the field before this
        // method returns.
        host.listContainer = (LinearLayout) root.findViewById(R.id.ll_account_student_list_container);
        Spinner spinner = (Spinner) root.findViewById(R.id.s_logout_delete_edit);
        // The school row is dereferenced below without a null check, so the account's school code
        // must exist in the local account database.
        SchoolInfo school = host.accountDb.getSchoolByCode(info.schoolCode);
        // The session id is looked up per app account id, so each card requests its banner with
        // its own account's session.
        String sessionId = MyApplication.getSessionId(info.appAccountId, host.getActivity().getApplicationContext());
        // The API endpoint is the school's intranet base with the fixed script path appended,
        // again with no separator inserted between them.
        String url = ViewUtils.appendTwoStrings(new StringBuilder(), school.intranetUrl, "eclassappapi/index.php");
        try {
            // The request body is an object under "eClassRequest" holding "SessionID" and
            // "RequestMethod" set to "GetSchoolBannerUrl". Because the body is non-null, Volley
            // sends the request as a POST.
            JSONObject payload = new JSONObject();
            JSONObject request = new JSONObject();
            request.put("SessionID", sessionId);
            request.put("RequestMethod", "GetSchoolBannerUrl");
            payload.put("eClassRequest", request);
            // ImageCache is handed to Volley as the success listener and AlbumPickerState as the
            // error listener. Each receives the views and school it works with, since the response
            // arrives after this method has returned.
            ImageCache cache = new ImageCache(host, chiName, school, engName, schoolImage, logoImage);
            AlbumPickerState state = new AlbumPickerState(chiName, school, engName, 2);
            JsonObjectRequest resolver = new JsonObjectRequest(url, payload, cache, state);
            // 20000 ms timeout, one retry and a backoff multiplier of 1.0. Volley grows the
            // timeout by the multiplier before a retry, so the second attempt may wait up to 40000
            // ms.
            resolver.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            // The request runs on the fragment's shared queue. The row is returned before the
            // request finishes, and the listeners fill the name and image views later.
            host.requestQueue.add(resolver);
        } catch (JSONException e) {
            // A JSON build failure is only logged; the card is still built and returned, just
            // without the banner request.
            e.printStackTrace();
        }
        String type = info.accountType;
        BilingualEntry entry;
        // Only parent accounts ("P") look up a display name. Every other account type leaves entry
        // null, so the username view keeps the layout's text.
        if (type.equals("P")) {
            entry = host.accountDb.getParentByAccount(info.appAccountId);
        } else {
            if (!type.equals("S")) {
                type.equals("T");
            }
            entry = null;
        }
        if (entry != null) {
            // getLocalizedTitle picks the text shown for the parent; this is the only place the
            // card's username is set.
            username.setText(entry.getLocalizedTitle());
        }
        // Two click targets for error rows: handler, built with code 11, is used by the blacklist,
        // invalid-licence, request-error and no-student rows, and actionListener, built with the
        // account id and code 1, by the login-failed and logged-out rows.
        ClickHandler handler = new ClickHandler(this, 11);
        ActionClickListener actionListener = new ActionClickListener(info.appAccountId, 1, this);
        // Status dispatch: 1 lists students, 2 login failed, 3 request error, 4 invalid licence, 6
        // logged out and 7 blacklisted, each setting up the spinner first. Status 5 or any other
        // value adds nothing and leaves the spinner without an adapter.
        int status = info.status;
        if (status != 1) {
            if (status != 2) {
                if (status != 3) {
                    if (status != 4) {
                        if (status != 6) {
                            if (status == 7) {
                                setupAccountSpinner(spinner, info);
                                // Error rows are inflated against listContainer without attaching,
                                // so they get its layout parameters, and are then added
                                // explicitly.
                                View view2 = LayoutInflater.from(host.getActivity()).inflate(R.layout.error_account_item, host.listContainer, false);
                                ((TextView) view2.findViewById(R.id.tv_error_item_title)).setText(R.string.in_blacklist);
                                view2.setOnClickListener(handler);
                                host.listContainer.addView(view2);
                            }
                        } else {
                            setupAccountSpinner(spinner, info);
                            View view3 = LayoutInflater.from(host.getActivity()).inflate(R.layout.error_account_item, host.listContainer, false);
                            ((TextView) view3.findViewById(R.id.tv_error_item_title)).setText(R.string.current_account_logout);
                            view3.setOnClickListener(actionListener);
                            host.listContainer.addView(view3);
                        }
                    } else {
                        setupAccountSpinner(spinner, info);
                        View view4 = LayoutInflater.from(host.getActivity()).inflate(R.layout.error_account_item, host.listContainer, false);
                        ((TextView) view4.findViewById(R.id.tv_error_item_title)).setText(R.string.invalid_license);
                        view4.setOnClickListener(handler);
                        host.listContainer.addView(view4);
                    }
                } else {
                    setupAccountSpinner(spinner, info);
                    View view5 = LayoutInflater.from(host.getActivity()).inflate(R.layout.error_account_item, host.listContainer, false);
                    ((TextView) view5.findViewById(R.id.tv_error_item_title)).setText(R.string.internet_request_error);
                    view5.setOnClickListener(handler);
                    host.listContainer.addView(view5);
                }
            } else {
                setupAccountSpinner(spinner, info);
                View view6 = LayoutInflater.from(host.getActivity()).inflate(R.layout.error_account_item, host.listContainer, false);
                ((TextView) view6.findViewById(R.id.tv_error_item_title)).setText(R.string.account_login_failed);
                view6.setOnClickListener(actionListener);
                host.listContainer.addView(view6);
            }
        } else {
            setupAccountSpinner(spinner, info);
            // Status 1 with an empty student list shows one no-student error row; otherwise one
            // student row is added per entry, in list order. The students come from the local
            // account database, not from the network request above.
            ArrayList childItems = host.accountDb.getStudentsByAccount(info.appAccountId);
            childItems.size();
            if (childItems.size() <= 0) {
                View view7 = LayoutInflater.from(host.getActivity()).inflate(R.layout.error_account_item, host.listContainer, false);
                ((TextView) view7.findViewById(R.id.tv_error_item_title)).setText(R.string.account_login_no_student);
                view7.setOnClickListener(handler);
                host.listContainer.addView(view7);
            } else {
                for (int index = 0; index < childItems.size(); index++) {
                    // Student rows are inflated without a parent and then added to listContainer,
                    // so their layout parameters come from the container's defaults.
                    View studentRoot = LayoutInflater.from(host.getActivity()).inflate(R.layout.account_student_list_item, null, false);
                    ImageView photo = (ImageView) studentRoot.findViewById(R.id.iv_student_photo);
                    TextView nameText = (TextView) studentRoot.findViewById(R.id.tv_student_name);
                    TextView className = (TextView) studentRoot.findViewById(R.id.tv_class_name);
                    BilingualItem listItem = (BilingualItem) childItems.get(index);
                    // The photo URL is the school base followed by the item's detailEn. The
                    // emptiness check passes unless both parts are empty, so a student with an
                    // empty detailEn still triggers a load of the bare base URL.
                    String photoUrl = school.intranetUrl + listItem.detailEn;
                    // Loads through Glide into the photo view with the loading placeholder, no
                    // disk caching and no animation, so each bind is served from Glide's memory
                    // cache or fetched again.
                    if (!photoUrl.isEmpty()) {
                        ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(host.app)
                                .load(photoUrl).placeholder(R.drawable.loading)).diskCacheStrategy(DiskCacheStrategy.NONE)).dontAnimate()).into(photo);
                    }
                    nameText.setText(listItem.getLocalizedTitle());
                    String localizedName = listItem.getLocalizedName();
                    String classText = "";
                    // Class text is "name - sortOrder2" unless the name is empty and sortOrder2 is
                    // 0. For example "3A" and 12 give "3A - 12", "" and 0 give an empty text, and
                    // "" with 5 still gives " - 5".
                    if (!localizedName.equals("") || listItem.sortOrder2 != 0) {
                        classText = listItem.getLocalizedName() + " - " + listItem.sortOrder2;
                    }
                    className.setText(classText);
                    listItem.getLocalizedTitle();
                    // Each student row gets a ClickListener carrying this adapter, the account,
                    // that student and code 2, so a tap is tied to both the account and the chosen
                    // child.
                    studentRoot.setOnClickListener(new ClickListener(this, info, listItem, 2));
                    host.listContainer.addView(studentRoot);
                }
            }
        }
        return root;
    }

    /**
     * Returns null for an empty list instead of throwing, while a non-empty list with an
     * out-of-range position still throws IndexOutOfBoundsException. The placeholder calendar
     * constructors always insert one event, so only the copying constructor can leave the list
     * empty.
     */
    public CalendarEvent getEventAt(int position) {
        ArrayList events = this.items;
        if (events.isEmpty()) {
            return null;
        }
        return (CalendarEvent) events.get(position);
    }

    /**
     * Casts the item at the given position to ReprintCardItem under any type code; both reprint
     * branches and getItem read their items through it.
     */
    public ReprintCardItem getReprintAt(int position) {
        switch (this.type) {
            case 2:
                return (ReprintCardItem) this.items.get(position);
            default:
                return (ReprintCardItem) this.items.get(position);
        }
    }

    /**
     * Fills an account card's action spinner with four fixed slots and installs the selection
     * listener. Slot 0 is empty, and slot 1 is logout for status 1 and login for any other status.
     * When the school flag parses to 1 and status is 1, slots 2 and 3 are change password and
     * delete; otherwise slot 2 is delete and slot 3 is empty. The status and canChangePassword go
     * to the listener together with the spinner.
     */
    public void setupAccountSpinner(Spinner spinner, AccountInfo accountInfo) {
        String logoutAction;
        String[] options = new String[4];
        options[0] = "";
        int accountStatus = accountInfo.status;
        AccountFragment fragment = (AccountFragment) this.host;
        if (accountStatus == 1) {
            logoutAction = fragment.getString(R.string.logout);
        } else {
            logoutAction = fragment.getString(R.string.login);
        }
        options[1] = logoutAction;
        // The flag is read through a new SurveyDao on every call. A null flag counts as not
        // allowed, but a non-numeric value would make Integer.parseInt throw
        // NumberFormatException.
        String flag = new SurveyDao(fragment.app, 1).getSchoolFlag(accountInfo.schoolCode, "AllowToChangePassword");
        boolean canChangePassword;
        if (flag != null && Integer.parseInt(flag) == 1 && accountInfo.status == 1) {
            options[2] = fragment.getString(R.string.change_password);
            options[3] = fragment.getString(R.string.delete);
            canChangePassword = true;
        } else {
            options[2] = fragment.getString(R.string.delete);
            options[3] = "";
            canChangePassword = false;
        }
        // AmountAdapter renders the options array. Empty strings keep their slots, so positions
        // stay 0 to 3 whichever labels are filled.
        spinner.setAdapter(new AmountAdapter(fragment, fragment.app, options));
        int status = accountInfo.status;
        spinner.setOnItemSelectedListener(new AccountSpinnerItemSelectedListener(this, accountInfo, status, canChangePassword, spinner));
    }

    /**
     * Applies the requested visibility only while the attendance fragment reports records, and
     * forces GONE otherwise. Callers pass raw constants, 0 being View.VISIBLE and 8 View.GONE. The
     * cast restricts it to an attendance host.
     */
    public void setTextVisibility(TextView textView, int visibility) {
        if (((GalmeVoMonthFragment) this.host).hasRecords) {
            textView.setVisibility(visibility);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public final int getCount() {
        // Every code returns items.size(). For a calendar list this count includes the single
        // placeholder event, so a month without events still reports one row.
        switch (this.type) {
            case 0:
                return this.items.size();
            case 1:
                return this.items.size();
            case 2:
                return this.items.size();
            case 3:
                return this.items.size();
            case 4:
                return this.items.size();
            case 5:
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    @Override
    public final Object getItem(int position) {
        // Code 4 returns the raw element, an AccountInfo, and code 5 goes through getEventAt, so
        // it yields null on an empty list. Codes 2 and 3 share getReprintAt; the remaining codes
        // cast to their row class.
        switch (this.type) {
            case 0:
                return (Notice) this.items.get(position);
            case 1:
                return (AttachmentInfo) this.items.get(position);
            case 2:
                return this.getReprintAt(position);
            case 3:
                return this.getReprintAt(position);
            case 4:
                return this.items.get(position);
            case 5:
                return this.getEventAt(position);
            default:
                return (AttendanceRecord) this.items.get(position);
        }
    }

    @Override
    public final long getItemId(int position) {
        // The position serves as the id for every code except calendar, where every row reports id
        // 0.
        switch (this.type) {
            case 0:
                return position;
            case 1:
                return position;
            case 2:
                return position;
            case 3:
                return position;
            case 4:
                return position;
            case 5:
                return 0L;
            default:
                return position;
        }
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        Fragment host = this.host;
        ArrayList notice = this.items;
        // Binding is chosen by type. Codes 2 and 4 delegate to the helper methods above, and the
        // others are bound inline below.
        switch (this.type) {
            case 0: {
                ToPayFragment fragment = (ToPayFragment) host;
                View root;
                ViewHolder holder;
                // Code 0 reuses the recycled row and its ViewHolder tag, so every view set below
                // has to be set on each call to avoid showing a previous item's values.
                if (view == null) {
                    root = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.outstanding_payment_list_item, viewGroup, false);
                    holder = new ViewHolder();
                    holder.labelView = (TextView) root.findViewById(R.id.tv_outstanding_payment_item_title);
                    holder.amountView = (TextView) root.findViewById(R.id.tv_outstanding_payment_amount);
                    holder.countView = (TextView) root.findViewById(R.id.tv_outstanding_payment_deadline);
                    root.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                    root = view;
                }
                // The Notice fields are used as they stand: title is the item name, subtitle the
                // amount and time the deadline.
                holder.labelView.setText(((Notice) notice.get(position)).title);
                TextView textView = holder.amountView;
                SharedPreferences preferences = EPaymentFragment.prefs;
                textView.setText("$" + ((Notice) notice.get(position)).subtitle);
                // The deadline prints as yyyy-MM-dd in the device's default time zone; a null time
                // would make format throw.
                holder.countView.setText(new SimpleDateFormat("yyyy-MM-dd").format(((Notice) notice.get(position)).time));
                // Every deadline is coloured red, whatever its date.
                holder.countView.setTextColor(fragment.getResources().getColor(R.color.red));
                return root;
            }
            case 1: {
                // Transaction rows are never recycled: a fresh holder and a fresh row are created
                // on each call, and the holder is only tagged, never read back.
                ContactHolder recordHolder = new ContactHolder();
                AttachmentInfo record = (AttachmentInfo) notice.get(position);
                // The record's status field holds the transaction code. Codes 1 to 11 and 21 to
                // 40, except 25, have fixed labels and layouts. The nested defaults reach every
                // unlisted code, which gets an empty label and a layout picked by membership in
                // the fragment's secondaryTypes.
                int recordType = record.status;
                PaymentRecordFragment fragment2 = (PaymentRecordFragment) host;
                String typeText = "";
                View itemView;
                switch (recordType) {
                    // Codes 1, 5, 11 and every top-up code from 21 to 40 use the credit layout; 2,
                    // 3, 4 and 6 to 10 use the debit layout.
                    case 1: {
                        typeText = fragment2.getResources().getString(R.string.prepay);
                        itemView = ViewUtils.inflateView(fragment2, R.layout.transaction_payment_credit_list_item, viewGroup, false);
                        break;
                    }
                    case 2: {
                        typeText = fragment2.getResources().getString(R.string.payment);
                        itemView = ViewUtils.inflateView(fragment2, R.layout.transaction_payment_debit_list_item, viewGroup, false);
                        break;
                    }
                    case 3: {
                        typeText = fragment2.getResources().getString(R.string.sales);
                        itemView = ViewUtils.inflateView(fragment2, R.layout.transaction_payment_debit_list_item, viewGroup, false);
                        break;
                    }
                    case 4: {
                        typeText = fragment2.getResources().getString(R.string.transaction_to);
                        itemView = ViewUtils.inflateView(fragment2, R.layout.transaction_payment_debit_list_item, viewGroup, false);
                        break;
                    }
                    case 5: {
                        typeText = fragment2.getResources().getString(R.string.transaction_from);
                        itemView = ViewUtils.inflateView(fragment2, R.layout.transaction_payment_credit_list_item, viewGroup, false);
                        break;
                    }
                    case 6: {
                        typeText = fragment2.getResources().getString(R.string.cancel_payment);
                        itemView = ViewUtils.inflateView(fragment2, R.layout.transaction_payment_debit_list_item, viewGroup, false);
                        break;
                    }
                    case 7: {
                        typeText = fragment2.getResources().getString(R.string.refund);
                        itemView = ViewUtils.inflateView(fragment2, R.layout.transaction_payment_debit_list_item, viewGroup, false);
                        break;
                    }
                    case 8: {
                        typeText = fragment2.getResources().getString(R.string.pps_fee);
                        itemView = ViewUtils.inflateView(fragment2, R.layout.transaction_payment_debit_list_item, viewGroup, false);
                        break;
                    }
                    case 9: {
                        typeText = fragment2.getResources().getString(R.string.cancel_deposit);
                        itemView = ViewUtils.inflateView(fragment2, R.layout.transaction_payment_debit_list_item, viewGroup, false);
                        break;
                    }
                    case 10: {
                        typeText = fragment2.getResources().getString(R.string.donation_to_school);
                        itemView = ViewUtils.inflateView(fragment2, R.layout.transaction_payment_debit_list_item, viewGroup, false);
                        break;
                    }
                    case 11: {
                        typeText = fragment2.getResources().getString(R.string.pos_refund);
                        itemView = ViewUtils.inflateView(fragment2, R.layout.transaction_payment_credit_list_item, viewGroup, false);
                        break;
                    }
                    default: {
                        switch (recordType) {
                            case 21: {
                                typeText = fragment2.getResources().getString(R.string.top_up_pps);
                                itemView = ViewUtils.inflateView(fragment2, R.layout.transaction_payment_credit_list_item, viewGroup, false);
                                break;
                            }
                            case 22: {
                                typeText = fragment2.getResources().getString(R.string.top_up_cash_deposit);
                                itemView = ViewUtils.inflateView(fragment2, R.layout.transaction_payment_credit_list_item, viewGroup, false);
                                break;
                            }
                            case 23: {
                                typeText = fragment2.getResources().getString(R.string.top_up_add_value_machine);
                                itemView = ViewUtils.inflateView(fragment2, R.layout.transaction_payment_credit_list_item, viewGroup, false);
                                break;
                            }
                            case 24: {
                                typeText = fragment2.getResources().getString(R.string.top_up_auto_pay);
                                itemView = ViewUtils.inflateView(fragment2, R.layout.transaction_payment_credit_list_item, viewGroup, false);
                                break;
                            }
                            default: {
                                switch (recordType) {
                                    case 26: {
                                        typeText = fragment2.getResources().getString(R.string.top_up_bank_transfer);
                                        itemView = ViewUtils.inflateView(fragment2, R.layout.transaction_payment_credit_list_item, viewGroup, false);
                                        break;
                                    }
                                    case 27: {
                                        typeText = fragment2.getResources().getString(R.string.top_up_cheque_deposit);
                                        itemView = ViewUtils.inflateView(fragment2, R.layout.transaction_payment_credit_list_item, viewGroup, false);
                                        break;
                                    }
                                    case 28: {
                                        typeText = fragment2.getResources().getString(R.string.top_up_tng);
                                        itemView = ViewUtils.inflateView(fragment2, R.layout.transaction_payment_credit_list_item, viewGroup, false);
                                        break;
                                    }
                                    case 29: {
                                        typeText = fragment2.getResources().getString(R.string.top_up_alipay_hk);
                                        itemView = ViewUtils.inflateView(fragment2, R.layout.transaction_payment_credit_list_item, viewGroup, false);
                                        break;
                                    }
                                    case 30: {
                                        typeText = fragment2.getResources().getString(R.string.top_up_fps);
                                        itemView = ViewUtils.inflateView(fragment2, R.layout.transaction_payment_credit_list_item, viewGroup, false);
                                        break;
                                    }
                                    case 31: {
                                        typeText = fragment2.getResources().getString(R.string.top_up_tapandgo);
                                        itemView = ViewUtils.inflateView(fragment2, R.layout.transaction_payment_credit_list_item, viewGroup, false);
                                        break;
                                    }
                                    case 32: {
                                        typeText = fragment2.getResources().getString(R.string.top_up_visamaster);
                                        itemView = ViewUtils.inflateView(fragment2, R.layout.transaction_payment_credit_list_item, viewGroup, false);
                                        break;
                                    }
                                    case 33: {
                                        typeText = fragment2.getResources().getString(R.string.top_up_wechat_pay);
                                        itemView = ViewUtils.inflateView(fragment2, R.layout.transaction_payment_credit_list_item, viewGroup, false);
                                        break;
                                    }
                                    case 34: {
                                        typeText = fragment2.getResources().getString(R.string.top_up_alipay_cn);
                                        itemView = ViewUtils.inflateView(fragment2, R.layout.transaction_payment_credit_list_item, viewGroup, false);
                                        break;
                                    }
                                    case 35: {
                                        typeText = fragment2.getResources().getString(R.string.top_up_unionpay);
                                        itemView = ViewUtils.inflateView(fragment2, R.layout.transaction_payment_credit_list_item, viewGroup, false);
                                        break;
                                    }
                                    case 36: {
                                        typeText = fragment2.getResources().getString(R.string.top_up_visa);
                                        itemView = ViewUtils.inflateView(fragment2, R.layout.transaction_payment_credit_list_item, viewGroup, false);
                                        break;
                                    }
                                    case 37: {
                                        typeText = fragment2.getResources().getString(R.string.top_up_master);
                                        itemView = ViewUtils.inflateView(fragment2, R.layout.transaction_payment_credit_list_item, viewGroup, false);
                                        break;
                                    }
                                    case 38: {
                                        typeText = fragment2.getResources().getString(R.string.top_up_ppsapp);
                                        itemView = ViewUtils.inflateView(fragment2, R.layout.transaction_payment_credit_list_item, viewGroup, false);
                                        break;
                                    }
                                    case 39: {
                                        typeText = fragment2.getResources().getString(R.string.top_up_octopus);
                                        itemView = ViewUtils.inflateView(fragment2, R.layout.transaction_payment_credit_list_item, viewGroup, false);
                                        break;
                                    }
                                    case 40: {
                                        typeText = fragment2.getResources().getString(R.string.top_up_lusopay);
                                        itemView = ViewUtils.inflateView(fragment2, R.layout.transaction_payment_credit_list_item, viewGroup, false);
                                        break;
                                    }
                                    default: {
                                        // For an unlisted code, membership in secondaryTypes
                                        // selects the debit layout and otherwise the credit
                                        // layout; typeText keeps its empty starting value.
                                        itemView = ViewUtils.inflateView(fragment2, Arrays.asList(fragment2.secondaryTypes).contains(recordType) ? R.layout.transaction_payment_debit_list_item : R.layout.transaction_payment_credit_list_item, viewGroup, false);
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
                itemView.setTag(recordHolder);
                // isDebit is worked out again from secondaryTypes, not from the layout chosen
                // above, and decides which set of view ids is looked up. secondaryTypes therefore
                // has to hold exactly the codes given the debit layout, or the lookups target ids
                // of the other layout.
                boolean isDebit = Arrays.asList(fragment2.secondaryTypes).contains(recordType);
                // Field roles as this branch uses them: path is the balance after the transaction,
                // type the amount, createdAt the time, url the title, thumbnail the payment source
                // code and caption the alternate credit title.
                String balance = record.path;
                String amount = record.type;
                Timestamp time = record.createdAt;
                if (isDebit) {
                    recordHolder.debitTimeView = (TextView) itemView.findViewById(R.id.tv_transaction_record_debit_item_time);
                    recordHolder.debitTitleView = (TextView) itemView.findViewById(R.id.tv_transaction_record_debit_item_title);
                    recordHolder.debitSourceView = (TextView) itemView.findViewById(R.id.tv_transaction_record_debit_item_sp);
                    recordHolder.debitTypeView = (TextView) itemView.findViewById(R.id.tv_transaction_record_debit_itemtype);
                    recordHolder.debitAmountView = (TextView) itemView.findViewById(R.id.tv_transaction_record_debit_item_amount);
                    recordHolder.debitAmountLeftView = (TextView) itemView.findViewById(R.id.tv_transaction_record_debit_item_amount_left);
                    recordHolder.debitAmountRightView = (TextView) itemView.findViewById(R.id.tv_transaction_record_debit_item_amount_right);
                    // In the debit layout the source view and the left and right amount views all
                    // start hidden; only the source view is shown again, and only for a recognised
                    // source.
                    recordHolder.debitBalanceView = (TextView) itemView.findViewById(R.id.tv_transaction_record_debit_item_balanca_after);
                    ((TextView) recordHolder.debitSourceView).setVisibility(View.GONE);
                    ((TextView) recordHolder.debitAmountLeftView).setVisibility(View.GONE);
                    ((TextView) recordHolder.debitAmountRightView).setVisibility(View.GONE);
                    // Only code 2 shows a source, and only when thumbnail holds one of thirteen
                    // known source codes. A null, empty or unknown code leaves sourceIndex at -1
                    // and the source view hidden.
                    if (recordType == 2) {
                        String source = record.thumbnail;
                        if (source != null && !source.isEmpty()) {
                            int sourceIndex = -1;
                            // As with the district mapping, the source code is reduced to an index
                            // first, and each index then selects the string resource in the same
                            // position of the second switch.
                            switch (source) {
                                case "VISACYBERSOURCE": {
                                    sourceIndex = 0;
                                    break;
                                }
                                case "PPSAPP": {
                                    sourceIndex = 1;
                                    break;
                                }
                                case "ALIPAYCN": {
                                    sourceIndex = 2;
                                    break;
                                }
                                case "WECHAT": {
                                    sourceIndex = 3;
                                    break;
                                }
                                case "OCTOPUS": {
                                    sourceIndex = 4;
                                    break;
                                }
                                case "VISAMASTER": {
                                    sourceIndex = 5;
                                    break;
                                }
                                case "FPS": {
                                    sourceIndex = 6;
                                    break;
                                }
                                case "TNG": {
                                    sourceIndex = 7;
                                    break;
                                }
                                case "TAPANDGO": {
                                    sourceIndex = 8;
                                    break;
                                }
                                case "UNIONPAY": {
                                    sourceIndex = 9;
                                    break;
                                }
                                case "MASTERCYBERSOURCE": {
                                    sourceIndex = 10;
                                    break;
                                }
                                case "LUSOPAY": {
                                    sourceIndex = 11;
                                    break;
                                }
                                case "ALIPAY": {
                                    sourceIndex = 12;
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            switch (sourceIndex) {
                                case 0: {
                                    ((TextView) recordHolder.debitSourceView).setText(fragment2.application.getString(R.string.payment_string_visa));
                                    ((TextView) recordHolder.debitSourceView).setVisibility(View.VISIBLE);
                                    break;
                                }
                                case 1: {
                                    ((TextView) recordHolder.debitSourceView).setText(fragment2.application.getString(R.string.payment_string_pps));
                                    ((TextView) recordHolder.debitSourceView).setVisibility(View.VISIBLE);
                                    break;
                                }
                                case 2: {
                                    ((TextView) recordHolder.debitSourceView).setText(fragment2.application.getString(R.string.payment_string_alipay_cn));
                                    ((TextView) recordHolder.debitSourceView).setVisibility(View.VISIBLE);
                                    break;
                                }
                                case 3: {
                                    ((TextView) recordHolder.debitSourceView).setText(fragment2.application.getString(R.string.payment_string_wechat_pay));
                                    ((TextView) recordHolder.debitSourceView).setVisibility(View.VISIBLE);
                                    break;
                                }
                                case 4: {
                                    ((TextView) recordHolder.debitSourceView).setText(fragment2.application.getString(R.string.payment_string_octopus));
                                    ((TextView) recordHolder.debitSourceView).setVisibility(View.VISIBLE);
                                    break;
                                }
                                case 5: {
                                    ((TextView) recordHolder.debitSourceView).setText(fragment2.application.getString(R.string.payment_string_visamaster));
                                    ((TextView) recordHolder.debitSourceView).setVisibility(View.VISIBLE);
                                    break;
                                }
                                case 6: {
                                    ((TextView) recordHolder.debitSourceView).setText(fragment2.application.getString(R.string.payment_string_fps));
                                    ((TextView) recordHolder.debitSourceView).setVisibility(View.VISIBLE);
                                    break;
                                }
                                case 7: {
                                    ((TextView) recordHolder.debitSourceView).setText(fragment2.application.getString(R.string.payment_string_tng));
                                    ((TextView) recordHolder.debitSourceView).setVisibility(View.VISIBLE);
                                    break;
                                }
                                case 8: {
                                    ((TextView) recordHolder.debitSourceView).setText(fragment2.application.getString(R.string.payment_string_tagandgo));
                                    ((TextView) recordHolder.debitSourceView).setVisibility(View.VISIBLE);
                                    break;
                                }
                                case 9: {
                                    ((TextView) recordHolder.debitSourceView).setText(fragment2.application.getString(R.string.payment_string_unionpay));
                                    ((TextView) recordHolder.debitSourceView).setVisibility(View.VISIBLE);
                                    break;
                                }
                                case 10: {
                                    ((TextView) recordHolder.debitSourceView).setText(fragment2.application.getString(R.string.payment_string_master));
                                    ((TextView) recordHolder.debitSourceView).setVisibility(View.VISIBLE);
                                    break;
                                }
                                case 11: {
                                    ((TextView) recordHolder.debitSourceView).setText(fragment2.application.getString(R.string.payment_string_lusopay));
                                    ((TextView) recordHolder.debitSourceView).setVisibility(View.VISIBLE);
                                    break;
                                }
                                case 12: {
                                    ((TextView) recordHolder.debitSourceView).setText(fragment2.application.getString(R.string.payment_string_alipay_hk));
                                    ((TextView) recordHolder.debitSourceView).setVisibility(View.VISIBLE);
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }
                    }
                    // Dates print as yyyy-MM-dd; a null createdAt leaves the layout's text in
                    // place.
                    if (time != null) {
                        ((TextView) recordHolder.debitTimeView).setText(new SimpleDateFormat("yyyy-MM-dd").format(time));
                    }
                    String title = record.url;
                    if (title != null) {
                        ((TextView) recordHolder.debitTitleView).setText(title);
                    }
                    // The amount is a string and is prefixed, not formatted, so "12.50" shows as
                    // "$12.50", coloured red.
                    if (amount != null) {
                        TextView amountView = (TextView) recordHolder.debitAmountView;
                        SharedPreferences preferences = EPaymentFragment.prefs;
                        amountView.setText("$".concat(amount));
                        ((TextView) recordHolder.debitAmountView).setTextColor(fragment2.getResources().getColor(R.color.red));
                    }
                    // The balance gets the same plain dollar prefix, for example "80.00" shows as
                    // "$80.00".
                    if (balance != null) {
                        TextView balanceView = (TextView) recordHolder.debitBalanceView;
                        SharedPreferences preferences = EPaymentFragment.prefs;
                        balanceView.setText("$".concat(balance));
                    }
                    // The type label is red by default here; codes 6 and 7 override the colour in
                    // the next block.
                    if (typeText != null) {
                        ((TextView) recordHolder.debitTypeView).setText(typeText);
                        ((TextView) recordHolder.debitTypeView).setTextColor(fragment2.getResources().getColor(R.color.red));
                    }
                    // Codes 6 and 7 are recoloured after the red above, so the order of these two
                    // blocks decides their final colour for both label and amount.
                    if (recordType == 6 || recordType == 7) {
                        ((TextView) recordHolder.debitTypeView).setTextColor(fragment2.getResources().getColor(R.color.refill));
                        ((TextView) recordHolder.debitAmountView).setTextColor(fragment2.getResources().getColor(R.color.refill));
                    }
                } else {
                    // Credit layout ids; the second amount view is hidden right after the amount
                    // is set, so only one amount shows.
                    recordHolder.creditTimeView = (TextView) itemView.findViewById(R.id.tv_transaction_record_credit_item_time);
                    recordHolder.creditTitleView = (TextView) itemView.findViewById(R.id.tv_transaction_record_credit_item_title);
                    recordHolder.creditTypeView = (TextView) itemView.findViewById(R.id.tv_transaction_record_credit_itemtype);
                    recordHolder.creditAmountView = (TextView) itemView.findViewById(R.id.tv_transaction_record_credit_item_amount);
                    recordHolder.creditAmount2View = (TextView) itemView.findViewById(R.id.tv_transaction_record_credit_item_amount2);
                    recordHolder.creditBalanceView = (TextView) itemView.findViewById(R.id.tv_transaction_record_credit_item_balanca_after);
                    if (time != null) {
                        ((TextView) recordHolder.creditTimeView).setText(new SimpleDateFormat("yyyy-MM-dd").format(time));
                    }
                    if (typeText != null) {
                        ((TextView) recordHolder.creditTypeView).setText(typeText);
                    }
                    if (amount != null) {
                        TextView amountView = (TextView) recordHolder.creditAmountView;
                        SharedPreferences preferences = EPaymentFragment.prefs;
                        amountView.setText("$".concat(amount));
                    }
                    ((TextView) recordHolder.creditAmount2View).setVisibility(View.GONE);
                    // Setting the balance is wrapped in a try/catch: any exception there is logged
                    // and the rest of the row is still bound.
                    if (balance != null) {
                        try {
                            TextView balanceView = (TextView) recordHolder.creditBalanceView;
                            SharedPreferences preferences = EPaymentFragment.prefs;
                            balanceView.setText("$".concat(balance));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Credit codes found in primaryTypes take the refill colour and every other
                    // credit row the refund colour, on both label and amount.
                    if (Arrays.asList(fragment2.primaryTypes).contains(recordType)) {
                        ((TextView) recordHolder.creditTypeView).setTextColor(fragment2.getResources().getColor(R.color.refill));
                        ((TextView) recordHolder.creditAmountView).setTextColor(fragment2.getResources().getColor(R.color.refill));
                    } else {
                        ((TextView) recordHolder.creditTypeView).setTextColor(fragment2.getResources().getColor(R.color.refund));
                        ((TextView) recordHolder.creditAmountView).setTextColor(fragment2.getResources().getColor(R.color.refund));
                    }
                    ((TextView) recordHolder.creditTitleView).setVisibility(View.INVISIBLE);
                    ((TextView) recordHolder.creditTypeView).setVisibility(View.VISIBLE);
                    // For code 22 a non-empty caption replaces the type label: the title turns
                    // visible with the caption and the type becomes INVISIBLE, keeping its space.
                    // caption must be non-null for this code, since isEmpty is called on it.
                    if (recordType == 22) {
                        String caption = record.caption;
                        if (!caption.isEmpty()) {
                            ((TextView) recordHolder.creditTitleView).setVisibility(View.VISIBLE);
                            ((TextView) recordHolder.creditTitleView).setText(caption);
                            ((TextView) recordHolder.creditTypeView).setVisibility(View.INVISIBLE);
                        }
                    }
                }
                return itemView;
            }
            case 2: {
                return this.bindReprintCard(position, view, viewGroup);
            }
            case 3: {
                // Code 3 builds each history card afresh; the holder is tagged onto the row but
                // not read back.
                ReprintHistoryViewHolder history = new ReprintHistoryViewHolder();
                ReprintCardHistoryFragment fragment = (ReprintCardHistoryFragment) host;
                View historyRoot = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.reprint_card_history_item, viewGroup, false);
                historyRoot.setTag(history);
                history.statusBar = (ImageView) historyRoot.findViewById(R.id.iv_top_status_bar);
                history.statusIcon = (ImageView) historyRoot.findViewById(R.id.iv_status_icon);
                history.statusWording = (TextView) historyRoot.findViewById(R.id.tv_status_wording);
                history.reasonText = (TextView) historyRoot.findViewById(R.id.tv_reprint_reason_content);
                history.dateText = (TextView) historyRoot.findViewById(R.id.tv_application_date_content);
                history.totalFeeLayout = (LinearLayout) historyRoot.findViewById(R.id.ll_total_fee);
                history.totalFeeText = (TextView) historyRoot.findViewById(R.id.tv_total_fee_content);
                history.rejectReasonLayout = (LinearLayout) historyRoot.findViewById(R.id.ll_reject_reason);
                history.rejectReasonText = (TextView) historyRoot.findViewById(R.id.tv_reject_reason_content);
                history.cancellationDateLayout = (LinearLayout) historyRoot.findViewById(R.id.ll_cancellation_date);
                history.cancellationDateText = (TextView) historyRoot.findViewById(R.id.tv_cancellation_date_content);
                ((TextView) history.reasonText).setText(this.getReprintAt(position).reprintReason);
                ((TextView) history.dateText).setText(this.getReprintAt(position).applicationDate);
                // Status 4 shows success with the total fee, 5 rejection with its reason, and any
                // other status the cancelled style with its cancellation date. Each branch hides
                // the two rows it does not fill.
                int historyStatus = this.getReprintAt(position).status;
                if (historyStatus != 4) {
                    if (historyStatus != 5) {
                        ((ImageView) history.statusBar).setImageResource(R.color.reprint_card_status_reject_or_cancel);
                        ((ImageView) history.statusIcon).setImageResource(R.drawable.icon_reprint_status_rejected);
                        ((TextView) history.statusWording).setTextColor(fragment.getResources().getColor(R.color.reprint_card_status_reject_or_cancel));
                        ((TextView) history.statusWording).setText(fragment.getResources().getString(R.string.application_cancel));
                        ((LinearLayout) history.totalFeeLayout).setVisibility(View.GONE);
                        ((LinearLayout) history.rejectReasonLayout).setVisibility(View.GONE);
                        ((TextView) history.cancellationDateText).setText(this.getReprintAt(position).cancellationDate);
                    } else {
                        ((ImageView) history.statusBar).setImageResource(R.color.reprint_card_status_reject_or_cancel);
                        ((ImageView) history.statusIcon).setImageResource(R.drawable.icon_reprint_status_rejected);
                        ((TextView) history.statusWording).setTextColor(fragment.getResources().getColor(R.color.reprint_card_status_reject_or_cancel));
                        ((TextView) history.statusWording).setText(fragment.getResources().getString(R.string.application_rejected));
                        ((LinearLayout) history.totalFeeLayout).setVisibility(View.GONE);
                        ((LinearLayout) history.cancellationDateLayout).setVisibility(View.GONE);
                        ((TextView) history.rejectReasonText).setText(this.getReprintAt(position).rejectReason);
                    }
                } else {
                    ((ImageView) history.statusBar).setImageResource(R.color.reprint_card_status_approved_or_complete);
                    ((ImageView) history.statusIcon).setImageResource(R.drawable.icon_reprint_status_approved);
                    ((TextView) history.statusWording).setTextColor(fragment.getResources().getColor(R.color.reprint_card_status_approved_or_complete));
                    ((TextView) history.statusWording).setText(fragment.getResources().getString(R.string.apply_success));
                    ((LinearLayout) history.rejectReasonLayout).setVisibility(View.GONE);
                    ((LinearLayout) history.cancellationDateLayout).setVisibility(View.GONE);
                    ((TextView) history.totalFeeText).setText("$" + Float.toString(this.getReprintAt(position).totalFee));
                }
                // The total fee in the success branch uses Float.toString, so 65f prints as
                // "$65.0".
                return historyRoot;
            }
            case 4: {
                return this.bindAccountItem(position, view, viewGroup);
            }
            case 5: {
                // Code 5 inflates a new group row on each call; the arrow indicator is only given
                // a background for real events.
                MonthFragment monthFragment = (MonthFragment) host;
                View eventRoot = LayoutInflater.from(monthFragment.getActivity()).inflate(R.layout.date_event_group_item, viewGroup, false);
                TextView eventText = (TextView) eventRoot.findViewById(R.id.event_marker);
                TextView titleText = (TextView) eventRoot.findViewById(R.id.title);
                ImageView photoImage = (ImageView) eventRoot.findViewById(R.id.indicator);
                // eventType "NULL" marks the placeholder inserted by the calendar constructors: it
                // shows "N/A" and no arrow. eventType must be non-null, as equals is called on it.
                if (this.getEventAt(position).eventType.equals("NULL")) {
                    eventText.setText("N/A");
                } else {
                    photoImage.setBackgroundResource(R.drawable.ic_arrow_up);
                    // Timestamp.toString starts with the date in year-month-day order, so
                    // characters 8 and 9 are the day of the month. A leading zero is dropped,
                    // turning "05" into "5" while "15" stays.
                    String timeText = this.getEventAt(position).date.toString().substring(8, 10);
                    String dayText = timeText.substring(0, 1).equals("0") ? timeText.substring(1, 2) : timeText;
                    eventText.setText(dayText);
                }
                // PH and SH colour the marker text, SE and AE its background colour, and GE sets a
                // background drawable. Any other type, the placeholder included, keeps the layout
                // style.
                if (this.getEventAt(position).eventType.equals("PH")) {
                    eventText.setTextColor(monthFragment.getResources().getColor(R.color.public_holidays_text));
                } else if (this.getEventAt(position).eventType.equals("SH")) {
                    eventText.setTextColor(monthFragment.getResources().getColor(R.color.school_holidays_text));
                } else if (this.getEventAt(position).eventType.equals("SE")) {
                    eventText.setBackgroundColor(monthFragment.getResources().getColor(R.color.school_events_bkg));
                } else if (this.getEventAt(position).eventType.equals("AE")) {
                    eventText.setBackgroundColor(monthFragment.getResources().getColor(R.color.academic_events_bkg));
                } else if (this.getEventAt(position).eventType.equals("GE")) {
                    eventText.setBackgroundResource(R.drawable.icon_group);
                }
                titleText.setText(this.getEventAt(position).title);
                return eventRoot;
            }
            default: {
                // The attendance branch reuses recycled rows, so every visibility and colour below
                // is set for each status to clear what the previous day left behind.
                GalmeVoMonthFragment attendanceFragment = (GalmeVoMonthFragment) host;
                View attendanceRoot;
                GalmeVoViewHolder holder;
                if (view == null) {
                    attendanceRoot = LayoutInflater.from(attendanceFragment.getActivity()).inflate(R.layout.galmevo_list_item, viewGroup, false);
                    holder = new GalmeVoViewHolder();
                    holder.dayView = (TextView) attendanceRoot.findViewById(R.id.tv_galmevo_day);
                    holder.amTextView = (TextView) attendanceRoot.findViewById(R.id.tv_galmevo_am_text);
                    holder.pmTextView = (TextView) attendanceRoot.findViewById(R.id.tv_galmevo_pm_text);
                    holder.amTimeView = (TextView) attendanceRoot.findViewById(R.id.tv_galmevo_am_time);
                    holder.pmTimeView = (TextView) attendanceRoot.findViewById(R.id.tv_galmevo_pm_time);
                    holder.amLateStatusView = (TextView) attendanceRoot.findViewById(R.id.tv_galmevo_am_late_status);
                    holder.amOutingStatusView = (TextView) attendanceRoot.findViewById(R.id.tv_galmevo_am_outing_status);
                    holder.amEarlyLeaveStatusView = (TextView) attendanceRoot.findViewById(R.id.tv_galmevo_am_earlyleave_status);
                    holder.amAbsentStatusView = (TextView) attendanceRoot.findViewById(R.id.tv_galmevo_am_absent_status);
                    holder.amOnTimeStatusView = (TextView) attendanceRoot.findViewById(R.id.tv_galmevo_am_on_time_status);
                    holder.pmLateStatusView = (TextView) attendanceRoot.findViewById(R.id.tv_galmevo_pm_late_status);
                    holder.pmOutingStatusView = (TextView) attendanceRoot.findViewById(R.id.tv_galmevo_pm_outing_status);
                    holder.pmEarlyLeaveStatusView = (TextView) attendanceRoot.findViewById(R.id.tv_galmevo_pm_earlyleave_status);
                    holder.pmAbsentStatusView = (TextView) attendanceRoot.findViewById(R.id.tv_galmevo_pm_absent_status);
                    holder.amLateMinuteContainer = (RelativeLayout) attendanceRoot.findViewById(R.id.rl_galmevo_am_late_minute_container);
                    holder.amLateMinuteView = (TextView) attendanceRoot.findViewById(R.id.tv_galmevo_am_late_minute);
                    holder.pmLateMinuteContainer = (RelativeLayout) attendanceRoot.findViewById(R.id.rl_galmevo_pm_late_minute_container);
                    holder.pmLateMinuteView = (TextView) attendanceRoot.findViewById(R.id.tv_galmevo_pm_late_minute);
                    holder.pmOnTimeStatusView = (TextView) attendanceRoot.findViewById(R.id.tv_galmevo_pm_on_time_status);
                    holder.separatorView = attendanceRoot.findViewById(R.id.v_galmevo_separation);
                    attendanceRoot.setTag(holder);
                } else {
                    holder = (GalmeVoViewHolder) view.getTag();
                    attendanceRoot = view;
                }
                AttendanceRecord record = (AttendanceRecord) notice.get(position);
                // Concatenating with an empty string turns the numeric day into text; passing an
                // int straight to setText would be read as a string resource id.
                holder.dayView.setText("" + record.day);
                String amTime;
                // amTimeString must be non-null, because equals is called on it directly.
                if (record.amTimeString.equals("absent")) {
                    amTime = attendanceFragment.getString(R.string.absent);
                } else {
                    // Known keywords become localized words. "outing" reads as absenteeism for the
                    // single school code tested here and as outing for every other school; any
                    // other value is shown as it is.
                    amTime = record.amTimeString.equals("outing")
                            ? attendanceFragment.account.schoolCode.equals("mo_cdsj5") ? attendanceFragment.getString(R.string.absenteeism)
                            : attendanceFragment.getString(R.string.outing)
                            : record.amTimeString.equals("late") ? attendanceFragment.getString(R.string.late)
                            : record.amTimeString.equals("early leave") ? attendanceFragment.getString(R.string.early_leave) : record.amTimeString;
                }
                holder.amTimeView.setText(amTime);
                // AM status: 0 shows the on-time badge when the fragment has records, 1 the absent
                // badge with the absent colour, 2 the late badge and minutes, and 3 the outing
                // badge with the outing colour. Any other value hides every badge.
                switch (record.amStatus) {
                    case 0: {
                        holder.amLateMinuteContainer.setVisibility(View.GONE);
                        holder.amAbsentStatusView.setVisibility(View.GONE);
                        holder.amLateStatusView.setVisibility(View.GONE);
                        holder.amOutingStatusView.setVisibility(View.GONE);
                        this.setTextVisibility(holder.amOnTimeStatusView, 0);
                        holder.amTimeView.setTextColor(attendanceFragment.getResources().getColor(R.color.black));
                        break;
                    }
                    case 1: {
                        holder.amLateMinuteContainer.setVisibility(View.GONE);
                        holder.amAbsentStatusView.setVisibility(View.VISIBLE);
                        holder.amLateStatusView.setVisibility(View.GONE);
                        holder.amOutingStatusView.setVisibility(View.GONE);
                        this.setTextVisibility(holder.amOnTimeStatusView, 8);
                        holder.amTimeView.setTextColor(attendanceFragment.getResources().getColor(R.color.absent_color));
                        break;
                    }
                    case 2: {
                        // Minutes show for 0 and above, so a record with 0 late minutes still
                        // shows the container with "0", while negative values hide it. A
                        // hideLateStatus of "1" then hides both the badge and the minutes
                        // regardless; hideLateStatus must be non-null.
                        if (record.amLateMinutes >= 0) {
                            holder.amLateMinuteContainer.setVisibility(View.VISIBLE);
                            holder.amLateMinuteView.setText("" + record.amLateMinutes);
                        } else {
                            holder.amLateMinuteContainer.setVisibility(View.GONE);
                        }
                        if (attendanceFragment.hideLateStatus.equals("1")) {
                            holder.amLateStatusView.setVisibility(View.GONE);
                            holder.amLateMinuteContainer.setVisibility(View.GONE);
                        } else {
                            holder.amLateStatusView.setVisibility(View.VISIBLE);
                        }
                        holder.amAbsentStatusView.setVisibility(View.GONE);
                        holder.amOutingStatusView.setVisibility(View.GONE);
                        this.setTextVisibility(holder.amOnTimeStatusView, 8);
                        holder.amTimeView.setTextColor(attendanceFragment.getResources().getColor(R.color.black));
                        break;
                    }
                    case 3: {
                        holder.amLateMinuteContainer.setVisibility(View.GONE);
                        holder.amAbsentStatusView.setVisibility(View.GONE);
                        holder.amLateStatusView.setVisibility(View.GONE);
                        holder.amOutingStatusView.setVisibility(View.VISIBLE);
                        this.setTextVisibility(holder.amOnTimeStatusView, 8);
                        holder.amTimeView.setTextColor(attendanceFragment.getResources().getColor(R.color.outing_color));
                        break;
                    }
                    default: {
                        holder.amLateMinuteContainer.setVisibility(View.GONE);
                        holder.amAbsentStatusView.setVisibility(View.GONE);
                        holder.amLateStatusView.setVisibility(View.GONE);
                        holder.amOutingStatusView.setVisibility(View.GONE);
                        this.setTextVisibility(holder.amOnTimeStatusView, 8);
                        holder.amTimeView.setTextColor(attendanceFragment.getResources().getColor(R.color.black));
                        break;
                    }
                }
                String pmTime;
                // The PM time string goes through the same keyword mapping as the AM one,
                // including the school-specific wording for "outing".
                if (record.pmTimeString.equals("absent")) {
                    pmTime = attendanceFragment.getString(R.string.absent);
                } else {
                    pmTime = record.pmTimeString.equals("outing")
                            ? attendanceFragment.account.schoolCode.equals("mo_cdsj5") ? attendanceFragment.getString(R.string.absenteeism)
                            : attendanceFragment.getString(R.string.outing)
                            : record.pmTimeString.equals("late") ? attendanceFragment.getString(R.string.late)
                            : record.pmTimeString.equals("early leave") ? attendanceFragment.getString(R.string.early_leave) : record.pmTimeString;
                }
                holder.pmTimeView.setText(pmTime);
                // PM status follows the same rules as AM status, applied to the PM views and
                // pmLateMinutes.
                switch (record.pmStatus) {
                    case 0: {
                        holder.pmLateMinuteContainer.setVisibility(View.GONE);
                        holder.pmAbsentStatusView.setVisibility(View.GONE);
                        holder.pmLateStatusView.setVisibility(View.GONE);
                        holder.pmOutingStatusView.setVisibility(View.GONE);
                        this.setTextVisibility(holder.pmOnTimeStatusView, 0);
                        holder.pmTimeView.setTextColor(attendanceFragment.getResources().getColor(R.color.black));
                        break;
                    }
                    case 1: {
                        holder.pmLateMinuteContainer.setVisibility(View.GONE);
                        holder.pmAbsentStatusView.setVisibility(View.VISIBLE);
                        holder.pmLateStatusView.setVisibility(View.GONE);
                        holder.pmOutingStatusView.setVisibility(View.GONE);
                        this.setTextVisibility(holder.pmOnTimeStatusView, 8);
                        holder.pmTimeView.setTextColor(attendanceFragment.getResources().getColor(R.color.absent_color));
                        break;
                    }
                    case 2: {
                        if (record.pmLateMinutes >= 0) {
                            holder.pmLateMinuteContainer.setVisibility(View.VISIBLE);
                            holder.pmLateMinuteView.setText("" + record.pmLateMinutes);
                        } else {
                            holder.pmLateMinuteContainer.setVisibility(View.GONE);
                        }
                        if (attendanceFragment.hideLateStatus.equals("1")) {
                            holder.pmLateStatusView.setVisibility(View.GONE);
                            holder.pmLateMinuteContainer.setVisibility(View.GONE);
                        } else {
                            holder.pmLateStatusView.setVisibility(View.VISIBLE);
                        }
                        holder.pmAbsentStatusView.setVisibility(View.GONE);
                        holder.pmOutingStatusView.setVisibility(View.GONE);
                        this.setTextVisibility(holder.pmOnTimeStatusView, 8);
                        holder.pmTimeView.setTextColor(attendanceFragment.getResources().getColor(R.color.black));
                        break;
                    }
                    case 3: {
                        holder.pmLateMinuteContainer.setVisibility(View.GONE);
                        holder.pmAbsentStatusView.setVisibility(View.GONE);
                        holder.pmLateStatusView.setVisibility(View.GONE);
                        holder.pmOutingStatusView.setVisibility(View.VISIBLE);
                        this.setTextVisibility(holder.pmOnTimeStatusView, 8);
                        holder.pmTimeView.setTextColor(attendanceFragment.getResources().getColor(R.color.outing_color));
                        break;
                    }
                    default: {
                        holder.pmLateMinuteContainer.setVisibility(View.GONE);
                        holder.pmAbsentStatusView.setVisibility(View.GONE);
                        holder.pmLateStatusView.setVisibility(View.GONE);
                        holder.pmOutingStatusView.setVisibility(View.GONE);
                        this.setTextVisibility(holder.pmOnTimeStatusView, 8);
                        holder.pmTimeView.setTextColor(attendanceFragment.getResources().getColor(R.color.black));
                        break;
                    }
                }
                // leaveStatus 1 marks an AM early leave and 2 a PM early leave, each hidden when
                // hideEarlyLeaveStatus is "1". Any other value hides both. This runs before the
                // 999 checks, which can hide the badge again.
                switch (record.leaveStatus) {
                    case 0: {
                        holder.amEarlyLeaveStatusView.setVisibility(View.GONE);
                        holder.pmEarlyLeaveStatusView.setVisibility(View.GONE);
                        break;
                    }
                    case 1: {
                        if (attendanceFragment.hideEarlyLeaveStatus.equals("1")) {
                            holder.amEarlyLeaveStatusView.setVisibility(View.GONE);
                        } else {
                            holder.amEarlyLeaveStatusView.setVisibility(View.VISIBLE);
                        }
                        holder.pmEarlyLeaveStatusView.setVisibility(View.GONE);
                        break;
                    }
                    case 2: {
                        if (attendanceFragment.hideEarlyLeaveStatus.equals("1")) {
                            holder.pmEarlyLeaveStatusView.setVisibility(View.GONE);
                        } else {
                            holder.pmEarlyLeaveStatusView.setVisibility(View.VISIBLE);
                        }
                        holder.amEarlyLeaveStatusView.setVisibility(View.GONE);
                        break;
                    }
                    default: {
                        holder.amEarlyLeaveStatusView.setVisibility(View.GONE);
                        holder.pmEarlyLeaveStatusView.setVisibility(View.GONE);
                        break;
                    }
                }
                // 999 marks a session without data: hide its whole row
                if (record.amStatus == 999) {
                    holder.amTextView.setVisibility(View.GONE);
                    holder.amTimeView.setVisibility(View.GONE);
                    holder.amLateMinuteContainer.setVisibility(View.GONE);
                    holder.amAbsentStatusView.setVisibility(View.GONE);
                    holder.amLateStatusView.setVisibility(View.GONE);
                    holder.amOutingStatusView.setVisibility(View.GONE);
                    this.setTextVisibility(holder.amOnTimeStatusView, 8);
                    holder.amEarlyLeaveStatusView.setVisibility(View.GONE);
                } else {
                    // The labels are shown again here because a recycled row may have had them
                    // hidden by an earlier record with status 999.
                    holder.amTextView.setVisibility(View.VISIBLE);
                    holder.amTimeView.setVisibility(View.VISIBLE);
                }
                if (record.pmStatus == 999) {
                    holder.pmTextView.setVisibility(View.GONE);
                    holder.pmTimeView.setVisibility(View.GONE);
                    holder.pmLateMinuteContainer.setVisibility(View.GONE);
                    holder.pmAbsentStatusView.setVisibility(View.GONE);
                    holder.pmLateStatusView.setVisibility(View.GONE);
                    holder.pmOutingStatusView.setVisibility(View.GONE);
                    this.setTextVisibility(holder.pmOnTimeStatusView, 8);
                    holder.pmEarlyLeaveStatusView.setVisibility(View.GONE);
                } else {
                    holder.pmTextView.setVisibility(View.VISIBLE);
                    holder.pmTimeView.setVisibility(View.VISIBLE);
                }
                // The last row hides its separator with INVISIBLE, which keeps the row height the
                // same as the others.
                if (position == notice.size() - 1) {
                    holder.separatorView.setVisibility(View.INVISIBLE);
                } else {
                    holder.separatorView.setVisibility(View.VISIBLE);
                }
                return attendanceRoot;
            }
        }
    }

    @Override
    public boolean isEnabled(int id) {
        // Rows of the to-pay, transaction and attendance lists are not clickable. The other codes
        // use BaseAdapter's default, which returns true.
        switch (this.type) {
            case 0:
                return false;
            case 1:
                return false;
            case 6:
                return false;
            default:
                return super.isEnabled(id);
        }
    }

    /**
     * Current reprint adapter, code 2, holding the caller's list itself.
     */
    public MixedListAdapter(ReprintCardFragment fragment, ArrayList items) {
        super();
        this.type = 2;
        this.host = fragment;
        new ArrayList();
        this.items = items;
    }

    /**
     * Outstanding payment adapter, code 0, holding the caller's list of Notice items itself.
     */
    public MixedListAdapter(ToPayFragment fragment, ArrayList items) {
        super();
        this.type = 0;
        this.host = fragment;
        new ArrayList();
        this.items = items;
    }

    /**
     * Account adapter, code 4; getView adds student rows into each card through the fragment's
     * listContainer.
     */
    public MixedListAdapter(AccountFragment fragment, ArrayList items) {
        super();
        this.type = 4;
        this.host = fragment;
        new ArrayList();
        this.items = items;
    }

    /**
     * Attendance adapter, code 6, which getView and getItem reach through their default branches;
     * it keeps the caller's list itself.
     */
    public MixedListAdapter(GalmeVoMonthFragment fragment, ArrayList items) {
        super();
        this.type = 6;
        this.host = fragment;
        this.items = items;
    }

    /**
     * Transaction record adapter, code 1; getView reads the fragment's primaryTypes and
     * secondaryTypes.
     */
    public MixedListAdapter(PaymentRecordFragment fragment, ArrayList items) {
        super();
        this.type = 1;
        this.host = fragment;
        new ArrayList();
        this.items = items;
    }

    /**
     * Calendar adapter with no events: it holds one placeholder CalendarEvent of type "NULL"
     * titled with no_event, so the list shows one row. The placeholder's Timestamp is never
     * formatted, because the "NULL" branch of getView skips the day text.
     */
    public MixedListAdapter(MonthFragment fragment) {
        super();
        this.type = 5;
        this.host = fragment;
        fragment.getResources().getColor(R.color.school_events_bkg);
        fragment.getResources().getColor(R.color.academic_events_bkg);
        fragment.getResources().getColor(R.color.public_holidays_text);
        fragment.getResources().getColor(R.color.school_holidays_text);
        this.items = new ArrayList();
        this.items.add(new CalendarEvent(0, 0, "NULL", new Timestamp(0L), fragment.getResources().getString(R.string.no_event), "", "", ""));
    }

    /**
     * Same single placeholder as the constructor above, titled with no_event_day instead.
     */
    public MixedListAdapter(MonthFragment fragment, int days) {
        super();
        this.type = 5;
        this.host = fragment;
        fragment.getResources().getColor(R.color.school_events_bkg);
        fragment.getResources().getColor(R.color.academic_events_bkg);
        fragment.getResources().getColor(R.color.public_holidays_text);
        fragment.getResources().getColor(R.color.school_holidays_text);
        this.items = new ArrayList();
        this.items.add(new CalendarEvent(0, 0, "NULL", new Timestamp(0L), fragment.getResources().getString(R.string.no_event_day), "", "", ""));
    }

    /**
     * Keeps its own copy of the given events in a new ArrayList, so later additions or removals in
     * the caller's list do not reach this adapter, while the event objects themselves are shared.
     * An empty input gives an empty list, for which getEventAt returns null.
     */
    public MixedListAdapter(MonthFragment fragment, ArrayList items) {
        super();
        this.type = 5;
        this.host = fragment;
        fragment.getResources().getColor(R.color.school_events_bkg);
        fragment.getResources().getColor(R.color.academic_events_bkg);
        fragment.getResources().getColor(R.color.public_holidays_text);
        fragment.getResources().getColor(R.color.school_holidays_text);
        this.items = new ArrayList();
        this.items = new ArrayList(items);
    }
}
