/*
 * Handles item clicks from many lists and grids with one AdapterView.OnItemClickListener. The kind
 * code picks the behaviour and target is cast to the screen that kind belongs to. Most kinds map
 * the clicked position to a record in the owner's list and pack account, student and record
 * identifiers into a Bundle. They then replace the fragment in R.id.fl_main_container with a
 * detail fragment and add the transaction to the back stack so Back returns to the list. Other
 * kinds restyle a payment grid selection, forward a dropdown choice, start a phone call
 * confirmation, or pass the position on to a SearchView.
 */
package app.background;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.calendar.EventDetailFragment;
import app.calendar.MonthFragment;
import app.dialog.CancelClickListener;
import app.valrivo.ValriVoFragment;
import app.valrivo.ValriVoFragment2;
import app.model.BusLeaveRecord;
import app.model.Config;
import app.model.LeaveRecord;
import app.model.NoticeDetail;
import app.model.Person;
import app.model.SummaryItem;
import app.model.TemperatureRecord;
import app.model.UiUtils;
import app.notification.PushMessageFragment;
import app.payment.PaymentOptionsFragment;
import reprint.card.ReprintCardHistoryDetailFragment;
import reprint.card.ReprintCardHistoryFragment;
import app.temperature.ApplyTemperatureFragment;
import app.temperature.ApplyTemperatureRecordFragment;
import app.model2.AppUtils;
import app.view.tree.TaggedWrapper;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralravik.eclass.R;
import com.ralravik.eclass.announcement.AnnouncementListFragment;
import com.ralravik.eclass.announcement.AnnouncementWebViewFragment;
import com.ralravik.eclass.dropdownlist.DropdownListActivity;
import com.ralravik.eclass.enotice.ENoticeWebViewFragment;
import com.ralravik.eclass.enotice.NoticeListFragment;
import com.ralravik.eclass.eschoolbus.ApplyLeaveListFragment;
import com.ralravik.eclass.eschoolbus.BabysitterListFragment;
import com.ralravik.eclass.eschoolbus.ESchoolBusFragment;
import com.ralravik.eclass.eschoolbus.PassengerRecordFragment;
import com.ralravik.eclass.includes.MyApplication;
import com.google.android.gms.internal.measurement.s0_2;

import java.util.ArrayList;

import org.json.JSONException;

public final class ItemClickHandler implements AdapterView.OnItemClickListener{

    /**
     * Selects the branch in onItemClick: 0 through 13 have their own cases, and any other value is
     * treated as a SearchView suggestion click.
     */
    public final int kind;
    /**
     * Cast per kind to the owning fragment, activity, popup or view; a kind paired with the wrong
     * target fails with ClassCastException on the first click.
     */
    public final Object target;

    public ItemClickHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long l) {
        switch (kind) {
            case 0: {
                ApplyLeaveFragment2 applyLeaveFragment2 = (ApplyLeaveFragment2) target;

                Fragment applyLeaveFragment = new ApplyLeaveFragment();

                // Positions here are offset by two rows ahead of the first record, so position 2
                // maps to leaveRecordList index 0; a click on either of the first two rows would
                // give a negative index.
                applyLeaveFragment2.selectedRecordId = ((LeaveRecord) applyLeaveFragment2.leaveRecordList.get(i - 2)).recordId;

                RecordListAdapter recordListAdapter = applyLeaveFragment2.recordListAdapter;
                // When items differs in size from allItems, it is refilled from allItems and the
                // adapter is refreshed, so the list is whole again when Back returns to it.
                if (recordListAdapter.items.size() != recordListAdapter.allItems.size()) {
                    recordListAdapter.items.clear();
                    recordListAdapter.items.addAll(recordListAdapter.allItems);
                    recordListAdapter.notifyDataSetChanged();
                }
                UiUtils.hideKeyboard(applyLeaveFragment2.getActivity(), applyLeaveFragment2.getView());

                Bundle bundle2 = new Bundle();
                bundle2.putInt("CURRENT_RECORDID", applyLeaveFragment2.selectedRecordId);
                bundle2.putInt("AppAccountID", applyLeaveFragment2.appAccountId);
                bundle2.putInt("AppStudentID", applyLeaveFragment2.studentId);
                applyLeaveFragment.setArguments(bundle2);

                // Using replace with addToBackStack keeps this list fragment restorable with Back
                // instead of discarding it.
                FragmentTransaction fragmentTransaction = applyLeaveFragment2.supportFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fl_main_container, applyLeaveFragment, "NewApplyLeaveFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            }
            case 1: {
                ValriVoFragment valriVoFragment = (ValriVoFragment) target;


                Bundle bundle3 = new Bundle();
                // Records use the same two-row offset, and the app language is appended to the
                // stored url as a parLang query parameter.
                bundle3.putString("ValriVoURL", valriVoFragment.records.get(i - 2).url + "&parLang=" + AppUtils.getAppLanguage());
                bundle3.putInt("AppValriVoID", valriVoFragment.records.get(i - 2).valriVoId);
                bundle3.putInt("CURRENT", valriVoFragment.selectedTab);
                // The history date range is sent only when tab 1 is selected; other tabs send just
                // the tab index.
                if (valriVoFragment.selectedTab == 1) {
                    bundle3.putString("HistoryStartDate", valriVoFragment.startDate);
                    bundle3.putString("HistoryEndDate", valriVoFragment.endDate);
                }

                // The query is cleared, focus dropped and the search action collapsed before the
                // detail fragment replaces this one.
                valriVoFragment.searchView.setQuery("", false);
                valriVoFragment.searchView.clearFocus();
                valriVoFragment.search.collapseActionView();

                ValriVoFragment2 valriVoFragment2 = new ValriVoFragment2();
                valriVoFragment2.setArguments(bundle3);

                FragmentManager fragmentManager = valriVoFragment.getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction2 = fragmentManager.beginTransaction();
                fragmentTransaction2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction2.replace(R.id.fl_main_container, valriVoFragment2, null);
                fragmentTransaction2.addToBackStack(null);
                fragmentTransaction2.commit();
                break;
            }
            case 2: {
                adapterView.getItemAtPosition(i).toString();

                TextView textView = (TextView) view;

                // The clicked cell gets the selected background and white text, then the earlier
                // cell at selectedIndex is restored to the plain background and black text; a
                // selectedIndex of -1 means there was no earlier selection to undo.
                textView.setBackgroundResource(R.drawable.epayment_relaod_amount_grid_item_selected);

                PaymentOptionsFragment paymentOptionsFragment = (PaymentOptionsFragment) target;
                textView.setTextColor(paymentOptionsFragment.getResources().getColor(R.color.white));

                TextView textView2 = (TextView) paymentOptionsFragment.amountGrid.getChildAt(paymentOptionsFragment.selectedIndex);
                if (paymentOptionsFragment.selectedIndex != -1) {
                    textView2.setSelected(false);
                    textView2.setBackgroundResource(R.drawable.epayment_relaod_amount_grid_item);
                    textView2.setTextColor(paymentOptionsFragment.getResources().getColor(R.color.black));
                }
                // Styling is done here, and the fragment's own onItemClick then receives the same
                // arguments to act on the chosen amount.
                paymentOptionsFragment.onItemClick(adapterView, view, i, l);
                break;
            }
            case 3: {
                ReprintCardHistoryFragment reprintCardHistoryFragment = (ReprintCardHistoryFragment) target;

                Fragment reprintCardHistoryDetailFragment = new ReprintCardHistoryDetailFragment();

                Bundle bundle5 = new Bundle();
                bundle5.putInt("AppAccountID", reprintCardHistoryFragment.accountId);
                bundle5.putInt("AppStudentID", reprintCardHistoryFragment.studentId);

                try {
                    // recordsJson is indexed with the same two-row offset; if getJSONObject
                    // throws, ReprintRecord is left out of the bundle but the detail fragment is
                    // still opened.
                    bundle5.putString("ReprintRecord", reprintCardHistoryFragment.recordsJson.getJSONObject(i - 2).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                reprintCardHistoryDetailFragment.setArguments(bundle5);

                FragmentTransaction fragmentTransaction4 = reprintCardHistoryFragment.fragmentManager.beginTransaction();
                fragmentTransaction4.replace(R.id.fl_main_container, reprintCardHistoryDetailFragment, "ReprintCardHistoryDetailFragment");
                fragmentTransaction4.addToBackStack(null);
                fragmentTransaction4.commit();
                break;
            }
            case 4: {
                Y5.MaterialAutoCompleteTextView spinner = (Y5.MaterialAutoCompleteTextView) target;
                // When i is negative, the item comes from the popup's selected item, but only
                // while the popup is showing; otherwise it is null.
                Object item = i < 0 ? !spinner.modalListPopup.isShowing() ? null : spinner.modalListPopup.getSelectedItem() : spinner.getAdapter().getItem(i);
                // The resolved item, which may be null, is written into the text field before any
                // listener is called.
                Y5.MaterialAutoCompleteTextView.updateText(spinner, item);
                AdapterView.OnItemClickListener onItemClickListener = spinner.getOnItemClickListener();
                if (onItemClickListener != null) {
                    // Without a clicked view, report the popup's current selection instead
                    if (view == null || i < 0) {
                        view = spinner.modalListPopup.isShowing() ? spinner.modalListPopup.getSelectedView() : null;
                        // When the popup is not showing, the fallbacks are view null, position
                        // -1 and id Long.MIN_VALUE.
                        i = !spinner.modalListPopup.isShowing() ? -1 : spinner.modalListPopup.getSelectedItemPosition();
                        l = !spinner.modalListPopup.isShowing() ? Long.MIN_VALUE : spinner.modalListPopup.getSelectedItemId();
                    }
                    // The listener is given the popup's list view as the parent rather than
                    // adapterView.
                    onItemClickListener.onItemClick(spinner.modalListPopup.getListView(), view, i, l);
                }
                // The popup is dismissed whether or not a listener was registered.
                spinner.modalListPopup.dismiss();
                break;
            }
            case 5: {
                MonthFragment monthFragment = (MonthFragment) target;

                // Events whose eventType is the literal string "NULL" are not opened; getEventAt
                // receives the raw position with no header offset.
                if (!monthFragment.eventAdapter.getEventAt(i).eventType.equals("NULL")) {
                    Bundle b = new Bundle();
                    b.putString("Title", monthFragment.eventAdapter.getEventAt(i).title);
                    b.putString("Content", monthFragment.eventAdapter.getEventAt(i).description);
                    // Keeps only the first 10 characters of the date's string form; a shorter
                    // string would throw StringIndexOutOfBoundsException.
                    b.putString("Date", monthFragment.eventAdapter.getEventAt(i).date.toString().substring(0, 10));
                    b.putString("EventType", monthFragment.eventAdapter.getEventAt(i).eventType);
                    b.putString("Venue", monthFragment.eventAdapter.getEventAt(i).venue);
                    b.putString("Nature", monthFragment.eventAdapter.getEventAt(i).nature);
                    b.putInt("Item", monthFragment.position);
                    Fragment fragment = new EventDetailFragment();
                    fragment.setArguments(b);
                    FragmentManager fragmentManager = monthFragment.getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.replace(R.id.fl_main_container, fragment, "DateEventDetailFragment");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
                break;
            }
            case 6: {
                AnnouncementListFragment announcementListFragment = (AnnouncementListFragment) target;

                // This list has one row ahead of the records, so position 1 maps to index 0, and
                // the record's email field is used as the base of contentURL.
                Person announcement = (Person) announcementListFragment.announcements.get(i - 1);
                String  email = announcement.email;

                Bundle bundle = new Bundle();
                bundle.putInt("AppAccountID", announcementListFragment.accountId);
                bundle.putInt("AppStudentID", announcementListFragment.studentId);
                // PageStatus carries the raw position, not the list index.
                bundle.putInt("PageStatus", i);
                bundle.putString("contentURL", announcement.email + "&parLang=" + AppUtils.getAppLanguage());

                Fragment fragment = new AnnouncementWebViewFragment();
                fragment.setArguments(bundle);

                // announcements is refilled from the adapter's allItems before leaving; the record
                // was read first because after the refill index i - 1 may point at a different
                // entry.
                announcementListFragment.announcements.clear();
                announcementListFragment.announcements.addAll(announcementListFragment.adapter.allItems);
                FragmentTransaction fragmentTransaction = announcementListFragment.fragmentManager.beginTransaction();
                AppUtils.setFragmentAnimations(fragmentTransaction);
                fragmentTransaction.replace(R.id.fl_main_container, fragment, "AnnouncementWebViewFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            }
            case 7: {
                // Current time in whole seconds since the epoch, sent as the time parameter of the
                // sign URL.
                String time = Long.toString(System.currentTimeMillis() / 1000L);

                NoticeListFragment noticeListFragment = (NoticeListFragment) target;

                String schoolCode = noticeListFragment.schoolInfo.schoolCode;
                int syncKey1 = noticeListFragment.account.id;

                // The authorization code is built from the account id and school code and is
                // appended as AuthCode after parLang and time.
                String authorizationCode = MyApplication.getAuthorizationCode(noticeListFragment.application, syncKey1, schoolCode);
                Bundle bundle = new Bundle();
                // One leading row again: position 1 is noticeList index 0, and all four values
                // below come from that same NoticeDetail.
                bundle.putString("SignURL", ((NoticeDetail) noticeListFragment.noticeList.get(i - 1)).signUrl + "&parLang=" + AppUtils.getAppLanguage() + "&time=" + time + "&AuthCode=" + authorizationCode);
                bundle.putInt("AppNoticeID", ((NoticeDetail) noticeListFragment.noticeList.get(i - 1)).index);
                bundle.putInt("AppAccountID", noticeListFragment.accountId);
                bundle.putInt("AppStudentID", noticeListFragment.studentId);
                bundle.putInt("IntranetNoticeID", ((NoticeDetail) noticeListFragment.noticeList.get(i - 1)).noticeId);
                bundle.putInt("IsHighlightedNotice", ((NoticeDetail) noticeListFragment.noticeList.get(i - 1)).starred);

                Fragment eNoticeWebViewFragment = new ENoticeWebViewFragment();
                // Before the commit, the web view fragment also receives a TaggedWrapper around
                // this handler as its callback.
                eNoticeWebViewFragment.setArguments(bundle);
                ((ENoticeWebViewFragment) eNoticeWebViewFragment).callback = new TaggedWrapper(this, 21);

                FragmentManager fragmentManager = noticeListFragment.getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                AppUtils.setFragmentAnimations(fragmentTransaction);
                fragmentTransaction.replace(R.id.fl_main_container, eNoticeWebViewFragment, "ENoticeWebViewFragment");
                fragmentTransaction.addToBackStack(null);
                // commitAllowingStateLoss lets the commit go through even after the activity has
                // saved its state, where commit would throw; the change may then be lost if the
                // state is restored.
                fragmentTransaction.commitAllowingStateLoss();
                break;
            }
            case 8: {
                ApplyLeaveListFragment applyLeaveListFragment = (ApplyLeaveListFragment) target;
                
                // One leading row, so position 1 is the adapter's first leave record.
                BusLeaveRecord item2 = applyLeaveListFragment.adapter.getApplyLeaveRecord(i - 1);
                
                // Fully qualified because this package has its own ApplyLeaveFragment, which is
                // the one kind 0 opens.
                Fragment eSchoolBusAddApplyLeaveFragment = new com.ralravik.eclass.eschoolbus.ApplyLeaveFragment();
                
                Bundle bundle = new Bundle();
                bundle.putInt("AppAccountID", applyLeaveListFragment.accountId);
                bundle.putInt("AppStudentID", applyLeaveListFragment.studentId);
                bundle.putInt("AppSchoolBusApplyLeaveRecordID", item2.appSchoolBusApplyLeaveId);
                eSchoolBusAddApplyLeaveFragment.setArguments(bundle);
                
                FragmentManager fragmentManager = applyLeaveListFragment.getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fl_main_container, eSchoolBusAddApplyLeaveFragment, "eSchoolBusAddApplyLeaveFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commitAllowingStateLoss();
                break;
            }
            case 9: {
                BabysitterListFragment babysitterListFragment = (BabysitterListFragment) target;
                // No offset is applied here: the position indexes items directly.
                Config babysitterItem = (Config) babysitterListFragment.items.get(i);

                AlertDialog.Builder builder = new AlertDialog.Builder(babysitterListFragment.getActivity());
                // An empty footer leads only to the no-phone-number message; no call is offered.
                if (babysitterItem.footer.equals("")) {
                    builder.setMessage(R.string.eschool_bus_babysitter_no_phone_number);
                    builder.setPositiveButton(R.string.confirm, new CancelClickListener(15));
                    builder.setCancelable(true);
                    builder.create().show();
                } else if (ContextCompat.checkSelfPermission(babysitterListFragment.getContext(), "android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED) {
                    builder.setMessage(R.string.eschool_bus_babysitter_confirm_call);
                    builder.setPositiveButton(R.string.confirm, new MultiPurposeDialogListener(2, this, babysitterItem));
                    builder.setNegativeButton(R.string.cancel, new CancelClickListener(14));
                    builder.setCancelable(true);
                    builder.create().show();
                } else {
                    // Without the permission, it is requested with request code 0 and no dialog is
                    // shown for this click.
                    ActivityCompat.requestPermissions(babysitterListFragment.getActivity(), new String[]{"android.permission.CALL_PHONE"}, 0);
                }
                break;
            }
            case 10: {
                ESchoolBusFragment eSchoolBusFragment = (ESchoolBusFragment) target;

                FragmentManager fragmentManager = eSchoolBusFragment.getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                AppUtils.setFragmentAnimations(fragmentTransaction);

                Fragment fragment;
                Bundle bundle = new Bundle();
                bundle.putInt("AppAccountID", eSchoolBusFragment.accountId);
                bundle.putInt("AppStudentID", eSchoolBusFragment.studentId);

                // Positions 0, 1 and 2 open the passenger record, leave list and babysitter list;
                // for any other position no fragment is added but the transaction is still
                // committed.
                if (i == 2) {
                    fragment = new BabysitterListFragment();
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.fl_main_container, fragment, "eSchoolBusContactFragment");
                } else if (i == 1) {
                    fragment = new ApplyLeaveListFragment();
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.fl_main_container, fragment, "eSchoolBusApplyLeaveFragment");
                } else if (i == 0) {
                    fragment = new PassengerRecordFragment();
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.fl_main_container, fragment, "eSchoolBusRecordPagerFragment");
                }
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            }
            case 11: {
                PushMessageFragment pushMessageFragment;
                // The category list and the fragment to update come from static fields of
                // DropdownListActivity, shared across screens.
                s0_2 pendingCallback = DropdownListActivity.pendingCallback;

                pushMessageFragment = (PushMessageFragment) pendingCallback.c;
                // Row 0 selects category -1, and row n selects the order of summary item n - 1, so
                // row 3 uses the item at index 2.
                if (i == 0) {
                    pushMessageFragment.selectCategory(-1);
                } else {
                    pushMessageFragment.selectCategory(((SummaryItem)
                            ((ArrayList<Object>) pendingCallback.b).get(i - 1)).order);
                }
                // After the category changes, messages reload, the empty view is updated, and the
                // list scrolls back to its first row.
                pushMessageFragment.loadMessages();
                pushMessageFragment.updateEmptyView();
                pushMessageFragment.listView.setSelection(0);

                // Clear the shared dropdown state before closing
                DropdownListActivity.items = null;
                DropdownListActivity.selectedPosition = -1;
                DropdownListActivity.pendingCallback = null;

                ((DropdownListActivity) target).finish();
                break;
            }
            case 12: {
                ApplyTemperatureRecordFragment applyLeaveRecordFragment = (ApplyTemperatureRecordFragment) target;

                // Reset first so that a header count other than 2 or 3 sends -1 as the record id.
                applyLeaveRecordFragment.selectedRecordId = -1;

                // Nothing happens while the list is refreshing.
                if (!applyLeaveRecordFragment.listView.isRefreshing()) {
                    // The header count fixes the offset: with 3 headers, position 3 maps to
                    // records index 0, and with 2 headers, position 2 does.
                    int count = applyLeaveRecordFragment.listView.getRefreshableView().getHeaderViewsCount();
                    if (count == 2) {
                        applyLeaveRecordFragment.selectedRecordId = ((TemperatureRecord) applyLeaveRecordFragment.records.get(i - 2)).recordId;
                    } else if (count == 3) {
                        applyLeaveRecordFragment.selectedRecordId = ((TemperatureRecord) applyLeaveRecordFragment.records.get(i - 3)).recordId;
                    }

                    Fragment applyTemperatureFragment = new ApplyTemperatureFragment();

                    Bundle bundle3 = new Bundle();
                    bundle3.putInt("CURRENT_APPRECORDID", applyLeaveRecordFragment.selectedRecordId);
                    bundle3.putInt("AppAccountID", applyLeaveRecordFragment.accountId);
                    bundle3.putInt("AppStudentID", applyLeaveRecordFragment.studentId);
                    applyTemperatureFragment.setArguments(bundle3);

                    FragmentManager fragmentManager = applyLeaveRecordFragment.getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction5 = fragmentManager.beginTransaction();
                    fragmentTransaction5.replace(R.id.fl_main_container, applyTemperatureFragment, "NewApplyTemperatureFragment");
                    fragmentTransaction5.addToBackStack(null);
                    fragmentTransaction5.commit();
                }
                break;
            }
            case 13: {
                p.DropdownPopup dropdownPopup = (p.DropdownPopup) target;

                // The spinner's selection is set first; a registered item click listener then gets
                // the click with the adapter's id for that position.
                dropdownPopup.spinner.setSelection(i);
                AdapterView ownerView = dropdownPopup.spinner;

                if (ownerView.getOnItemClickListener() != null) {
                    ownerView.performItemClick(view, i, dropdownPopup.adapter.getItemId(i));
                }
                // The popup closes whether or not a listener was called.
                dropdownPopup.dismiss();
                break;
            }
            default:
            {
                SearchView searchView = (SearchView) target;
                // Any other kind passes the clicked position to SearchViewAccess.onItemClicked for
                // this SearchView.
                androidx.appcompat.widget.SearchViewAccess.onItemClicked(searchView, i);
                break;
            }
        }
    }

}
