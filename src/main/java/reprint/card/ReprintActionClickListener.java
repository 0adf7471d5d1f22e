/*
 * Handles the buttons on one row of the reprint-card list. position indexes the row in the adapter
 * and mode chooses the action. Mode 0 shows an alert with confirm and cancel buttons. Mode 1
 * reopens the application form filled from that row's record, and any other mode opens the payment
 * options for it. Every mode does nothing while the host ReprintCardFragment has isLoading set, so
 * a tap is ignored while records are being reloaded. The adapter's host must be a
 * ReprintCardFragment, because each branch casts it.
 */
package reprint.card;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.background.DialogClickListener;
import app.dialog.CancelClickListener;
import app.epayment.MixedListAdapter;
import app.payment.PaymentOptionsFragment;

import com.ralravik.eclass.R;

public final class ReprintActionClickListener implements View.OnClickListener {
   public final int mode;
   public final MixedListAdapter adapter;
   public final int position;

   public ReprintActionClickListener(MixedListAdapter adapter, int position, int mode) {
      this.mode = mode;
      this.adapter = adapter;
      this.position = position;
   }

   @Override
   public final void onClick(View view) {
      switch(this.mode) {
      case 0: {
         MixedListAdapter adapter = this.adapter;
         if (!((ReprintCardFragment)adapter.host).isLoading) {
            AlertDialog.Builder builder = new AlertDialog.Builder(((ReprintCardFragment)adapter.host).getActivity());
            builder.setMessage(R.string.cancel_leave_application_alert);
            // The confirm action is handed to DialogClickListener with code 6 together with this
            // listener, so the handler can reach this row's adapter and position.
            builder.setPositiveButton(R.string.confirm, new DialogClickListener(this, 6));
            builder.setNegativeButton(R.string.cancel, new CancelClickListener(7));
            // Being cancelable, the alert can also be closed with the back key, which has the same
            // effect as the negative button.
            builder.setCancelable(true);
            builder.create().show();
         }
         return;
      }
      case 1: {
         MixedListAdapter adapter = this.adapter;
         if (!((ReprintCardFragment)adapter.host).isLoading) {
            Fragment fragment = new ReprintCardApplicationFragment();
            Bundle bundle = new Bundle();
            ReprintCardFragment reprintFragment = (ReprintCardFragment)adapter.host;
            bundle.putInt("AppAccountID", reprintFragment.accountId);
            bundle.putInt("AppStudentID", reprintFragment.studentId);
            // The fragment's own apply button sends only the two IDs. This bundle adds
            // IsReprintCardUpdate and the row's saved record ID and delivery details.
            bundle.putBoolean("IsReprintCardUpdate", true);
            int position = this.position;
            // getReprintAt is called again for each field with the same position, so the row must
            // still exist at that index when the tap arrives.
            bundle.putInt("RecordID", adapter.getReprintAt(position).recordId);
            bundle.putInt("ShippingMethod", adapter.getReprintAt(position).shippingMethod);
            bundle.putString("DeliveryAddress", adapter.getReprintAt(position).shippingAddress);
            bundle.putString("ShippingDistrict", adapter.getReprintAt(position).shippingDistrict);
            bundle.putString("RecipientName", adapter.getReprintAt(position).recipientName);
            bundle.putString("RecipientPhone", adapter.getReprintAt(position).recipientPhone);
            fragment.setArguments(bundle);
            FragmentTransaction transaction = reprintFragment.fragmentManager.beginTransaction();
            // The transaction replaces the main container and is added to the back stack, so the
            // back key returns to the list, and the list's onResume then reloads the records.
            transaction.replace(R.id.fl_main_container, fragment, "ReprintCardApplicationFragment");
            transaction.addToBackStack(null);
            transaction.commit();
         }
         return;
      }
      default: {
         MixedListAdapter adapter = this.adapter;
         if (!((ReprintCardFragment)adapter.host).isLoading) {
            Fragment fragment = new PaymentOptionsFragment();
            Bundle bundle = new Bundle();
            ReprintCardFragment reprintFragment = (ReprintCardFragment)adapter.host;
            bundle.putInt("AppAccountID", reprintFragment.accountId);
            bundle.putInt("AppStudentID", reprintFragment.studentId);
            bundle.putString("FromModuleTag", "ReprintCardFragment");
            int position = this.position;
            // totalFee goes in as a float under ReprintPaymentAmount, and FromModuleTag names this
            // screen as the caller.
            bundle.putFloat("ReprintPaymentAmount", adapter.getReprintAt(position).totalFee);
            bundle.putInt("ReprintRecordID", adapter.getReprintAt(position).recordId);
            bundle.putInt("ReprintDeliveryMethod", adapter.getReprintAt(position).shippingMethod);
            fragment.setArguments(bundle);
            FragmentManager fragmentManager = reprintFragment.fragmentManager;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // This transaction registers the payment screen under the tag EPaymentV2Fragment, not
            // under its class name.
            transaction.replace(R.id.fl_main_container, fragment, "EPaymentV2Fragment");
            transaction.addToBackStack(null);
            transaction.commit();
         }
         return;
      }
      }
   }
}
