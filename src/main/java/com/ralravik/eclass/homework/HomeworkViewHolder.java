/*
 * Holds the views of one homework row. They are looked up once when the row is created, so binding
 * can set text, height and visibility without searching the layout again.
 */
package com.ralravik.eclass.homework;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralravik.eclass.R;

public final class HomeworkViewHolder extends ViewHolder {

	/**
	 * This is the whole row, and HomeworkAdapter attaches the item's ItemClickListener to it.
	 */
	public final View layout;
	public final TextView subjectView;
	public final TextView titleView;
	public final TextView contentView;
	public final TextView startDateView;
	public final TextView dueDateView;
	public final TextView workloadView;
	/**
	 * Hidden and shown together with workloadView.
	 */
	public final ImageView workloadIconView;

	public HomeworkViewHolder(View itemView) {
		super(itemView);

		layout = itemView.findViewById(R.id.rl_homework_item_layout);
		subjectView = itemView.findViewById(R.id.tv_homework_item_subject);
		titleView = itemView.findViewById(R.id.tv_homework_item_title);
		contentView = itemView.findViewById(R.id.tv_homework_item_content);
		startDateView = itemView.findViewById(R.id.tv_homework_item_start_date);
		dueDateView = itemView.findViewById(R.id.tv_homework_item_due_date);
		workloadView = itemView.findViewById(R.id.tv_homework_item_workload);
		ImageView startDateIconView = itemView.findViewById(R.id.iv_start_date_icon);
		ImageView deadlineIconView = itemView.findViewById(R.id.iv_deadline_icon);
		workloadIconView = itemView.findViewById(R.id.iv_homework_item_workload_icon);
	}

}
