package com.ralravik.eclass.sticker;

import android.app.AlertDialog;
import android.app.Dialog;
import androidx.fragment.app.DialogFragment;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ralravik.eclass.R;

/**
 * Adding a sticker pack to WhatsApp. The chat screen sends the add-pack intent itself; what it
 * uses from here is the dialog shown when WhatsApp returns without adding the pack.
 */
public class AddStickerPackActivity extends AppCompatActivity {

    public static final class StickerPackNotAddedDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.add_pack_fail_prompt_update_whatsapp)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
    }
}
