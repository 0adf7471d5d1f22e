/*
 * Opens a notice's attachment when its view is tapped, choosing how by the mode fixed at
 * construction. Mode 0 shows the URL in an in-app image fragment. Mode 1 sends PDF-viewer links to
 * PdfActivity and other links to an external viewer, and any other mode hands the URL to an
 * external viewer. Every branch reaches the screen through the owning adapter's fragmentOrFilter,
 * cast to PushMessageFragment.
 */
package app.notification;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.file.PdfActivity;

public final class AttachmentClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; any value other than 0 and 1 falls to the external-viewer
     * default.
     */
    public final int mode;
    public final NoticeListAdapter owner;
    public final String url;

    public AttachmentClickListener(int mode, NoticeListAdapter owner, String url) {
        this.mode = mode;
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                NoticeListAdapter adapter = owner;
                adapter.getClass();
                Bundle bundle = new Bundle();
                bundle.putString("AttachmentUrl", url);
                PushMessageImageFragment fragment = new PushMessageImageFragment();
                fragment.setArguments(bundle);
                FragmentManager manager = ((PushMessageFragment) adapter.fragmentOrFilter).getActivity().getSupportFragmentManager();
                manager.getClass();
                FragmentTransaction transaction = manager.beginTransaction();
                // Replacing the main container and adding the transaction to the back stack lets
                // Back pop the image and show the list again.
                transaction.replace(R.id.fl_main_container, fragment, (String) null);
                transaction.addToBackStack((String) null);
                transaction.commit();
                break;
            case 1:
                NoticeListAdapter notePad = owner;
                notePad.getClass();
                String urlStr = url;
                // Only URLs containing the pdf_viewer_module.php path go to PdfActivity; a plain
                // .jpg link, for example, takes the ACTION_VIEW branch.
                boolean isPdf = urlStr.contains("/pdf_viewer_module.php");
                PushMessageFragment pushMessageFragment = (PushMessageFragment) notePad.fragmentOrFilter;
                if (isPdf) {
                    Intent intent = new Intent(pushMessageFragment.getActivity(), PdfActivity.class);
                    intent.putExtra("pdfUrl", urlStr);
                    intent.putExtra("schoolUrl", pushMessageFragment.schoolInfo.intranetUrl);
                    intent.putExtra("type", 3);
                    pushMessageFragment.startActivity(intent);
                } else {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(urlStr));
                    // As in the default branch, a URI no app can handle is caught here.
                    try {
                        pushMessageFragment.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                // Unlike mode 1, this catches any Exception, so a failed cast or an unresolvable
                // URI is only logged.
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    ((PushMessageFragment) owner.fragmentOrFilter).startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
