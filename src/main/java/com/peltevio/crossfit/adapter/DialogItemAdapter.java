/*
 * Backs a list dialog with a fixed string array: each position shows its string in a TextView
 * inflated from R.layout.textview, reusing the row the list hands back.
 */
package com.peltevio.crossfit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltevio.postwallpaper.R;

/**
 * One text row per item of an ItemDialogBuilder list.
 */
public class DialogItemAdapter extends BaseAdapter {

	private Context context;
	private String[] items;

	public DialogItemAdapter(Context context, String[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast relies on the root of R.layout.textview being a TextView; a recycled row only
		// gets new text and is not inflated again.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = (TextView) LayoutInflater.from(context).inflate(R.layout.textview, null);
		}
		tv.setText(items[position]);
		return tv;
	}
}
