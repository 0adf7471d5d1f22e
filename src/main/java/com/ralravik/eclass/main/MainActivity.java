/*
 * Runs the main screen for one parent account and student: a navigation drawer whose items open
 * module screens in a single container, plus the startup work for that account. onCreate loads the
 * account, school, parent and student records and shows or hides each drawer item from the
 * student's module access rows. It then commits the home fragment, stacks message screens above it
 * when opened from a push message, registers receivers, applies the password policy and queues a
 * badge request. A drawer tap goes through onNavigationItemSelected into switchToNavItem, which
 * stages a fragment in pendingFragment and pendingTag, then shows it at once through
 * showPendingFragment or closes the drawer first. currentNavItemId, written by setCheckedNavItem,
 * decides whether a selection counts as a change, and onResume acts on GroupMessageState flags by
 * rebuilding the group message list.
 */
package com.ralravik.eclass.main;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralravik.eclass.authorizationcode.AuthorizationFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.media.TaskHelper;
import compat.ReceiverCompat;
import app.core.EClassDatabase;
import app.core.GroupMessageDao;
import app.core.SurveyDao;
import delegate.DrawerDelegate;
import drawer.ActivityDelegate;
import drawer.DrawerToggle;
import galmevo.GalmeVoFragment;
import app.dispatch4.ImageHelper;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import groupchat.TopicSubscriber;
import app.model.DialogHelper;
import app.groupmessage.GroupMessageFragment;
import app.groupmessage.MessagingFragment;
import groupmessage.ModuleDao;
import app.data.AppDataHelper;
import com.ralravik.eclass.rensatec.RensaTecSickRecordFragment;
import app.home.HomeFragment;
import imageloader.SchoolImageLoader;
import app.background.ClickHandler;
import app.background.ViewUtils;
import app.background.ApplyLeaveFragment2;
import app.ralrovio.RalroVioFragment;
import listeners.DialogListener;
import app.main.BackgroundSyncTask;
import mainscreen.MainBroadcastReceiver;
import mainscreen.MainRunnable;
import app.main.NavigationDrawerListener;
import app.valrivo.ValriVoFragment;
import app.model.AccountInfo;
import model.DateUtils;
import model.GroupMessageState;
import app.model.GroupUserInfo;
import app.model.MessageGroup;
import com.ralravik.eclass.utils.ModuleAccessRight;
import app.model.SchoolInfo;
import app.model.BilingualItem;
import app.model.LocalizedOption;
import navigation.NavigationItemListener;
import navmap.NavigationIds;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import handlers.RequestHandler;
import app.webview.ParentWebsiteFragment;
import app.epayment.BadgeHelper;
import app.notification.PushMessageFragment;
import reprint.card.ReprintCardFragment;
import app.request.EClassRequestBuilder;
import screen.ScreenSetup;
import startup.AppInitializer;
import support.TechnicalSupportFragment;
import app.temperature.ApplyTemperatureRecordFragment;
import app.model2.AppUtils;
import webpage.WebPageFragment;

import com.ralravik.eclass.R;
import com.ralravik.eclass.account.AccountActivity;
import com.ralravik.eclass.account.AccountChangePasswordActivity;
import com.ralravik.eclass.announcement.AnnouncementFragment;
import com.ralravik.eclass.calendar.CalendarFragment;
import com.ralravik.eclass.digitalchannels.DigitalChannelFragment;
import com.ralravik.eclass.eReportCardKG.ReportCardKGFragment;
import com.ralravik.eclass.eSport.ESportFragment;
import com.ralravik.eclass.eSurvey.SurveyPagerFragment;
import com.ralravik.eclass.eenrolment.EEnrolmentFragment;
import com.ralravik.eclass.elearningtimetable.eLearningTimetableFragment;
import com.ralravik.eclass.elibraryplus.ElibraryPlusLandingFragment;
import com.ralravik.eclass.enotice.ENoticeViewPagerFragment;
import com.ralravik.eclass.enotice.ENoticeWebViewFragment;
import com.ralravik.eclass.epos.EPOSFragment;
import com.ralravik.eclass.eschoolbus.ESchoolBusFragment;
import com.ralravik.eclass.homework.HomeworkPagerFragment;
import com.ralravik.eclass.iPortfolio.IPortfolioFragment;
import com.ralravik.eclass.imail.ImailFragment;
import com.ralravik.eclass.incentiveScheme2.IncentiveSchemeWebFragment;
import com.ralravik.eclass.incentivescheme.IncentiveSchemeFragment;
import com.ralravik.eclass.includes.MyApplication;
import com.ralravik.eclass.parentConsultation.ParentConsultationFragment;
import com.ralravik.eclass.paymentByTng.EPaymentFragment;
import com.ralravik.eclass.paymentSIS.EPaymentSISFragment;
import com.ralravik.eclass.physicalFitness.PhysicalFitnessFragment;
import com.ralravik.eclass.schoolbus.SchoolBusFragment;
import com.ralravik.eclass.schoolinfo.SchoolInfoFragment;
import com.ralravik.eclass.settings.AboutEClassBarActivity;
import com.ralravik.eclass.settings.SettingActionBarActivity;
import com.ralravik.eclass.swimmingGala.SwimmingGalaFragment;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements NavigationItemListener so the NavigationView registered in onCreate can call back
 * into onNavigationItemSelected. Most module fragments live in public fields, are built on first
 * selection and reused later, so they keep the arguments from the first build. The push message
 * and group message screens are rebuilt on every change, and the shared payment fields are rebuilt
 * whenever the cached moduleTag differs from the chosen item's.
 */
public class MainActivity extends AppCompatActivity implements NavigationItemListener {

    public static final int defaultValue = 0;

    //more
    public SchoolInfoFragment schoolInfoFragment;
    public ValriVoFragment valriVoFragment;
    public AuthorizationFragment authorizationFragment;
    public ParentWebsiteFragment parentWebFragment;
    public IncentiveSchemeFragment incentiveSchemeFragment;
    public ParentConsultationFragment parentConsultationFragment;
    public ESportFragment eSportFragment;
    public SwimmingGalaFragment swimmingGalaFragment;

    //Service
    public EEnrolmentFragment eEnrolmentFragment;
    public ESchoolBusFragment eSchoolBusFragment;
    public IPortfolioFragment iPortfolioFragment;
    public ReprintCardFragment reprintCardFragment;
    public EPOSFragment ePOSFragment;
    public ImailFragment imailFragment;
    public eLearningTimetableFragment eLearningTimetableFragment;
    public IncentiveSchemeWebFragment incentiveScheme2Fragment;
    /**
     * Application object cast from getApplicationContext in onCreate; the DAOs, the header image
     * loader, the initializer and the badge helper are all built from it, so it has to be assigned
     * before any of them.
     */
    public MyApplication app;
    public RalroVioFragment ralroVioFragment;
    /**
     * Assigned once in onCreate to the support fragment manager; showPendingFragment and onResume
     * commit through it without a null check, so neither may run before onCreate has set it.
     */
    public FragmentManager fragmentManager;
    public ReportCardKGFragment eReportCardKGFragment;
    /**
     * Database helper from which onCreate reads the account, school, parent and student records in
     * turn; each later lookup depends on a value from an earlier result.
     */
    public EClassDatabase accountDao;
    public GroupMessageFragment messageGroupListFragment;
    public GroupMessageDao groupMessageDao;
    public ElibraryPlusLandingFragment eLibraryPlusFragment;
    public GroupUserInfo groupUserInfo;
    public SurveyPagerFragment eSurveyFragment;
    /**
     * Filled from the launch extras, or from MyPrefsFile when the intent carries no extras; most
     * fragment bundles built here pass it on as AppAccountID, next to studentId as AppStudentID.
     */
    public int accountId;
    public PhysicalFitnessFragment physicalFitnessFragment;
    public int studentId;
    public TechnicalSupportFragment technicalSupportFragment;
    /**
     * Copied from the AccountStatus extra and written back to MyPrefsFile together with the two
     * ids, so a later launch without extras gets the same value.
     */
    public int accountStatus;
    /**
     * Registered in onCreate for the CloseApplication action and unregistered in onDestroy; the
     * two calls must stay paired, since unregisterReceiver throws for a receiver that was never
     * registered.
     */
    public MainBroadcastReceiver closeAppReceiver;
    public AccountInfo account;
    public LocalizedOption userInfo;
    /**
     * Fragments that onCreate commits one by one above home when the screen is opened from a push
     * message. pendingTags holds the tag at the same index, so the two lists must grow together
     * for the commit loop to pair them correctly.
     */
    public ArrayList pendingFragments;
    public BilingualItem student;
    public ArrayList pendingTags;
    public SchoolInfo school;
    public String pendingTitle;

    //Home
    public HomeFragment homeFragment;

    //Notice
    public PushMessageFragment pushMessageFragment;
    public AnnouncementFragment announcementFragment;
    public ENoticeViewPagerFragment eNoticeFragment;

    //Time
    public GalmeVoFragment galmeVoFragment;
    public SchoolBusFragment schoolBusFragment;
    public ApplyLeaveFragment2 applyLeaveFragment;
    public ApplyTemperatureRecordFragment temperatureFragment;
    public RensaTecSickRecordFragment rensaTecFragment;
    public CalendarFragment calendarFragment;

    //Learn
    public HomeworkPagerFragment eHomeworkFragment;

    //Pay
    public EPaymentFragment ePaymentTngFragment;
    public app.epayment.EPaymentFragment ePaymentFragment;
    public EPaymentSISFragment ePaymentSisFragment;

    public DigitalChannelFragment digitalChannelsFragment;

    /**
     * True only when the launcher passed skippedAccountActivity as true; leaving through back or
     * through the accounts item then starts AccountActivity before this activity finishes.
     */
    public Boolean skippedAccountActivity;
    /**
     * Set from the IsFromGCM extra; onCreate uses it together with targetMessageGroupId to decide
     * which message screens to stack above home.
     */
    public Boolean isFromGcm;
    /**
     * Zero means no target group, and onCreate then opens the push message list instead of the
     * group chat screens; onResume also passes this id to findMessageGroup.
     */
    public int targetMessageGroupId;
    // current nav item
    public int currentNavItemId;
    /**
     * Holds the selection between switchToNavItem and showPendingFragment. pendingTag is ""
     * and pendingFragment is null when nothing is pending.
     */
    public Fragment pendingFragment;
    public String pendingTag;
    /**
     * True between switchToNavItem and showPendingFragment when the chosen id differs from
     * currentNavItemId. showPendingFragment also requires pendingFragment, so an item that only
     * starts an activity leaves this flag set until the next selection recomputes it.
     */
    public boolean fragmentChangePending;
    /**
     * Keeps the mute state reported through setMenuBadge with updateMuteState true, because a
     * later count update inflates a fresh badge view and must restore the mute icon from here.
     */
    public boolean groupMessageMuted;
    /**
     * Set to TRUE in onCreate when the student has an active groupMessage module row; it controls
     * the group message menu item, the topic subscription at the end of onCreate and whether
     * onResume rebuilds the group list.
     */
    public Boolean hasGroupMessage;
    /**
     * Built once in the constructor so onResume and onPause register and unregister the same
     * instance with LocalBroadcastManager; a new object per resume could not be removed by
     * onPause.
     */
    public final MainBroadcastReceiver reloadBadgeReceiver;

    /**
     * Gives every flag a definite value before onCreate runs: pendingTag starts as the same empty
     * string that showPendingFragment resets it to, and currentNavItemId starts at zero so the
     * first switch to a real menu id counts as a change.
     */
    public MainActivity() {
        Boolean falseValue = Boolean.FALSE;
        skippedAccountActivity = falseValue;
        isFromGcm = falseValue;
        targetMessageGroupId = 0;
        currentNavItemId = 0;
        pendingFragment = null;
        pendingTag = "";
        fragmentChangePending = false;
        groupMessageMuted = false;
        hasGroupMessage = falseValue;
        this.reloadBadgeReceiver = new MainBroadcastReceiver(this, 0);
    }

    /**
     * Shows the fragment chosen by switchToNavItem, at most once per selection. It needs both
     * the flag and a fragment, because items that start activities or finish do not set
     * pendingFragment.
     */
    public final void showPendingFragment() {
        if (fragmentChangePending && pendingFragment != null) {
            // return to the first back stack entry before showing the new fragment
            if (fragmentManager.getBackStackEntryCount() > 0) {
                // Popping the bottom entry's id inclusively removes that entry and everything
                // above it, so the back stack ends up empty. Example: with entries for
                // announcement and then eNotice, both are popped, the new screen replaces the
                // container, and one back press undoes only that replace, returning to what sat
                // below the first entry, normally home.
                int entryIndex = fragmentManager.getBackStackEntryAt(0).getId();
                fragmentManager.popBackStack(entryIndex, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.replace(R.id.fl_main_container, pendingFragment, pendingTag);
            // Home is committed without a back stack entry, so while it is showing the count is
            // zero and onBackPressed leaves the activity instead of popping.
            if (!pendingTag.equals("HomeFragment")) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
            // Cleared only after the commit, so the same staged selection cannot be shown a second
            // time, for instance once here and again after the drawer has closed.
            pendingFragment = null;
            pendingTag = "";
            fragmentChangePending = false;
        }
    }

    /**
     * Stages the fragment for one drawer item, or starts an activity or finishes for items without
     * a fragment, then marks the item checked and shows the staged fragment. Callers pass either a
     * real menu id with the index ignored, as onNavigationItemSelected does, or itemId 0 with an
     * index that NavigationIds resolves. Fragment branches act only while fragmentChangePending is
     * true, so choosing the current item again just re-checks it and closes the drawer.
     */
    public final void switchToNavItem(int index, int itemId) {
        int currentItemId = this.currentNavItemId;
        // The comparison uses itemId as passed in, before a zero is resolved from index below;
        // with itemId 0 it comes out true unless currentNavItemId is also 0.
        fragmentChangePending = currentItemId != itemId;
        if (itemId == 0) {
            itemId = NavigationIds.idForIndex(index);
        }
        // After resolution the id selects at most one branch; an id that matches none stages
        // nothing but is still checked in the menu at the end of the method.
        if (itemId == R.id.nav_home) {
            if (fragmentChangePending) {
                // Built once with the ids current at that moment and reused on later selections;
                // onCreate replaces this field with a new instance on every launch.
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("AppAccountID", accountId);
                    bundle.putInt("AppStudentID", studentId);
                    homeFragment.setArguments(bundle);
                }
                pendingFragment = homeFragment;
                pendingTag = "HomeFragment";
            }
        } else if (itemId == R.id.nav_push_message) {
            if (fragmentChangePending) {
                // Unlike home, the push message screen is created anew on every change, so each
                // selection gets a new instance with the current ids.
                pushMessageFragment = new PushMessageFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("AppAccountID", accountId);
                bundle.putInt("AppStudentID", studentId);
                pushMessageFragment.setArguments(bundle);
                pendingFragment = pushMessageFragment;
                pendingTag = "PushMessageFragment";
            }
        } else if (itemId == R.id.nav_announcement) {
            if (fragmentChangePending) {
                if (announcementFragment == null) {
                    announcementFragment = new AnnouncementFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("AppAccountID", accountId);
                    bundle.putInt("AppStudentID", studentId);
                    announcementFragment.setArguments(bundle);
                }
                pendingFragment = announcementFragment;
                pendingTag = "AnnouncementViewPagerFragment";
            }
        } else if (itemId == R.id.nav_enotice) {
            if (fragmentChangePending) {
                if (eNoticeFragment == null) {
                    eNoticeFragment = new ENoticeViewPagerFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("AppAccountID", accountId);
                    bundle.putInt("AppStudentID", studentId);
                    eNoticeFragment.setArguments(bundle);
                }
                pendingFragment = eNoticeFragment;
                pendingTag = "ENoticeViewPagerFragment";
            }
        } else if (itemId == R.id.nav_galmevo) {
            if (fragmentChangePending) {
                if (galmeVoFragment == null) {
                    galmeVoFragment = new GalmeVoFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("AppAccountID", accountId);
                    bundle.putInt("AppStudentID", studentId);
                    galmeVoFragment.setArguments(bundle);
                }
                pendingFragment = galmeVoFragment;
                pendingTag = "GalmeVoFragment";
            }
        } else if (itemId == R.id.nav_school_bus) {
            if (fragmentChangePending) {
                if (schoolBusFragment == null) {
                    schoolBusFragment = new SchoolBusFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("AppAccountID", accountId);
                    bundle.putInt("AppStudentID", studentId);
                    schoolBusFragment.setArguments(bundle);
                }
                pendingFragment = schoolBusFragment;
                pendingTag = "SchoolBusFragment";
            }
        } else if (itemId == R.id.nav_apply_leave) {
            if (fragmentChangePending) {
                if (applyLeaveFragment == null) {
                    applyLeaveFragment = new ApplyLeaveFragment2();
                    Bundle bundle = new Bundle();
                    bundle.putInt("AppAccountID", accountId);
                    bundle.putInt("AppStudentID", studentId);
                    applyLeaveFragment.setArguments(bundle);
                }
                pendingFragment = applyLeaveFragment;
                pendingTag = "LeaveFragment";
            }
        } else if (itemId != R.id.nav_apply_temperature
                && itemId != R.id.nav_apply_temperature_for_macau
                && itemId != R.id.nav_apply_temperature_for_hk) {
            // The three temperature ids never reach this chain; they fall through to the final
            // else branch, which serves all three with one shared fragment.
            if (itemId == R.id.nav_rensatec) {
                if (fragmentChangePending) {
                    if (rensaTecFragment == null) {
                        rensaTecFragment = new RensaTecSickRecordFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("AppAccountID", accountId);
                        bundle.putInt("AppStudentID", studentId);
                        rensaTecFragment.setArguments(bundle);
                    }
                    pendingFragment = rensaTecFragment;
                    pendingTag = "RensaTecSickRecordFragment";
                }
            } else if (itemId == R.id.nav_school_calendar) {
                if (fragmentChangePending) {
                    if (calendarFragment == null) {
                        calendarFragment = new CalendarFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("AppAccountID", accountId);
                        bundle.putInt("AppStudentID", studentId);
                        calendarFragment.setArguments(bundle);
                    }
                    pendingFragment = calendarFragment;
                    pendingTag = "CalendarFragment";
                }
            } else if (itemId == R.id.nav_ehomework) {
                if (fragmentChangePending) {
                    if (eHomeworkFragment == null) {
                        eHomeworkFragment = new HomeworkPagerFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("AppAccountID", accountId);
                        bundle.putInt("AppStudentID", studentId);
                        eHomeworkFragment.setArguments(bundle);
                    }
                    pendingFragment = eHomeworkFragment;
                    pendingTag = "EHomeworkViewPagerFragment";
                }
            } else if (itemId == R.id.nav_epayment_tng) {
                // These six payment items share the ePaymentTngFragment field and the
                // "EPaymentTngFragment" tag. Each sets its own moduleTag, and every one except TNG
                // also sets a boolean for its method. A fragment built for another item is not reused.
                if (fragmentChangePending) {
                    // A cached fragment is reused only when its moduleTag matches this item's.
                    // Tracing TNG, then Alipay, then TNG: each step finds a different moduleTag
                    // and builds a new fragment, so the shared field only ever holds the last one
                    // built.
                    if (ePaymentTngFragment == null || ePaymentTngFragment.getArguments().getInt("moduleTag") != 15) {
                        ePaymentTngFragment = new EPaymentFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("AppAccountID", accountId);
                        bundle.putInt("AppStudentID", studentId);
                        bundle.putInt("moduleTag", 15);
                        ePaymentTngFragment.setArguments(bundle);
                    }
                    pendingFragment = ePaymentTngFragment;
                    pendingTag = "EPaymentTngFragment";
                }
            } else if (itemId == R.id.nav_epayment_alipay) {
                if (fragmentChangePending) {
                    if (ePaymentTngFragment == null || ePaymentTngFragment.getArguments().getInt("moduleTag") != 16) {
                        ePaymentTngFragment = new EPaymentFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("AppAccountID", accountId);
                        bundle.putInt("AppStudentID", studentId);
                        bundle.putBoolean("isAlipay", true);
                        bundle.putInt("moduleTag", 16);
                        ePaymentTngFragment.setArguments(bundle);
                    }
                    pendingFragment = ePaymentTngFragment;
                    pendingTag = "EPaymentTngFragment";
                }
            } else if (itemId == R.id.nav_epayment_tapandgo) {
                if (fragmentChangePending) {
                    if (ePaymentTngFragment == null || ePaymentTngFragment.getArguments().getInt("moduleTag") != 17) {
                        ePaymentTngFragment = new EPaymentFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("AppAccountID", accountId);
                        bundle.putInt("AppStudentID", studentId);
                        bundle.putBoolean("isTapAndGo", true);
                        bundle.putInt("moduleTag", 17);
                        ePaymentTngFragment.setArguments(bundle);
                    }
                    pendingFragment = ePaymentTngFragment;
                    pendingTag = "EPaymentTngFragment";
                }
            } else if (itemId == R.id.nav_epayment_fps) {
                if (fragmentChangePending) {
                    if (ePaymentTngFragment == null || ePaymentTngFragment.getArguments().getInt("moduleTag") != 18) {
                        ePaymentTngFragment = new EPaymentFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("AppAccountID", accountId);
                        bundle.putInt("AppStudentID", studentId);
                        bundle.putBoolean("isFps", true);
                        bundle.putInt("moduleTag", 18);
                        ePaymentTngFragment.setArguments(bundle);
                    }
                    pendingFragment = ePaymentTngFragment;
                    pendingTag = "EPaymentTngFragment";
                }
            } else if (itemId == R.id.nav_epayment_visamaster) {
                if (fragmentChangePending) {
                    if (ePaymentTngFragment == null || ePaymentTngFragment.getArguments().getInt("moduleTag") != 19) {
                        ePaymentTngFragment = new EPaymentFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("AppAccountID", accountId);
                        bundle.putInt("AppStudentID", studentId);
                        bundle.putBoolean("isVisaMaster", true);
                        bundle.putInt("moduleTag", 19);
                        ePaymentTngFragment.setArguments(bundle);
                    }
                    pendingFragment = ePaymentTngFragment;
                    pendingTag = "EPaymentTngFragment";
                }
            } else if (itemId == R.id.nav_epayment_wechatpay) {
                if (fragmentChangePending) {
                    if (ePaymentTngFragment == null || ePaymentTngFragment.getArguments().getInt("moduleTag") != 20) {
                        ePaymentTngFragment = new EPaymentFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("AppAccountID", accountId);
                        bundle.putInt("AppStudentID", studentId);
                        bundle.putBoolean("isWeChatPay", true);
                        bundle.putInt("moduleTag", 20);
                        ePaymentTngFragment.setArguments(bundle);
                    }
                    pendingFragment = ePaymentTngFragment;
                    pendingTag = "EPaymentTngFragment";
                }
            } else if (itemId == R.id.nav_epayment_multiple) {
                if (fragmentChangePending) {
                    if (ePaymentTngFragment == null || ePaymentTngFragment.getArguments().getInt("moduleTag") != 21) {
                        ePaymentTngFragment = new EPaymentFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("AppAccountID", accountId);
                        bundle.putInt("AppStudentID", studentId);
                        bundle.putBoolean("isMultiplePayment", true);
                        bundle.putInt("moduleTag", 21);
                        ePaymentTngFragment.setArguments(bundle);
                    }
                    pendingFragment = ePaymentTngFragment;
                    pendingTag = "EPaymentTngFragment";
                }
            } else if (itemId == R.id.nav_epayment) {
                if (fragmentChangePending) {
                    // The two app.epayment items share ePaymentFragment and the EPaymentFragment
                    // tag in the same way, keyed on moduleTag 13 or 14, independently of the six
                    // items above.
                    if (ePaymentFragment == null || ePaymentFragment.getArguments().getInt("moduleTag") != 13) {
                        ePaymentFragment = new app.epayment.EPaymentFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("AppAccountID", accountId);
                        bundle.putInt("AppStudentID", studentId);
                        bundle.putInt("moduleTag", 13);
                        ePaymentFragment.setArguments(bundle);
                    }
                    pendingFragment = ePaymentFragment;
                    pendingTag = "EPaymentFragment";
                }
            } else if (itemId == R.id.nav_epayment_multiple_top_up) {
                if (fragmentChangePending) {
                    if (ePaymentFragment == null || ePaymentFragment.getArguments().getInt("moduleTag") != 14) {
                        ePaymentFragment = new app.epayment.EPaymentFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("AppAccountID", accountId);
                        bundle.putInt("AppStudentID", studentId);
                        bundle.putInt("moduleTag", 14);
                        ePaymentFragment.setArguments(bundle);
                    }
                    pendingFragment = ePaymentFragment;
                    pendingTag = "EPaymentFragment";
                }
            } else if (itemId == R.id.nav_epayment_sis) {
                if (fragmentChangePending) {
                    // The SIS fragment has a field of its own, so once built it is reused and its
                    // moduleTag is never compared.
                    if (ePaymentSisFragment == null) {
                        ePaymentSisFragment = new EPaymentSISFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("AppAccountID", accountId);
                        bundle.putInt("AppStudentID", studentId);
                        bundle.putInt("moduleTag", 22);
                        ePaymentSisFragment.setArguments(bundle);
                    }
                    pendingFragment = ePaymentSisFragment;
                    pendingTag = "EPaymentSISFragment";
                }
            } else if (itemId == R.id.nav_group_message) {
                if (fragmentChangePending) {
                    // The group list is rebuilt on every change and stored in
                    // messageGroupListFragment, which onCreate and onResume also overwrite, so the
                    // field holds the most recently built list.
                    messageGroupListFragment = null;
                    int currentAccountId = accountId;
                    int currentStudentId = studentId;
                    GroupMessageFragment groupListFragment = new GroupMessageFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("AppAccountID", currentAccountId);
                    bundle.putInt("AppStudentID", currentStudentId);
                    groupListFragment.setArguments(bundle);
                    messageGroupListFragment = groupListFragment;
                    pendingFragment = groupListFragment;
                    pendingTag = "GroupMessageFragment";
                }
            } else if (itemId == R.id.nav_digital_channels) {
                if (fragmentChangePending) {
                    if (digitalChannelsFragment == null) {
                        digitalChannelsFragment = new DigitalChannelFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("AppAccountID", accountId);
                        bundle.putInt("AppStudentID", studentId);
                        digitalChannelsFragment.setArguments(bundle);
                    }
                    pendingFragment = digitalChannelsFragment;
                    pendingTag = "DC2ViewPagerFragment";
                }
            } else if (itemId == R.id.nav_school_info) {
                if (fragmentChangePending) {
                    if (schoolInfoFragment == null) {
                        schoolInfoFragment = new SchoolInfoFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("AppAccountID", accountId);
                        bundle.putInt("AppStudentID", studentId);
                        schoolInfoFragment.setArguments(bundle);
                    }
                    pendingFragment = schoolInfoFragment;
                    pendingTag = "SchoolInfofragment";
                }
            } else if (itemId == R.id.nav_medical_caring) {
                if (fragmentChangePending) {
                    if (valriVoFragment == null) {
                        valriVoFragment = new ValriVoFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("AppAccountID", accountId);
                        bundle.putInt("AppStudentID", studentId);
                        valriVoFragment.setArguments(bundle);
                    }
                    pendingFragment = valriVoFragment;
                    pendingTag = "ValriVoFragment";
                }
            } else if (itemId == R.id.nav_incentive_scheme) {
                if (fragmentChangePending) {
                    if (incentiveSchemeFragment == null) {
                        incentiveSchemeFragment = new IncentiveSchemeFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("AppAccountID", accountId);
                        bundle.putInt("AppStudentID", studentId);
                        incentiveSchemeFragment.setArguments(bundle);
                    }
                    pendingFragment = incentiveSchemeFragment;
                    pendingTag = "IncentiveSchemeFragment";
                }
            } else if (itemId == R.id.nav_parent_consultation) {
                if (fragmentChangePending) {
                    if (parentConsultationFragment == null) {
                        parentConsultationFragment = new ParentConsultationFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("AppAccountID", accountId);
                        bundle.putInt("AppStudentID", studentId);
                        parentConsultationFragment.setArguments(bundle);
                    }
                    pendingFragment = parentConsultationFragment;
                    pendingTag = "ParentConsultationFragment";
                }
            } else if (itemId == R.id.nav_esport) {
                if (fragmentChangePending) {
                    if (eSportFragment == null) {
                        eSportFragment = new ESportFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("AppAccountID", accountId);
                        bundle.putInt("AppStudentID", studentId);
                        eSportFragment.setArguments(bundle);
                    }
                    pendingFragment = eSportFragment;
                    pendingTag = "ESportFragment";
                }
            } else if (itemId == R.id.nav_swimming_gala) {
                if (fragmentChangePending) {
                    if (swimmingGalaFragment == null) {
                        swimmingGalaFragment = new SwimmingGalaFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("AppAccountID", accountId);
                        bundle.putInt("AppStudentID", studentId);
                        swimmingGalaFragment.setArguments(bundle);
                    }
                    pendingFragment = swimmingGalaFragment;
                    pendingTag = "SwimmingGalaFragment";
                }
            } else if (itemId == R.id.nav_eenrolment) {
                if (fragmentChangePending) {
                    if (eEnrolmentFragment == null) {
                        eEnrolmentFragment = new EEnrolmentFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("AppAccountID", accountId);
                        bundle.putInt("AppStudentID", studentId);
                        eEnrolmentFragment.setArguments(bundle);
                    }
                    pendingFragment = eEnrolmentFragment;
                    pendingTag = "EEnrolmentFragment";
                }
            } else if (itemId == R.id.nav_eschoolbus) {
                if (fragmentChangePending) {
                    if (eSchoolBusFragment == null) {
                        eSchoolBusFragment = new ESchoolBusFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("AppAccountID", accountId);
                        bundle.putInt("AppStudentID", studentId);
                        eSchoolBusFragment.setArguments(bundle);
                    }
                    pendingFragment = eSchoolBusFragment;
                    pendingTag = "ESchoolBusFragment";
                }
            } else if (itemId == R.id.nav_iportfolio) {
                if (fragmentChangePending) {
                    if (iPortfolioFragment == null) {
                        iPortfolioFragment = new IPortfolioFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("AppAccountID", accountId);
                        bundle.putInt("AppStudentID", studentId);
                        iPortfolioFragment.setArguments(bundle);
                    }
                    pendingFragment = iPortfolioFragment;
                    pendingTag = "iPortfolioFragment";
                }
            } else if (itemId == R.id.nav_reprintcard) {
                if (fragmentChangePending) {
                    if (reprintCardFragment == null) {
                        reprintCardFragment = new ReprintCardFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("AppAccountID", accountId);
                        bundle.putInt("AppStudentID", studentId);
                        reprintCardFragment.setArguments(bundle);
                    }
                    pendingFragment = reprintCardFragment;
                    pendingTag = "ReprintCardFragment";
                }
            } else if (itemId == R.id.nav_epos) {
                if (fragmentChangePending) {
                    if (ePOSFragment == null) {
                        ePOSFragment = new EPOSFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("AppAccountID", accountId);
                        bundle.putInt("AppStudentID", studentId);
                        ePOSFragment.setArguments(bundle);
                    }
                    pendingFragment = ePOSFragment;
                    pendingTag = "EPOSFragment";
                }
            } else if (itemId == R.id.nav_imail) {
                if (fragmentChangePending) {
                    if (imailFragment == null) {
                        imailFragment = new ImailFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("AppAccountID", accountId);
                        bundle.putInt("AppStudentID", studentId);
                        imailFragment.setArguments(bundle);
                    }
                    pendingFragment = imailFragment;
                    pendingTag = "ImailFragment";
                }
            } else if (itemId == R.id.nav_elearning_timetable) {
                if (fragmentChangePending) {
                    if (eLearningTimetableFragment == null) {
                        eLearningTimetableFragment = new eLearningTimetableFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("AppAccountID", accountId);
                        bundle.putInt("AppStudentID", studentId);
                        eLearningTimetableFragment.setArguments(bundle);
                    }
                    pendingFragment = eLearningTimetableFragment;
                    pendingTag = "eLearningTimetableFragment";
                }
            } else if (itemId == R.id.nav_incentive_scheme2) {
                if (fragmentChangePending) {
                    if (incentiveScheme2Fragment == null) {
                        incentiveScheme2Fragment = new IncentiveSchemeWebFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("AppAccountID", accountId);
                        bundle.putInt("AppStudentID", studentId);
                        incentiveScheme2Fragment.setArguments(bundle);
                    }
                    pendingFragment = incentiveScheme2Fragment;
                    pendingTag = "IncentiveScheme2Fragment";
                }
            } else if (itemId == R.id.nav_lesson_attendance) {
                if (fragmentChangePending) {
                    if (ralroVioFragment == null) {
                        ralroVioFragment = new RalroVioFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("AppAccountID", accountId);
                        bundle.putInt("AppStudentID", studentId);
                        ralroVioFragment.setArguments(bundle);
                    }
                    pendingFragment = ralroVioFragment;
                    pendingTag = "RalroVioFragment";
                }
            } else if (itemId == R.id.nav_eReportCardKG) {
                if (fragmentChangePending) {
                    if (eReportCardKGFragment == null) {
                        eReportCardKGFragment = new ReportCardKGFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("AppAccountID", accountId);
                        bundle.putInt("AppStudentID", studentId);
                        eReportCardKGFragment.setArguments(bundle);
                    }
                    pendingFragment = eReportCardKGFragment;
                    pendingTag = "eReportCardKGFragment";
                }
            } else if (itemId == R.id.nav_elib_plus) {
                if (fragmentChangePending) {
                    if (eLibraryPlusFragment == null) {
                        eLibraryPlusFragment = new ElibraryPlusLandingFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("AppAccountID", accountId);
                        bundle.putInt("AppStudentID", studentId);
                        eLibraryPlusFragment.setArguments(bundle);
                    }
                    pendingFragment = eLibraryPlusFragment;
                    pendingTag = "eLibraryPlusFragment";
                }
            } else if (itemId == R.id.nav_physical_fitness) {
                if (fragmentChangePending) {
                    if (physicalFitnessFragment == null) {
                        physicalFitnessFragment = new PhysicalFitnessFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("AppAccountID", accountId);
                        bundle.putInt("AppStudentID", studentId);
                        physicalFitnessFragment.setArguments(bundle);
                    }
                    pendingFragment = physicalFitnessFragment;
                    pendingTag = "PhysicalFitnessWebViewFragment";
                }
            } else if (itemId == R.id.nav_esurvey) {
                if (fragmentChangePending) {
                    if (eSurveyFragment == null) {
                        eSurveyFragment = new SurveyPagerFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("AppAccountID", accountId);
                        bundle.putInt("AppStudentID", studentId);
                        eSurveyFragment.setArguments(bundle);
                    }
                    pendingFragment = eSurveyFragment;
                    pendingTag = "ESurveyViewPagerFragment";
                }
            } else if (itemId == R.id.nav_accounts) {
                // Runs whether or not the selection changed: the activity finishes, reopening
                // AccountActivity first when the launcher had skipped it, with the same slide
                // animation that onBackPressed uses.
                if (skippedAccountActivity) {
                    startActivity(new Intent(this, AccountActivity.class));
                }
                finish();
                overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
            } else if (itemId == R.id.nav_auth_code) {
                if (fragmentChangePending) {
                    if (authorizationFragment == null) {
                        // The authorization screen receives only AppAccountID; no student id is
                        // put in its bundle.
                        authorizationFragment = new AuthorizationFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("AppAccountID", accountId);
                        authorizationFragment.setArguments(bundle);
                    }
                    pendingFragment = authorizationFragment;
                    pendingTag = "AuthorizationFragment";
                }
            } else if (itemId == R.id.nav_setting) {
                // Settings and about open separate activities and stage no fragment;
                // setCheckedNavItem below still records them as current, so choosing a module
                // afterwards counts as a change.
                Intent intent = new Intent(this, SettingActionBarActivity.class);
                intent.putExtra("AppAccountID", accountId);
                startActivity(intent);
                overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
            } else if (itemId == R.id.nav_parent_web) {
                if (fragmentChangePending) {
                    if (parentWebFragment == null) {
                        // The parent website and technical support fragments are created without
                        // arguments, so they get neither id from this class.
                        parentWebFragment = new ParentWebsiteFragment();
                    }
                    pendingFragment = parentWebFragment;
                    pendingTag = "ParentWebsiteFragment";
                }
            } else if (itemId == R.id.nav_technical_support) {
                if (fragmentChangePending) {
                    if (technicalSupportFragment == null) {
                        technicalSupportFragment = new TechnicalSupportFragment();
                    }
                    pendingFragment = technicalSupportFragment;
                    pendingTag = "TechnicalSupportFragment";
                }
            } else if (itemId == R.id.nav_about_us) {
                Intent intent = new Intent(this, AboutEClassBarActivity.class);
                intent.putExtra("AppAccountID", accountId);
                startActivity(intent);
                overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
            }
        } else if (fragmentChangePending) {
            // Shared by nav_apply_temperature and its two variants under the eTemperatureFragment
            // tag; its bundle holds only the two ids, so the fragment receives nothing telling it
            // which of the three items opened it.
            if (temperatureFragment == null) {
                temperatureFragment = new ApplyTemperatureRecordFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("AppAccountID", accountId);
                bundle.putInt("AppStudentID", studentId);
                temperatureFragment.setArguments(bundle);
            }
            pendingFragment = temperatureFragment;
            pendingTag = "eTemperatureFragment";
        }
        // Runs for every item, including those that start an activity or finish, so
        // currentNavItemId moves to the resolved id even when no fragment was staged.
        setCheckedNavItem(index, itemId);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        View drawerView = drawerLayout.findViewById(R.id.nav_view);
        // the pending fragment is shown once the drawer has closed
        if (drawerView != null ? drawerLayout.isDrawerOpen(drawerView) : false) {
            drawerLayout.closeDrawers();
        } else {
            // With the drawer already closed, for example when this method is called from code
            // rather than a drawer tap, the staged fragment is shown at once.
            showPendingFragment();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Menu taps carry a real id, so index 0 is ignored; returning true lets NavigationView
        // display the tapped item as selected.
        switchToNavItem(0, item.getItemId());
        return true;
    }

    /**
     * Redraws the badge on one drawer item from a count string, where only the exact text "0"
     * counts as empty. For nav_group_message there are two modes: with updateMuteState true the
     * value is read as a mute flag and stored in groupMessageMuted, with it false the value drives
     * the red dot and the stored flag drives the mute icon. Example: a mute call with "1" followed
     * by a count call with "5" leaves a red dot and a visible mute icon.
     */
    public final void setMenuBadge(NavigationView navigationView, int itemId, String count, boolean updateMuteState) {
        MenuItem item = navigationView.getMenu().findItem(itemId);
        // setActionView with a layout id inflates a new view on every call, so nothing from an
        // earlier badge survives; that is why the mute state is kept in a field instead of on the
        // view.
        item.setActionView(R.layout.activity_main_badge);
        RelativeLayout actionView = (RelativeLayout) item.getActionView();
        RelativeLayout dotRow = (RelativeLayout) actionView.findViewById(R.id.rv_dot_row);
        TextView countText = (TextView) actionView.findViewById(R.id.textMenuItemCount);
        if (itemId == R.id.nav_group_message) {
            ImageView muteIcon = (ImageView) actionView.findViewById(R.id.iv_group_mute_alert_mute_icon);
            if (updateMuteState) {
                // A nonzero value marks the group as muted; a zero only clears the flag and leaves
                // this freshly inflated icon at its layout default.
                if (!count.equals("0")) {
                    muteIcon.setVisibility(View.VISIBLE);
                    groupMessageMuted = true;
                } else {
                    groupMessageMuted = false;
                }
            } else {
                if (!count.equals("0")) {
                    dotRow.setBackgroundResource(R.drawable.red_circle);
                } else {
                    // A zero count blanks the text and keeps the default background; a nonzero
                    // count only swaps in the red circle, and the number text is not set in this
                    // method.
                    countText.setText("");
                }
                if (groupMessageMuted) {
                    muteIcon.setVisibility(View.VISIBLE);
                } else {
                    muteIcon.setVisibility(View.INVISIBLE);
                }
            }
        } else if (!count.equals("0")) {
            dotRow.setBackgroundResource(R.drawable.red_circle);
        } else {
            countText.setText("");
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 is forwarded. Each attached fragment is tested against all four
        // types separately, so every match receives the result; EPaymentFragment here is the one
        // imported from paymentByTng, not app.epayment.EPaymentFragment. An exception from one
        // fragment is printed and ends the loop, so the fragments after it get nothing.
        if (requestCode == 100) {
            try {
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof EPaymentFragment) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                    if (fragment instanceof ENoticeWebViewFragment) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                    if (fragment instanceof WebPageFragment) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                    if (fragment instanceof EPOSFragment) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public final void onBackPressed() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        View drawerView = drawerLayout.findViewById(R.id.nav_view);
        // An open drawer is closed and nothing else happens, so navigating back takes a second
        // press.
        if (drawerView != null ? drawerLayout.isDrawerOpen(drawerView) : false) {
            drawerLayout.closeDrawers();
        } else {
            int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
            // An empty back stack means home, or another screen committed without an entry, is
            // showing, so back leaves this activity, reopening AccountActivity first when the
            // launcher skipped it.
            if (backStackCount == 0) {
                if (skippedAccountActivity) {
                    startActivity(new Intent(this, AccountActivity.class));
                }
                finish();
                overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
            } else {
                // Otherwise the default handling pops the top entry, undoing the last replace into
                // fl_main_container.
                super.onBackPressed();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locale and window setup run before setContentView, so whatever they change is in place
        // before any view of the layout is inflated.
        AppUtils.applySavedLocale(this);
        ScreenSetup.prepareWindow(this);
        ScreenSetup.prepareStatusBar(this);
        setContentView(R.layout.activity_main_new);
        setTaskDescription(AppUtils.buildTaskDescription());
        app = (MyApplication) getApplicationContext();
        fragmentManager = getSupportFragmentManager();
        accountDao = new EClassDatabase(app);
        groupMessageDao = new GroupMessageDao(app, 1);
        SharedPreferences sharedPreferences = app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        Bundle extras = getIntent().getExtras();
        // Launch extras take priority and their ids are written to MyPrefsFile, so a later launch
        // without extras reuses them. Example: opening with AppAccountID 5 stores 5, and a restart
        // with no extras reads 5 back; with nothing stored the fallback is 0.
        if (extras != null) {
            accountId = extras.getInt("AppAccountID");
            studentId = extras.getInt("AppStudentID");
            accountStatus = extras.getInt("AccountStatus");
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("AppAccountID", accountId);
            editor.putInt("AppStudentID", studentId);
            editor.putInt("AccountStatus", accountStatus);
            editor.apply();
            // Read only when the key is present, so an absent key keeps the FALSE set in the
            // constructor.
            if (extras.containsKey("skippedAccountActivity")) {
                skippedAccountActivity = extras.getBoolean("skippedAccountActivity");
            }
            // TargetMessageGroupID is read only when IsFromGCM is present; without it
            // targetMessageGroupId stays 0 and the push message path is not taken.
            if (extras.containsKey("IsFromGCM")) {
                isFromGcm = extras.getBoolean("IsFromGCM");
                targetMessageGroupId = extras.getInt("TargetMessageGroupID");
            }
        } else {
            accountId = sharedPreferences.getInt("AppAccountID", 0);
            studentId = sharedPreferences.getInt("AppStudentID", 0);
            accountStatus = sharedPreferences.getInt("AccountStatus", 0);
        }
        // Each lookup feeds the next: the account supplies the school code, and the parent
        // record's order field finds the group user. onCreate reads fields of every result
        // directly, so records for these ids must exist.
        AccountInfo currentAccount = account = accountDao.getAccount(accountId);
        school = accountDao.getSchoolByCode(currentAccount.schoolCode);
        userInfo = accountDao.getParentByAccount(accountId);
        student = accountDao.getStudent(studentId);
        groupUserInfo = groupMessageDao.findUserInfoByParentId(userInfo.order);
        AppInitializer.initialize(app);

        // drawer toggle setup
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // setDrawerListener installs the toggle and addDrawerListener adds
        // NavigationDrawerListener beside it, so both receive the drawer's open, close and slide
        // events.
        DrawerToggle toggle = new DrawerToggle(this, drawerLayout);
        drawerLayout.setDrawerListener(toggle);
        drawerLayout.addDrawerListener(new NavigationDrawerListener(this, 0));
        DrawerLayout toggleLayout = toggle.drawerLayout;
        View drawerView = toggleLayout.findViewById(R.id.nav_view);
        // Sets the toggle's arrow to match the drawer as it is now: position 1.0 when the drawer
        // is already open, 0.0 when it is closed.
        if (drawerView != null ? toggleLayout.isDrawerOpen(drawerView) : false) {
            toggle.setPosition(1.0F);
        } else {
            toggle.setPosition(0.0F);
        }
        View currentDrawerView = toggleLayout.findViewById(R.id.nav_view);
        // The home button's description is the toggle's close text while the drawer is open and
        // its open text otherwise, so it names what a tap would do.
        int contentDescription = (currentDrawerView != null ? toggleLayout.isDrawerOpen(currentDrawerView) : false)
                ? toggle.closeDescription : toggle.openDescription;
        boolean homeAsUpChecked = toggle.homeAsUpChecked;
        DrawerDelegate drawerDelegate = toggle.delegate;
        // When the check has not yet run, homeAsUpChecked becomes true only if there is no action
        // bar or its display options lack the 4 bit; once it is true, this block is skipped on
        // later passes.
        if (!homeAsUpChecked) {
            ActivityDelegate activityDelegate = (ActivityDelegate) drawerDelegate.owner;
            activityDelegate.initActionBar();
            ActionBar actionBar = activityDelegate.actionBar;
            if (!(actionBar != null && (actionBar.getDisplayOptions() & 4) != 0)) {
                toggle.homeAsUpChecked = true;
            }
        }
        DrawerArrowDrawable arrowDrawable = toggle.arrowDrawable;
        ActivityDelegate activityDelegate = (ActivityDelegate) drawerDelegate.owner;
        activityDelegate.initActionBar();
        ActionBar actionBar = activityDelegate.actionBar;
        if (actionBar != null) {
            // The toggle's arrow drawable replaces the home-as-up indicator and the description
            // chosen above is applied; with no action bar both steps are skipped.
            actionBar.setHomeAsUpIndicator(arrowDrawable);
            actionBar.setHomeActionContentDescription(contentDescription);
        }

        // navigation header
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);
        // The header is inflated and added in code, then read back through getHeaderView(0), which
        // assumes it is the first header on the view.
        View headerView = LayoutInflater.from(this).inflate(R.layout.nav_header_main, null);
        navigationView.addHeaderView(headerView);
        View menuView = navigationView.getChildAt(0);
        // Zeroes the left, top and right padding of the NavigationView's first child while keeping
        // its existing bottom padding.
        menuView.setPadding(0, 0, 0, menuView.getPaddingBottom());
        View header = navigationView.getHeaderView(0);
        TextView titleView = (TextView) header.findViewById(R.id.nav_title_text_view);
        TextView subtitleView = (TextView) header.findViewById(R.id.nav_subtitle_text_view);
        ImageView headerIcon = (ImageView) header.findViewById(R.id.nav_header_icon_image_view);
        ImageView headerBackground = (ImageView) header.findViewById(R.id.nav_header_background_image_view);
        // The click handler is attached to the header background image, not to the whole header
        // view.
        headerBackground.setOnClickListener(new ClickHandler(this, 3));
        titleView.setText(student.getLocalizedTitle());
        SchoolInfo currentSchool = school;
        // Only the exact language "en" picks the English school name and every other value shows
        // the Chinese name; the expiry dialog further down tests for "zh" instead, so the two
        // checks choose differently for a third language.
        subtitleView.setText(AppUtils.getAppLanguage().equals("en") ? currentSchool.englishName : currentSchool.chineseName);
        headerBackground.setBackgroundResource(R.drawable.side_nav_bar);
        SchoolImageLoader imageLoader = new SchoolImageLoader(account, school, app);
        // The callback is set before load is called and receives both header image views, so it is
        // in place for whatever the loader delivers.
        imageLoader.callback = new TaskHelper(this, headerBackground, headerIcon, 8);
        imageLoader.load();

        // menu titles
        NavigationView navView = (NavigationView) findViewById(R.id.nav_view);
        // When schoolType is "K" and the stored DigitalChannelsEnable value is anything but "1",
        // including missing, the digital channels item is retitled photo_album. Example: type "K"
        // with a stored "0" renames it, while any other school type keeps the menu's own title.
        String digitalChannelsSetting = AppUtils.getStoredValue(MyApplication.instance, "DigitalChannelsEnable",
                school.schoolCode, userInfo.id);
        boolean digitalChannelsEnabled = digitalChannelsSetting != null && digitalChannelsSetting.equals("1");
        if (school.schoolType.equals("K") && !digitalChannelsEnabled) {
            navView.getMenu().findItem(R.id.nav_digital_channels).setTitle(R.string.photo_album);
        }
        // Two school codes get the efolder and ecircular titles on the announcement and eNotice
        // items; only the titles change, and the items still open the same fragments.
        if (school.schoolCode.equals("216003") || school.schoolCode.equals("SIS_UAT")) {
            navView.getMenu().findItem(R.id.nav_announcement).setTitle(R.string.efolder);
            navView.getMenu().findItem(R.id.nav_enotice).setTitle(R.string.ecircular);
        }
        // The second incentive scheme item takes its title from a school flag: the EN key when the
        // language is exactly "en", the CH key for any other language.
        SurveyDao settingsDao = new SurveyDao(app, 1);
        if (AppUtils.getAppLanguage().equals("en")) {
            navView.getMenu().findItem(R.id.nav_incentive_scheme2)
                    .setTitle(settingsDao.getSchoolFlag(account.schoolCode, "incentiveSchemeGeneral_ModuleTitleEN"));
        } else {
            navView.getMenu().findItem(R.id.nav_incentive_scheme2)
                    .setTitle(settingsDao.getSchoolFlag(account.schoolCode, "incentiveSchemeGeneral_ModuleTitleCH"));
        }

        // module access flags
        Boolean schoolNews = Boolean.FALSE;
        String schoolCode = school.schoolCode;
        Boolean authCodeEnabled = AppUtils.isAuthCodeApplied(app, schoolCode);
        // Module rows come from ModuleDao for this student, so which drawer items appear depends
        // on the student chosen, not only on the account.
        Iterator iterator = new ModuleDao(app).getModules(studentId).iterator();
        // Every module flag starts as Boolean.FALSE through this chain of assignments. Each
        // variable is rebound on its own, so setting one to TRUE in the loop below leaves all the
        // others FALSE.
        Boolean eNotice = schoolNews;
        Boolean galmeVo = eNotice;
        Boolean bodyTemperature = galmeVo;
        Boolean macauHealthCode = bodyTemperature;
        Boolean rapidAntigenTests = macauHealthCode;
        Boolean rensaTec = rapidAntigenTests;
        Boolean schoolCalendar = rensaTec;
        Boolean eHomework = schoolCalendar;
        Boolean ePayment = eHomework;
        Boolean ePaymentMultipleTopUp = ePayment;
        Boolean ePaymentTng = ePaymentMultipleTopUp;
        Boolean ePaymentAlipay = ePaymentTng;
        Boolean ePaymentTapAndGo = ePaymentAlipay;
        Boolean ePaymentFps = ePaymentTapAndGo;
        Boolean ePaymentVisaMaster = ePaymentFps;
        Boolean ePaymentWeChat = ePaymentVisaMaster;
        Boolean ePaymentMultiple = ePaymentWeChat;
        Boolean ePaymentSis = ePaymentMultiple;
        Boolean digitalChannels = ePaymentSis;
        Boolean schoolInfoModule = digitalChannels;
        Boolean valriVo = schoolInfoModule;
        Boolean incentiveScheme = valriVo;
        Boolean eEnrolment = incentiveScheme;
        Boolean eSchoolBus = eEnrolment;
        Boolean iPortfolio = eSchoolBus;
        Boolean reprintCard = iPortfolio;
        Boolean ePos = reprintCard;
        Boolean iMail = ePos;
        Boolean eLearningTimetable = iMail;
        Boolean incentiveSchemeGeneral = eLearningTimetable;
        Boolean ralroVio = incentiveSchemeGeneral;
        Boolean eReportCardKG = ralroVio;
        Boolean eLibPlus = eReportCardKG;
        Boolean parentConsultation = eLibPlus;
        Boolean eSports = parentConsultation;
        Boolean swimmingGala = eSports;
        Boolean eSurvey = swimmingGala;
        Boolean physicalFitness = eSurvey;
        Boolean crossBoundarySchoolCoaches = physicalFitness;
        Boolean applyLeave = crossBoundarySchoolCoaches;
        // Only rows with record status 1 turn a flag on; other statuses and unknown module names
        // are ignored, and a repeated name just sets the same flag again. Example: a row ("eAtt",
        // 1) sets galmeVo, which later drives the galmevo item, while ("eAtt", 0) leaves it FALSE.
        // The groupMessage case writes the hasGroupMessage field rather than a local, because
        // onResume reads it too.
        while (iterator.hasNext()) {
            ModuleAccessRight module = (ModuleAccessRight) iterator.next();
            String moduleCode = module.getModuleName();
            int status = module.getRecordStatus();
            if (status == 1) {
                switch (moduleCode) {
                    case "eLearningTimetable":
                        eLearningTimetable = Boolean.TRUE;
                        break;
                    case "ePaymentAlipay":
                        ePaymentAlipay = Boolean.TRUE;
                        break;
                    case "ePaymentMultipleTopUp":
                        ePaymentMultipleTopUp = Boolean.TRUE;
                        break;
                    case "ePaymentFps":
                        ePaymentFps = Boolean.TRUE;
                        break;
                    case "ePaymentSIS":
                        ePaymentSis = Boolean.TRUE;
                        break;
                    case "ePaymentTng":
                        ePaymentTng = Boolean.TRUE;
                        break;
                    case "bodyTemperature":
                        bodyTemperature = Boolean.TRUE;
                        break;
                    case "ePaymentWeChat":
                        ePaymentWeChat = Boolean.TRUE;
                        break;
                    case "swimmingGala":
                        swimmingGala = Boolean.TRUE;
                        break;
                    case "rensaTec":
                        rensaTec = Boolean.TRUE;
                        break;
                    case "ePaymentMultiple":
                        ePaymentMultiple = Boolean.TRUE;
                        break;
                    case "digitalChannels":
                        digitalChannels = Boolean.TRUE;
                        break;
                    case "ePaymentVisaMaster":
                        ePaymentVisaMaster = Boolean.TRUE;
                        break;
                    case "eSchoolBus":
                        eSchoolBus = Boolean.TRUE;
                        break;
                    case "eEnrolmentUserView":
                        eEnrolment = Boolean.TRUE;
                        break;
                    case "crossBoundarySchoolCoaches":
                        crossBoundarySchoolCoaches = Boolean.TRUE;
                        break;
                    case "schoolInfo":
                        schoolInfoModule = Boolean.TRUE;
                        break;
                    case "schoolNews":
                        schoolNews = Boolean.TRUE;
                        break;
                    case "incentiveScheme":
                        incentiveScheme = Boolean.TRUE;
                        break;
                    case "eHW":
                        eHomework = Boolean.TRUE;
                        break;
                    case "iPf":
                        iPortfolio = Boolean.TRUE;
                        break;
                    case "eAtt":
                        galmeVo = Boolean.TRUE;
                        break;
                    case "ePOS":
                        ePos = Boolean.TRUE;
                        break;
                    case "applyLeave":
                        applyLeave = Boolean.TRUE;
                        break;
                    case "iMail":
                        iMail = Boolean.TRUE;
                        break;
                    case "incentiveSchemeGeneral":
                        incentiveSchemeGeneral = Boolean.TRUE;
                        break;
                    case "schoolCal":
                        schoolCalendar = Boolean.TRUE;
                        break;
                    case "groupMessage":
                        hasGroupMessage = Boolean.TRUE;
                        break;
                    case "eReportCardKG":
                        eReportCardKG = Boolean.TRUE;
                        break;
                    case "ePayment":
                        ePayment = Boolean.TRUE;
                        break;
                    case "reprintCard":
                        reprintCard = Boolean.TRUE;
                        break;
                    case "RapidAntigenTests":
                        rapidAntigenTests = Boolean.TRUE;
                        break;
                    case "physical_fitness":
                        physicalFitness = Boolean.TRUE;
                        break;
                    case "parentConsultation":
                        parentConsultation = Boolean.TRUE;
                        break;
                    case "eLibPlus":
                        eLibPlus = Boolean.TRUE;
                        break;
                    case "eNotice":
                        eNotice = Boolean.TRUE;
                        break;
                    case "valriVo":
                        valriVo = Boolean.TRUE;
                        break;
                    case "ralroVio":
                        ralroVio = Boolean.TRUE;
                        break;
                    case "eSports":
                        eSports = Boolean.TRUE;
                        break;
                    case "eSurvey":
                        eSurvey = Boolean.TRUE;
                        break;
                    case "ePaymentTapAndGo":
                        ePaymentTapAndGo = Boolean.TRUE;
                        break;
                    case "MacauHealthCode":
                        macauHealthCode = Boolean.TRUE;
                        break;
                    default:
                        break;
                }
            }
        }
        Date ipxStartDate = DateUtils.parse(settingsDao.getSchoolFlag(school.schoolCode, "IPXStartDate"));
        if (ipxStartDate != null) {
            long elapsed = System.currentTimeMillis() - ipxStartDate.getTime();
            int comparison = elapsed < 0L ? -1 : elapsed == 0L ? 0 : 1;
        }
        // A stored showAttendanceDetails of "0" hides the attendance item even when eAtt is
        // enabled; any other stored value, or none at all, leaves galmeVo in charge. Example: eAtt
        // active with a stored "1" keeps the item visible.
        Boolean showAttendance = "0".equals(AppUtils.getStoredValue(MyApplication.instance, "showAttendanceDetails",
                school.schoolCode, userInfo.id)) ? Boolean.FALSE : galmeVo;

        // menu visibility; each call shows one item and returns the next
        navView.getMenu().findItem(R.id.nav_home).setVisible(true);
        // Home and push message are shown for every account, whatever the module rows say.
        navView.getMenu().findItem(R.id.nav_push_message).setVisible(true);
        // The flag in each call goes with the item passed into that call, not with the id, so the
        // pairs run one step behind the ids: schoolNews drives nav_announcement, eNotice drives
        // nav_enotice, showAttendance drives nav_galmevo, crossBoundarySchoolCoaches drives
        // nav_school_bus, applyLeave drives nav_apply_leave, and the nav_apply_temperature item
        // returned at the end takes bodyTemperature. Adding or removing one call shifts every
        // later pairing.
        ViewUtils.showAndFindMenuItem(applyLeave,
                ViewUtils.showAndFindMenuItem(crossBoundarySchoolCoaches,
                ViewUtils.showAndFindMenuItem(showAttendance,
                ViewUtils.showAndFindMenuItem(eNotice,
                ViewUtils.showAndFindMenuItem(schoolNews, navView.getMenu().findItem(R.id.nav_announcement), navView,
                R.id.nav_enotice), navView, R.id.nav_galmevo),
                navView, R.id.nav_school_bus), navView,
                R.id.nav_apply_leave), navView,
                R.id.nav_apply_temperature).setVisible(bodyTemperature);
        // These branches override what the chain just gave nav_apply_temperature. MacauHealthCode
        // takes priority over RapidAntigenTests, so with both enabled only the macau item shows
        // and the plain item is hidden even if bodyTemperature is on. Example: with only
        // bodyTemperature enabled, nav_apply_temperature stays visible and both variants are
        // hidden.
        if (!macauHealthCode && !rapidAntigenTests) {
            navView.getMenu().findItem(R.id.nav_apply_temperature).setVisible(bodyTemperature);
            navView.getMenu().findItem(R.id.nav_apply_temperature_for_macau).setVisible(false);
            navView.getMenu().findItem(R.id.nav_apply_temperature_for_hk).setVisible(false);
        } else if (macauHealthCode) {
            navView.getMenu().findItem(R.id.nav_apply_temperature_for_macau).setVisible(macauHealthCode);
            navView.getMenu().findItem(R.id.nav_apply_temperature).setVisible(false);
            navView.getMenu().findItem(R.id.nav_apply_temperature_for_hk).setVisible(false);
        } else {
            navView.getMenu().findItem(R.id.nav_apply_temperature_for_hk).setVisible(rapidAntigenTests);
            navView.getMenu().findItem(R.id.nav_apply_temperature).setVisible(false);
            navView.getMenu().findItem(R.id.nav_apply_temperature_for_macau).setVisible(false);
        }
        // Same pairing rule: rensaTec drives nav_rensatec, schoolCalendar nav_school_calendar,
        // eHomework nav_ehomework and ePayment nav_epayment. ePaymentMultipleTopUp drives
        // nav_epayment_multiple_top_up, then Tng, Alipay, TapAndGo, Fps, VisaMaster, WeChat and
        // Multiple follow their ids in order, and ePaymentSis drives nav_epayment_sis. The
        // nav_group_message item returned here gets no visibility in this chain; the next chain
        // takes it as its first item.
        MenuItem groupMessageItem = ViewUtils.showAndFindMenuItem(ePaymentSis,
                ViewUtils.showAndFindMenuItem(ePaymentMultiple,
                ViewUtils.showAndFindMenuItem(ePaymentWeChat,
                ViewUtils.showAndFindMenuItem(ePaymentVisaMaster,
                ViewUtils.showAndFindMenuItem(ePaymentFps,
                ViewUtils.showAndFindMenuItem(ePaymentTapAndGo,
                ViewUtils.showAndFindMenuItem(ePaymentAlipay,
                ViewUtils.showAndFindMenuItem(ePaymentTng,
                ViewUtils.showAndFindMenuItem(ePaymentMultipleTopUp,
                ViewUtils.showAndFindMenuItem(ePayment,
                ViewUtils.showAndFindMenuItem(eHomework,
                ViewUtils.showAndFindMenuItem(schoolCalendar,
                ViewUtils.showAndFindMenuItem(rensaTec, navView.getMenu().findItem(R.id.nav_rensatec), navView,
                R.id.nav_school_calendar), navView, R.id.nav_ehomework),
                navView, R.id.nav_epayment), navView,
                R.id.nav_epayment_multiple_top_up), navView,
                R.id.nav_epayment_tng), navView,
                R.id.nav_epayment_alipay), navView,
                R.id.nav_epayment_tapandgo), navView,
                R.id.nav_epayment_fps), navView,
                R.id.nav_epayment_visamaster), navView,
                R.id.nav_epayment_wechatpay), navView,
                R.id.nav_epayment_multiple), navView,
                R.id.nav_epayment_sis), navView, R.id.nav_group_message);
        // Continues the pairing from the group message item: hasGroupMessage drives
        // nav_group_message, digitalChannels nav_digital_channels, schoolInfoModule
        // nav_school_info and valriVo nav_medical_caring, then each later flag drives the next id
        // in order. authCodeEnabled drives nav_auth_code, incentiveSchemeGeneral
        // nav_incentive_scheme2, ralroVio nav_lesson_attendance and eSurvey nav_esurvey, while
        // physicalFitness is applied to the last returned item, nav_physical_fitness.
        ViewUtils.showAndFindMenuItem(eSurvey,
                ViewUtils.showAndFindMenuItem(swimmingGala,
                ViewUtils.showAndFindMenuItem(eSports,
                ViewUtils.showAndFindMenuItem(parentConsultation,
                ViewUtils.showAndFindMenuItem(eLibPlus,
                ViewUtils.showAndFindMenuItem(eReportCardKG,
                ViewUtils.showAndFindMenuItem(ralroVio,
                ViewUtils.showAndFindMenuItem(incentiveSchemeGeneral,
                ViewUtils.showAndFindMenuItem(authCodeEnabled,
                ViewUtils.showAndFindMenuItem(eLearningTimetable,
                ViewUtils.showAndFindMenuItem(iMail,
                ViewUtils.showAndFindMenuItem(ePos,
                ViewUtils.showAndFindMenuItem(reprintCard,
                ViewUtils.showAndFindMenuItem(iPortfolio,
                ViewUtils.showAndFindMenuItem(eSchoolBus,
                ViewUtils.showAndFindMenuItem(eEnrolment,
                ViewUtils.showAndFindMenuItem(incentiveScheme,
                ViewUtils.showAndFindMenuItem(valriVo,
                ViewUtils.showAndFindMenuItem(schoolInfoModule,
                ViewUtils.showAndFindMenuItem(digitalChannels,
                ViewUtils.showAndFindMenuItem(hasGroupMessage, groupMessageItem, navView, R.id.nav_digital_channels), navView,
                R.id.nav_school_info), navView, R.id.nav_medical_caring),
                navView, R.id.nav_incentive_scheme), navView,
                R.id.nav_eenrolment), navView, R.id.nav_eschoolbus),
                navView, R.id.nav_iportfolio), navView,
                R.id.nav_reprintcard), navView, R.id.nav_epos), navView,
                R.id.nav_imail), navView, R.id.nav_elearning_timetable),
                navView, R.id.nav_auth_code), navView,
                R.id.nav_incentive_scheme2), navView,
                R.id.nav_lesson_attendance), navView,
                R.id.nav_eReportCardKG), navView, R.id.nav_elib_plus),
                navView, R.id.nav_parent_consultation), navView,
                R.id.nav_esport), navView, R.id.nav_swimming_gala),
                navView, R.id.nav_esurvey), navView,
                R.id.nav_physical_fitness).setVisible(physicalFitness);
        // The parent website item is shown for every account; the settings, accounts, technical
        // support and about items are not touched here and keep the visibility the menu gives
        // them.
        navView.getMenu().findItem(R.id.nav_parent_web).setVisible(true);

        // initial fragments
        homeFragment = new HomeFragment();
        // Home is rebuilt here even though switchToNavItem reuses an existing instance, so
        // each onCreate starts home with the current ids.
        Bundle homeArguments = new Bundle();
        homeArguments.putInt("AppAccountID", accountId);
        homeArguments.putInt("AppStudentID", studentId);
        homeFragment.setArguments(homeArguments);
        // Both lists start empty on each onCreate, so the commit loop below does nothing unless
        // the push branch fills them.
        pendingFragments = new ArrayList<>();
        this.pendingTags = new ArrayList<>();
        // A zero target opens the push message list with IsFromGCM set in its arguments. A nonzero
        // target stacks the group list and, when that group is found for this group user and
        // school code, a MessagingFragment for it on top; otherwise only the list is stacked.
        if (isFromGcm) {
            if (targetMessageGroupId == 0) {
                pushMessageFragment = new PushMessageFragment();
                Bundle pushArguments = new Bundle();
                pushArguments.putInt("AppAccountID", accountId);
                pushArguments.putInt("AppStudentID", studentId);
                pushArguments.putBoolean("IsFromGCM", true);
                pushMessageFragment.setArguments(pushArguments);
                pendingFragments.add(pushMessageFragment);
                this.pendingTags.add("PushMessageFragment");
                setCheckedNavItem(1, 0);
            } else {
                int currentAccountId = accountId;
                int currentStudentId = studentId;
                GroupMessageFragment groupListFragment = new GroupMessageFragment();
                Bundle groupArguments = new Bundle();
                groupArguments.putInt("AppAccountID", currentAccountId);
                groupArguments.putInt("AppStudentID", currentStudentId);
                groupListFragment.setArguments(groupArguments);
                messageGroupListFragment = groupListFragment;
                pendingFragments.add(groupListFragment);
                this.pendingTags.add("GroupMessageFragment");
                GroupMessageDao messageDao = new GroupMessageDao(app, 1);
                GroupUserInfo messageUser = messageDao.findUserInfoByParentId(userInfo.order);
                int groupId = targetMessageGroupId;
                String userLogin = school.schoolCode;
                MessageGroup messageGroup = messageDao.findMessageGroup(groupId, messageUser.id, userLogin);
                if (messageGroup != null) {
                    Fragment messagingFragment = new MessagingFragment();
                    Bundle messagingArguments = new Bundle();
                    // The messaging screen gets the group user's id, the found group's own id and
                    // the account id; it receives no student id.
                    messagingArguments.putInt("AppUserInfoID", messageUser.id);
                    messagingArguments.putInt("AppMessageGroupID", messageGroup.id);
                    messagingArguments.putInt("AppAccountID", accountId);
                    messagingFragment.setArguments(messagingArguments);
                    pendingFragments.add(messagingFragment);
                    this.pendingTags.add("MessagingFragment");
                }
                setCheckedNavItem(23, 0);
            }
        } else {
            setCheckedNavItem(0, 0);
        }
        // Home is committed first without a back stack entry, then each staged fragment replaces
        // it with an entry. Example: a push for an existing group gives home, group list,
        // messaging; back shows the list, back again shows home, and a third back finds an empty
        // stack and leaves.
        FragmentTransaction homeTransaction = fragmentManager.beginTransaction();
        homeTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        homeTransaction.replace(R.id.fl_main_container, homeFragment, "HomeFragment");
        homeTransaction.commit();
        for (int index = 0; index < pendingFragments.size(); index++) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.replace(R.id.fl_main_container, (Fragment) pendingFragments.get(index), (String) this.pendingTags.get(index));
            transaction.addToBackStack(null);
            transaction.commit();
        }
        // On UPSIDE_DOWN_CAKE and later the registration goes through ReceiverCompat; older
        // versions use the plain registerReceiver, and onDestroy removes the receiver either way.
        closeAppReceiver = new MainBroadcastReceiver(this, 1);
        IntentFilter filter = new IntentFilter("com.ralravik.eclass.CloseApplication");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ReceiverCompat.registerReceiver(this, closeAppReceiver, filter);
        } else {
            registerReceiver(closeAppReceiver, filter);
        }

        // password change policy
        if (!"1".equals(AppUtils.getStoredValue(MyApplication.instance, "ldapClient", school.schoolCode, userInfo.id))) {
            // Password checks are skipped entirely when ldapClient is "1". A forced change opens
            // AccountChangePasswordActivity with MANDATORY_PASSWORD_CHANGE and finishes this
            // activity; a reminder opens it with REMIND_PASSWORD_CHANGE and keeps this one; with
            // both set to "1" the forced branch wins. The extra key here is appAccountID with a
            // lowercase first letter, and finish() does not return from onCreate, so the work
            // below still runs.
            String forceChange = AppUtils.getStoredValue(app, "EnableForceChangePassword_Parent", school.schoolCode, userInfo.id);
            String remindChange = AppUtils.getStoredValue(app, "RequirePasswordPeriod_Parent", school.schoolCode, userInfo.id);
            if (forceChange != null && forceChange.equals("1")) {
                Intent intent = new Intent(this, AccountChangePasswordActivity.class);
                intent.putExtra("appAccountID", accountId);
                intent.putExtra("MANDATORY_PASSWORD_CHANGE", true);
                startActivity(intent);
                finish();
            } else if (remindChange != null && remindChange.equals("1")) {
                Intent intent = new Intent(this, AccountChangePasswordActivity.class);
                intent.putExtra("appAccountID", accountId);
                intent.putExtra("REMIND_PASSWORD_CHANGE", true);
                startActivity(intent);
            }
        }
        new BackgroundSyncTask(this, 1).execute(new Void[0]);

        // badge request
        MyApplication application = app;
        // The badge request repeats the module scan for the student the helper reports through
        // typeCode, keeping only the eight modules whose flags go into the request body. As in the
        // menu scan, every flag starts FALSE and only status 1 rows turn it on.
        BadgeHelper badgeLoader = new BadgeHelper(account, school, student, userInfo, application);
        AccountInfo loaderAccount = (AccountInfo) badgeLoader.account;
        String sessionKey = MyApplication.getSessionId(loaderAccount.appAccountId, application);
        // The last retrieve time is stored per login and school: the key is the prefix followed by
        // userLogin and schoolCode, so user "u1" at school "S1" gives
        // "PushMessageLatestRetrieveTimeu1S1"; the value is null when nothing was ever stored.
        String latestRetrieveTime = application.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
                .getString("PushMessageLatestRetrieveTime" + loaderAccount.userLogin + loaderAccount.schoolCode, null);
        int loaderStudentId = ((BilingualItem) badgeLoader.currentStudent).typeCode;
        ArrayList modules = new ModuleDao(application).getModules(loaderStudentId);
        Boolean noticeEnabled = Boolean.FALSE;
        Iterator moduleIterator = modules.iterator();
        Boolean paymentEnabled = noticeEnabled;
        Boolean schoolNewsEnabled = paymentEnabled;
        Boolean homeworkEnabled = schoolNewsEnabled;
        Boolean attendanceEnabled = homeworkEnabled;
        Boolean valriVoEnabled = attendanceEnabled;
        Boolean libraryPlusEnabled = valriVoEnabled;
        Boolean surveyEnabled = libraryPlusEnabled;
        while (moduleIterator.hasNext()) {
            ModuleAccessRight module = (ModuleAccessRight) moduleIterator.next();
            String moduleCode = module.getModuleName();
            if (module.getRecordStatus() == 1) {
                if (moduleCode.equals("eHW")) {
                    homeworkEnabled = Boolean.TRUE;
                }
                if (moduleCode.equals("eNotice")) {
                    noticeEnabled = Boolean.TRUE;
                }
                if (moduleCode.equals("ePayment")) {
                    paymentEnabled = Boolean.TRUE;
                }
                if (moduleCode.equals("schoolNews")) {
                    schoolNewsEnabled = Boolean.TRUE;
                }
                if (moduleCode.equals("eAtt")) {
                    attendanceEnabled = Boolean.TRUE;
                }
                if (moduleCode.equals("valriVo")) {
                    valriVoEnabled = Boolean.TRUE;
                }
                if (moduleCode.equals("eLibPlus")) {
                    libraryPlusEnabled = Boolean.TRUE;
                }
                if (moduleCode.equals("eSurvey")) {
                    surveyEnabled = Boolean.TRUE;
                }
            }
        }
        boolean hasNotice = noticeEnabled;
        boolean hasPayment = paymentEnabled;
        boolean hasSchoolNews = schoolNewsEnabled;
        boolean hasHomework = homeworkEnabled;
        boolean hasAttendance = attendanceEnabled;
        boolean hasValriVo = valriVoEnabled;
        boolean hasLibraryPlus = libraryPlusEnabled;
        boolean hasSurvey = surveyEnabled;
        BilingualItem requestStudent = (BilingualItem) badgeLoader.currentStudent;
        LocalizedOption requestUser = (LocalizedOption) badgeLoader.session;
        AccountInfo requestAccount = (AccountInfo) badgeLoader.account;
        SchoolInfo requestSchool = (SchoolInfo) badgeLoader.school;
        JSONObject requestBody = EClassRequestBuilder.buildBadgeRequest(requestStudent, requestUser, requestAccount, requestSchool,
                sessionKey, latestRetrieveTime, hasNotice, hasPayment, hasSchoolNews, hasHomework, hasAttendance,
                hasValriVo, hasLibraryPlus, hasSurvey);
        // The JSON body is turned into text and passed to encryptRequest; the object that call
        // returns is what the request sends.
        JSONObject wrappedBody = ((AppDataHelper) badgeLoader.database).encryptRequest(requestBody.toString());
        // The endpoint path is appended to the school's intranetUrl, so that URL determines the
        // host and base path of the request.
        String url = ViewUtils.appendTwoStrings(new StringBuilder(), ((SchoolInfo) badgeLoader.school).intranetUrl, "eclassappapi/index.php");
        JsonObjectRequest request = new JsonObjectRequest(1, url, wrappedBody, new RequestHandler(badgeLoader, 13), new ImageHelper(5));
        // Allows 60000 ms for the first attempt and one retry; Volley's default policy grows the
        // timeout by timeout times the multiplier, so the retry gets 60000 + 60000 × 1.0 = 120000
        // ms.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
        // Adding to the queue does not wait for the response, so broadcastBadges and
        // requestMuteTime run right after the request is queued.
        application.getAppComponent().add(request);
        badgeLoader.broadcastBadges();
        badgeLoader.requestMuteTime();

        // Runs only when the groupMessage module is enabled. The topic joins the group user's intranet user id
        // and the school code; for example, id 9 at school "S1" gives "9_S1".
        if (hasGroupMessage) {
            // Group sync and the subscription rely on groupUserInfo from the lookup near the top
            // of onCreate.
            new BackgroundSyncTask(this, 0).execute(new String[0]);
            TopicSubscriber subscriber = new TopicSubscriber(groupUserInfo, app);
            String accountKey = MyApplication.getSessionId(accountId, app);
            subscriber.subscribe(groupUserInfo.intranetUserId + "_" + school.schoolCode, false, school, accountKey);
        }

        // service expiry notice
        SurveyDao expirySettingsDao = new SurveyDao(app, 1);
        // The dialog needs both dates and a start date in the past. If the stop date has also
        // passed, the terminated message is shown; otherwise the expire message quoting the raw
        // stop date text, and !terminated is passed as the flag. Example: a start yesterday and a
        // stop next month give the expire message with the flag true.
        Date startDate = DateUtils.parse(expirySettingsDao.getSchoolFlag(school.schoolCode, "IPXStartDate"));
        String stopDateText = expirySettingsDao.getSchoolFlag(school.schoolCode, "IPEJStopDate");
        Date stopDate = DateUtils.parse(stopDateText);
        if (startDate != null && stopDate != null && System.currentTimeMillis() - startDate.getTime() > 0L) {
            String schoolName = AppUtils.getAppLanguage().contains("zh") ? school.chineseName : school.englishName;
            boolean terminated;
            if (System.currentTimeMillis() - stopDate.getTime() > 0L) {
                terminated = true;
            } else {
                terminated = false;
            }
            DialogHelper.showAlert(this, schoolName,
                    terminated ? getString(R.string.ipx_dialog_message_terminated)
                    : getString(R.string.ipx_dialog_message_expire, stopDateText), !terminated,
                    new DialogListener(this, 8));
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, whichever of the two registration paths was
        // taken there.
        unregisterReceiver(closeAppReceiver);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Unregistered on pause so ReloadBadge broadcasts reach this receiver only while the
        // activity is in the foreground; onResume registers it again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadBadgeReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Registration comes before the broadcast, so the ReloadBadge sent on every resume reaches
        // this activity's own receiver. Getting the manager through the activity and through the
        // application gives the same instance, since LocalBroadcastManager keeps one per
        // application.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.reloadBadgeReceiver, new IntentFilter("ReloadBadge"));
        Intent intent = new Intent("ReloadBadge");
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        // GroupMessageState is a shared singleton whose flags are set outside this class; any one
        // of the three flags makes the block below run, and all three are cleared at its end so
        // each event is handled once.
        GroupMessageState state = GroupMessageState.instance;
        String status = state.status;
        String groupData = state.groupData;
        boolean pendingCreate = state.pendingCreate;
        boolean pendingUpdate = state.pendingUpdate;
        // Outcomes: pendingCreate with no groupData runs MainRunnable 0 and shows nothing;
        // pendingCreate with data rebuilds the list when hasGroupMessage is set; pendingUpdate
        // with status "error" runs MainRunnable 1; every other case rebuilds the list when
        // hasGroupMessage is set. Example: only pendingReload set, with groupMessage enabled,
        // shows a new group list.
        if (state.pendingReload || pendingUpdate || pendingCreate) {
            if (pendingCreate) {
                if (pendingCreate && groupData == null) {
                    runOnUiThread(new MainRunnable(this, 0));
                    messageGroupListFragment = null;
                } else if (hasGroupMessage) {
                    GroupMessageFragment groupListFragment = messageGroupListFragment =
                            GroupMessageFragment.newInstance(accountId, studentId);
                    pendingFragments.add(groupListFragment);
                    GroupMessageDao messageDao = new GroupMessageDao(app, 1);
                    GroupUserInfo messageUser = messageDao.findUserInfoByParentId(userInfo.order);
                    int groupId = targetMessageGroupId;
                    String userLogin = school.schoolCode;
                    messageDao.findMessageGroup(groupId, messageUser.id, userLogin);
                    // Index 23 is resolved through NavigationIds, the same mapping onCreate uses
                    // when opened for a group message, so the checked item and currentNavItemId
                    // follow it.
                    setCheckedNavItem(23, 0);
                }
            } else if (pendingUpdate && status.equals("error")) {
                runOnUiThread(new MainRunnable(this, 1));
                messageGroupListFragment = null;
            } else if (hasGroupMessage) {
                messageGroupListFragment = GroupMessageFragment.newInstance(accountId, studentId);
                GroupMessageDao messageDao = new GroupMessageDao(app, 1);
                GroupUserInfo messageUser = messageDao.findUserInfoByParentId(userInfo.order);
                int groupId = targetMessageGroupId;
                String userLogin = school.schoolCode;
                messageDao.findMessageGroup(groupId, messageUser.id, userLogin);
                setCheckedNavItem(23, 0);
            }
            // Committed without a tag but with a back stack entry, so back returns to the screen
            // that was showing before, and a lookup by tag will not find this list.
            if (messageGroupListFragment != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.replace(R.id.fl_main_container, messageGroupListFragment, null);
                transaction.addToBackStack(null);
                transaction.commit();
            }
            state.pendingReload = false;
            state.pendingUpdate = false;
            state.pendingCreate = false;
        }
    }

    /**
     * Throws IllegalArgumentException when the layout has no nav_view; the message names LEFT
     * gravity, but the drawer view is found by id.
     */
    public final void openDrawer() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        View drawerView = drawerLayout.findViewById(R.id.nav_view);
        if (drawerView == null) {
            throw new IllegalArgumentException("No drawer view found with gravity LEFT");
        }
        drawerLayout.openDrawer(drawerView);
    }

    /** The account the screen was opened for; module screens read it from here. */
    public final int getAppAccountID() {
        return accountId;
    }

    /**
     * Student counterpart of getAppAccountID; the value comes from the launch extras or from
     * MyPrefsFile, as set in onCreate.
     */
    public final int getAppStudentID() {
        return studentId;
    }

    /**
     * A zero itemId is resolved from the menu index through NavigationIds. The id must exist in
     * the nav_view menu, because findItem's result is used without a check. The stored id is what
     * switchToNavItem compares against to decide whether anything changes.
     */
    public final void setCheckedNavItem(int index, int itemId) {
        if (itemId == 0) {
            itemId = NavigationIds.idForIndex(index);
        }
        this.currentNavItemId = itemId;
        ((NavigationView) findViewById(R.id.nav_view)).getMenu().findItem(itemId).setChecked(true);
    }
}
