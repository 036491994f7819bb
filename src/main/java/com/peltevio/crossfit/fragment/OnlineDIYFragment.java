/*
 * Shows three instruction steps with their step digit highlighted in red. The yes, no and back
 * controls close the hosting activity. btn1 pushes a FusionShakeFragment over this one and passes
 * on the tag given through setTag.
 */
package com.peltevio.crossfit.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevio.postwallpaper.R;

public class OnlineDIYFragment extends Fragment {
	private Button yes;
	private Button no;
	private TextView step1;
	private TextView step2;
	private TextView step3;
	private View baseView;
	private ImageView stemp;
	private ImageView back;
	/**
	 * Stays null unless setTag is called before btn1 is tapped; it is passed to
	 * FusionShakeFragment as it is.
	 */
	private String tag = null;
	private Button btn1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated afresh on each onCreateView call, and initControls then rebinds every field to
		// the new views.
		baseView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_diy_online, null);
		initControls();
		return baseView;
	}

	private void initControls() {
		yes = (Button) baseView.findViewById(R.id.yes);
		no = (Button) baseView.findViewById(R.id.no);
		step1 = (TextView) baseView.findViewById(R.id.step1);
		step2 = (TextView) baseView.findViewById(R.id.step2);
		step3 = (TextView) baseView.findViewById(R.id.step3);
		stemp = (ImageView) baseView.findViewById(R.id.iv_temp);
		back = (ImageView) baseView.findViewById(R.id.back);
		btn1 = (Button) baseView.findViewById(R.id.btn1);
		no.setOnClickListener(onClickListener);
		back.setOnClickListener(onClickListener);
		yes.setOnClickListener(onClickListener);
		btn1.setOnClickListener(onClickListener);
		// highlight the step number in red, using its position in the first step's text
		ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
		// The digit's index is taken from step1's text only and reused for step2 and step3, so all
		// three strings must place their digit at the same position. For example, "Step 1: …"
		// gives index 5, and "Step 2: …" must then also hold its digit at 5.
		int digitIndex = ((String) step1.getText()).indexOf("1");
		SpannableString spanStr = new SpannableString(step1.getText());
		spanStr.setSpan(span, digitIndex, digitIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		step1.setText(spanStr);
		spanStr = new SpannableString(step2.getText());
		spanStr.setSpan(span, digitIndex, digitIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		step2.setText(spanStr);
		spanStr = new SpannableString(step3.getText());
		spanStr.setSpan(span, digitIndex, digitIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		step3.setText(spanStr);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Yes, no and back all finish the hosting activity rather than popping this fragment.
			case R.id.yes:
				getActivity().finish();
				break;
			case R.id.no:
				getActivity().finish();
				break;
			case R.id.back:
				getActivity().finish();
				break;
			case R.id.btn1:
				FusionShakeFragment fsf = new FusionShakeFragment();
				fsf.setTag(tag);
				// This fragment is hidden rather than replaced, and the step is put on the back
				// stack, so Back removes FusionShakeFragment and shows this screen again.
				getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, fsf).hide(OnlineDIYFragment.this)
						.addToBackStack(null).commit();
				break;
			}

		}
	};

	public void setTag(String tag) {
		this.tag = tag;
	}
}
