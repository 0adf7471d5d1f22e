/*
 * Feeds the school picker: each row shows one filtered school's English and Chinese names, and a
 * click listener with action 0 later resolves the tapped school from that text. getFilter hands
 * this adapter to a new ModeFilter in mode 1 on every call.
 */
package app.holder;

import app.background.ModeFilter;
import app.common.CommonHelper;
import app.model.SchoolInfo;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.ralravik.eclass.R;
import com.ralravik.eclass.login.SchoolListActivity;

import java.util.ArrayList;

/**
 * Counting and binding read only filteredSchools. schools is not consulted by these methods.
 */
public final class SchoolListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

	public ArrayList schools;
	public ArrayList filteredSchools;
	public String[] blockedKeywords;
	public SchoolListActivity activity;

	@Override
	public final int getItemCount() {
		return filteredSchools.size();
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// position must be below filteredSchools.size(), the count getItemCount reports.
		SchoolInfo schoolInfo0 = (SchoolInfo) filteredSchools.get(position);
		SchoolListViewHolder schoolListViewHolder = (SchoolListViewHolder) holder;
		schoolListViewHolder.nameLanguage1.setText(schoolInfo0.englishName);
		schoolListViewHolder.nameLanguage2.setText(schoolInfo0.chineseName);
		// A listener is attached on every bind; it holds the holder, not the school, so a click
		// reads whatever names the recycled row shows at that moment.
		MultiActionClickListener listener = new MultiActionClickListener(this, schoolListViewHolder, position);
		schoolListViewHolder.itemView.setOnClickListener(listener);
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
		View view1 = CommonHelper.inflate(parent, R.layout.activity_login_school_list_item, parent, false);
		return new SchoolListViewHolder(view1);
	}

	@Override
	public final Filter getFilter() {
		return new ModeFilter(this, 1);
	}
}
