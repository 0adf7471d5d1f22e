/*
 * Opens a BarcodeDialog when the PPS menu item is tapped. It passes the owning fragment's current
 * ppsBarcode under "Barcode" and shows the dialog untagged in the fragment's stored fragment
 * manager.
 */
package app.epayment;

import android.os.Bundle;
import android.view.MenuItem;

public final class PpsMenuClickListener
		implements MenuItem.OnMenuItemClickListener {

	public final EPaymentFragment fragment;

	public PpsMenuClickListener(EPaymentFragment owner) {
		fragment = owner;
	}


	@Override
	public boolean onMenuItemClick(MenuItem item) {
        BarcodeDialog dialog = new BarcodeDialog();

		Bundle args = new Bundle();
		args.putString("Barcode", fragment.ppsBarcode);
		dialog.setArguments(args);

        dialog.show(fragment.fragmentManager, null);

		return true;
	}

}
