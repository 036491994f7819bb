/*
 * Drives "@" mention suggestions through Android's Filter: performFiltering runs off the UI thread
 * and builds a match list from the users passed in, then publishResults, on the UI thread, stores
 * those matches and the text before the "@" in head. getCount, getItem and getView read only
 * matches, and convertResultToString reads head, so both fields are written only by publishResults
 * and a picked suggestion always joins the head of the last published input. Example: input "hi
 * @Jo" gives the prefix "jo" and offers a user named "John", and picking that user yields "hi
 * @John ".
 */
package com.peltevio.crossfit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.peltevio.model.UserInfo;
import com.peltevio.postwallpaper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggests followed users for an "@" mention in an AutoCompleteTextView. The whole text is the
 * filter input: when it ends with "@" plus a partial name without spaces, users whose user name
 * starts with that partial name are offered, and picking one replaces the text with the text
 * before the "@" followed by "@userName ".
 */
public class UserAdapter extends BaseAdapter implements Filterable {

	private List<UserInfo> users;
	private Context context;
	/**
	 * Starts empty, so the adapter shows no rows before the first filtering.
	 */
	private List<UserInfo> matches = new ArrayList<UserInfo>();
	/** Text before the "@" of the last published filter input. */
	private String head = "";
	private Filter filter;

	/**
	 * @param users the followed users; may be null
	 */
	public UserAdapter(List<UserInfo> users, Context context) {
		this.users = users;
		this.context = context;
	}

	@Override
	public int getCount() {
		return matches.size();
	}

	@Override
	public Object getItem(int position) {
		return matches.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = (TextView) LayoutInflater.from(context).inflate(R.layout.textview, null);
		}
		tv.setText("@" + matches.get(position).getUserName());
		return tv;
	}

	@Override
	public Filter getFilter() {
		// Created once and reused for every request.
		if (filter == null) {
			filter = new Filter() {

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<UserInfo> found = new ArrayList<UserInfo>();
					String text = constraint == null ? "" : constraint.toString();
					// lastIndexOf picks the mention being typed when the text already holds
					// earlier ones; text with no "@" gives no suggestions.
					int at = text.lastIndexOf('@');
					if (at >= 0 && users != null) {
						// Everything after the last "@", lower-cased so that matching ignores
						// case; a whitespace in it means the mention is finished, and then nothing
						// is offered.
						String prefix = text.substring(at + 1).toLowerCase();
						// A bare "@" offers every followed user.
						if (!prefix.matches(".*\\s.*")) {
							for (UserInfo user : users) {
								String name = user.getUserName();
								if (name != null && name.toLowerCase().startsWith(prefix)) {
									found.add(user);
								}
							}
						}
					}
					FilterResults results = new FilterResults();
					results.values = found;
					results.count = found.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					String text = constraint == null ? "" : constraint.toString();
					int at = text.lastIndexOf('@');
					head = at >= 0 ? text.substring(0, at) : "";
					matches = (List<UserInfo>) results.values;
					// Zero matches invalidate the data set rather than reporting a change.
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}

				@Override
				public CharSequence convertResultToString(Object resultValue) {
					return head + "@" + ((UserInfo) resultValue).getUserName() + " ";
				}
			};
		}
		return filter;
	}
}
