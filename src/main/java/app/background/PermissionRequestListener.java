/*
 * Turns a click in a permission prompt dialog into an Android runtime permission request made by
 * the screen that showed it. kind fixes the class that target is cast to, and requestCode fixes
 * the permission. The same number goes back as the request code, so the screen's result callback
 * can tell requests apart. In every branch code 1 asks for WRITE_EXTERNAL_STORAGE and 2 for
 * READ_EXTERNAL_STORAGE; some branches add 4 for CAMERA, and the LoginActivity branch adds 3 and
 * 5. A code that a branch does not know asks for nothing.
 */
package app.background;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.valrivo.ValriVoFragment2;
import app.webview.ParentWebsiteFragment;
import app.notification.PushMessageImageFragment;
import app.temperature.ApplyTemperatureFragment;
import app.groupmessage.GroupMessageListFragment;

import android.Manifest;
import android.content.DialogInterface;

import com.ralravik.eclass.announcement.AnnouncementWebViewFragment;
import com.ralravik.eclass.digitalchannels.BatchDownloadActivity;
import com.ralravik.eclass.digitalchannels.PhotoViewFragment;
import com.ralravik.eclass.eReportCardKG.ReportCardKGFragment;
import com.ralravik.eclass.eenrolment.EEnrolmentFragment;
import com.ralravik.eclass.enotice.ENoticeWebViewFragment;
import com.ralravik.eclass.epos.EPOSFragment;
import com.ralravik.eclass.homework.HomeworkWebFragment;
import com.ralravik.eclass.iPortfolio.IPortfolioFragment;
import com.ralravik.eclass.imail.ImailFragment;
import com.ralravik.eclass.incentiveScheme2.IncentiveSchemeWebFragment;
import com.ralravik.eclass.login.LoginActivity;

/**
 * @noinspection ALL
 */
public final class PermissionRequestListener implements DialogInterface.OnClickListener {
    /**
     * kind picks the target's type: 0 ApplyLeaveFragment, 1 LoginActivity, 2
     * ValriVoFragment2, 3 ParentWebsiteFragment, 4 PushMessageImageFragment, 5
     * AnnouncementWebViewFragment, 6 BatchDownloadActivity, 7 PhotoViewFragment, 8
     * ReportCardKGFragment, 9 EEnrolmentFragment, 10 ENoticeWebViewFragment, 11 EPOSFragment, 12
     * HomeworkWebFragment, 13 IPortfolioFragment, 14 ImailFragment, 15 IncentiveSchemeWebFragment,
     * 16 ApplyTemperatureFragment, any other GroupMessageListFragment.
     */
    public final int kind;
    /**
     * The screen that shows the dialog and receives the permission result. It is stored as Object
     * and cast in onClick according to kind.
     */
    public final Object target;
    /**
     * Both the key to which permission is asked for and the request code handed to the system
     * unchanged, so the result arrives with the same number.
     */
    public final int requestCode;

    // kind=1: LoginActivity
    public PermissionRequestListener(int requestCode, LoginActivity target) {
        this.kind = 1;
        this.requestCode = requestCode;
        this.target = target;
    }

    // kind selects which Fragment/Activity type target is
    public PermissionRequestListener(int requestCode, int kind, Object target) {
        // Nothing here checks that target's class matches kind. A mismatch is only found when
        // onClick casts and throws ClassCastException.
        this.kind = kind;
        this.target = target;
        this.requestCode = requestCode;
    }

    /**
     * The pressed button index which is never read, so whichever button this listener is attached
     * to triggers the request. Each branch casts target and then walks nested ifs on requestCode;
     * for example, kind 0 with code 2 asks ApplyLeaveFragment for READ_EXTERNAL_STORAGE under
     * request code 2.
     */
    @Override public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            // ApplyLeaveFragment accepts codes 1, 2 and 4. It calls Fragment.requestPermissions,
            // so the answer reaches the fragment's own onRequestPermissionsResult. Code 3 or 5
            // fails every test and requests nothing.
            case 0: {
                ApplyLeaveFragment fragment = (ApplyLeaveFragment) target;
                int code = requestCode;
                if (code != 1) {
                    if (code != 2) {
                        if (code == 4) {
                            fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, 4);
                        }
                    } else {
                        fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                } else {
                    fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                break;
            }
            // LoginActivity is the only branch with codes 3 (RECORD_AUDIO) and 5
            // (POST_NOTIFICATIONS), and it has no camera code. It goes through
            // ActivityCompat.requestPermissions with the activity itself. For example, requestCode
            // 5 asks for POST_NOTIFICATIONS under code 5, while code 4 asks for nothing.
            case 1: {
                LoginActivity activity = (LoginActivity) target;
                int code = requestCode;
                if (code != 1) {
                    if (code != 2) {
                        if (code != 3) {
                            if (code == 5) {
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 5);
                            }
                        } else {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 3);
                        }
                    } else {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                break;
            }
            // ValriVoFragment2 handles only the storage pair: 1 asks for write access and 2 for
            // read access. Any other code, including 4, returns without a request.
            case 2: {
                ValriVoFragment2 fragment = (ValriVoFragment2) target;
                int code = requestCode;
                if (code != 1) {
                    if (code == 2) {
                        fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                } else {
                    fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                break;
            }
            // ParentWebsiteFragment has the same three codes as ApplyLeaveFragment: 1 for write
            // storage, 2 for read storage and 4 for camera.
            case 3: {
                ParentWebsiteFragment fragment = (ParentWebsiteFragment) target;
                int code = requestCode;
                if (code != 1) {
                    if (code != 2) {
                        if (code == 4) {
                            fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, 4);
                        }
                    } else {
                        fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                } else {
                    fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                break;
            }
            // PushMessageImageFragment takes only codes 1 and 2, and a code 4 here makes no
            // request.
            case 4: {
                PushMessageImageFragment fragment = (PushMessageImageFragment) target;
                int code = requestCode;
                if (code != 1) {
                    if (code == 2) {
                        fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                } else {
                    fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                break;
            }
            // AnnouncementWebViewFragment takes storage codes only, 1 for write and 2 for read.
            case 5: {
                AnnouncementWebViewFragment fragment = (AnnouncementWebViewFragment) target;
                int code = requestCode;
                if (code != 1) {
                    if (code == 2) {
                        fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                } else {
                    fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                break;
            }
            // BatchDownloadActivity is an activity that calls its own requestPermissions instead
            // of going through ActivityCompat as the LoginActivity branch does. The result goes to
            // this activity's onRequestPermissionsResult, and only codes 1 and 2 are handled.
            case 6: {
                BatchDownloadActivity activity = (BatchDownloadActivity) target;
                int code = requestCode;
                if (code != 1) {
                    if (code == 2) {
                        activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                } else {
                    activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                break;
            }
            // PhotoViewFragment takes storage codes 1 and 2 only, and each is sent back unchanged
            // as the request code.
            case 7: {
                PhotoViewFragment fragment = (PhotoViewFragment) target;
                int code = requestCode;
                if (code != 1) {
                    if (code == 2) {
                        fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                } else {
                    fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                break;
            }
            // In ReportCardKGFragment only codes 1 and 2 lead to a request.
            case 8: {
                ReportCardKGFragment fragment = (ReportCardKGFragment) target;
                int code = requestCode;
                if (code != 1) {
                    if (code == 2) {
                        fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                } else {
                    fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                break;
            }
            // EEnrolmentFragment asks for write storage on 1, read storage on 2 and nothing on
            // other codes.
            case 9: {
                EEnrolmentFragment fragment = (EEnrolmentFragment) target;
                int code = requestCode;
                if (code != 1) {
                    if (code == 2) {
                        fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                } else {
                    fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                break;
            }
            // ENoticeWebViewFragment also accepts code 4, asking for CAMERA besides the two
            // storage codes.
            case 10: {
                ENoticeWebViewFragment fragment = (ENoticeWebViewFragment) target;
                int code = requestCode;
                if (code != 1) {
                    if (code != 2) {
                        if (code == 4) {
                            fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, 4);
                        }
                    } else {
                        fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                } else {
                    fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                break;
            }
            // EPOSFragment takes codes 1 and 2 only.
            case 11: {
                EPOSFragment fragment = (EPOSFragment) target;
                int code = requestCode;
                if (code != 1) {
                    if (code == 2) {
                        fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                } else {
                    fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                break;
            }
            // HomeworkWebFragment takes codes 1 and 2 only, so no camera request is made from
            // here.
            case 12: {
                HomeworkWebFragment fragment = (HomeworkWebFragment) target;
                int code = requestCode;
                if (code != 1) {
                    if (code == 2) {
                        fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                } else {
                    fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                break;
            }
            // IPortfolioFragment takes storage codes 1 and 2 only.
            case 13: {
                IPortfolioFragment fragment = (IPortfolioFragment) target;
                int code = requestCode;
                if (code != 1) {
                    if (code == 2) {
                        fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                } else {
                    fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                break;
            }
            // ImailFragment takes the three codes 1, 2 and 4, the last asking for CAMERA under
            // request code 4.
            case 14: {
                ImailFragment fragment = (ImailFragment) target;
                int code = requestCode;
                if (code != 1) {
                    if (code != 2) {
                        if (code == 4) {
                            fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, 4);
                        }
                    } else {
                        fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                } else {
                    fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                break;
            }
            // IncentiveSchemeWebFragment takes 1, 2 and 4, the same set as kinds 0, 3 and 10.
            case 15: {
                IncentiveSchemeWebFragment fragment = (IncentiveSchemeWebFragment) target;
                int code = requestCode;
                if (code != 1) {
                    if (code != 2) {
                        if (code == 4) {
                            fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, 4);
                        }
                    } else {
                        fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                } else {
                    fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                break;
            }
            // ApplyTemperatureFragment, kind 16, mirrors ApplyLeaveFragment's codes 1, 2 and 4.
            case 16: {
                ApplyTemperatureFragment fragment = (ApplyTemperatureFragment) target;
                int code = requestCode;
                if (code != 1) {
                    if (code != 2) {
                        if (code == 4) {
                            fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, 4);
                        }
                    } else {
                        fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                } else {
                    fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                break;
            }
            // Any kind not listed above, including negatives or values over 16, is cast to
            // GroupMessageListFragment, so a target of another class throws ClassCastException
            // here. Only codes 1 and 2 issue requests.
            default: {
                GroupMessageListFragment fragment = (GroupMessageListFragment) target;
                int code = requestCode;
                if (code != 1) {
                    if (code == 2) {
                        fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                } else {
                    fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                break;
            }
        }
    }
}
