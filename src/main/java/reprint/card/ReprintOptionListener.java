/*
 * Handles button taps from the fragment's dialogs in two modes chosen by type. With type 0 it is
 * the single-choice listener from showSelectionDialog: choice is the dialog type and which is the
 * tapped position, which is matched back to a value by looking up the same localized labels in the
 * fragment's lists, written into the fragment's public fields, and then the dialog is dismissed.
 * With any other type it is the button of the permission rationale dialog, and choice is the
 * request code of the permission to ask for.
 */
package reprint.card;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ralravik.eclass.R;

import androidx.core.content.ContextCompat;

public final class ReprintOptionListener implements DialogInterface.OnClickListener {

    // 0: option chosen in a selection dialog, otherwise: permission rationale confirmed
    public final int type;
    public final ReprintCardApplicationFragment fragment;
    /**
     * The dialog type when type is 0, otherwise the permission request code.
     */
    public final int choice;

    public ReprintOptionListener(ReprintCardApplicationFragment fragment, int choice, int type) {
        this.type = type;
        this.fragment = fragment;
        this.choice = choice;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.type) {
            case 0:
                ReprintCardApplicationFragment fragment = this.fragment;
                switch (this.choice) {
                    case 0:
                        // Choosing pick up clears the district and delivery inputs so no old
                        // address is kept; switching back to delivery needs them entered again.
                        if (which == fragment.shippingMethods.indexOf(fragment.getResources().getString(R.string.pick_up))) {
                            fragment.shippingMethod = 1;
                            fragment.shippingDistrict = "";
                            fragment.shippingAddressInput.setText("");
                            fragment.recipientNameInput.setText("");
                            fragment.recipientPhoneInput.setText("");
                        } else if (which == fragment.shippingMethods.indexOf(fragment.getResources().getString(R.string.delivery))) {
                            fragment.shippingMethod = 2;
                        }
                        fragment.updateShippingViews();
                        break;
                    case 1:
                        // A position that matches no label leaves the district unchanged.
                        if (which == fragment.shippingDistricts.indexOf(fragment.getResources().getString(R.string.hong_kong))) {
                            fragment.shippingDistrict = "HONGKONG";
                        } else if (which == fragment.shippingDistricts.indexOf(fragment.getResources().getString(R.string.kowloon))) {
                            fragment.shippingDistrict = "KOWLOON";
                        } else if (which == fragment.shippingDistricts.indexOf(fragment.getResources().getString(R.string.new_territories))) {
                            fragment.shippingDistrict = "NEWTERRITORIES";
                        } else if (which == fragment.shippingDistricts.indexOf(fragment.getResources().getString(R.string.outlying_island))) {
                            fragment.shippingDistrict = "OUTLYINGISLANDS";
                        }
                        fragment.updateDistrictText();
                        break;
                    case 2:
                        // Without camera permission the rationale with code 4 comes first; after a
                        // grant the fragment's onRequestPermissionsResult opens the camera.
                        if (which == fragment.imageSources.indexOf(fragment.getResources().getString(R.string.camera))) {
                            if (ContextCompat.checkSelfPermission(fragment.getContext(), "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                                fragment.showPermissionRationale(4);
                            } else {
                                fragment.openCamera();
                            }
                        } else if (which == fragment.imageSources.indexOf(fragment.getResources().getString(R.string.album))) {
                            // From Android 13 the picker needs no storage check. Below it, a
                            // missing read permission shows the rationale with code 1 on Android 8
                            // (O) and later, which requests WRITE_EXTERNAL_STORAGE, or code 2
                            // before that.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                fragment.pickFromAlbum();
                            } else if (ContextCompat.checkSelfPermission(fragment.getContext(), "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    fragment.showPermissionRationale(1);
                                } else {
                                    fragment.showPermissionRationale(2);
                                }
                            } else {
                                fragment.pickFromAlbum();
                            }
                        } else if (which == fragment.imageSources.indexOf(fragment.getResources().getString(R.string.original_photo))) {
                            // Emptying imageData makes submit send an empty ImageData, which keeps
                            // the original photo, and the intranet photo is shown again.
                            fragment.imageData = "";
                            fragment.uploadImageView.setVisibility(View.INVISIBLE);
                            fragment.defaultImageView.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
                // Reached after every type-0 tap, so one tap both applies the choice and closes
                // the dialog.
                dialog.dismiss();
                return;
            default:
                // Requesting through the fragment returns the answer to its
                // onRequestPermissionsResult with the same code.
                Fragment permissionFragment = this.fragment;
                switch (this.choice) {
                    case 1:
                        permissionFragment.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                        return;
                    case 2:
                        permissionFragment.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 2);
                        return;
                    case 4:
                        permissionFragment.requestPermissions(new String[]{"android.permission.CAMERA"}, 4);
                        return;
                    default:
                        return;
                }
        }
    }
}
