/*
 * Shows the result of a finished payment and sends the user onward when the completion button is
 * tapped. onCreate reads the account, student and payment IDs, the calling module tag and a JSON
 * payment record from the fragment arguments. onCreateView fills in the title, amount, date,
 * reference and provider icon from that record, and adjusts the banner and shipping row for the
 * caller. onClick branches on the same module tag. Reprint callers go back, enrolment callers get
 * a result returned to their activity, which then finishes, and all other callers clear the back
 * stack and open either a notice or a fresh payment screen.
 */
package app.payment;

import androidx.fragment.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.epayment.EPaymentFragment;
import app.model2.AppUtils;

import com.ralravik.eclass.R;
import com.ralravik.eclass.eenrolment.EEnrollmentPaymentActivity;
import com.ralravik.eclass.enotice.ENoticeWebViewFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentCompleteFragment extends Fragment implements View.OnClickListener {

    public RelativeLayout successBanner;
    public TextView itemText, amountText, dateText, referenceText;
    public Button completeButton;
    public ImageView methodIcon;
    public View rootView;
    /**
     * Passed on unchanged to the notice or payment fragment that onClick opens.
     */
    public int appAccountId, appStudentId;
    /**
     * Parsed from the PaymentRecordJson argument; it stays null when that string fails to parse,
     * and onCreateView then leaves the text views and icon as inflated.
     */
    public JSONObject paymentRecord;
    /**
     * onCreateView treats a value of -1 as a top-up unless the caller is enrolment.
     */
    public int paymentId;
    /**
     * Names the screen that opened this one and selects the branches in onCreateView and onClick.
     */
    public String fromModuleTag;

    public PaymentCompleteFragment() {
        // Required empty public constructor
    }

    /**
     * moduleTag defaults to 13 and is handed back to EPaymentFragment. reprintDeliveryMethod is
     * read only for ReprintCardFragment, where 1 shows pick-up and any other value shows delivery.
     */
    public int moduleTag, reprintDeliveryMethod;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            appAccountId = args.getInt("AppAccountID");
            appStudentId = args.getInt("AppStudentID");
            paymentId = args.getInt("PaymentID");
            String paymentRecordJson = args.getString("PaymentRecordJson");
            // When the key is absent the tag falls back to EPaymentFragment, so the default
            // branches apply later.
            fromModuleTag = args.getString("FromModuleTag", "EPaymentFragment");
            moduleTag = args.getInt("moduleTag", 13);

            // Only the reprint caller sends a delivery method; for other tags it stays 0 and is
            // never displayed.
            switch (fromModuleTag) {
                case "EPaymentFragment":
                    break;
                case "ReprintCardFragment":
                    reprintDeliveryMethod = args.getInt("ReprintDeliveryMethod");
                    break;
            }

            // A malformed JSON string is only logged, which leaves paymentRecord null.
            try {
                paymentRecord = new JSONObject(paymentRecordJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_epayment_v2_complete, container, false);

        Toolbar toolbar2 = rootView.findViewById(R.id.toolbar);
        toolbar2.setTitle(getString(R.string.transaction_result));

        successBanner = rootView.findViewById(R.id.payment_success_banner);
        completeButton = rootView.findViewById(R.id.epayment_v2_complete_button);
        itemText = rootView.findViewById(R.id.payment_item_tv);
        amountText = rootView.findViewById(R.id.payment_ammount_tv);
        dateText = rootView.findViewById(R.id.payment_date_tv);
        methodIcon = rootView.findViewById(R.id.payment_method_iv);
        referenceText = rootView.findViewById(R.id.payment_ref_tv);

        // The shipping-method row applies only to card reprints, so every other caller hides it.
        LinearLayout shippingMethodLinearLayout = rootView.findViewById(R.id.shipping_method_ll);

        if (!fromModuleTag.equals("ReprintCardFragment")) {
            shippingMethodLinearLayout.setVisibility(View.GONE);
        }


        // Without a parsed record the views keep their layout defaults. A missing key below throws
        // JSONException, which is logged and stops filling the remaining views.
        if (paymentRecord != null) {
            try {


                // set Item
                if (paymentId == -1 && !fromModuleTag.equals("EEnrolmentFragment")) {
                    // A PaymentID of -1 from any caller other than enrolment counts as a top-up,
                    // so the fixed top-up title replaces the record's Title.
                    itemText.setText(getString(R.string.top_up_success_title));
                } else {
                    // Otherwise the record's Title is shown, except that a Title of Credit also
                    // gets the top-up title.
                    if ("Credit".equals(paymentRecord.getString("Title"))) {
                        itemText.setText(getString(R.string.top_up_success_title));
                    } else {
                        itemText.setText(paymentRecord.getString("Title"));
                    }
                }

                // set Amount
                amountText.setText("$" + paymentRecord.getString("Amount"));
                dateText.setText(paymentRecord.getString("PaymentDate"));

                // Enrolment records use the provider's transaction number as the reference; all
                // other callers show ReferenceNo.
                if (fromModuleTag.equals("EEnrolmentFragment")) {
                    referenceText.setText(paymentRecord.getString("ServiceProviderTxNo"));
                } else {
                    referenceText.setText(paymentRecord.getString("ReferenceNo"));
                }

                // Maps the ServiceProvider code to its icon by exact, case-sensitive string match.
                String pm = paymentRecord.getString("ServiceProvider");

                if (pm.equals("tng")) {
                    methodIcon.setImageResource(R.drawable.icon_tng_item);
                } else if (pm.equals("ppsapp")) {
                    methodIcon.setImageResource(R.drawable.icon_pps_item);
                } else if (pm.equals("alipay")) {
                    methodIcon.setImageResource(R.drawable.icon_alipay_item);
                } else if (pm.equals("alipaycn")) {
                    methodIcon.setImageResource(R.drawable.icon_alipaycn_item);
                } else if (pm.equals("tapandgo")) {
                    methodIcon.setImageResource(R.drawable.icon_tap_and_go_item);
                } else if (pm.equals("fps")) {
                    // Any app language other than en gets the Traditional Chinese FPS icon.
                    if (AppUtils.getAppLanguage().equals("en")) {
                        methodIcon.setImageResource(R.drawable.icon_fps_item);
                    } else {
                        methodIcon.setImageResource(R.drawable.icon_fps_tc_item);
                    }
                } else if (pm.equals("wechat")) {
                    methodIcon.setImageResource(R.drawable.icon_wechat_pay_item);
                } else if (pm.equals("visamaster")) {
                    methodIcon.setImageResource(R.drawable.icon_visa_master_item);
                } else if (pm.equals("visacybersource")) {
                    methodIcon.setImageResource(R.drawable.icon_visa_item);
                } else if (pm.equals("mastercybersource")) {
                    methodIcon.setImageResource(R.drawable.icon_master_item);
                } else if (pm.equals("unionpay")) {
                    methodIcon.setImageResource(R.drawable.icon_union_pay_item);
                } else if (pm.equals("octopus")) {
                    methodIcon.setImageResource(R.drawable.icon_octopus_item);
                } else if (pm.equals("lusopay")) {
                    methodIcon.setImageResource(R.drawable.icon_lusopay_item);
                } else {
                    // Resource 0 clears the image, so an unknown provider shows no icon.
                    methodIcon.setImageResource(0);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Only the reprint caller changes the view further: it swaps the banner background and
        // fills the shipping row that was left visible above.
        switch (fromModuleTag) {
            case "EPaymentFragment":
                break;
            case "EEnrolmentFragment":
                break;
            case "ReprintCardFragment":
                successBanner.setBackgroundResource(R.drawable.bg_reprint_payment_completed);

                TextView shippingMethodTv = rootView.findViewById(R.id.shipping_method_tv);

                // A value of 1 means pick-up; any other value, including the default 0, shows
                // delivery.
                if (reprintDeliveryMethod == 1) {
                    shippingMethodTv.setText(getResources().getText(R.string.pick_up));
                } else {
                    shippingMethodTv.setText(getResources().getText(R.string.delivery));
                }

                break;
        }


        // The fragment handles its own click, and onClick below dispatches on the view ID.
        completeButton.setOnClickListener(this);

        return rootView;
    }


    @Override
    public final void onClick(View v) {
        // The arguments are read again for values onCreate did not keep, such as pay_success and
        // IntranetNoticeID.
        Bundle args = getArguments();

        switch (v.getId()) {
            case R.id.epayment_v2_complete_button:
                switch (fromModuleTag) {
                    case "ReprintCardFragment":
                        // Reprint callers return to the previous screen through the activity's
                        // back handling.
                        getActivity().onBackPressed();
                        break;
                    case "EEnrolmentFragment":
                        // return the payment result to the enrolment activity
                        if (args != null) {
                            boolean isReturnSuccess = args.getBoolean("pay_success", false);
                            // In the enrolment flow the host activity is
                            // EEnrollmentPaymentActivity. It receives result code 1001 with
                            // success set to 1 or 0 and a cancel extra, then finishes.
                            EEnrollmentPaymentActivity eEnrollmentActivity = (EEnrollmentPaymentActivity) getActivity();
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("success", isReturnSuccess ? "1" : "0");
                            resultIntent.putExtra("cancel", "''");
                            eEnrollmentActivity.setResult(1001, resultIntent);
                            eEnrollmentActivity.finish();
                        }
                        break;
                        // go to the notice, or back to ePayment
                    default:

                        // -1 means no notice. It stays -1 when there are no arguments or no
                        // IntranetNoticeID key.
                        int noticeId = -1;

                        if (args != null) {
                            noticeId = args.getInt("IntranetNoticeID", -1);
                        }

                        FragmentManager manager = getActivity().getSupportFragmentManager();
                        // Popping inclusively from the first entry clears the whole back stack, so
                        // the next screen is not stacked above the finished payment flow.
                        if (manager.getBackStackEntryCount() > 0) {
                            manager.popBackStack(manager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }

                        // A linked notice opens in the notice web view for the same account and
                        // student. Otherwise a new EPaymentFragment opens with BackFromReload set
                        // and the original moduleTag.
                        if (noticeId != -1) {
                            ENoticeWebViewFragment eInnoNoticeWebViewFragment = new ENoticeWebViewFragment();
                            Bundle arguments = new Bundle();
                            arguments.putInt("IntranetNoticeID", noticeId);
                            arguments.putInt("AppAccountID", appAccountId);
                            arguments.putInt("AppStudentID", appStudentId);
                            eInnoNoticeWebViewFragment.setArguments(arguments);

                            FragmentTransaction transaction = manager.beginTransaction();
                            transaction.replace(R.id.fl_main_container, eInnoNoticeWebViewFragment, "ENoticeWebViewFragment");
                            transaction.addToBackStack(null);
                            transaction.commit();

                        } else {
                            EPaymentFragment ePaymentFragment = new EPaymentFragment();
                            Bundle arguments = new Bundle();
                            arguments.putInt("AppAccountID", appAccountId);
                            arguments.putInt("AppStudentID", appStudentId);
                            arguments.putBoolean("BackFromReload", true);
                            arguments.putInt("moduleTag", moduleTag);

                            ePaymentFragment.setArguments(arguments);

                            FragmentTransaction transaction = manager.beginTransaction();
                            transaction.replace(R.id.fl_main_container, ePaymentFragment, "EPaymentFragment");
                            transaction.addToBackStack(null);
                            transaction.commit();
                        }
                        break;
                }
                break;
        }
    }
}
