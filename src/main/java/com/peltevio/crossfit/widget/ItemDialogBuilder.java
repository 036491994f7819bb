/*
 * Wraps a Dialog that uses the IgDialog style and layout_itemdialog and is stretched to full
 * width. It exposes its list, title and negative button. Each view is found once and then cached.
 * create() does not build anything and always returns the same Dialog from the constructor.
 */
package com.peltevio.crossfit.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.peltevio.crossfit.adapter.DialogItemAdapter;
import com.peltevio.postwallpaper.R;

public class ItemDialogBuilder {
	private Button negativeButton;
	private TextView title;
	private ListView mListView;
	private Context mContext;
	private Dialog mDialog;
	private String[] mItems;

	public ItemDialogBuilder(Context context) {
		mContext = context;
		mDialog = new Dialog(context, R.style.IgDialog);
		mDialog.setContentView(R.layout.layout_itemdialog);
		mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

	}

	/**
	 * Each getter looks up its view on first use and then reuses it, so repeated calls cost one
	 * lookup in total.
	 */
	public ListView getListView() {
		if (mListView == null) {
			mListView = (ListView) mDialog.findViewById(R.id.listView);
		}
		return mListView;
	}
	
	public Button getNegativeButton() {
		if (negativeButton == null) {
			negativeButton = (Button) mDialog
					.findViewById(R.id.button1);
		}
		return negativeButton;
	}

	public TextView getTitle() {
		if (title == null) {
			title = (TextView) mDialog.findViewById(R.id.title);
		}
		return title;
	}
	
	

	/**
	 * Sets the text and listener and makes the button visible, so a button that is never
	 * configured keeps the visibility the layout gives it.
	 */
	public void setNegativeButton(String text,View.OnClickListener onClickListener) {
		getNegativeButton().setText(text);
		getNegativeButton().setOnClickListener(onClickListener);
		getNegativeButton().setVisibility(View.VISIBLE);
	}

	public void setTitle(String text) {
		getTitle().setText(text);
		getTitle().setVisibility(View.VISIBLE);
	}

	/**
	 * Keeps a reference to the array so getItem can map a clicked position back to its label.
	 * Clicks are handled by the caller's listener.
	 */
	public void setItems(String[] items, AdapterView.OnItemClickListener onItemClickListener) {
		mItems = items;
		DialogItemAdapter adapter = new DialogItemAdapter(mContext, items);
		getListView().setAdapter(adapter);
		getListView().setOnItemClickListener(onItemClickListener);
	}
	
	/**
	 * Needs setItems to have been called first, and pos must be a valid index.
	 */
	public String getItem(int pos){
		return mItems[pos];
	}
	
	/**
	 * Calling show or dismiss on the result affects the same dialog every time.
	 */
	public Dialog create(){
		return mDialog;
	}

	
	
}
