/*
 * Supplies school suggestions to an auto-complete field. Each filter pass runs autoComplete over
 * the full schoolList, and publishResults swaps the matches into resultList, which getCount,
 * getItem and getView read. A school shows its English name when the app language is "en" and its
 * Chinese name otherwise. Matches are ordered by how early the query appears.
 */
package com.ralravik.eclass.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.utils.School;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SchoolAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

	private Context context;
	private int layoutID;
	private int textViewID;
	private ArrayList<School> schoolList;
	/**
	 * Holds only the current suggestions; it starts empty, so getCount is 0 until the first filter
	 * pass publishes.
	 */
	private ArrayList<School> resultList;
	
	public SchoolAutoCompleteAdapter(Context context, int layoutID, int textViewID, ArrayList<School> schoolList) {
		super(context, layoutID, textViewID);
		this.context = context;
		this.layoutID = layoutID;
		this.textViewID = textViewID;
		this.schoolList = schoolList;
		this.resultList = new ArrayList<School>();
	}
	
	@Override
	public int getCount() {
		return resultList.size();
	}
	
	@Override
	public String getItem(int position) {
		String schoolNameToBeDisplayed;
		if (GlobalFunction.getLanguage().equals("en")) {
			schoolNameToBeDisplayed = resultList.get(position).getSchoolEnglishName();
		} else {
			schoolNameToBeDisplayed = resultList.get(position).getSchoolChineseName();
		}
		return schoolNameToBeDisplayed;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated for every position; convertView is not reused.
		RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(layoutID, null);
		TextView textView = (TextView) layout.findViewById(textViewID);
		textView.setText(getItem(position));
		return layout;
	}
	
	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				// A null constraint leaves values null and count 0, so publishResults keeps the
				// old list but invalidates the data set.
				if(constraint != null) {
					ArrayList<School> filteredList = autoComplete(constraint.toString(), schoolList);
					filterResults.values = filteredList;
					filterResults.count = filteredList.size();
				}
				return filterResults;
			}
			
			@Override
			protected void publishResults(CharSequence constraint, FilterResults filterResults) {
				// An empty match list is still swapped in because values is non-null, but its
				// count of 0 picks notifyDataSetInvalidated instead of notifyDataSetChanged.
				if(filterResults != null && filterResults.values != null) {
					resultList = (ArrayList<School>) filterResults.values;
				}
				if(filterResults != null && filterResults.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
		return filter;
	}

	private ArrayList<School> autoComplete(String query, ArrayList<School> sourcelist) {
		ArrayList<School> autoCompleteResultList = new ArrayList<School>();
		HashMap<School, Integer> matchResult = new HashMap<School, Integer>();
		if (sourcelist == null)
			GlobalFunction.showLog("i", "sourcelist null", "sourcelist null");
		else
			GlobalFunction.showLog("i", "sourcelist not null", "sourcelist not null");
		for (School s : sourcelist) {
			// The query is quoted so regex symbols match literally, and case is ignored. The
			// Chinese name is tried first, then the English name, then the intranet URL; the first
			// field that contains the query gives the position and later fields are skipped. For
			// example, a school whose names lack the query but whose URL holds it at index 4 is
			// ranked at 4.
			Matcher mTCH = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE).matcher(s.getSchoolChineseName());
			Matcher mENG = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE).matcher(s.getSchoolEnglishName());
			Matcher mULR = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE).matcher(s.getIntranetURL());
			if (mTCH.find()) {
				int position = mTCH.start();
				matchResult.put(s, position);
			}
			else if (mENG.find()) {
				int position = mENG.start();
				matchResult.put(s, position);
			}
			else if (mULR.find()) {
				int position = mULR.start();
				matchResult.put(s, position);
			}
		}
		List<Map.Entry<School,Integer>> list_Data = new ArrayList<Map.Entry<School,Integer>>(matchResult.entrySet());
		// Sorting is ascending by match position; schools with the same position keep the
		// HashMap's iteration order, which is not fixed.
		Collections.sort(list_Data, new PositionComparator());
		for (Map.Entry<School,Integer> tmpPair : list_Data) {
			autoCompleteResultList.add(tmpPair.getKey());
		}
		return autoCompleteResultList;
	}
	
	private class PositionComparator implements Comparator<Map.Entry<School, Integer>> {
	    @Override
	    public int compare(Map.Entry<School, Integer> map1, Map.Entry<School, Integer> map2) {
	    	// Both values are start indices of at least 0, so the subtraction cannot overflow;
	    	// positions 0 and 5 give -5, placing the position-0 school first.
	    	return map1.getValue() - map2.getValue();
	    }
	}

}
