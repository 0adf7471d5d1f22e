package galmevo;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds the views of one day row of the attendance month list (galmevo_list_item): the day, and
 * for the morning and the afternoon the time text and its status badges.
 */
public final class GalmeVoViewHolder {
    public TextView dayView;
    public TextView amTextView;
    public TextView pmTextView;
    public TextView amTimeView;
    public TextView pmTimeView;
    public TextView amLateStatusView;
    public TextView amOutingStatusView;
    public TextView amEarlyLeaveStatusView;
    public TextView amAbsentStatusView;
    public TextView amOnTimeStatusView;
    public TextView pmLateStatusView;
    public TextView pmOutingStatusView;
    public TextView pmEarlyLeaveStatusView;
    public TextView pmAbsentStatusView;
    public TextView pmOnTimeStatusView;
    public RelativeLayout amLateMinuteContainer;
    public TextView amLateMinuteView;
    public RelativeLayout pmLateMinuteContainer;
    public TextView pmLateMinuteView;
    public View separatorView;
}
