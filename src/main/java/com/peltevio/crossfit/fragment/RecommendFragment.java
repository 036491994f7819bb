/*
 * Shows a list of recommended users after following them all. onStart starts the spinner and
 * requests recommendations from XMLOperation. It marks each returned user as followed and sends
 * their ids, comma-joined, to followAll. Only when that call succeeds does the switcher reveal the
 * list, built with RecommendAdapter, and the list is kept in the static recommends field. showBack
 * must be called before the view is created, because it decides both whether the back button is
 * visible and what done does.
 */
package com.peltevio.crossfit.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.peltevio.crossfit.adapter.RecommendAdapter;
import com.peltevio.crossfit.util.Util;
import com.peltevio.model.Recommend;
import com.peltevio.postwallpaper.MainActivity;
import com.peltevio.postwallpaper.R;
import com.peltevio.pwhttp.XMLOperation;

import java.util.List;

public class RecommendFragment extends Fragment {
	private View baseView;
	private Button done;
	private ListView mListView;
	private RecommendAdapter adapter;
	private Handler uiHandler = new Handler();
	/**
	 * Shared by all instances and assigned only after followAll reports success, so it holds the
	 * most recent list that was shown.
	 */
	public static List<Recommend> recommends;
	private ViewSwitcher mViewSwitcher;
	private ImageView spinner;
	private ImageView back;
	/**
	 * Set through showBack(); when true, done pops the back stack instead of opening MainActivity
	 * and finishing the activity.
	 */
	private boolean showBack;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Each time the view is created, the static find type on RegisterFindFriendFragment is
		// reset to FACEBOOK.
		RegisterFindFriendFragment.findType = RegisterFindFriendFragment.FACEBOOK;
		if (showBack) {
			getBack().setVisibility(View.VISIBLE);
		}
		getBack().setOnClickListener(backOnclickListener);
		return getBaseView();
	}

	private View getBaseView() {
		if (baseView == null) {
			baseView = LayoutInflater.from(getActivity()).inflate(
					R.layout.recommend, null);
		}
		return baseView;
	}

	private ViewSwitcher getViewSwitcher() {
		if (mViewSwitcher == null) {
			mViewSwitcher = (ViewSwitcher) getBaseView().findViewById(
					R.id.viewSwitcher);
		}
		return mViewSwitcher;
	}

	private ImageView getSpinner() {
		if (spinner == null) {
			spinner = (ImageView) getBaseView().findViewById(
					R.id.feedstatespinner);
		}
		return spinner;
	}

	/**
	 * Starts the spinner only when it is not already running, so a repeated onStart does not
	 * restart it.
	 */
	private void startAnimation() {
		Drawable drawable = getSpinner().getDrawable();
		boolean isAnimation = drawable != null;
		isAnimation &= !(((AnimationDrawable) drawable).isRunning());
		if (isAnimation) {
			((AnimationDrawable) drawable).start();
		}
	}

	/**
	 * Calling this from onStart attaches the done listener before the user can tap the button.
	 */
	private Button getDone() {
		if (done == null) {
			done = (Button) getBaseView().findViewById(R.id.done);
		}
		done.setOnClickListener(doneListener);
		return done;
	}

	private View.OnClickListener backOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
	};

	public void showBack(boolean show) {
		showBack = show;
	}

	private ImageView getBack() {
		if (back == null) {
			back = (ImageView) getBaseView().findViewById(R.id.back);
		}
		return back;
	}

	private ListView getListView() {
		if (mListView == null) {
			mListView = (ListView) getBaseView().findViewById(R.id.listView);
		}
		return mListView;
	}

	private View.OnClickListener doneListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (showBack) {
				getActivity().getSupportFragmentManager().popBackStack();
			} else {
				startActivity();
				getActivity().finish();
			}
		}
	};

	@Override
	public void onStart() {
		getDone();
		startAnimation();
		XMLOperation.getInstance().recommend(
				new XMLOperation.RecommendCallBack() {

					@Override
					public void recommend(List<Recommend> recommends) {
						if(recommends != null)
						{
							StringBuffer sb = new StringBuffer();
							for(Recommend recommend : recommends){
								// Each id is prefixed with a comma, and substring(1) drops the
								// first one. For example, ids 5 and 7 give ",5,7", then "5,7". An
								// empty list leaves sb empty, so followAll is not called and the
								// spinner keeps showing.
								sb.append("," + recommend.getUserid());
								// Marking each user before the request lets the adapter show every
								// user as already followed.
								recommend.setFollowing("1");
							}
							if(sb.length() > 0){
								String ids = sb.substring(1);
								XMLOperation.getInstance().followAll(ids,new XMLOperation.SuccessfulCallback() {
									
									@Override
									public void onSuccess(boolean isSuccess) {
										// On failure the switcher is left on its loading child and
										// the list stays empty.
										if(isSuccess){
											getViewSwitcher().setDisplayedChild(1);
											adapter = new RecommendAdapter(RecommendFragment.this, recommends);
											getListView().setAdapter(adapter);
											RecommendFragment.recommends = recommends;
										}
									}
								});
							}
						}
					}
				}, "10");
		super.onStart();
	}

	private void startActivity() {
		Intent intent = new Intent(getActivity(), MainActivity.class);
		getActivity().startActivity(intent);
	}

	@Override
	public void onDestroy() {
		// Hides the soft keyboard through Util before the fragment goes away.
		Util.hideInput(getActivity());
		super.onDestroy();
	}
}
