/*
 * Shows the full detail of one reprint card application. onCreate loads the account, school and
 * student from the local database and parses the record passed in the arguments as JSON.
 * onCreateView then fills the layout from these, choosing which rows to show from the record's
 * status and shipping method. The school's intranet URL and the record's image path together give
 * the portrait address, which is loaded through a shared image loader. The toolbar's home button
 * returns to the previous screen.
 */
package reprint.card;

import app.core.EClassDatabase;
import app.dispatch4.JsonModelParser;
import com.android.volley.toolbox.ImageLoader;
import app.audio.AudioPlayer;
import app.model.AccountInfo;
import app.model.BilingualItem;
import app.model.ReprintCardItem;
import app.model.SchoolInfo;
import app.net.ToolbarHelper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.includes.view.FadeInNetworkImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ReprintCardHistoryDetailFragment extends Fragment {

    // Model
    public EClassDatabase database;
    /**
     * Settings of the account's school; only intranetUrl is read here, as the portrait base.
     */
    public SchoolInfo schoolSettings;
    /**
     * Student shown in the header: the two names, class level from nameEn2 and class number from
     * sortOrder2.
     */
    public BilingualItem studentInfo;
    /**
     * The single application parsed from the ReprintRecord argument; it stays unset if parsing
     * fails.
     */
    public ReprintCardItem record;
    public JsonModelParser jsonParser;

    public MyApplication app;

    public View rootView;


    /**
     * IDs taken from the arguments; they stay 0 when no arguments were given.
     */
    public int accountId;
    public int studentId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables onOptionsItemSelected calls, so the toolbar's home item reaches this fragment.
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        String recordInfo = "";
        this.jsonParser = new JsonModelParser(12);
        if (bundle != null) {
            this.accountId = bundle.getInt("AppAccountID");
            this.studentId = bundle.getInt("AppStudentID");
            // ReprintRecord holds one JSON object as text.
            recordInfo = bundle.getString("ReprintRecord");
            // Wrapping it in brackets makes a one-element JSON array, e.g. {...} becomes [{...}],
            // so the list parser parseCardApplications can be reused and the record taken as
            // element 0.
            recordInfo = "[" + recordInfo + "]";
        }


        // The cast relies on the application context being MyApplication; app is later used to
        // resolve district names.
        app = (MyApplication) getActivity().getApplicationContext();
        // Initiate database
        database = new EClassDatabase(getActivity());
        // The account supplies the school code used to find the school settings, and studentId
        // picks the student.
        AccountInfo account = database.getAccount(accountId);
        schoolSettings = database.getSchoolByCode(account.schoolCode);
        studentInfo = database.getStudent(studentId);

        try {
            JSONArray jsonRecord = new JSONArray(recordInfo);
            ArrayList<ReprintCardItem> recordList = jsonParser.parseCardApplications(jsonRecord);
            record = recordList.get(0);
        } catch (JSONException e) {
            // A JSONException is only printed, leaving record unset.
            e.printStackTrace();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater mInflater, ViewGroup vg, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds rootView to the container
        // itself.
        rootView = mInflater.inflate(R.layout.fragment_reprint_card_history_detail, vg, false);
        // Toolbar
        Toolbar toolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.display_reprint_card_history);
        AppCompatActivity act = (AppCompatActivity)getActivity();
        ToolbarHelper.setupToolbar(act, toolbar, R.drawable.ic_action_back, true);

        ImageView statusIcon = (ImageView) rootView.findViewById(R.id.iv_top_status_bar);
        TextView statusWording = (TextView) rootView.findViewById(R.id.tv_status_wording);

        // User Info
        FadeInNetworkImageView ivPortrait = (FadeInNetworkImageView)rootView.findViewById(R.id.portrait_image_view);
        TextView tvChiName = (TextView)rootView.findViewById(R.id.tv_chi_name_content);
        TextView tvEngName = (TextView)rootView.findViewById(R.id.tv_eng_name_content);
        TextView tvClassLevel = (TextView)rootView.findViewById(R.id.tv_class_level_content);
        TextView tvClassNo = (TextView)rootView.findViewById(R.id.tv_class_no_content);
        TextView tvReprintReason = (TextView)rootView.findViewById(R.id.tv_reprint_reason_content);

        // LinearLayout
        LinearLayout llPaymentInfo = (LinearLayout)rootView.findViewById(R.id.ll_reprint_card_history_payment_info);
        TextView tvShippingMethod = (TextView)rootView.findViewById(R.id.tv_shipping_method_content);
        TextView tvShippingAddress = (TextView)rootView.findViewById(R.id.tv_shipping_address_content);
        LinearLayout llShippingAddress = (LinearLayout)rootView.findViewById(R.id.ll_shipping_address);
        LinearLayout llRecipientName = (LinearLayout)rootView.findViewById(R.id.ll_recipient_name);
        LinearLayout llRecipientPhoneNo = (LinearLayout)rootView.findViewById(R.id.ll_recipient_phone_no);
        LinearLayout llShippingDistrict = (LinearLayout)rootView.findViewById(R.id.ll_shipping_district);
        LinearLayout llShippingFee = (LinearLayout)rootView.findViewById(R.id.ll_shipping_fee);
        LinearLayout llRejectReason = (LinearLayout)rootView.findViewById(R.id.ll_reject_reason);
        LinearLayout llCancellationDate = (LinearLayout)rootView.findViewById(R.id.ll_cancellation_date);

        // TextView
        TextView tvRejectReason = (TextView)rootView.findViewById(R.id.tv_reject_reason_content);
        TextView tvCancellationDate = (TextView)rootView.findViewById(R.id.tv_cancellation_date_content);

        // Delivery Info
        TextView tvRecipientName = (TextView)rootView.findViewById(R.id.tv_recipient_name_content);
        TextView tvRecipientPhoneNo = (TextView)rootView.findViewById(R.id.tv_recipient_phone_no_content);
        TextView tvShippingDistrict = (TextView)rootView.findViewById(R.id.tv_shipping_district_content);
        TextView tvApplyDate = (TextView)rootView.findViewById(R.id.tv_application_date_content);
        TextView tvReplacementFee = (TextView)rootView.findViewById(R.id.tv_replacement_fee_content);
        TextView tvShippingFee = (TextView)rootView.findViewById(R.id.tv_shipping_fee_content);
        TextView tvTotalFee = (TextView)rootView.findViewById(R.id.tv_total_fee_content);
        ImageView ivPaymentMethodImage = (ImageView)rootView.findViewById(R.id.iv_payment_method_image);
        TextView tvPaymentDate = (TextView)rootView.findViewById(R.id.tv_payment_date_content);
        // The portrait URL is the school base URL (which ends in a slash) and the record's relative
        // image path.
        String path = schoolSettings.intranetUrl + record.imagePath;

        // The portrait is fetched through the image loader held by the AudioPlayer singleton, so
        // every caller uses the same loader instead of a new one.
        ImageLoader cache = AudioPlayer.getInstance(getActivity()).imageLoader;
        ivPortrait.setImageUrl(path, cache);
        tvChiName.setText(studentInfo.nameZh);
        tvEngName.setText(studentInfo.nameEn);
        tvClassLevel.setText(studentInfo.nameEn2);
        // String concatenation turns sortOrder2 into text before it is shown.
        tvClassNo.setText("" + studentInfo.sortOrder2);
        tvReprintReason.setText(record.reprintReason);
        tvApplyDate.setText(record.applicationDate);

        // Status 4 shows the approved view with fees and payment, 5 the rejected view with its
        // reason, and any other value the cancelled view with its date. Each branch hides the rows
        // of the other two; for example, status 5 hides the cancellation date and the whole
        // payment block.
        switch (record.status){
            case 4:
                 // A colour resource is set as the image, so the top bar is filled with the same
                 // status colour that tints the wording.
                 statusIcon.setImageResource(R.color.reprint_card_status_approved_or_complete);
                 statusWording.setTextColor(getResources().getColor(R.color.reprint_card_status_approved_or_complete));
                 statusWording.setText(getResources().getString(R.string.apply_success));
                 llRejectReason.setVisibility(View.GONE);
                 llCancellationDate.setVisibility(View.GONE);
                 // Float.toString gives plain float text, e.g. a fee of 35.0f shows as $35.0; the
                 // total comes from record.totalFee as given and is not summed here.
                 tvReplacementFee.setText("$" + Float.toString(record.replacementFee));
                 tvTotalFee.setText("$" + Float.toString(record.totalFee));
                 // Only alipay swaps in its own image; any other method keeps the image set by the
                 // layout.
                 if(record.paymentMethod.equals("alipay")){
                     ivPaymentMethodImage.setImageResource(R.drawable.icon_alipay_big);
                 }
                 tvPaymentDate.setText(record.paymentDate);
                 break;
            case 5:
                statusIcon.setImageResource(R.color.reprint_card_status_reject_or_cancel);
                statusWording.setTextColor(getResources().getColor(R.color.reprint_card_status_reject_or_cancel));
                statusWording.setText(getResources().getString(R.string.application_rejected));
                llCancellationDate.setVisibility(View.GONE);
                llPaymentInfo.setVisibility(View.GONE);
                tvRejectReason.setText(record.rejectReason);
                break;
            default:
                statusIcon.setImageResource(R.color.reprint_card_status_reject_or_cancel);
                statusWording.setTextColor(getResources().getColor(R.color.reprint_card_status_reject_or_cancel));
                statusWording.setText(getResources().getString(R.string.application_cancel));
                llRejectReason.setVisibility(View.GONE);
                llPaymentInfo.setVisibility(View.GONE);
                tvCancellationDate.setText(record.cancellationDate);
        }

        // Method 1 (pick-up) hides every delivery row, and 2 (delivery) fills them. Any other
        // value changes nothing, so the method text and rows keep their layout defaults.
        switch (record.shippingMethod){
            case 1:
                tvShippingMethod.setText(getResources().getText(R.string.pick_up));
                llRecipientName.setVisibility(View.GONE);
                llRecipientPhoneNo.setVisibility(View.GONE);
                llShippingDistrict.setVisibility(View.GONE);
                llShippingFee.setVisibility(View.GONE);
                llShippingAddress.setVisibility(View.GONE);
                break;
            case 2:
                tvShippingMethod.setText(getResources().getText(R.string.delivery));
                tvRecipientName.setText(record.recipientName);
                tvRecipientPhoneNo.setText(record.recipientPhone);
                tvShippingAddress.setText(record.shippingAddress);
                // District codes are mapped to localized names through the application context; an
                // unknown code leaves the field blank.
                switch(record.shippingDistrict){
                    case "HONGKONG":
                        tvShippingDistrict.setText(app.getString(R.string.hong_kong));
                        break;
                    case "KOWLOON":
                        tvShippingDistrict.setText(app.getString(R.string.kowloon));
                        break;
                    case "NEWTERRITORIES":
                        tvShippingDistrict.setText(app.getString(R.string.new_territories));
                        break;
                    case "OUTLYINGISLANDS":
                        tvShippingDistrict.setText(app.getString(R.string.outlying_island));
                        break;
                    default:
                        tvShippingDistrict.setText("");
                        break;
                }
                // Formatted like the replacement fee, e.g. 20.0f shows as $20.0; the fee row is
                // shown only for delivery.
                tvShippingFee.setText("$" + Float.toString(record.shippingFee));
                break;
        }

        return rootView;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go back
                getActivity().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }



}
