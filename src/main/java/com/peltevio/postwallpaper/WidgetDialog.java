/*
 * A dialog-styled picker that chooses among four modes for the app widget. On start it reads the
 * stored index and simulates a tap on the matching row, so the tick images and the index field
 * begin at the saved choice. Tapping a row shows only that row's tick and sets index to 0–3.
 * Update saves the index, refreshes the widget and closes; cancel closes without saving.
 */
package com.peltevio.postwallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.peltevio.crossfit.config.Config;
import com.peltevio.postwallpaper.appwidget.PWAppWidgetProvider;

public class WidgetDialog extends Activity {

	private ImageView iv1, iv2, iv3, iv4;
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before any content is set, so the title removal and theme
		// go ahead of super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setTheme(R.style.dialog);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_widget_dialog);

		initComponent();
		// setSelector drives the listener, which uses the image fields, so it must run after
		// initComponent.
		setSelector();
	}

	private void initComponent() {
		iv1 = (ImageView) findViewById(R.id.iv1);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv3 = (ImageView) findViewById(R.id.iv3);
		iv4 = (ImageView) findViewById(R.id.iv4);

		findViewById(R.id.cancel).setOnClickListener(onClickListener);
		findViewById(R.id.update).setOnClickListener(onClickListener);
		findViewById(R.id.r1).setOnClickListener(onClickListener);
		findViewById(R.id.r2).setOnClickListener(onClickListener);
		findViewById(R.id.r3).setOnClickListener(onClickListener);
		findViewById(R.id.r4).setOnClickListener(onClickListener);

	}

	private void setSelector() {
		index = Config.getAppWidgetIndex(this.getApplicationContext());
		// A stored value outside 0–3 matches no case. Each tick then keeps its layout default, and
		// index keeps that stored value until a row is tapped.
		switch (index) {
		case 0:
			onClickListener.onClick(findViewById(R.id.r1));
			break;
		case 1:
			onClickListener.onClick(findViewById(R.id.r2));
			break;
		case 2:
			onClickListener.onClick(findViewById(R.id.r3));
			break;
		case 3:
			onClickListener.onClick(findViewById(R.id.r4));
			break;
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.r1:
				iv1.setVisibility(View.VISIBLE);
				iv2.setVisibility(View.GONE);
				iv3.setVisibility(View.GONE);
				iv4.setVisibility(View.GONE);
				index = 0;
				break;
			case R.id.r2:
				iv1.setVisibility(View.GONE);
				iv2.setVisibility(View.VISIBLE);
				iv3.setVisibility(View.GONE);
				iv4.setVisibility(View.GONE);
				index = 1;
				break;
			case R.id.r3:
				iv1.setVisibility(View.GONE);
				iv2.setVisibility(View.GONE);
				iv3.setVisibility(View.VISIBLE);
				iv4.setVisibility(View.GONE);
				index = 2;
				break;
			case R.id.r4:
				iv1.setVisibility(View.GONE);
				iv2.setVisibility(View.GONE);
				iv3.setVisibility(View.GONE);
				iv4.setVisibility(View.VISIBLE);
				index = 3;
				break;
			case R.id.update:
				WidgetDialog.this.finish();
				// finish() only schedules the close, so the save and the widget refresh below
				// still run.
				Config.setAppWidgetIndex(WidgetDialog.this.getApplicationContext(), index);
				PWAppWidgetProvider.updateWidget(WidgetDialog.this.getApplicationContext());
				break;
			case R.id.cancel:
				WidgetDialog.this.finish();
				break;
			}
		}
	};
}
