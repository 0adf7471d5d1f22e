/*
 * Pages chat messages in from the database as the message list scrolls. Reaching the top prepends
 * an older batch through the DAO, and reaching the bottom reads up to 20 newer rows with raw SQL
 * and appends them. Flags on the fragment stop further loads: noMoreMessages is set after an empty
 * older batch, and isFirstLoad is set once no newer rows remain. lastPosition keeps the last
 * bottom index seen, so the new-message notice is checked only when that index moves.
 */
package app.groupmessage;

import android.database.Cursor;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.GroupMessageDao;
import app.model.ReportRecord;
import app.net.ToolbarHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public final class MessageScrollListener extends RecyclerView.OnScrollListener {
    public final MessagingFragment fragment;
    /**
     * The last visible index seen while at the bottom; it starts at 0.
     */
    public int lastPosition;

    public MessageScrollListener(MessagingFragment fragment) {
        this.fragment = fragment;
        lastPosition = 0;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        return;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        llm.getChildCount();
        int itemCount = llm.getItemCount();
        int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = llm.findLastVisibleItemPosition();
        int resCount2;
        // scrolled to the top: load older messages
        if (fragment.autoScroll && firstVisibleItemPosition == 0 && !fragment.noMoreMessages && !fragment.hasLoaded) {
            int groupId = fragment.currentGroup.id;
            int upperLimit = 0;
            if (fragment.messageItems.size() > 0) {
                // The upper bound is the first item's kind, which holds the MessageID column (see
                // the cursor read below); an empty list passes 0.
                upperLimit = ((ChatItemInfo) fragment.messageItems.get(0)).message.kind;
            }
            ArrayList<ReportRecord> resList = fragment.database.getMessages(groupId, upperLimit);
            resCount2 = resList.size();
            if (resCount2 > 0) {
                fragment.prependMessages(resList);
                fragment.requestMissingDownloads(resList);
            } else {
                // An empty batch sets noMoreMessages, so later top scrolls skip the query.
                fragment.noMoreMessages = true;
            }
        }
        // scrolled to the bottom: load newer messages
        if (lastVisibleItemPosition == itemCount - 1) {
            int lowerLimit;
            ArrayList<ReportRecord> resList2;
            int groupId2;
            int bottomCursor;
            String sql;
            Cursor res;
            if (!fragment.isFirstLoad) {
                groupId2 = fragment.currentGroup.id;
                bottomCursor = 0;
                if (fragment.messageItems.size() > 0) {
                    // Because the last visible index equals the last index here, the cursor is the
                    // MessageID of the newest shown message.
                    bottomCursor = ((ChatItemInfo) fragment.messageItems.get(lastVisibleItemPosition)).message.kind;
                }
                GroupMessageDao dbHelper = fragment.database;
                dbHelper.openDatabase();
                resList2 = new ArrayList();
                // The SQL fragments select up to 20 rows of this group with MessageID above the
                // cursor, in ascending MessageID order.
                sql = ToolbarHelper.buildQuery(groupId2, bottomCursor, "SELECT * FROM group_message WHERE AppMessageGroupID = '",
                        "' AND MessageID > '", "' ORDER BY MessageID limit 20");
                res = dbHelper.database.rawQuery(sql, null);
                if (res.moveToFirst()) {
                    while (true) {
                        lowerLimit = res.getInt(res.getColumnIndex("AppGroupMessageID"));
                        int kind = res.getInt(res.getColumnIndex("MessageID"));
                        String label = res.getString(res.getColumnIndex("MessageContent"));
                        int flags = res.getInt(res.getColumnIndex("ReadStatus"));
                        String info = res.getString(res.getColumnIndex("RecordType"));
                        Date date = GroupMessageDao.parseDate(res.getString(res.getColumnIndex("dateInput")));
                        int senderId = res.getInt(res.getColumnIndex("SenderAppMemberID"));
                        int deleteFlag = res.getInt(res.getColumnIndex("DeleteStatus"));
                        int forwardFlag = res.getInt(res.getColumnIndex("ForwardStatus"));
                        int replyId = res.getInt(res.getColumnIndex("ReplyMessageID"));
                        // Inserting each row at index 0 leaves the list in descending order, and
                        // the reverse below restores ascending order; for example, rows 41, 42, 43
                        // become [43, 42, 41] and then [41, 42, 43].
                        resList2.add(0, new ReportRecord(lowerLimit, kind, label, flags,
                                info, date, senderId, groupId2, deleteFlag, forwardFlag, replyId));
                        if (!res.moveToNext()) {
                            break;
                        }
                    }
                }
                res.close();
                GroupMessageDao.release();
                if (resList2.size() > 0) {
                    Collections.reverse(resList2);
                    fragment.appendMessages(resList2, Boolean.FALSE);
                    fragment.requestMissingDownloads(resList2);
                } else {
                    // No newer rows remain, so bottom loads stop, and ChatClickListener's
                    // jump-to-bottom no longer reloads.
                    fragment.isFirstLoad = true;
                }
            }
            // The notice is hidden only when the bottom index has moved and both history and
            // end-of-list flags are set.
            if (lastPosition != lastVisibleItemPosition) {
                if (fragment.historyLoaded && fragment.isFirstLoad) {
                    fragment.incomingMessageText.setVisibility(View.GONE);
                    fragment.historyLoaded = false;
                }
                lastPosition = lastVisibleItemPosition;
            }
        }
    }
}
