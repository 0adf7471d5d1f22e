/*
 * Watches shared preferences for EPaymentFragment and reacts only to the key "EPaymentPPSBarcode"
 * plus the student id. It copies the stored barcode, or "" when absent, into the fragment and
 * invalidates the options menu, so onPrepareOptionsMenu shows or hides the PPS item.
 */
package app.epayment;

import android.content.SharedPreferences;

public final class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

	public final EPaymentFragment fragment;


	public PrefChangeListener(EPaymentFragment owner) {
		fragment = owner;
	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		if (key.equals("EPaymentPPSBarcode" + fragment.studentId)) {

			fragment.ppsBarcode = sharedPreferences.getString("EPaymentPPSBarcode" + fragment.studentId, "");
			if (!fragment.ppsBarcode.equals("") && !fragment.ppsBarcode.equals("null")) {
				// show PPS Barcode on Option Menu
				fragment.getActivity().invalidateOptionsMenu();

			} else {
				// hide PPS Barcode on Option Menu
				fragment.getActivity().invalidateOptionsMenu();
			}

		}
	}

}
