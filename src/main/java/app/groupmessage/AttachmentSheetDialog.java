package app.groupmessage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ralravik.eclass.R;

import app.callback.MultiCallback;

/**
 * The attachment choices of the chat box: take a photo, pick a photo from the album, or pick a
 * file. callback is the MultiCallback of the ChatInputCallbacks that opened the sheet; the choice
 * goes to its MessagingFragment, whose onActivityResult takes picks under request codes 1
 * (photo) and 2 (file).
 */
public final class AttachmentSheetDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    public Object callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        int[] labels = {R.string.camera, R.string.album, R.string.attachment_file};
        for (int i = 0; i < labels.length; i++) {
            TextView row = new TextView(inflater.getContext());
            row.setText(labels[i]);
            row.setTextSize(18);
            int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.setTag(i);
            row.setOnClickListener(this);
            list.addView(row);
        }
        return list;
    }

    @Override
    public void onClick(View view) {
        MessagingFragment fragment = ((ChatInputCallbacks) ((MultiCallback) callback).target).fragment;
        dismiss();
        switch ((Integer) view.getTag()) {
            case 0:
                fragment.openCamera();
                break;
            case 1: {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                fragment.startActivityForResult(intent, 1);
                break;
            }
            default: {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                fragment.startActivityForResult(intent, 2);
                break;
            }
        }
    }
}
