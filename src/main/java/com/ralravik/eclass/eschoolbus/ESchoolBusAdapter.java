/*
 * Feeds three kinds of list from one untyped data field, chosen by viewType. Type 0 shows leave
 * records from an ArrayList of BusLeaveRecord, 1 shows contacts from an ArrayList of Config, and
 * any other value shows the category menu of an ESchoolBusFragment. The int constructor leaves
 * data null, so the caller must assign a list of the matching type before the adapter is asked for
 * its count; the fragment constructor sets both type 2 and the data. Each row type caches its
 * child views in a holder stored as the row's tag.
 */
package com.ralravik.eclass.eschoolbus;

import app.model.BusLeaveRecord;
import app.model.Config;

import app.model2.AppUtils;

import app.net.ToolbarHelper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralravik.eclass.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The type ESchoolBus adapter.
 */
public final class ESchoolBusAdapter extends BaseAdapter {
    /**
     * Fixed at construction. Every count, item and view lookup switches on it, and it decides
     * which cast is applied to data.
     */
    public final int viewType;

    public ESchoolBusAdapter(int viewType) {
        this.viewType = viewType;
    }

    public ESchoolBusAdapter(ESchoolBusFragment eSchoolBusFragment) {
        this.viewType = 2;
        this.data = eSchoolBusFragment;
    }

    /**
     * Its type must match viewType, because every accessor casts it without checking; a mismatch
     * fails with ClassCastException.
     */
    public Object data;


    /**
     * Valid only when viewType is 1; getApplyLeaveRecord below is the viewType 0 counterpart.
     */
    public Config getContact(int groupPosition) {
        return ((ArrayList<Config>) data).get(groupPosition);
    }
    public BusLeaveRecord getApplyLeaveRecord(int groupPosition) {
        return ((ArrayList<BusLeaveRecord>) data).get(groupPosition);
    }

    @Override
    public int getCount() {
        switch (viewType) {
            case 0:
                return ((ArrayList<BusLeaveRecord>) data).size();
            case 1:
                return ((ArrayList<Config>) data).size();
            default:
                return ((ESchoolBusFragment) data).categoryTitles.length;
        }
    }
    @Override
    public Object getItem(int position) {
        switch (viewType) {
            case 0:
                return getApplyLeaveRecord(position);
            case 1:
                return getContact(position);
            default:
                return ((ESchoolBusFragment) data).categoryTitles[position];
        }
    }
    /**
     * Every view type uses the position as the ID.
     */
    @Override
    public long getItemId(int position) {
        switch (viewType) {
            case 0:
                return position;
            case 1:
                return position;
            default:
                return position;
        }
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (viewType) {
            case 0:
                com.ralravik.eclass.eschoolbus.ApplyLeaveViewHolder holder;
                // Rows are recycled: a new row is inflated and its views cached in an
                // ApplyLeaveViewHolder tag only when convertView is null.
                if (convertView == null) {
                    convertView = ToolbarHelper.inflate(parent, R.layout.eschool_bus_apply_leave_list_item, parent, false);
                    holder = new com.ralravik.eclass.eschoolbus.ApplyLeaveViewHolder();
                    holder.dateLabel = (TextView) convertView.findViewById(R.id.tv_eschool_bus_date_label);
                    holder.typeLabel = (TextView) convertView.findViewById(R.id.tv_eschool_bus_type_label);
                    holder.statusLabel = (TextView) convertView.findViewById(R.id.tv_eschool_bus_status_label);
                    holder.editIcon = (ImageView) convertView.findViewById(R.id.iv_eschool_bus_apply_leave_edit);
                    holder.statusView = (android.widget.RelativeLayout) convertView.findViewById(R.id.rl_eschool_bus_status);
                    convertView.setTag(holder);
                } else {
                    holder = (com.ralravik.eclass.eschoolbus.ApplyLeaveViewHolder) convertView.getTag();
                }
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                holder.dateLabel.setText(formatter.format(getApplyLeaveRecord(position).date));
                // Shift 0 shows both trips, 1 the trip to school and anything else the trip home,
                // the same mapping the leave form uses.
                if (getApplyLeaveRecord(position).shift == 0){
                    holder.typeLabel.setText(parent.getContext().getString(R.string.eschool_bus_to_school)
                            + ", " + parent.getContext().getString(R.string.eschool_bus_leave_school));
                }else if (getApplyLeaveRecord(position).shift == 1){
                    holder.typeLabel.setText(parent.getContext().getString(R.string.eschool_bus_to_school));
                }else{
                    holder.typeLabel.setText(parent.getContext().getString(R.string.eschool_bus_leave_school));
                }
                // Line breaks in the reason become spaces, so the reason reads as one line of
                // text.
                holder.statusLabel.setText(getApplyLeaveRecord(position).reason.replace("\n"," "));

                // The edit icon follows the same rule as the leave form's lock. It shows only when
                // the date lies at least one whole day ahead: 30 hours ahead gives 1 day and shows
                // it, 20 hours gives 0 and hides it, and past dates hide it.
                Date submitDate =  new Date(getApplyLeaveRecord(position).date.getTime());
                Date dueDate = new Date();
                if (submitDate.compareTo(dueDate) > 0){
                    long differenceInMilliSeconds = Math.abs(dueDate.getTime() - submitDate.getTime());
                    long differenceInDays = (differenceInMilliSeconds / (1000 * 60 * 60 * 24));

                    holder.editIcon.setVisibility(View.VISIBLE);
                    if (differenceInDays < 1) { // not editable within 1 day
                        holder.editIcon.setVisibility(View.GONE);
                    }
                }else{
                    holder.editIcon.setVisibility(View.GONE);
                }
                // Visibility is reset on every bind, because recycled rows keep whatever the
                // previous record set.
                holder.statusView.setVisibility(View.VISIBLE);
                if (getApplyLeaveRecord(position).reason.isEmpty()){
                    holder.statusView.setVisibility(View.GONE);
                }
                return convertView;
            case 1:
                LeaveItemHolder holder1;
                if (convertView == null) {
                    convertView = ToolbarHelper.inflate(parent, R.layout.eschool_bus_contact_list_item, parent, false);
                    holder1 = new LeaveItemHolder();
                    holder1.nameView = (TextView) convertView.findViewById(R.id.tv_eschool_bus_username);
                    holder1.classView = (TextView) convertView.findViewById(R.id.tv_eschool_bus_status);
                    convertView.setTag(holder1);
                } else {
                    holder1 = (LeaveItemHolder) convertView.getTag();
                }
                // English uses the subtitle as the name; every other language uses the title.
                if (AppUtils.getAppLanguage().equals("en")) {
                    holder1.nameView.setText(getContact(position).subtitle);
                } else {
                    holder1.nameView.setText(getContact(position).title);
                }
                // A non-empty body is prefixed with to-school when status is 0 and leave-school
                // otherwise. An empty body is shown without a prefix, which leaves the label
                // empty.
                if(!getContact(position).body.equals("")){
                    if (getContact(position).status == 0){
                        holder1.classView.setText(parent.getContext().getString(R.string.eschool_bus_to_school)+ " : "+getContact(position).body);
                    }else{
                        holder1.classView.setText(parent.getContext().getString(R.string.eschool_bus_leave_school)+ " : "+getContact(position).body);

                    }
                }else{
                    holder1.classView.setText(getContact(position).body);
                }
                return convertView;
            default:
                // A fresh holder is created on each call but is replaced by the cached one when a
                // row is recycled.
                IconTextHolder holder2 = new IconTextHolder();
                ESchoolBusFragment fragment = ((ESchoolBusFragment) data);
                if (convertView == null) {
                    convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.eschool_bus_category_list_item, parent, false);
                    holder2.textView = (TextView) convertView.findViewById(R.id.tv_eschool_bus_category_item_title);
                    holder2.iconView = (ImageView) convertView.findViewById(R.id.iv_eschool_bus_category_item);
                    convertView.setTag(holder2);
                } else {
                    holder2 = (IconTextHolder) convertView.getTag();
                }
                // Category titles are string resource IDs, held as values whose string form parses
                // as an int. categoryIcons is indexed by the same position.
                holder2.textView.setText(fragment.getResources().getString(Integer.parseInt(getItem(position).toString())));
                holder2.textView.setTextColor(fragment.getResources().getColor(R.color.eschool_bus_grey_color));
                holder2.iconView.setImageDrawable(fragment.getResources().getDrawable(fragment.categoryIcons[position]));
                return convertView;
        }
    }
    /**
     * A null entry in the leave or contact list disables that row; the category menu defers to
     * BaseAdapter.
     */
    @Override
    public boolean isEnabled(int position) {
        switch (viewType){
            case 0:
                if (getApplyLeaveRecord(position)!=null){
                    return super.isEnabled(position);
                }else{
                    return false;
                }
            case 1:
                if (getContact(position)!=null){
                    return super.isEnabled(position);
                }else{
                    return false;
                }
            default:
                return super.isEnabled(position);
        }
    }
}
