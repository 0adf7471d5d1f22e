/*
 * Serves several dialog buttons of EPaymentWebViewClient with one listener class. The action code
 * given at construction picks the handler, and the dialog and button index are passed through
 * unchanged.
 */
package com.ralravik.eclass.paymentByTng;

import android.content.DialogInterface;

public final class WebViewDialogClickListener implements DialogInterface.OnClickListener {
    public final int which;
    public final EPaymentWebViewFragment.EPaymentWebViewClient webViewClient;

    public WebViewDialogClickListener(EPaymentWebViewFragment.EPaymentWebViewClient client, int which) {
        this.which = which;
        this.webViewClient = client;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (which) {
            case 0:
                webViewClient.handlePopToNotice(dialogInterface, i);
                break;
            case 1:
                webViewClient.handleNavigateBack(dialogInterface, i);
                break;
            // Any code other than 0 or 1, for example 2, leads to handleExit.
            default:
                webViewClient.handleExit(dialogInterface, i);
                break;
        }
    }
}
