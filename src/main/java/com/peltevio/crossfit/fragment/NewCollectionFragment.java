/*
 * Form that creates a named collection with an optional description, and can add a given wallpaper
 * to it in the same request. Views are inflated lazily and cached in getters. While the form is
 * shown the main tab bar is hidden, and onDestroyView restores it. Done sends the name,
 * description and wallpaper id to XMLOperation.newCollection. On success it notifies the
 * user-detail page and the optional callback, and the form pops itself off the back stack.
 */
package com.peltevio.crossfit.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltevio.crossfit.util.Util;
import com.peltevio.crossfit.widget.CircleDialogBuilder;
import com.peltevio.model.Collection;
import com.peltevio.model.ResponseCode;
import com.peltevio.model.WallPaper;
import com.peltevio.postwallpaper.MainActivity;
import com.peltevio.postwallpaper.MoreActivity;
import com.peltevio.postwallpaper.R;
import com.peltevio.pwhttp.XMLOperation;

import java.util.List;

public class NewCollectionFragment extends Fragment {
	private ImageView back, done;
	private View baseView;
	private EditText name, description;
	private List<Collection> collections;
	private BaseAdapter adapter;
	private WallPaper mWallpaper;
	private TextView left;
	public NewCollectionCallback callback;

	/**
	 * Called only after the server reports the collection was created.
	 */
	public static interface NewCollectionCallback {
		void callback();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getBack().setOnClickListener(onClickListener);
		getDone().setOnClickListener(onClickListener);
		// The description is capped at 140 characters and the name, below, at 50.
		InputFilter[] inputFilter = { new InputFilter.LengthFilter(140) };
		getDescription().setFilters(inputFilter);
		getName()
				.setFilters(
						new InputFilter[] { new InputFilter.LengthFilter(50) });
		getDescription().addTextChangedListener(mTextWatcher);
		// MainActivity.main must be non-null here and in onDestroyView.
		MainActivity.main.setTabWidgetVisibility(View.GONE);
		return getBaseView();
	}

	public void setNewCallback(NewCollectionCallback callback) {
		this.callback = callback;
	}

	private View getBaseView() {
		if (baseView == null) {
			baseView = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_newcollection, null);
		}
		return baseView;
	}

	private TextView getLeft() {
		if (left == null) {
			left = (TextView) getBaseView().findViewById(R.id.left);
		}
		return left;
	}

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Shows how many characters remain, e.g. 25 typed gives "115"; the 140 filter keeps
			// this from going below 0 for typed input.
			getLeft().setText(-s.length() + 140 + "");
		}
	};

	public void setCollections(List<Collection> collections) {
		this.collections = collections;
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onDestroyView() {
		// Restores the tab bar hidden in onCreateView and closes the soft keyboard.
		MainActivity.main.setTabWidgetVisibility(View.VISIBLE);
		Util.hideInput(getActivity());
		super.onDestroyView();
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				getActivity().getSupportFragmentManager().popBackStack();
				break;
			case R.id.done:
				String name = getName().getText().toString();
				String des = getDescription().getText().toString();
				// An empty name makes Done do nothing; an empty description is allowed.
				if (!TextUtils.isEmpty(name)) {
					// "" is sent when no wallpaper was given, so the collection is created empty.
					String wallpaperId = "";
					if (mWallpaper != null) {
						wallpaperId = mWallpaper.getId();
					}
					// A new dialog builder is made per tap and closed in onSuccess.
					final CircleDialogBuilder cdb = new CircleDialogBuilder(
							getActivity());
					cdb.create().show();
					XMLOperation.getInstance().newCollection(des, name,
							wallpaperId, new XMLOperation.SuccessfulCallback() {

								@Override
								public void onSuccess(boolean successful) {
									cdb.create().dismiss();
									// The reply can arrive after the fragment is detached, when
									// getActivity() would be null, so nothing touches the UI
									// unless it is still added.
									if (isAdded()) {
										if (successful) {
											// The success toast is shown only when a wallpaper was
											// added together with the collection.
											if (mWallpaper != null) {
												Util.showToast(getActivity(),
														R.string.add_to_collection_success,
														Toast.LENGTH_SHORT);
											}
											if (MoreActivity.userDetailFragment != null) {
												MoreActivity.userDetailFragment
														.addCollection();
											}
											if (callback != null) {
												callback.callback();
											}
										}
										// The form closes after any onSuccess reply, successful or
										// not, while the fragment is still added.
										getActivity()
												.getSupportFragmentManager()
												.popBackStack();
									}
								}

								@Override
								public void responeCode(ResponseCode code) {
									if (isAdded()) {
										if (code != null) {
											// Detected by this phrase in the server message; the
											// base handling in SuccessfulCallback runs afterwards
											// in every case.
											if (code.getMessage().contains(
													"Reached the limit!")) {
												Util.showToast(getActivity(),
														R.string.collection_reached,
														Toast.LENGTH_SHORT);
											}
											super.responeCode(code);
										}
									}
								}
							});
				}
				break;
			}
		}
	};

	/**
	 * Set before Done is tapped to add this wallpaper to the new collection.
	 */
	public void setWallpaper(WallPaper wallpaper) {
		this.mWallpaper = wallpaper;
	}

	private ImageView getBack() {
		if (back == null) {
			back = (ImageView) getBaseView().findViewById(R.id.back);
		}
		return back;
	}

	private ImageView getDone() {
		if (done == null) {
			done = (ImageView) getBaseView().findViewById(R.id.done);
		}
		return done;
	}

	private EditText getName() {
		if (name == null) {
			name = (EditText) getBaseView().findViewById(R.id.name);
		}
		return name;
	}

	private EditText getDescription() {
		if (description == null) {
			description = (EditText) getBaseView()
					.findViewById(R.id.description);
		}
		return description;
	}
}
