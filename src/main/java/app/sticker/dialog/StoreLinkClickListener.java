package app.sticker.dialog;

import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.ralravik.eclass.sticker.AddStickerPackActivity;

import app.device.AppUtils2;

/**
 * Dialog button handler; kind 0 dismisses the dialog, and any other kind opens a store page.
 */
public final class StoreLinkClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final AddStickerPackActivity.StickerPackNotAddedDialog fragment;

    public StoreLinkClickListener(AddStickerPackActivity.StickerPackNotAddedDialog fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                fragment.dismiss();
                break;
            }
            // Any kind other than 0 runs the store-link branch.
            default:
            case 1: {
                AddStickerPackActivity.StickerPackNotAddedDialog addStickerPackFragment = fragment;
                // Nothing happens once the fragment is detached from its activity.
                if (addStickerPackFragment.getActivity() != null) {
                    PackageManager pm = addStickerPackFragment.getActivity().getPackageManager();
                    boolean whatsapp = AppUtils2.isAppEnabled(pm, "com.whatsapp");
                    boolean whatsappBusiness = AppUtils2.isAppEnabled(pm, "com.whatsapp.w4b");
                    // With both packages enabled the developer page is opened, with only one its
                    // own page, and with neither nothing is opened.
                    if (whatsapp && whatsappBusiness) {
                        addStickerPackFragment.openStoreLink("https://play.google.com/store/apps/developer?id=WhatsApp+LLC");
                    } else if (whatsapp) {
                        addStickerPackFragment.openStoreLink("http://play.google.com/store/apps/details?id=com.whatsapp");
                    } else if (whatsappBusiness) {
                        addStickerPackFragment.openStoreLink("http://play.google.com/store/apps/details?id=com.whatsapp.w4b");
                    }
                }
                break;
            }
        }
    }
}
