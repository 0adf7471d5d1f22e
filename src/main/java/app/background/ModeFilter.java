/*
 * Implements one Android Filter shared by many list adapters, where the int mode decides which
 * adapter type target is cast to, which item fields are matched and how the result is applied. The
 * Filter machinery calls performFiltering on a worker thread to build a FilterResults from the
 * adapter's full collection, then calls publishResults on the UI thread to load that result into
 * the adapter's visible items and refresh the list. Most list modes lowercase the query and each
 * compared field, strip their whitespace, and then run a substring test. In those modes an empty
 * or null query passes every item through. Mode 4 instead hands the query to a CursorAdapter and
 * swaps cursors, and any mode without its own case falls through to a search on attachment URLs.
 * The runtime type of target must match mode, or the first cast throws ClassCastException.
 */
package app.background;

import androidx.cursoradapter.widget.CursorAdapter;

import app.dispatch.TaskRunnable;
import app.holder.SchoolListAdapter;
import app.valrivo.ValriVoFragment;
import app.model.Album;
import app.model.AttachmentInfo;
import app.model.BaseRecord;
import app.model.Event;
import app.model.LeaveRecord;
import app.model.ValriVo;
import app.model.Notice;
import app.model.NoticeDetail;
import app.model.NoticeEntry;
import app.model.PushMessage;
import app.model.Report;
import app.model.Schedule;
import app.model.SchoolInfo;
import app.model2.AppUtils;
import app.notification.NoticeListAdapter;
import app.notification.PushMessageFragment;

import android.database.Cursor;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;

import com.ralravik.eclass.R;
import com.ralravik.eclass.announcement.AnnouncementListFragment;
import com.ralravik.eclass.digitalchannels.PhotoAlbumAdapter;
import com.ralravik.eclass.elibraryplus.BookListAdapter;
import com.ralravik.eclass.enotice.NoticeListFragment;
import com.ralravik.eclass.homework.HomeworkAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


// Shared filter for several list screens; `mode` selects which owner type and fields are searched.
public final class ModeFilter extends Filter {
    /**
     * Binds the filter to the adapter it searches and reads from. Because mode is final, one
     * filter serves one kind of search for its whole life, so a screen that needs a different
     * search needs another instance.
     */
    public ModeFilter(Filterable list, int mode) {
        this.mode = mode;
        target = list;
    }

    /**
     * Selects the branch in performFiltering, publishResults and convertResultToString. Values 0
     * to 12 have their own cases. Any other value takes the attachment-URL path in
     * performFiltering and the plain copy in publishResults.
     */
    public final int mode;
    /**
     * Cast to a different concrete adapter in each mode, for example a SchoolListAdapter in mode
     * 1, a CursorAdapter in mode 4 and a PhotoAlbumAdapter in mode 6. The adapter's fields are
     * read and written directly.
     */
    public Filterable target;
    /**
     * The no-argument form fixes the cursor mode 4 and leaves target unassigned, so target has to
     * be set before any filtering, publishing or result conversion happens.
     */
    public ModeFilter()
    {
        this.mode = 4;
    }

    /**
     * Only mode 4 turns a result into text, by passing the cursor row to the adapter's convertToString. Every
     * other mode keeps the default conversion.
     */
    @Override
    public CharSequence convertResultToString(Object resultValue) {
        switch (this.mode) {
            case 4: {
                Cursor cursor = (Cursor) resultValue;
                return ((CursorAdapter) target).convertToString(cursor);
            }
            default: {
                return super.convertResultToString(resultValue);
            }
        }
    }

    /**
     * Runs off the UI thread. Each mode builds a fresh list from the adapter's full collection.
     * The exception is mode 6, which also writes the result onto the adapter here.
     */
    @Override
    public final FilterResults performFiltering(CharSequence charSequence) {
        // Each branch builds a new list here, so the adapter's collections are only read while
        // filtering. The one exception, mode 6, assigns the adapter's items directly.
        ArrayList list;
        switch (this.mode) {
            // Leave records match on their start date, in both its stored form and a compact
            // digits-only form, or on their reason.
            case 0: {
                list = new ArrayList();
                RecordListAdapter recordListAdapter = (RecordListAdapter) this.target;
                if (charSequence == null || charSequence.length() == 0) {
                    list.addAll(recordListAdapter.allItems);
                } else {
                    // Normalization example: a typed query " Sick Leave " becomes "sickleave", so
                    // spacing and case in the query never affect the match.
                    String string = charSequence.toString().toLowerCase().replaceAll("\\s", "");
                    Iterator iterator = recordListAdapter.allItems.iterator();
                    while (iterator.hasNext()) {
                        LeaveRecord leaveRecord = (LeaveRecord) iterator.next();
                        // The start date is parsed as year-month-day and reformatted with no
                        // separators. A record stored with dashes can then also be found by typing
                        // its eight digits with nothing between them.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyyMMdd");
                        String date = "";
                        try {
                            date = simpleDateFormat2.format(simpleDateFormat.parse(leaveRecord.startDate));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // startDate is compared as stored, without lowercasing, while reason is
                        // lowercased. Both are checked against the query after it has been
                        // lowercased and had its whitespace removed.
                        if (leaveRecord.startDate.contains(string) || leaveRecord.reason.toLowerCase().contains(string) || date.contains(string)) {
                            list.add(leaveRecord);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = list;
                return filterResults;
            }
            // School search checks the query against the adapter's blocked keywords before it
            // looks at any school. The blocked-keyword checks use the trimmed, lowercased query,
            // while the field match uses the raw query inside a quoted pattern.
            case 1: {
                FilterResults filterResults = new FilterResults();
                list = new ArrayList();
                String string = charSequence.toString();
                SchoolListAdapter schoolListAdapter = (SchoolListAdapter) this.target;
                if (!string.isEmpty()) {
                    // A query matching a blocked keyword yields no schools
                    if (Arrays.asList(schoolListAdapter.blockedKeywords).contains(string.toLowerCase().trim())) {
                        filterResults.values = list;
                        return filterResults;
                    }
                    // This second check is looser than the exact match above. If the trimmed,
                    // lowercased query is a substring of any blocked keyword, the result is also
                    // empty. For example, the query "ab" is blocked whenever some keyword contains
                    // "ab".
                    String[] strArray = schoolListAdapter.blockedKeywords;
                    int n = strArray.length;
                    for (int i = 0; i < n; i++) {
                        if (!strArray[i].toLowerCase().contains(string.toLowerCase().trim())) continue;
                        filterResults.values = list;
                        return filterResults;
                    }
                    Iterator iterator = schoolListAdapter.schools.iterator();
                    while (iterator.hasNext()) {
                        SchoolInfo schoolInfo = (SchoolInfo) iterator.next();
                        // Pattern.quote makes regex characters literal, so a query such as "a.b"
                        // matches only that exact text. The query is neither trimmed nor
                        // lowercased here, so any surrounding spaces must also appear in the
                        // field.
                        Pattern pattern = Pattern.compile(Pattern.quote(string), Pattern.CASE_INSENSITIVE);
                        String object = schoolInfo.chineseName;
                        Matcher matcher2 = pattern.matcher(object);
                        // The flag value 2 is Pattern.CASE_INSENSITIVE, the same flag the first
                        // pattern names. All three fields are therefore matched without regard to
                        // case.
                        pattern = Pattern.compile(Pattern.quote(string), 2);
                        object = schoolInfo.englishName;
                        Matcher matcher3 = pattern.matcher(object);
                        pattern = Pattern.compile(Pattern.quote(string), 2);
                        object = schoolInfo.intranetUrl;
                        Matcher matcher4 = pattern.matcher(object);
                        // The fields are checked in order Chinese name, English name, URL. Each
                        // `continue` ensures a school is added at most once, even when several
                        // fields match.
                        if (matcher2.find()) {
                            list.add(schoolInfo);
                            continue;
                        }
                        if (matcher3.find()) {
                            list.add(schoolInfo);
                            continue;
                        }
                        if (!matcher4.find()) continue;
                        list.add(schoolInfo);
                    }
                } else {
                    // An empty query shows no schools, not all of them. An empty list is
                    // returned as the result.
                }
                filterResults.values = list;
                return filterResults;
            }
            // A record matches on its whitespace-free name or, if that fails, on the localized
            // label for its charactor category. For example, any "meal" record is found by typing
            // the R.string.meal label in the current language, even when its name does not contain
            // that text.
            case 2: {
                list = new ArrayList();
                RecordListAdapter recordListAdapter = (RecordListAdapter) this.target;
                if (charSequence == null || charSequence.length() == 0) {
                    list.addAll(recordListAdapter.allItems);
                } else {
                    String searchText = charSequence.toString().toLowerCase().replaceAll("\\s", "");
                    Iterator iterator = recordListAdapter.allItems.iterator();
                    while (iterator.hasNext()) {
                        ValriVo valriVo = (ValriVo) iterator.next();
                        // A charactor value other than the four checked below can only match on
                        // the name.
                        String type = valriVo.charactor;
                        String name = valriVo.name.toLowerCase().replaceAll("\\s", "");
                        if (name.contains(searchText)) {
                            list.add(valriVo);
                        } else if (type.equals("bowel")) {
                            // The label comes from the host's getString, so host must be a
                            // ValriVoFragment in this mode. The label is lowercased and stripped
                            // of whitespace like the query, so the spacing in the translation does
                            // not matter.
                            name = ((ValriVoFragment) recordListAdapter.host).getString(R.string.bowel);
                            name = name.toLowerCase().replaceAll("\\s", "");
                            if (name.contains(searchText)) {
                                list.add(valriVo);
                            }
                        } else if (type.equals("sleep")) {
                            name = ((ValriVoFragment) recordListAdapter.host).getString(R.string.sleep);
                            name = name.toLowerCase().replaceAll("\\s", "");
                            if (name.contains(searchText)) {
                                list.add(valriVo);
                            }
                        } else if (type.equals("log")) {
                            name = ((ValriVoFragment) recordListAdapter.host).getString(R.string.log);
                            name = name.toLowerCase().replaceAll("\\s", "");
                            if (name.contains(searchText)) {
                                list.add(valriVo);
                            }
                        } else if (type.equals("meal")) {
                            name = ((ValriVoFragment) recordListAdapter.host).getString(R.string.meal);
                            name = name.toLowerCase().replaceAll("\\s", "");
                            if (name.contains(searchText)) {
                                list.add(valriVo);
                            }
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = list;
                return filterResults;
            }
            // Push messages match on name first and then on remark. The continue after a name
            // match keeps a message from being added twice when both fields contain the query.
            case 3: {
                list = new ArrayList();
                NoticeListAdapter noticeListAdapter = (NoticeListAdapter) this.target;
                if (charSequence == null || charSequence.length() == 0) {
                    list.addAll(noticeListAdapter.allItems);
                } else {
                    String string = charSequence.toString().toLowerCase().replaceAll("\\s", "");
                    Iterator iterator = noticeListAdapter.allItems.iterator();
                    while (iterator.hasNext()) {
                        PushMessage pushMessage = (PushMessage)iterator.next();
                        String name = pushMessage.name.toLowerCase().replaceAll("\\s", "");
                        if (name.contains(string)) {
                            list.add(pushMessage);
                            continue;
                        }
                        if (!pushMessage.remark.toLowerCase().replaceAll("\\s", "").contains(string)) continue;
                        list.add(pushMessage);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = list;
                return filterResults;
            }
            // Mode 4 walks no list itself: the adapter runs the query. A null query is passed on
            // as an empty string so the adapter never receives null.
            case 4: {
                CursorAdapter adapter = (CursorAdapter) this.target;
                String query;
                if (charSequence == null) {
                    query = "";
                } else {
                    query = charSequence.toString();
                }
                Cursor cursor;
                // The adapter asks for the cursor only while its search view and window are
                // visible (SearchView's suggestions adapter); otherwise the result is empty.
                {
                    try {
                        // Calling getCount here makes the cursor work out its row count on this
                        // worker thread instead of later on the UI thread. The returned value is
                        // discarded.
                        cursor = adapter.runQueryOnBackgroundThread(query);
                        if (cursor != null) {
                            cursor.getCount();
                        }
                    } catch (RuntimeException runtimeException) {
                        cursor = null;
                    }
                }
                FilterResults filterResults = new FilterResults();
                if (cursor != null) {
                    // Only this mode fills in count. The list modes leave count at its default and
                    // rely on the size of the list in values.
                    filterResults.count = cursor.getCount();
                    filterResults.values = cursor;
                } else {
                    filterResults.count = 0;
                    filterResults.values = null;
                }
                return filterResults;
            }
            // Any BaseRecord in allItems matches on its name alone.
            case 5: {
                list = new ArrayList();
                RecordListAdapter recordListAdapter = (RecordListAdapter) this.target;
                if (charSequence == null || charSequence.length() == 0) {
                    list.addAll(recordListAdapter.allItems);
                } else {
                    String string = charSequence.toString().toLowerCase().replaceAll("\\s", "");
                    Iterator iterator = recordListAdapter.allItems.iterator();
                    while (iterator.hasNext()) {
                        BaseRecord baseRecord = (BaseRecord) iterator.next();
                        // The name is lowercased with its whitespace removed, like the query.
                        String name = baseRecord.name.toLowerCase().replaceAll("\\s", "");
                        if (!name.contains(string)) continue;
                        list.add(baseRecord);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = list;
                return filterResults;
            }
            // An empty query points items back at originalItems, sharing the same list rather than
            // copying it. Any other query keeps the albums whose title contains the literal query,
            // ignoring case.
            case 6: {
                FilterResults filterResults = new FilterResults();
                list = new ArrayList();
                String string = charSequence.toString();
                PhotoAlbumAdapter photoAlbumAdapter = (PhotoAlbumAdapter) this.target;
                if (string.isEmpty()) {
                    photoAlbumAdapter.items = photoAlbumAdapter.originalItems;
                } else {
                    Iterator iterator = photoAlbumAdapter.originalItems.iterator();
                    while (iterator.hasNext()) {
                        Album album = (Album) iterator.next();
                        Matcher matcher = Pattern.compile(Pattern.quote(string), 2).matcher(album.title);
                        if (!matcher.find()) continue;
                        list.add(album);
                    }
                    photoAlbumAdapter.items = list;
                }
                // values is the same list object just assigned to items, so the assignment in
                // publishResults does not change what the adapter holds.
                filterResults.values = photoAlbumAdapter.items;
                return filterResults;
            }
            // Modes 7 to 9 share BookListAdapter and differ only in the element type cast from
            // filteredItems. Each matches the owner field. They search filteredItems as it stands
            // when filtering runs, not a separate full collection.
            case 7: {
                list = new ArrayList();
                BookListAdapter adapter = (BookListAdapter) this.target;
                if (charSequence == null || charSequence.length() == 0) {
                    list.addAll(adapter.filteredItems);
                } else {
                    String searchText = charSequence.toString().toLowerCase().replaceAll("\\s", "");
                    // The cast to ArrayList<Event> is unchecked, so it only works if filteredItems
                    // really holds Event objects. Any other element type throws ClassCastException
                    // inside the loop.
                    for (Event event : (ArrayList<Event>) adapter.filteredItems) {
                        if (event.owner.toLowerCase().replaceAll("\\s", "").contains(searchText)) {
                            list.add(event);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = list;
                return results;
            }
            case 8: {
                list = new ArrayList();
                BookListAdapter adapter = (BookListAdapter) this.target;
                if (charSequence == null || charSequence.length() == 0) {
                    list.addAll(adapter.filteredItems);
                } else {
                    String searchText = charSequence.toString().toLowerCase().replaceAll("\\s", "");
                    for (Schedule schedule : (ArrayList<Schedule>) adapter.filteredItems) {
                        if (schedule.owner.toLowerCase().replaceAll("\\s", "").contains(searchText)) {
                            list.add(schedule);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = list;
                return results;
            }
            case 9: {
                list = new ArrayList();
                BookListAdapter adapter = (BookListAdapter) this.target;
                if (charSequence == null || charSequence.length() == 0) {
                    list.addAll(adapter.filteredItems);
                } else {
                    String searchText = charSequence.toString().toLowerCase().replaceAll("\\s", "");
                    for (Report report : (ArrayList<Report>) adapter.filteredItems) {
                        if (report.owner.toLowerCase().replaceAll("\\s", "").contains(searchText)) {
                            list.add(report);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = list;
                return results;
            }
            // Notice details are matched on their name only.
            case 10: {
                list = new ArrayList();
                NoticeListAdapter adapter = (NoticeListAdapter) this.target;
                if (charSequence == null || charSequence.length() == 0) {
                    list.addAll(adapter.allItems);
                } else {
                    String searchText = charSequence.toString().toLowerCase().replaceAll("\\s", "");
                    Iterator iterator = adapter.allItems.iterator();
                    while (iterator.hasNext()) {
                        NoticeDetail detail = (NoticeDetail) iterator.next();
                        if (detail.name.toLowerCase().replaceAll("\\s", "").contains(searchText)) {
                            list.add(detail);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = list;
                return results;
            }
            // When a query is given, only NoticeEntry elements are tested. Other BaseRecord kinds
            // drop out of a filtered list but stay in the list when the query is empty.
            case 11: {
                list = new ArrayList();
                HomeworkAdapter adapter = (HomeworkAdapter) this.target;
                if (charSequence == null || charSequence.length() == 0) {
                    list.addAll(adapter.allItems);
                } else {
                    String searchText = charSequence.toString().toLowerCase().replaceAll("\\s", "");
                    for (BaseRecord baseRecord : (ArrayList<BaseRecord>) adapter.allItems) {
                        if (baseRecord instanceof NoticeEntry) {
                            NoticeEntry noticeEntry = (NoticeEntry) baseRecord;
                            String displayName;
                            // The title that is compared follows the app language: titleEn for
                            // "en" and title otherwise. The entry's name is tried next as a
                            // fallback, and the else-if adds each entry at most once.
                            if (AppUtils.getAppLanguage().equals("en")) {
                                displayName = noticeEntry.titleEn;
                            } else {
                                displayName = noticeEntry.title;
                            }
                            if (displayName.toLowerCase().replaceAll("\\s", "").contains(searchText)) {
                                list.add(noticeEntry);
                            } else if (noticeEntry.name.toLowerCase().replaceAll("\\s", "").contains(searchText)) {
                                list.add(noticeEntry);
                            }
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = list;
                return filterResults;
            }
            // Notices are matched on their url, which is lowercased and stripped of whitespace
            // like the query.
            case 12: {
                list = new ArrayList();
                RecordListAdapter recordListAdapter = (RecordListAdapter) this.target;
                if (charSequence == null || charSequence.length() == 0) {
                    list.addAll(recordListAdapter.allItems);
                } else {
                    String string = charSequence.toString().toLowerCase().replaceAll("\\s", "");
                    Iterator iterator = recordListAdapter.allItems.iterator();
                    while (iterator.hasNext()) {
                        Notice notice = (Notice)iterator.next();
                        String url = notice.url.toLowerCase().replaceAll("\\s", "");
                        if (!url.contains(string)) continue;
                        list.add(notice);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = list;
                return filterResults;
            }
        }
        // Reached by any mode value that has no case above. It treats target as a
        // RecordListAdapter holding AttachmentInfo items.
        list = new ArrayList();
        RecordListAdapter recordListAdapter = (RecordListAdapter) this.target;
        if (charSequence == null || charSequence.length() == 0) {
            list.addAll(recordListAdapter.allItems);
        } else {
            String string = charSequence.toString().toLowerCase().replaceAll("\\s", "");
            Iterator iterator = recordListAdapter.allItems.iterator();
            while (iterator.hasNext()) {
                AttachmentInfo attachmentInfo = (AttachmentInfo) iterator.next();
                // Unlike mode 5, the URL keeps its whitespace while the query has none.
                String string2 = attachmentInfo.url.toLowerCase();
                if (!string2.contains(string)) continue;
                list.add(attachmentInfo);
            }
        }
        FilterResults attachmentFilterResults = new FilterResults();
        attachmentFilterResults.values = list;
        return attachmentFilterResults;
    }

    /**
     * Runs on the UI thread with the FilterResults from performFiltering. Most modes clear items
     * and refill it in place, so the adapter keeps its own list object while its contents change.
     */
    @Override
    public final void publishResults(CharSequence charSequence, FilterResults filterResults) {
        switch (this.mode) {
            case 0: {
                RecordListAdapter recordListAdapter = (RecordListAdapter) this.target;
                // items is refilled from a separate list instead of being replaced, so clearing it
                // never empties the filtered result before the copy.
                recordListAdapter.items.clear();
                recordListAdapter.items.addAll((ArrayList) filterResults.values);
                recordListAdapter.notifyDataSetChanged();
                break;
            }
            case 1: {
                ArrayList values = (ArrayList) filterResults.values;
                SchoolListAdapter schoolListAdapter = (SchoolListAdapter) this.target;
                schoolListAdapter.filteredSchools = values;
                // The school list is swapped by reference, not copied. An empty query therefore
                // leaves the adapter holding an empty list.
                schoolListAdapter.notifyDataSetChanged();
                break;
            }
            case 2: {
                RecordListAdapter recordListAdapter = (RecordListAdapter) this.target;
                recordListAdapter.items.clear();
                recordListAdapter.items.addAll((ArrayList) filterResults.values);
                recordListAdapter.notifyDataSetChanged();
                ((ValriVoFragment)recordListAdapter.host).updateFooter();
                break;
            }
            case 3: {
                NoticeListAdapter noticeListAdapter = (NoticeListAdapter) this.target;
                noticeListAdapter.items.clear();
                noticeListAdapter.items.addAll((ArrayList) filterResults.values);
                noticeListAdapter.notifyDataSetChanged();
                // fragmentOrFilter must be the PushMessageFragment. A TaskRunnable carrying code
                // 13 is posted to its list view to run 200 ms later, while the empty view is
                // updated straight away.
                PushMessageFragment fragment = (PushMessageFragment)noticeListAdapter.fragmentOrFilter;
                fragment.listView.postDelayed(new TaskRunnable(this, 13), 200L);
                fragment.updateEmptyView();
                break;
            }
            case 4: {
                CursorAdapter b = (CursorAdapter) this.target;
                Cursor cursor = b.getCursor();
                Object values = filterResults.values;
                // Nothing is changed when the query failed and values is null, or when the adapter
                // already holds the returned cursor.
                if (values == null || values == cursor) break;
                Cursor newCursor = (Cursor) values;
                b.changeCursor(newCursor);
                break;
            }
            case 5: {
                RecordListAdapter recordListAdapter = (RecordListAdapter) this.target;
                recordListAdapter.items.clear();
                recordListAdapter.items.addAll((ArrayList) filterResults.values);
                recordListAdapter.notifyDataSetChanged();
                ((AnnouncementListFragment)recordListAdapter.host).updateEmptyView();
                break;
            }
            case 6: {
                // performFiltering already assigned this same list to items, so this assignment
                // repeats it.
                ArrayList values = (ArrayList) filterResults.values;
                ((PhotoAlbumAdapter) this.target).items = values;
                break;
            }
            // Modes 7, 8 and 9 apply their results in the same way, each copying into the shared
            // BookListAdapter items.
            case 7: {
                BookListAdapter adapter = (BookListAdapter) this.target;
                adapter.items.clear();
                adapter.items.addAll((ArrayList) filterResults.values);
                adapter.notifyDataSetChanged();
                break;
            }
            case 8: {
                BookListAdapter adapter = (BookListAdapter) this.target;
                adapter.items.clear();
                adapter.items.addAll((ArrayList) filterResults.values);
                adapter.notifyDataSetChanged();
                break;
            }
            case 9: {
                BookListAdapter adapter = (BookListAdapter) this.target;
                adapter.items.clear();
                adapter.items.addAll((ArrayList) filterResults.values);
                adapter.notifyDataSetChanged();
                break;
            }
            case 10: {
                NoticeListAdapter adapter = (NoticeListAdapter) this.target;
                adapter.items.clear();
                adapter.items.addAll((ArrayList) filterResults.values);
                adapter.notifyDataSetChanged();
                // The adapter's filter field is cast to the NoticeListFragment, whose empty view
                // is refreshed after the list changes.
                NoticeListFragment fragment = (NoticeListFragment)adapter.filter;
                fragment.updateEmptyView();
                break;
            }
            case 11: {
                HomeworkAdapter adapter = (HomeworkAdapter) this.target;
                adapter.items.clear();
                adapter.items.addAll((ArrayList) filterResults.values);
                adapter.notifyDataSetChanged();
                break;
            }
            case 12: {
                RecordListAdapter adapter = (RecordListAdapter) this.target;
                adapter.items.clear();
                adapter.items.addAll((ArrayList) filterResults.values);
                adapter.notifyDataSetChanged();
                break;
            }
            // Applies the result of the attachment search that performFiltering runs for mode
            // values without their own case.
            default: {
                RecordListAdapter recordListAdapter = (RecordListAdapter) this.target;
                recordListAdapter.items.clear();
                recordListAdapter.items.addAll((ArrayList) filterResults.values);
                recordListAdapter.notifyDataSetChanged();
            }
        }
    }

}
