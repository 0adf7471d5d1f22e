/*
 * Supplies page fragments and tab titles for five paged screens chosen by type: announcements (0),
 * surveys (1), eLibrary plus (2), homework (3) and group messages (any other value). Each branch
 * casts owner to the matching host fragment and reads its public fields for the page count, the
 * page arguments and the titles. FragmentStatePagerAdapter calls getItem only for a position
 * without a live fragment. So changes made later reach existing pages through getItemPosition,
 * which starts a reload on each live page when notifyDataSetChanged runs.
 */
package com.ralravik.eclass.announcement;

import app.background.BackgroundTask;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ralravik.eclass.eSurvey.SurveyListFragment;
import com.ralravik.eclass.eSurvey.SurveyPagerFragment;
import com.ralravik.eclass.elibraryplus.BorrowedBooksFragment;
import com.ralravik.eclass.elibraryplus.ElibraryPlusWebFragment;
import com.ralravik.eclass.elibraryplus.OutstandingPenaltyFragment;
import com.ralravik.eclass.elibraryplus.ReservedBooksFragment;
import com.ralravik.eclass.elibraryplus.ElibraryPlusPagerFragment;
import com.ralravik.eclass.homework.HomeworkFragment;
import com.ralravik.eclass.homework.HomeworkPagerFragment;

import app.groupmessage.GroupMessageFragment;
import app.groupmessage.GroupMessageListFragment;

public final class AnnouncementPagerAdapter extends FragmentStatePagerAdapter {

    private static final int TYPE_ANNOUNCEMENT_VAL = 0;
    private static final int TYPE_SURVEY_VAL = 1;
    private static final int TYPE_ELIBRARY_PLUS_VAL = 2;
    private static final int TYPE_HOMEWORK_VAL = 3;
    /**
     * Named only in getItemPosition; getCount, getItem and getPageTitle reach group messages
     * through their default branch.
     */
    private static final int TYPE_GROUP_MESSAGE = 4;
    /**
     * Host fragment whose class must match type, since every method casts it without checking.
     */
    public final Fragment owner;
    public final int type;

    public AnnouncementPagerAdapter(Fragment owner, FragmentManager fm, int type) {
        super(fm);
        this.type   = type;
        this.owner  = owner;
    }

    @Override
    public final int getCount() {
        switch (this.type) {
            // Announcements, surveys and homework always have three tabs, matching getPageTitle's
            // positions 0 to 2.
            case TYPE_ANNOUNCEMENT_VAL: return 3;
            case TYPE_SURVEY_VAL: return 3;
            case TYPE_ELIBRARY_PLUS_VAL:
                // eLibrary shows 4 pages with a URL and 3 without.
                return !((ElibraryPlusPagerFragment) this.owner).hasUrl ? 3 : 4;
            case TYPE_HOMEWORK_VAL: return 3;
            // Group messages have 2 pages when createGroupEnabled is 1, otherwise only the first
            // page.
            default: return ((GroupMessageFragment) this.owner).createGroupEnabled == 1 ? 2 : 1;
        }
    }

    @Override
    public final Fragment getItem(int position) {
        Fragment fragment = null;

        switch (this.type) {
            case TYPE_ANNOUNCEMENT_VAL: {
                AnnouncementFragment self = (AnnouncementFragment) this.owner;
                int accountID = self.accountId,
                    studentID = self.studentId;
                // PageStatus passes the tab position (0 to 2) so the list fragment can tell which
                // tab it backs; the ids come from the host.
                fragment = new AnnouncementListFragment();
                Bundle arg = new Bundle();
                arg.putInt("AppAccountID",  accountID);
                arg.putInt("AppStudentID",  studentID);
                arg.putInt("PageStatus",    position);
                fragment.setArguments(arg);
                break;
            }
            case TYPE_SURVEY_VAL: {
                SurveyPagerFragment self = (SurveyPagerFragment) this.owner;
                int	accountID = self.accountId,
                    studentID = self.studentId;
                fragment = new SurveyListFragment();
                Bundle arg = new Bundle();
                arg.putInt("AppAccountID", accountID);
                arg.putInt("AppStudentID", studentID);
                arg.putInt("PageStatus", position);
                fragment.setArguments(arg);
                break;
            }
            case TYPE_ELIBRARY_PLUS_VAL:
                ElibraryPlusPagerFragment elib = (ElibraryPlusPagerFragment) this.owner;
                // pages shift left by this offset
                int offset = elib.urlEmpty;
                if (position == 0 - offset) {
                    fragment    = new ElibraryPlusWebFragment();
                    Bundle args = new Bundle();
                    args.putInt("AppAccountID", elib.accountId);
                    args.putInt("AppStudentID", elib.studentId);
                    // Only the web page gets the URL; the book and penalty pages get just the ids.
                    args.putString("ELibPlusUrl", elib.elibUrl);

                    fragment.setArguments(args);
                } else if (position == 1 - offset) {
                    fragment    = new BorrowedBooksFragment();
                    Bundle args = new Bundle();
                    args.putInt("AppAccountID", elib.accountId);
                    args.putInt("AppStudentID", elib.studentId);

                    fragment.setArguments(args);
                } else if (position == 2 - offset) {
                    fragment    = new ReservedBooksFragment();
                    Bundle args = new Bundle();
                    args.putInt("AppAccountID", elib.accountId);
                    args.putInt("AppStudentID", elib.studentId);

                    fragment.setArguments(args);
                } else if (position == 3 - offset) {
                    fragment    = new OutstandingPenaltyFragment();
                    Bundle args = new Bundle();
                    args.putInt("AppAccountID", elib.accountId);
                    args.putInt("AppStudentID", elib.studentId);

                    fragment.setArguments(args);
                }
                break;
            case TYPE_HOMEWORK_VAL:
                HomeworkPagerFragment self = (HomeworkPagerFragment) owner;

                fragment = new HomeworkFragment();

                Bundle arg = new Bundle();
                arg.putInt("AppAccountID",  self.accountId);
                arg.putInt("AppStudentID",  self.studentId);
                arg.putInt("PageStatus",    position);
                arg.putInt("ToDoSortID",    self.currentTab);
                fragment.setArguments(arg);
                break;
            default:

                GroupMessageFragment groupInbox = (GroupMessageFragment) owner;
                // The host's groupInfo must be set before the first page is built.
                int userInfoId = groupInbox.groupInfo.id;
                int accountId = groupInbox.accountId;
                int createGroupEnabled = groupInbox.createGroupEnabled;
                boolean receiveMessage = groupInbox.receiveMessage;
                fragment = new GroupMessageListFragment();
                Bundle args = new Bundle();
                args.putInt("AppUserInfoID", userInfoId);
                args.putInt("AppAccountID", accountId);
                args.putInt("Page", position);
                args.putInt("AllowCreateGroup", createGroupEnabled);
                args.putBoolean("isRecieveMessage", receiveMessage);
                fragment.setArguments(args);
                break;
        }
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        switch (this.type) {
            case TYPE_ANNOUNCEMENT_VAL: {
                if (object instanceof AnnouncementListFragment) {
                    AnnouncementListFragment fragment = (AnnouncementListFragment) object;
                    fragment.reloadAnnouncements();
                }
                break;
            }
            case TYPE_SURVEY_VAL: {
                if (object instanceof SurveyListFragment) {
                    SurveyListFragment fragment = (SurveyListFragment) object;
                    new BackgroundTask(fragment, 8).execute(new Void[0]);
                }
                break;
            }
            case TYPE_HOMEWORK_VAL: {
                if (object instanceof HomeworkFragment) {
                    HomeworkFragment fragment = (HomeworkFragment) object;
                    new BackgroundTask(fragment, 14).execute(new Void[0]);
                }
                break;
            }
            case TYPE_GROUP_MESSAGE: {
                if (object instanceof GroupMessageListFragment) {
                    GroupMessageListFragment groupInbox = (GroupMessageListFragment) object;
                    new BackgroundTask(groupInbox, 16).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
                break;
            }
        }

        return super.getItemPosition(object);
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // Stays empty for any position no case matches.
        String title = "";

        switch (type) {
            case TYPE_ANNOUNCEMENT_VAL: {
                AnnouncementFragment self = (AnnouncementFragment) this.owner;
                // A missing flag counts as "1", so class teacher tabs are hidden unless the school
                // explicitly sets "0".
                String val = self.surveyDao.getSchoolFlag(self.schoolInfo.schoolCode, "HideClassTeacherAnnouncementAndMessage");
                if (val == null)	val = "1";

                // Primary school with flag "0": school news, class teacher news, class teacher
                // message. Primary school otherwise: all three tabs show the all title. Other
                // school types: all, read, unread.
                switch (position) {
                    case 1:
                        title = self.schoolInfo.schoolType.equals("P") ? (val.equals("0") ? self.classTeacherNewsTitle : self.allTitle) : self.readTitle;
                        break;
                    case 2:
                        title = self.schoolInfo.schoolType.equals("P") ? (val.equals("0") ? self.classTeacherMessageTitle : self.allTitle) : self.unreadTitle;
                        break;
                    case 0: {
                        title = self.schoolInfo.schoolType.equals("P") ? (val.equals("0") ? self.schoolNewsTitle : self.allTitle) : self.allTitle;
                        break;
                    }
                }

                break;
            }
            case TYPE_SURVEY_VAL: {
                SurveyPagerFragment self = (SurveyPagerFragment) owner;
                // Survey tabs in order: all, pending, replied.
                switch (position) {
                    case 0:
                        title = self.allLabel;
                        break;
                    case 1:
                        title = self.pendingLabel;
                        break;
                    case 2:
                        title = self.repliedLabel;
                        break;
                }
                break;
            }
            case TYPE_ELIBRARY_PLUS_VAL:
                ElibraryPlusPagerFragment elib = (ElibraryPlusPagerFragment) this.owner;
                // With a URL the tabs read bibliography, borrowed, reserved, penalty; without one
                // they read borrowed, reserved, penalty.
                switch (position) {
                    case 0:
                        // Without a URL every title moves one position left, matching getItem's
                        // offset.
                        title = elib.hasUrl ? elib.bibliographyTitle : elib.borrowedTitle;
                        break;
                    case 1:
                        title = elib.hasUrl ? elib.borrowedTitle : elib.reservedTitle;
                        break;
                    case 2:
                        title = elib.hasUrl ? elib.reservedTitle : elib.penaltyTitle;
                        break;
                    // Reached only with a URL, since getCount gives three pages otherwise.
                    case 3:
                        title = elib.penaltyTitle;
                        break;
                }
                break;
            case TYPE_HOMEWORK_VAL:
                HomeworkPagerFragment self = (HomeworkPagerFragment) owner;
                // Homework tabs in order: new, due, history.
                switch (position) {
                    case 0:
                        title = self.newTabTitle;
                        break;
                    case 1:
                        title = self.dueTabTitle;
                        break;
                    case 2:
                        title = self.historyTabTitle;
                        break;
                }
                break;
            default:
                GroupMessageFragment groupInbox = (GroupMessageFragment) owner;
                // Position 1 is only asked for when getCount reports two pages, that is when group
                // creation is enabled.
                switch (position) {
                    case 0:
                        title = groupInbox.groupLabel;
                        break;
                    case 1:
                        title = groupInbox.individualLabel;
                        break;
                }
                break;
        }

        return title;
    }

}
