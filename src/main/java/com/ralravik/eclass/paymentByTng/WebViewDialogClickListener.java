package com.ralravik.eclass.paymentByTng;

import android.content.DialogInterface;

/**
 * One listener type serves three dialog buttons. A which value of 0 pops to the notice, 1
 * navigates back, and any other value exits.
 */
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
                EPaymentWebViewFragment.EPaymentWebViewClient.handlePopToNotice(webViewClient, dialogInterface, i);
                break;
            case 1:
                EPaymentWebViewFragment.EPaymentWebViewClient.handleNavigateBack(webViewClient, dialogInterface, i);
                break;
            default:
                EPaymentWebViewFragment.EPaymentWebViewClient.handleExit(webViewClient, dialogInterface, i);
                break;
        }
    }
}
