/*
 * Hosts an OnlineDIYFragment in the container and hands it the intent's tag. The class also holds
 * a click listener that closes the activity, and initControls, which binds yes, no, back, btn1 and
 * three step labels. It then colors one character of each label red.
 */
package com.peltevio.postwallpaper;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevio.crossfit.fragment.OnlineDIYFragment;

public class DIY_OnlineActivity extends FragmentActivity {
	private Button btn1;
	private TextView step1;
	private TextView step2;
	private TextView step3;
	private Button yes;
	private ImageView back;
	private Button no;
	private ImageView stemp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.container);
		OnlineDIYFragment oldiyf = new OnlineDIYFragment();
		oldiyf.setTag(getIntent().getStringExtra("tag"));
		
		this.getSupportFragmentManager().beginTransaction().add(R.id.container, oldiyf).commit();
	}

	/**
	 * Yes, no and back each close the activity. Any other id, such as btn1's, matches no case and
	 * does nothing.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.yes:
				finish();
				break;
			case R.id.no:
				finish();
				break;
			case R.id.back:
				finish();
				break;
			}
		}
	};

	private void initControls() {
		yes = (Button) findViewById(R.id.yes);
		no = (Button) findViewById(R.id.no);
		step1 = (TextView) findViewById(R.id.step1);
		step2 = (TextView) findViewById(R.id.step2);
		step3 = (TextView) findViewById(R.id.step3);
		stemp = (ImageView) findViewById(R.id.iv_temp);
		back = (ImageView) findViewById(R.id.back);

		btn1 = (Button) findViewById(R.id.btn1);
		no.setOnClickListener(onClickListener);
		back.setOnClickListener(onClickListener);
		yes.setOnClickListener(onClickListener);
		btn1.setOnClickListener(onClickListener);

		ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
		// The offset of the first "1" in step1's text, e.g. 5 for "Step 1". It must be found,
		// since setSpan needs a range inside the text.
		int index = ((String) step1.getText()).indexOf("1");
		SpannableString ss = new SpannableString(step1.getText());
		ss.setSpan(span, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		step1.setText(ss);
		SpannableString ss1 = new SpannableString(step2.getText());
		// The same offset and the same span object are reused, so step2 and step3 are colored at
		// step1's position.
		ss1.setSpan(span, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		step2.setText(ss1);
		SpannableString ss2 = new SpannableString(step3.getText());
		ss2.setSpan(span, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		step3.setText(ss2);
	}

	private void initResource() {
	}
}
