/*
 * Routes WebView callbacks for many screens through one WebChromeClient, choosing the owner's type
 * from the kind code given at construction. onProgressChanged maps load progress onto the owner's
 * progress bar, onShowFileChooser stores the WebView's file callback on the owner and then either
 * asks for a permission through the owner's showPermissionDialog or calls its openImageChooser,
 * and the two onConsoleMessage overloads keep console output from being passed on for some kinds.
 * The owner is held as Object and cast inside each case, so the kind must match the owner's real
 * class or a ClassCastException follows. A kind with no case in a method gets WebChromeClient's
 * own behaviour there.
 */
package app.valrivo;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import app.webview.ParentWebsiteFragment;

import com.ralravik.eclass.account.AccountChangePasswordLDAPActivity;
import com.ralravik.eclass.announcement.AnnouncementWebViewFragment;
import com.ralravik.eclass.digitalchannels.CommentFragment;
import com.ralravik.eclass.digitalchannels.PhotoInfoFragment;
import com.ralravik.eclass.eReportCardKG.ReportCardKGFragment;
import com.ralravik.eclass.eSport.ESportFragment;
import com.ralravik.eclass.eSurvey.ESurveyWebViewFragment;
import com.ralravik.eclass.eenrolment.EEnrolmentFragment;
import com.ralravik.eclass.elearningtimetable.eLearningTimetableFragment;
import com.ralravik.eclass.elibraryplus.EBookIndexFragment;
import com.ralravik.eclass.elibraryplus.ElibraryPlusWebFragment;
import com.ralravik.eclass.enotice.ENoticeWebViewFragment;
import com.ralravik.eclass.epos.EPOSFragment;
import com.ralravik.eclass.eschoolbus.ESchoolBusFragment;
import com.ralravik.eclass.homework.HomeworkWebFragment;
import com.ralravik.eclass.iPortfolio.IPortfolioFragment;
import com.ralravik.eclass.imail.ImailFragment;
import com.ralravik.eclass.incentiveScheme2.IncentiveSchemeWebFragment;
import com.ralravik.eclass.parentConsultation.ParentConsultationFragment;
import com.ralravik.eclass.paymentByTng.EPaymentWebViewFragment;
import com.ralravik.eclass.paymentSIS.EPaymentSISFragment;
import com.ralravik.eclass.physicalFitness.PhysicalFitnessFragment;
import com.ralravik.eclass.schoolbus.SchoolBusFragment;
import com.ralravik.eclass.schoolinfo.SchoolInfoFragment;
import com.ralravik.eclass.settings.PrivacyPolicyActivity;
import com.ralravik.eclass.settings.TermsOfUseActivity;

/**
 * Final, with kind and owner fixed at construction, so each instance serves exactly one owner for
 * its whole life.
 */
public final class WebChromeHandler extends WebChromeClient {

    /**
     * Kind 0 is ValriVoFragment2 and kinds 2 to 28 are the other progress-bar owners listed
     * below. Kind 1 is ParentWebsiteFragment, which has no progress handling. Kinds 1, 16, 21 and
     * 22 also handle file choosing. Any kind not listed gets plain WebChromeClient behaviour in
     * every callback.
     */
    public final int kind;
    /**
     * Held strongly for as long as the WebView keeps this client, so the owner stays reachable as
     * long as that WebView does.
     */
    public final Object owner;

    /**
     * Nothing here checks that owner matches kind; a mismatch shows up only as a
     * ClassCastException in the first callback that has a case for that kind, and for kind 1 that
     * is only the file chooser.
     */
    public WebChromeHandler(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * For kind 0 and kinds 2 to 28, the owner's progressBar shows the load percentage. It is
     * hidden once loading reaches 100 and shown again for a later load in the same WebView. The
     * owner's progressBar must already be assigned when callbacks start.
     */
    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        // Every case calls super first and then casts owner. Example with kind 0: progress 37
        // makes the bar visible and sets it to 37; progress 100 hides it; a second load starting
        // at 10 makes it visible again at 10.
        switch (this.kind) {
            case 0:
                super.onProgressChanged(view, newProgress);
                ValriVoFragment2 fragment = (ValriVoFragment2) owner;
                // Only values below 100 are written to the bar; at 100 the bar is hidden without
                // its value being set to 100.
                if (newProgress < 100) {
                    fragment.progressBar.setVisibility(View.VISIBLE);
                    fragment.progressBar.setProgress(newProgress);
                } else {
                    fragment.progressBar.setVisibility(View.GONE);
                }
                break;
            case 2:
                super.onProgressChanged(view, newProgress);
                // Activities (kinds 2, 3 and 5) follow the same pattern as fragments: a public
                // progressBar field read directly, with only the cast differing.
                PrivacyPolicyActivity activity = (PrivacyPolicyActivity) owner;
                if (newProgress < 100) {
                    activity.progressBar.setVisibility(View.VISIBLE);
                    activity.progressBar.setProgress(newProgress);
                } else {
                    activity.progressBar.setVisibility(View.GONE);
                }
                break;
            case 3:
                super.onProgressChanged(view, newProgress);
                TermsOfUseActivity activity1 = (TermsOfUseActivity) owner;
                if (newProgress < 100) {
                    activity1.progressBar.setVisibility(View.VISIBLE);
                    activity1.progressBar.setProgress(newProgress);
                } else {
                    activity1.progressBar.setVisibility(View.GONE);
                }
                break;
            case 4:
                super.onProgressChanged(view, newProgress);
                // The owner type is written with its full package name because it has no import in
                // this file.
                app.webpage.ProgressWebFragment fragment2 = (app.webpage.ProgressWebFragment) owner;
                if (newProgress < 100) {
                    fragment2.progressBar.setVisibility(View.VISIBLE);
                    fragment2.progressBar.setProgress(newProgress);
                } else {
                    fragment2.progressBar.setVisibility(View.GONE);
                }
                break;
            case 5:
                super.onProgressChanged(view, newProgress);
                AccountChangePasswordLDAPActivity activity2 = (AccountChangePasswordLDAPActivity) owner;
                if (newProgress < 100) {
                    activity2.progressBar.setVisibility(View.VISIBLE);
                    activity2.progressBar.setProgress(newProgress);
                } else {
                    activity2.progressBar.setVisibility(View.GONE);
                }
                break;
            case 6:
                super.onProgressChanged(view, newProgress);
                AnnouncementWebViewFragment fragment3 = (AnnouncementWebViewFragment) owner;
                if (newProgress < 100) {
                    fragment3.progressBar.setVisibility(View.VISIBLE);
                    fragment3.progressBar.setProgress(newProgress);
                } else {
                    fragment3.progressBar.setVisibility(View.GONE);
                }
                break;
            case 7:
                super.onProgressChanged(view, newProgress);
                CommentFragment fragment4 = (CommentFragment) owner;
                if (newProgress < 100) {
                    fragment4.progressBar.setVisibility(View.VISIBLE);
                    fragment4.progressBar.setProgress(newProgress);
                } else {
                    fragment4.progressBar.setVisibility(View.GONE);
                }
                break;
            case 8:
                super.onProgressChanged(view, newProgress);
                PhotoInfoFragment fragment5 = (PhotoInfoFragment) owner;
                if (newProgress < 100) {
                    fragment5.progressBar.setVisibility(View.VISIBLE);
                    fragment5.progressBar.setProgress(newProgress);
                } else {
                    fragment5.progressBar.setVisibility(View.GONE);
                }
                break;
            case 9:
                super.onProgressChanged(view, newProgress);
                ReportCardKGFragment fragment6 = (ReportCardKGFragment) owner;
                if (newProgress < 100) {
                    fragment6.progressBar.setVisibility(View.VISIBLE);
                    fragment6.progressBar.setProgress(newProgress);
                } else {
                    fragment6.progressBar.setVisibility(View.GONE);
                }
                break;
            case 10:
                super.onProgressChanged(view, newProgress);
                ESportFragment fragment7 = (ESportFragment) owner;
                if (newProgress < 100) {
                    fragment7.progressBar.setVisibility(View.VISIBLE);
                    fragment7.progressBar.setProgress(newProgress);
                } else {
                    fragment7.progressBar.setVisibility(View.GONE);
                }
                break;
            case 11:
                super.onProgressChanged(view, newProgress);
                ESurveyWebViewFragment fragment8 = (ESurveyWebViewFragment) owner;
                if (newProgress < 100) {
                    fragment8.progressBar.setVisibility(View.VISIBLE);
                    fragment8.progressBar.setProgress(newProgress);
                } else {
                    fragment8.progressBar.setVisibility(View.GONE);
                }
                break;
            case 12:
                super.onProgressChanged(view, newProgress);
                EEnrolmentFragment fragment9 = (EEnrolmentFragment) owner;
                if (newProgress < 100) {
                    // Kinds 12 and 13 read a field named mProgressBar rather than progressBar, so
                    // renaming it on those owners breaks this class.
                    fragment9.mProgressBar.setVisibility(View.VISIBLE);
                    fragment9.mProgressBar.setProgress(newProgress);
                } else {
                    fragment9.mProgressBar.setVisibility(View.GONE);
                }
                break;
            case 13:
                super.onProgressChanged(view, newProgress);
                eLearningTimetableFragment fragment10 = (eLearningTimetableFragment) owner;
                if (newProgress < 100) {
                    fragment10.mProgressBar.setVisibility(View.VISIBLE);
                    fragment10.mProgressBar.setProgress(newProgress);
                } else {
                    fragment10.mProgressBar.setVisibility(View.GONE);
                }
                break;
            case 14:
                super.onProgressChanged(view, newProgress);
                EBookIndexFragment fragment11 = (EBookIndexFragment) owner;
                if (newProgress < 100) {
                    fragment11.progressBar.setVisibility(View.VISIBLE);
                    fragment11.progressBar.setProgress(newProgress);
                } else {
                    fragment11.progressBar.setVisibility(View.GONE);
                }
                break;
            case 15:
                super.onProgressChanged(view, newProgress);
                ElibraryPlusWebFragment fragment12 = (ElibraryPlusWebFragment) owner;
                if (newProgress < 100) {
                    fragment12.progressBar.setVisibility(View.VISIBLE);
                    fragment12.progressBar.setProgress(newProgress);
                } else {
                    fragment12.progressBar.setVisibility(View.GONE);
                }
                break;
            case 16:
                super.onProgressChanged(view, newProgress);
                // Kind 16 also has a file chooser case, so its owner must expose progressBar,
                // filePathCallback, showPermissionDialog and openImageChooser.
                ENoticeWebViewFragment fragment13 = (ENoticeWebViewFragment) owner;
                if (newProgress < 100) {
                    fragment13.progressBar.setVisibility(View.VISIBLE);
                    fragment13.progressBar.setProgress(newProgress);
                } else {
                    fragment13.progressBar.setVisibility(View.GONE);
                }
                break;
            case 17:
                super.onProgressChanged(view, newProgress);
                EPOSFragment fragment14 = (EPOSFragment) owner;
                if (newProgress < 100) {
                    fragment14.progressBar.setVisibility(View.VISIBLE);
                    fragment14.progressBar.setProgress(newProgress);
                } else {
                    fragment14.progressBar.setVisibility(View.GONE);
                }
                break;
            case 18:
                super.onProgressChanged(view, newProgress);
                ESchoolBusFragment fragment15 = (ESchoolBusFragment) owner;
                if (newProgress < 100) {
                    fragment15.progressBar.setVisibility(View.VISIBLE);
                    fragment15.progressBar.setProgress(newProgress);
                } else {
                    fragment15.progressBar.setVisibility(View.GONE);
                }
                break;
            case 19:
                super.onProgressChanged(view, newProgress);
                HomeworkWebFragment fragment16 = (HomeworkWebFragment) owner;
                if (newProgress < 100) {
                    fragment16.progressBar.setVisibility(View.VISIBLE);
                    fragment16.progressBar.setProgress(newProgress);
                } else {
                    fragment16.progressBar.setVisibility(View.GONE);
                }
                break;
            case 20:
                super.onProgressChanged(view, newProgress);
                IPortfolioFragment fragment17 = (IPortfolioFragment) owner;
                if (newProgress < 100) {
                    fragment17.progressBar.setVisibility(View.VISIBLE);
                    fragment17.progressBar.setProgress(newProgress);
                } else {
                    fragment17.progressBar.setVisibility(View.GONE);
                }
                break;
            case 21:
                super.onProgressChanged(view, newProgress);
                // Kind 21 likewise has a file chooser case, so ImailFragment needs the same four
                // members.
                ImailFragment fragment18 = (ImailFragment) owner;
                if (newProgress < 100) {
                    fragment18.progressBar.setVisibility(View.VISIBLE);
                    fragment18.progressBar.setProgress(newProgress);
                } else {
                    fragment18.progressBar.setVisibility(View.GONE);
                }
                break;
            case 22:
                super.onProgressChanged(view, newProgress);
                // Kind 22 has a file chooser case too, so IncentiveSchemeWebFragment needs the
                // same four members.
                IncentiveSchemeWebFragment fragment19 = (IncentiveSchemeWebFragment) owner;
                if (newProgress < 100) {
                    fragment19.progressBar.setVisibility(View.VISIBLE);
                    fragment19.progressBar.setProgress(newProgress);
                } else {
                    fragment19.progressBar.setVisibility(View.GONE);
                }
                break;
            case 23:
                super.onProgressChanged(view, newProgress);
                ParentConsultationFragment fragment20 = (ParentConsultationFragment) owner;
                if (newProgress < 100) {
                    fragment20.progressBar.setVisibility(View.VISIBLE);
                    fragment20.progressBar.setProgress(newProgress);
                } else {
                    fragment20.progressBar.setVisibility(View.GONE);
                }
                break;
            case 24:
                super.onProgressChanged(view, newProgress);
                EPaymentWebViewFragment fragment21 = (EPaymentWebViewFragment) owner;
                if (newProgress < 100) {
                    fragment21.progressBar.setVisibility(View.VISIBLE);
                    fragment21.progressBar.setProgress(newProgress);
                } else {
                    fragment21.progressBar.setVisibility(View.GONE);
                }
                break;
            case 25:
                super.onProgressChanged(view, newProgress);
                EPaymentSISFragment fragment22 = (EPaymentSISFragment) owner;
                if (newProgress < 100) {
                    fragment22.progressBar.setVisibility(View.VISIBLE);
                    fragment22.progressBar.setProgress(newProgress);
                } else {
                    fragment22.progressBar.setVisibility(View.GONE);
                }
                break;
            case 26:
                super.onProgressChanged(view, newProgress);
                PhysicalFitnessFragment fragment23 = (PhysicalFitnessFragment) owner;
                if (newProgress < 100) {
                    fragment23.progressBar.setVisibility(View.VISIBLE);
                    fragment23.progressBar.setProgress(newProgress);
                } else {
                    fragment23.progressBar.setVisibility(View.GONE);
                }
                break;
            case 27:
                super.onProgressChanged(view, newProgress);
                SchoolBusFragment fragment24 = (SchoolBusFragment) owner;
                if (newProgress < 100) {
                    fragment24.progressBar.setVisibility(View.VISIBLE);
                    fragment24.progressBar.setProgress(newProgress);
                } else {
                    fragment24.progressBar.setVisibility(View.GONE);
                }
                break;
            case 28:
                super.onProgressChanged(view, newProgress);
                SchoolInfoFragment fragment25 = (SchoolInfoFragment) owner;
                if (newProgress < 100) {
                    fragment25.progressBar.setVisibility(View.VISIBLE);
                    fragment25.progressBar.setProgress(newProgress);
                } else {
                    fragment25.progressBar.setVisibility(View.GONE);
                }
                break;
            // Kind 1 lands here, so ParentWebsiteFragment gets no progress display from this
            // class, only the default behaviour.
            default:
                super.onProgressChanged(view, newProgress);
                break;
        }
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Kinds 1, 16, 21 and 22 run identical steps, each on its own owner type: cancel any
        // pending callback, store the new one, then check permissions before any chooser opens.
        switch (this.kind) {
            case 1:
                ParentWebsiteFragment fragment1 = (ParentWebsiteFragment) owner;
                // The WebView expects every callback to be answered once; handing null to the
                // previous one cancels that earlier request before the field is overwritten, so it
                // is not left waiting.
                if (fragment1.filePathCallback != null) {
                    fragment1.filePathCallback.onReceiveValue(null);
                }
                // Stored before any permission check, so the owner holds the callback whichever
                // branch follows and can answer it after a permission dialog or after the chooser.
                fragment1.filePathCallback = filePathCallback;

                // Camera permission is checked first; when it is missing the owner shows dialog
                // code 4 and no chooser opens in this call.
                if (ContextCompat.checkSelfPermission(fragment1.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    fragment1.showPermissionDialog(4);
                } else {
                    // On API 33 (TIRAMISU) and above the storage permission is not checked; the
                    // chooser opens once camera permission is granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        fragment1.openImageChooser();
                    } else {
                        if (ContextCompat.checkSelfPermission(fragment1.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Below API 33 with no READ_EXTERNAL_STORAGE grant, API 26 (O) and
                            // above gets dialog code 1 and older versions code 2; no chooser opens
                            // in this call.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                fragment1.showPermissionDialog(1);
                            else
                                fragment1.showPermissionDialog(2);
                        } else {
                            fragment1.openImageChooser();
                        }
                    }
                }
                // Returning true tells the WebView that this client will answer filePathCallback
                // itself, which holds even when only a permission dialog was shown.
                return true;
            case 16:
                // Same steps as kind 1, on ENoticeWebViewFragment and its own filePathCallback
                // field.
                ENoticeWebViewFragment fragment13 = (ENoticeWebViewFragment) owner;
                if (fragment13.filePathCallback != null) {
                    fragment13.filePathCallback.onReceiveValue(null);
                }
                fragment13.filePathCallback = filePathCallback;

                if (ContextCompat.checkSelfPermission(fragment13.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    fragment13.showPermissionDialog(4);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        fragment13.openImageChooser();
                    } else {
                        if (ContextCompat.checkSelfPermission(fragment13.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                fragment13.showPermissionDialog(1);
                            else
                                fragment13.showPermissionDialog(2);
                        } else {
                            fragment13.openImageChooser();
                        }
                    }
                }
                return true;
            case 21:
                // Same steps as kind 1, on ImailFragment.
                ImailFragment fragment18 = (ImailFragment) owner;
                if (fragment18.filePathCallback != null) {
                    fragment18.filePathCallback.onReceiveValue(null);
                }
                fragment18.filePathCallback = filePathCallback;

                if (ContextCompat.checkSelfPermission(fragment18.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    fragment18.showPermissionDialog(4);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        fragment18.openImageChooser();
                    } else {
                        if (ContextCompat.checkSelfPermission(fragment18.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                fragment18.showPermissionDialog(1);
                            else
                                fragment18.showPermissionDialog(2);
                        } else {
                            fragment18.openImageChooser();
                        }
                    }
                }
                return true;
            case 22:
                // Same steps as kind 1, on IncentiveSchemeWebFragment.
                IncentiveSchemeWebFragment fragment19 = (IncentiveSchemeWebFragment) owner;
                if (fragment19.filePathCallback != null) {
                    fragment19.filePathCallback.onReceiveValue(null);
                }
                fragment19.filePathCallback = filePathCallback;

                if (ContextCompat.checkSelfPermission(fragment19.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    fragment19.showPermissionDialog(4);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        fragment19.openImageChooser();
                    } else {
                        if (ContextCompat.checkSelfPermission(fragment19.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                fragment19.showPermissionDialog(1);
                            else
                                fragment19.showPermissionDialog(2);
                        } else {
                            fragment19.openImageChooser();
                        }
                    }
                }
                return true;
            default:
                // WebChromeClient's default returns false, so for other kinds this class neither
                // keeps nor answers the callback.
                return super.onShowFileChooser(view, filePathCallback, fileChooserParams);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // For kinds 1, 16 and 21 the message is read and the method returns true, which tells the
        // WebView the message was handled so it is not passed on further; every other kind, kind
        // 22 included, gets the default result.
        switch (this.kind) {
            case 1:
            case 16:
            case 21:
                // console output is read but not logged
                consoleMessage.message();
                consoleMessage.lineNumber();
                consoleMessage.sourceId();
                break;
            default:
                // The default returns WebChromeClient's own result for the message.
                return super.onConsoleMessage(consoleMessage);
        }
        return true;
    }

    @Override
    public final void onConsoleMessage(String message, int lineNumber, String sourceID) {
        switch (this.kind) {
            case 1:
            case 16:
            case 21:
                break;
            default:
                super.onConsoleMessage(message, lineNumber, sourceID);
                break;
        }
    }
}
