package com.ralravik.eclass.sticker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import androidx.fragment.app.DialogFragment;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ralravik.eclass.R;

import app.sticker.dialog.StoreLinkClickListener;

/**
 * Adding a sticker pack to WhatsApp. The chat screen sends the add-pack intent itself; what it
 * uses from here is the dialog shown when WhatsApp returns without adding the pack.
 */
public class AddStickerPackActivity extends AppCompatActivity {

    /**
     * Asks to update WhatsApp: its update button opens WhatsApp's store page
     * (StoreLinkClickListener kind 1), Later closes it (kind 0).
     */
    public static final class StickerPackNotAddedDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.add_pack_fail_prompt_update_whatsapp)
                    .setPositiveButton(R.string.update_now, new StoreLinkClickListener(this, 1))
                    .setNegativeButton(R.string.update_later, new StoreLinkClickListener(this, 0))
                    .create();
        }

        /** Opens the store page at url in the app that shows it (the store, or a browser). */
        public void openStoreLink(String url) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
