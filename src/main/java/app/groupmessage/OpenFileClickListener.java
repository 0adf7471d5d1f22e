/*
 * Opens a message's file in an app the user picks, or asks for a download when no local path is
 * known. Both modes run the same steps: the file becomes a FileProvider content URI, its MIME type
 * is read through the ContentResolver, and an ACTION_VIEW intent with a read grant is shown in a
 * chooser titled "Open With".
 */
package app.groupmessage;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;

import app.model.ReportRecord;

public final class OpenFileClickListener implements View.OnClickListener {

    private final GroupMessageAdapter adapter;
    /**
     * Adapter position handed to downloadAttachment along with the message.
     */
    private final int position;
    private final String filePath;
    private final ReportRecord message;
    private final int mode;

    public OpenFileClickListener(GroupMessageAdapter adapter, String filePath, ReportRecord message, int position, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.filePath = filePath;
        this.message = message;
        this.position = position;
    }

    private final void handleDragCancel(View view) {
        if (this.filePath != null) {
            File file = new File(this.filePath);
            // Open file with user selected app
            StringBuilder packageName = new StringBuilder().append(view.getContext().getPackageName()).append(".fileprovider");
            Uri uri = FileProvider.getUriForFile(view.getContext(), packageName.toString(), file);
            ContentResolver resolver = view.getContext().getContentResolver();
            // For a FileProvider URI the type comes from the file extension, and unknown
            // extensions give application/octet-stream.
            String mimeType = resolver.getType(uri);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType);
            // Without this grant the chosen app could not read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            view.getContext().startActivity(Intent.createChooser(intent, "Open With"));
        } else {
            // A null path sends the message and its position to the adapter listener's
            // downloadAttachment instead.
            this.adapter.listener.downloadAttachment(this.message, this.position);
        }
    }

    private final void handleDragStart(View view) {
        if (this.filePath != null) {
            File file = new File(this.filePath);
            // Open file with user selected app
            StringBuilder packageName = new StringBuilder().append(view.getContext().getPackageName()).append(".fileprovider");
            Uri uri = FileProvider.getUriForFile(view.getContext(), packageName.toString(), file);
            ContentResolver resolver = view.getContext().getContentResolver();
            String mimeType = resolver.getType(uri);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            view.getContext().startActivity(Intent.createChooser(intent, "Open With"));
        } else {
            this.adapter.listener.downloadAttachment(this.message, this.position);
        }
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                handleDragStart(view);
                return;
            default:
                handleDragCancel(view);
                return;
        }
    }

}
