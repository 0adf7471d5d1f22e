/*
 * A RelativeLayout that inflates one of two attendance layouts into itself according to a style
 * code, then keeps references to the attend and leave text views for callers to fill.
 */
package com.ralravik.eclass.home;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravik.eclass.R;

public class HomeAttendanceView extends RelativeLayout {
	public final static int ATTENDANCE_VIEW_STYLE_HIDE = 0;
	public final static int ATTENDANCE_VIEW_STYLE_FULL = 1;
	public final static int ATTENDANCE_VIEW_STYLE_AM = 2;

	public TextView tv_home_attend;
	public TextView tv_home_leave;

	/**
	 * The single-argument constructor never calls initView, so nothing is inflated and both text
	 * views stay null until initView is called.
	 */
	int mAttendanceViewStyle = ATTENDANCE_VIEW_STYLE_FULL;

	public HomeAttendanceView(Context context) {
		super(context);
	}

	public HomeAttendanceView(Context context, int attendanceStyle) {
		super(context);
		mAttendanceViewStyle = attendanceStyle;

		initView(mAttendanceViewStyle);
	}

	// Inflates the layout matching the given attendance view style
	public void initView(int attendanceViewStyle) {
		switch (attendanceViewStyle) {
		case ATTENDANCE_VIEW_STYLE_FULL:
			inflate(getContext(), R.layout.home_attendance_view, this);
			break;
		case ATTENDANCE_VIEW_STYLE_AM:
			inflate(getContext(), R.layout.home_attendance_view_am, this);
			break;
		// The hide style still inflates the full layout so both text views exist, then uses GONE
		// so the view takes no space.
		case ATTENDANCE_VIEW_STYLE_HIDE:
			inflate(getContext(), R.layout.home_attendance_view, this);
			this.setVisibility(View.GONE);
			break;
		default:
			inflate(getContext(), R.layout.home_attendance_view, this);
			break;
		}

		// Looked up after inflation for every style, so each layout must define both ids or the
		// field is null.
		tv_home_attend = (TextView) this.findViewById(R.id.tv_home_attend);
		tv_home_leave = (TextView) this.findViewById(R.id.tv_home_leave);
	}
}
