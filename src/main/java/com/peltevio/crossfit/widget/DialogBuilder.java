/*
 * Wraps a Dialog with a fixed style and content layout. It exposes a title, three message lines, a
 * container and two buttons, each looked up by id on first access and then cached. The setters
 * fill in text and make the view visible, and create() returns the same dialog each time. With the
 * layout constructor, the layout must contain every id whose getter is called; otherwise the
 * lookup yields null and the setter throws.
 */
package com.peltevio.crossfit.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevio.postwallpaper.R;

public class DialogBuilder {
	private TextView title;
	private TextView message;
	private TextView message1;
	private TextView message2;
	private Button positiveButton;
	private Button negativeButton;
	private LinearLayout container;
	private Context mContext;
	
	

	private Dialog mDialog;

	public DialogBuilder(Context context) {
		this.mContext = context;
		mDialog = new Dialog(context, R.style.IgDialog);
		mDialog.setContentView(R.layout.layout_dialog_2);
	}
	
	/**
	 * This constructor leaves mContext null.
	 */
	public DialogBuilder(Context context,int layout) {
		mDialog = new Dialog(context, R.style.IgDialog);
		mDialog.setContentView(layout);
	}

	/**
	 * The first call searches the dialog's content view; later calls reuse the cached view.
	 */
	public TextView getTitle() {
		if (title == null) {
			title = (TextView) mDialog.findViewById(R.id.title);

		}
		return title;
	}

	public LinearLayout getContainer() {
		if(container == null){
			container = (LinearLayout) mDialog.findViewById(R.id.container);
		}
		
		return container;
	}
	
	
	
	public TextView getMessage() {
		if (message == null)
			message = (TextView) mDialog.findViewById(com.peltevio.postwallpaper.R.id.message);
		return message;
	}
	
	public TextView getMessage1() {
		if (message1 == null)
			message1 = (TextView) mDialog.findViewById(com.peltevio.postwallpaper.R.id.message1);
		return message1;
		
	}
	
	public TextView getMessage2() {
		if (message2 == null)
			message2 = (TextView) mDialog.findViewById(com.peltevio.postwallpaper.R.id.message2);
		return message2;
	}

	public void setTitle(String title) {
		getTitle().setText(title);
		

	}

	public void setMessage(String message) {
		getMessage().setText(message);
		// Only the setter makes a message visible, so any line left unset keeps the visibility the
		// layout gives it.
		getMessage().setVisibility(View.VISIBLE);
		
	}
	
	public void setMessage1(String message){
		getMessage1().setText(message);
		getMessage1().setVisibility(View.VISIBLE);
	}
	
	public void setMessage2(String message){
		getMessage2().setText(message);
		getMessage2().setVisibility(View.VISIBLE);
	}
	public Dialog create(){
		return mDialog;
	}
	
	public Button getPositiveButton(){
		if(positiveButton == null){
			positiveButton = (Button) mDialog.findViewById(R.id.button1);
		}
		return positiveButton ;
	}
	
	public Button getNegativeButton(){
		if(negativeButton == null){
			negativeButton = (Button) mDialog.findViewById(R.id.button2);
		}
		return negativeButton ;
	}
	
	/**
	 * No default dismiss is added here, unlike the negative button.
	 */
	public void setPositiveButton(String text ,View.OnClickListener listener){
		getPositiveButton().setText(text);
		getPositiveButton().setOnClickListener(listener);
		getPositiveButton().setVisibility(View.VISIBLE);
	}
	
	public void setNegativeButton(String text ,View.OnClickListener listener){
		getNegativeButton().setText(text);
		// A null listener makes the negative button simply dismiss the dialog. A non-null listener
		// replaces that and has to dismiss the dialog itself if needed.
		if(listener == null){
			getNegativeButton().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		}else{
		getNegativeButton().setOnClickListener(listener);
		}
		getNegativeButton().setVisibility(View.VISIBLE);
	}

}
