package app.sticker.dialog;

import album.AlbumPickerState;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.ralravik.eclass.R;

import app.groupmessage.MessagingFragment;

import app.device.AppUtils2;

/**
 * Buttons of the share dialog; holder.first holds the pack state and holder.third the dialog.
 */
public final class StickerPackButtonListener implements View.OnClickListener {
    public final int kind;
    public final app.media.TaskHelper holder;

    public StickerPackButtonListener(app.media.TaskHelper holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                AlbumPickerState f = (AlbumPickerState) holder.first;
                // A null pack state leaves the dialog open, because nothing below runs.
                if (f != null) {
                    MessagingFragment fragment = (MessagingFragment) f.first;
                    String url = (String) fragment.stickerUrls.get((String) f.second);
                    // A pack with no stored URL opens nothing, but the dialog is still cleared and
                    // dismissed.
                    if (url != null) {
                        Uri shareUri = Uri.parse(url);
                        Intent shareIntent = new Intent(Intent.ACTION_VIEW, shareUri);
                        fragment.getActivity().startActivity(shareIntent);
                    }
                    fragment.shareDialogHolder = null;

                    ((AlertDialog) holder.third).dismiss();
                }
                break;
            }
            case 1: {
                AlbumPickerState f = (AlbumPickerState) holder.first;
                if (f != null) {
                    String identifier = (String) f.second;
                    MessagingFragment fragment = (MessagingFragment) f.first;
                    try {
                        // Toasts when neither package is enabled.
                        if (!AppUtils2.isAppEnabled(fragment.getActivity().getPackageManager(), "com.whatsapp")
                                && !AppUtils2.isAppEnabled(fragment.getActivity().getPackageManager(), "com.whatsapp.w4b")) {
                            Toast.makeText(fragment.getActivity(), R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
                        } else {
                            boolean whatsappAdded = AppUtils2.isStickerWhitelisted(fragment.getActivity(), identifier, "com.whatsapp");
                            boolean whatsappBusinessAdded = AppUtils2.isStickerWhitelisted(fragment.getActivity(), identifier, "com.whatsapp.w4b");
                            String name = (String) f.third;
                            // If neither app has the pack, a chooser lets the user pick the app;
                            // if only one app lacks it, the intent goes straight to that package.
                            if (!whatsappAdded && !whatsappBusinessAdded) {
                                Intent whitelistIntent = new Intent();
                                whitelistIntent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
                                whitelistIntent.putExtra("sticker_pack_id", identifier);
                                whitelistIntent.putExtra("sticker_pack_authority", "com.ralravik.eclass.stickercontentprovider");
                                whitelistIntent.putExtra("sticker_pack_name", name);

                                try {
                                    // The result comes back to the fragment under request code
                                    // 200.
                                    fragment.startActivityForResult(Intent.createChooser(whitelistIntent, fragment.getString(R.string.add_to_whatsapp)), 200);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(fragment.getActivity(), R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
                                }
                            } else if (!whatsappAdded) {
                                Intent whitelistIntent = new Intent();
                                whitelistIntent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
                                whitelistIntent.putExtra("sticker_pack_id", identifier);
                                whitelistIntent.putExtra("sticker_pack_authority", "com.ralravik.eclass.stickercontentprovider");
                                whitelistIntent.putExtra("sticker_pack_name", name);
                                whitelistIntent.setPackage("com.whatsapp");
                                try {
                                    fragment.startActivityForResult(whitelistIntent, 200);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(fragment.getActivity(), R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
                                }
                            } else if (!whatsappBusinessAdded) {
                                Intent whitelistIntent = new Intent();
                                whitelistIntent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
                                whitelistIntent.putExtra("sticker_pack_id", identifier);
                                whitelistIntent.putExtra("sticker_pack_authority", "com.ralravik.eclass.stickercontentprovider");
                                whitelistIntent.putExtra("sticker_pack_name", name);
                                whitelistIntent.setPackage("com.whatsapp.w4b");
                                try {
                                    fragment.startActivityForResult(whitelistIntent, 200);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(fragment.getActivity(), R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // both already have sticker added
                                Toast.makeText(fragment.getActivity(), R.string.add_pack_already_added, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        Toast.makeText(fragment.getActivity(), R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
                    }

                    fragment.shareDialogHolder = null;
                    ((AlertDialog) holder.third).dismiss();
                }
                break;
            }
            // Other kinds only close the dialog and expect holder.first to be set.
            default: {
                ((MessagingFragment) ((AlbumPickerState) holder.first).first).shareDialogHolder = null;
                ((AlertDialog) holder.third).dismiss();
                break;
            }
        }
    }
}
