/*
 * Holds a school row's view and its two name TextViews, looked up once so binding and click
 * handling reuse them.
 */
package app.holder;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.TextView;

import com.ralravik.eclass.R;

public final class SchoolListViewHolder extends RecyclerView.ViewHolder {
	public final View itemView;

	public final TextView nameLanguage1;
	public final TextView nameLanguage2;

	public SchoolListViewHolder(View view) {
		super(view);
		this.itemView = view;
		// These ids match the ones the action 0 click looks up again on itemView.
		this.nameLanguage1 = (TextView) this.itemView.findViewById(R.id.tv_login_list_school_name_language1);
		this.nameLanguage2 = (TextView) this.itemView.findViewById(R.id.tv_login_list_school_name_language2);
	}
}
