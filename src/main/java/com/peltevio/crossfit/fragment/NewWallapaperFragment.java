/*
 * Builds the screen for publishing one or more picked images as wallpapers, each with its own
 * description. onCreateView inflates one cached base view, shows the image from the Uri given to
 * setImageUri, records its path in the shared MainActivity.urls list and wires the listeners.
 * addImage and the gallery result add more rows, up to five. The views list holds the rows to
 * publish, each tagged with its content Uri. Done sends every row through postWallpaper, which
 * either hands it to a live feed fragment or uploads it through XMLOperation. Hot tags and
 * collections load asynchronously through XMLOperation callbacks, so setImageUri and setTag must
 * be called before the view is created.
 */
package com.peltevio.crossfit.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.sharesdk.framework.Platform;

import com.peltevio.crossfit.adapter.UserAdapter;
import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.dir.Dir;
import com.peltevio.crossfit.util.Util;
import com.peltevio.crossfit.widget.CircleDialogBuilder;
import com.peltevio.crossfit.widget.DialogBuilder;
import com.peltevio.crossfit.widget.MyViewGroup;
import com.peltevio.model.Collection;
import com.peltevio.model.Collections;
import com.peltevio.model.NewWallPaper;
import com.peltevio.model.PostWallpaper;
import com.peltevio.model.Tag;
import com.peltevio.model.UserInfo;
import com.peltevio.onekeyshare.ShareContentCustomizeCallback;
import com.peltevio.postwallpaper.CropActivity;
import com.peltevio.postwallpaper.FeedActivity;
import com.peltevio.postwallpaper.HintActivity;
import com.peltevio.postwallpaper.MainActivity;
import com.peltevio.postwallpaper.MoreActivity;
import com.peltevio.postwallpaper.R;
import com.peltevio.postwallpaper.WelcomeActivity;
import com.peltevio.pwhttp.XMLOperation;
import com.peltevio.share.BuildItemDialog;
import com.peltevio.share.Share;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class NewWallapaperFragment extends Fragment {
	/**
	 * Analytics scratch map: the back and tag listeners clear it and then put a single "CAMERA"
	 * entry, so it holds at most one entry.
	 */
	private Map<String, String> events = new HashMap<String, String>();
	/**
	 * 是否分享的标志
	 */
	private boolean isOneKeyShare;
	private MyViewGroup mViewGroup;
	private View baseView;
	private ImageView back;
	private ImageView done;
	private AutoCompleteTextView mEditText;
	private ImageView image;
	private TextView oneKeyshare;
	private LinearLayout viewGroup;
	private ListView mListView;
	private Uri uri;
	/**
	 * Stays null unless setTag was called before onCreateView; when set, the description starts
	 * prefilled with "#" plus this value.
	 */
	private String tag=null;
	private ViewSwitcher mViewSwitcher;
	private Button reload;
	/**
	 * Keeps the last hot tag list a successful loadTag returned.
	 */
	private List<Tag> tags;
	/**
	 * Null until the loadCollections callback runs; postWallpaper checks for null before reading
	 * the selection.
	 */
	private BuildItemDialog.CollectionAdapter collectionAdapter;
	/**
	 * Adapter row 0 is the "new collection" entry, so adapter position p maps to mCollections
	 * index p - 1, as postWallpaper reads it.
	 */
	private List<Collection> mCollections;
	private Button clear;
	private Button add;
	/**
	 * 将所有照片组建存储在此
	 */
	List<View> views = new ArrayList<View>();

	/**
	 * The order of this array matters to getPresetString. Indices 0-2 take the device model, 3
	 * appends the user name, 6 takes a followed user's name (5 stands in when nobody is followed),
	 * and 10 takes a number.
	 */
	private int[] preSetArray = {
			R.string.preset_1, 
			R.string.preset_2, 
			R.string.preset_3, 
			R.string.preset_4, 
			R.string.preset_5, 
			R.string.preset_6, 
			R.string.preset_7, 
			R.string.preset_8, 
			R.string.preset_9, 
			R.string.preset_10, 
			R.string.preset_11 };

	/**
	 * Progress dialog shown while an upload runs and dismissed in the upload callback.
	 */
	private CircleDialogBuilder circleDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		circleDialog = new CircleDialogBuilder(getActivity());
		/**
		 * 从配置文件中读取是否需要同时分享
		 */
		isOneKeyShare = Config.getInstance().getOneKeyShare();
		// Must run before loadCollections and getPresetString, which read the user id and name
		// back through getUser().
		XMLOperation.getInstance().setUser(Config.getInstance().getUserInfo());
		/**
		 * 设置是否需要同时分享的图标控件
		 */
		setOnKeyShareButton();
		/**
		 * 获取传过来的Uri，并在获取它的bitmap对象
		 */
		Drawable d = Util.bitmap2Drawable(Util.getBitmap(getActivity(), uri, 80, 80));
		/**
		 * 为当前View设置uri标记
		 */
		View view = getBaseView().findViewById(R.id.view);
		// The Uri tag is read back later by postWallpaper and by the discard path, which deletes
		// the content at that Uri.
		view.setTag(uri);
		String path = Util.getPathByUri(getActivity(), uri);
		// Recording the path lets onActivityResult reject picking this same file again.
		MainActivity.urls.add(path);
		// The first row goes into views directly; addImage later rebuilds views from the children
		// of getViewGroup().
		views.add(view);
		/**
		 * 设置壁纸
		 */
		getImage().setImageDrawable(d);
		/**
		 * 返回按钮监听器
		 */
		getBack().setOnClickListener(backListener);
		/**
		 * 完成按钮监听器
		 */
		getDone().setOnClickListener(doneListener);
		/**
		 * 同时分享监听器
		 */
		getOneKeyshare().setOnClickListener(oneKeyshareListener);
		/**
		 * 专辑的ItemListener
		 */
		getListView().setOnItemClickListener(collectionItemClickListener);
		/**
		 * 初始化AutoCompleteTextView
		 */
		getEditText().setAdapter(
				new UserAdapter(XMLOperation.getInstance().getAttentions(), getActivity()));
		// With a threshold of 1, follow suggestions appear after a single typed character.
		getEditText().setThreshold(1);
		getEditText().setVerticalScrollBarEnabled(false);
		getEditText().addTextChangedListener(mTextWatcher);
		/**
		 * 清除AutoCompleteTextView时间监听
		 */
		getClear().setOnClickListener(clearListener);
		/**
		 * 初始化时隐藏清除按钮
		 */
		getClear().setVisibility(View.GONE);
		// Add opens the system image picker; addImage keeps it disabled once five or more rows
		// exist.
		getAdd().setOnClickListener(addListener);
		/**
		 * 加载tag
		 */
		loadTag();
		/**
		 * 加载Collection
		 */
		loadCollections();
		/**
		 * 如果为第一次通过Post进入本fragment，那么加附加指令说明
		 */
		if (Config.getPostFirst(getActivity())) {
			// The hint screen shows only on the first visit; the flag is cleared right after
			// launching it so later visits skip it.
			Intent intent = new Intent(getActivity(), HintActivity.class);
			intent.putExtra("HINT_INTENT_EXTRA", R.drawable.hint_post);
			getActivity().startActivity(intent);
			Config.setPostFirst(getActivity(), false);
		}

		// Runs after mTextWatcher is attached, so a prefilled tag also makes the clear button
		// visible.
		if (tag != null) {
			getEditText().setText("#" + tag);
		}
		return getBaseView();
	}

	/**
	 * Adds a row for uri and redraws the list. It snapshots the group's current children, inflates
	 * and wires a new row, appends it last, re-adds every row in order, then sets Add's enabled
	 * state from the row count.
	 */
	public void addImage(Uri uri) {
		String path = Util.getPathByUri(getActivity(), uri);
		System.out.println(path);
		MainActivity.urls.add(path);
		// views is rebuilt from what is on screen, skipping null children, so it matches the
		// layout before the new row is appended.
		views.clear();
		for (int i = 0; i < getViewGroup().getChildCount(); i++) {
			View v = getViewGroup().getChildAt(i);
			if (v != null) {
				views.add(v);
			}
		}

		final View view = LayoutInflater.from(getActivity()).inflate(R.layout.row_postwallpaper, null);
		view.setTag(uri);
		ImageView iv = (ImageView) view.findViewById(R.id.pic);
		Drawable d = Util.bitmap2Drawable(Util.getBitmap(getActivity(), uri, 80, 80));
		final AutoCompleteTextView des = (AutoCompleteTextView) view.findViewById(R.id.des);
		Button del = (Button) view.findViewById(R.id.del);
		del.setVisibility(View.VISIBLE);
		des.setThreshold(1);
		des.setVerticalScrollBarEnabled(false);
		final View clear = view.findViewById(R.id.clear);
		des.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// do nothing
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// do nothing
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					clear.setVisibility(View.GONE);
				} else {
					clear.setVisibility(View.VISIBLE);
				}
			}
		});
		// Setting empty text fires afterTextChanged with length 0, so the row's clear button
		// starts hidden.
		des.setText("");
		clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				des.setText("");
			}
		});

		del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes the row from views and the layout, drops its path from the shared url
				// list and deletes the content at its Uri through the ContentResolver.
				views.remove(view);
				getViewGroup().removeView(view);
				Uri uri = (Uri) view.getTag();
				String path = Util.getPathByUri(getActivity(), uri);
				MainActivity.urls.remove(path);
				getActivity().getContentResolver().delete(uri, null, null);
				// Example: with five rows Add is disabled; deleting one leaves four, so Add is
				// enabled again.
				if (views.size() >= 5) {
					getAdd().setEnabled(false);
				} else {
					getAdd().setEnabled(true);
				}
			}
		});
		iv.setImageDrawable(d);
		views.add(view);
		// Clearing and re-adding every row keeps the on-screen order the same as the views list,
		// with the newest row last.
		getViewGroup().removeAllViews();
		for (View v : views) {
			getViewGroup().addView(v);
		}
		// Example: with four rows present, adding a fifth makes the size 5, so Add is disabled.
		if (views.size() >= 5) {
			getAdd().setEnabled(false);
		} else {
			getAdd().setEnabled(true);
		}
	}

	public Button getAdd() {
		if (add == null) {
			add = (Button) getBaseView().findViewById(R.id.add);
		}
		return add;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 matches the picker started by addListener. A picked image already in the
		// shared url list, checked by path or by Uri string, is refused with a toast and the
		// picker reopens. So is a path containing "pw_". Otherwise the image is copied into the
		// cache and CropActivity is opened with that copy's path.
		if (resultCode == Activity.RESULT_OK) {
			File zoomFile = null;
			if (requestCode == 2) {
				String path = Util.getPathByUri(getActivity(), data.getData());
				System.out.println(path);
				if (MainActivity.urls.contains(path) || MainActivity.urls.contains(data.getData().toString())) {
					Toast.makeText(
							getActivity(),
							getString(R.string.this_wallpaper_had_been_published_on_postwallpaper),
							Toast.LENGTH_SHORT).show();
					// Reopens the picker at once, so the user can choose another image without
					// tapping Add again.
					addListener.onClick(getAdd());
					return;
				}
				if (path.contains("pw_")) {
					Toast.makeText(
							getActivity(),
							getString(R.string.this_wallpaper_had_been_published_on_postwallpaper),
							Toast.LENGTH_SHORT).show();
					addListener.onClick(getAdd());
					return;
				}
				// Both the file path and the Uri string are stored, so the duplicate check matches
				// whichever form a later pick returns.
				MainActivity.urls.add(path);
				MainActivity.urls.add(data.getData().toString());
				try {
					// The copy uses the same fixed name in the cache directory on every pick. A
					// failed copy is only printed, and CropActivity is still started with that
					// path.
					zoomFile = new File(Dir.getCacheDir(), "zoomFile");
					Util.copyFile(path, zoomFile.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// CropActivity receives the copied file's path in the "file" extra.
			Intent intent = new Intent(getActivity(), CropActivity.class);
			intent.putExtra("file", zoomFile.toString());
			startActivity(intent);
		}
	}

	/**
	 * Like the other getters here, this finds the view in the base view on first use and then
	 * reuses the cached reference.
	 */
	private Button getReload() {
		if (reload == null) {
			reload = (Button) getBaseView().findViewById(R.id.reload);
		}
		return reload;
	}

	private Button getClear() {
		if (clear == null) {
			clear = (Button) getBaseView().findViewById(R.id.clear);
		}
		return clear;
	}

	private ListView getListView() {
		if (mListView == null) {
			mListView = (ListView) getBaseView().findViewById(R.id.listView);
		}
		return mListView;
	}

	private ViewSwitcher getViewSwitcher() {
		if (mViewSwitcher == null) {
			mViewSwitcher = (ViewSwitcher) getBaseView().findViewById(R.id.viewSwitcher);
		}
		return mViewSwitcher;
	}

	/**
	 * 设置是否需要同时分享的图标
	 */
	private void setOnKeyShareButton() {
		Drawable drawable = null;
		// The analytics view is sent whenever the share state is on, at creation and on each
		// toggle to on.
		if (isOneKeyShare) {
			WelcomeActivity.mTracker.sendView("newpost_socialsync");
			drawable = new BitmapDrawable(
					BitmapFactory.decodeResource(getResources(), R.drawable.list_checkbox_checked_active));
		} else {
			drawable = new BitmapDrawable(
					BitmapFactory.decodeResource(getResources(), R.drawable.list_checkbox_unchecked_default));
		}

		// A new BitmapDrawable has no bounds, and setCompoundDrawables draws only with bounds set.
		// So the bounds are copied from the existing right-side drawable, index 2, which the
		// layout must define.
		drawable.setBounds(getOneKeyshare().getCompoundDrawables()[2].getBounds());
		getOneKeyshare().setCompoundDrawables(null, null, drawable, null);
	}

	/**
	 * 通过inflater得到界面的BaseView
	 * 
	 * @return
	 */
	private View getBaseView() {
		// Inflated once with no parent. Every getter searches this same tree, and onCreateView
		// returns it as the fragment's view.
		if (baseView == null) {
			baseView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_newwallapaper, null);
		}
		return baseView;
	}

	/**
	 * 返回的Button
	 * 
	 * @return
	 */
	public ImageView getBack() {
		if (back == null) {
			back = (ImageView) getBaseView().findViewById(R.id.back);
		}
		return back;
	}

	/**
	 * 初始化uri
	 * 
	 * @param uri
	 */
	public void setImageUri(Uri uri) {
		// Read by onCreateView, so it must be set before the fragment's view is created.
		this.uri = uri;
	}

	/**
	 * 初始化tag
	 * 
	 * @param tag
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * 描述的EditText
	 * 
	 * @return 描述的AutoCompleteTextView
	 */
	public AutoCompleteTextView getEditText() {
		if (mEditText == null) {
			mEditText = (AutoCompleteTextView) getBaseView().findViewById(R.id.des);
		}
		return mEditText;
	}

	/**
	 * 完成按钮
	 * 
	 * @return
	 */
	public ImageView getDone() {
		if (done == null) {
			done = (ImageView) getBaseView().findViewById(R.id.done);
		}
		return done;
	}

	/**
	 * 返回壁纸的ImageView
	 * 
	 * @return
	 */
	public ImageView getImage() {
		if (image == null) {
			image = (ImageView) getBaseView().findViewById(R.id.pic);
		}
		return image;
	}

	public MyViewGroup getmViewGroup() {
		if (mViewGroup == null) {
			mViewGroup = (MyViewGroup) getBaseView().findViewById(R.id.viewgroup);
		}
		return mViewGroup;
	}

	/**
	 * 分享标志
	 * 
	 * @return
	 */
	public TextView getOneKeyshare() {
		if (oneKeyshare == null) {
			oneKeyshare = (TextView) getBaseView().findViewById(R.id.onekeyshare);
		}
		return oneKeyshare;
	}

	/**
	 * 装所有图片的ViewGroup
	 * 
	 * @return
	 */
	public LinearLayout getViewGroup() {
		if (viewGroup == null) {
			viewGroup = (LinearLayout) getBaseView().findViewById(R.id.viewGroup);
		}
		return viewGroup;
	}

	/**
	 * 返回键的监听器
	 */
	public View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final DialogBuilder dialogBuilder = new DialogBuilder(getActivity());
			dialogBuilder.setMessage(getString(R.string.areyousurequit));
			dialogBuilder.setNegativeButton(getString(R.string.no), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogBuilder.create().dismiss();
				}
			});

			dialogBuilder.setPositiveButton(getString(R.string.yes), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// On confirming a discard, analytics are logged and the activity finishes.
					events.clear();
					events.put("CAMERA", "newpost_discard");
					WelcomeActivity.mTracker.sendView("newpost_discard");
					dialogBuilder.create().dismiss();
					getActivity().finish();
					// Deletes the content behind the Uri of every row still in views.
					for (View view : views) {
						Uri uri = (Uri) view.getTag();
						getActivity().getContentResolver().delete(uri, null, null);
					}
				}
			});

			dialogBuilder.create().show();
		}
	};

	/**
	 * 完成按钮的监听器
	 */
	private View.OnClickListener doneListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the base description is checked here; each row's own description field is read
			// later by postWallpaper.
			String des = getEditText().getText().toString();
			if (TextUtils.isEmpty(des)) {
				// An empty description is filled with a random preset only when a last description
				// was saved and assistance is on. Nothing is posted then, so the user must tap
				// done again. Otherwise a dialog offers to publish anyway or to add a description.
				if (Config.getLastPostDescription(getActivity()) != null && TextUtils.isEmpty(des)
						&& Config.getDescriptionAssistance(getActivity())) {
					getEditText().setText(getPresetString());
				} else {
					final DialogBuilder db = new DialogBuilder(getActivity());
					db.setMessage(getString(R.string.it_is_recommended_to_fill_in_some_description_on_this_wallpaper_and_let_other_friends_to_understand_the_wallpaper_better));
					db.setPositiveButton(getString(R.string.publish), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Publishing anyway posts every row in views with its current,
							// possibly empty, description.
							for (View view : views) {
								postWallpaper(view, (Uri) view.getTag());
							}
							db.create().dismiss();
						}
					});
					db.setNegativeButton(getString(R.string.add_description), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							db.create().dismiss();
							// Waits 500 ms on the UI thread after dismissing the dialog, then
							// focuses the description and asks for the soft keyboard.
							getEditText().postDelayed(new Runnable() {
								@Override
								public void run() {
									getEditText().requestFocus();
									InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
											Context.INPUT_METHOD_SERVICE);
									imm.showSoftInput(getEditText(), InputMethodManager.SHOW_IMPLICIT);
								}
							}, 500);
						}
					});
					db.create().show();
				}
			} else {
				// A non-empty base description posts every row at once.
				for (View view : views) {
					postWallpaper(view, (Uri) view.getTag());
				}
			}
		}
	};

	/**
	 * 同时分享监听器
	 */
	private View.OnClickListener oneKeyshareListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Flips the share flag, saves it through Config and redraws the checkbox icon to
			// match.
			isOneKeyShare = !isOneKeyShare;
			Config.getInstance().saveoneKeyShare(isOneKeyShare);
			setOnKeyShareButton();
		}
	};

	/**
	 * 推荐文字的监听器
	 */
	private View.OnClickListener tagListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			events.clear();
			events.put("CAMERA", "newpost_tagselect");
			WelcomeActivity.mTracker.sendView("newpost_tagselect");
			// Appends the tapped tag's text to the first row description that has focus and moves
			// the cursor to the end. Nothing happens if no description has focus.
			for (int i = 0; i < getViewGroup().getChildCount(); i++) {
				AutoCompleteTextView act = (AutoCompleteTextView) getViewGroup().getChildAt(i)
						.findViewById(R.id.des);
				if (act != null && act.hasFocus()) {
					TextView tv = (TextView) v;
					act.setText(act.getText().append(tv.getText()));
					Selection.setSelection(act.getText(), act.getText().length());
					break;
				}
			}
		}
	};

	/**
	 * 加载专辑Item的Click监听
	 */
	private AdapterView.OnItemClickListener collectionItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			// Position 0 opens NewCollectionFragment in the container, hides this fragment and
			// adds a back-stack entry, so Back returns here. Other positions toggle selection; for
			// example, tapping 3 selects 3, and tapping 3 again sets -1, meaning no collection.
			switch (position) {
			case 0:
				NewCollectionFragment ncf = new NewCollectionFragment();
				ncf.setWallpaper(null);
				ncf.setNewCallback(callback);
				ncf.setAdapter(collectionAdapter);
				ncf.setCollections(mCollections);
				getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, ncf)
						.addToBackStack(null).hide(NewWallapaperFragment.this).commit();
				break;
			default:
				if (position == collectionAdapter.getSelect()) {
					collectionAdapter.setSelect(-1);
				} else {
					collectionAdapter.setSelect(position);
				}
				break;
			}
		}
	};

	/**
	 * 根据描述内容显示或隐藏清除按钮
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// do nothing
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// do nothing
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() == 0) {
				getClear().setVisibility(View.GONE);
			} else {
				getClear().setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * 清除的监听器
	 */
	private View.OnClickListener clearListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getEditText().setText("");
		}

	};

	public NewCollectionFragment.NewCollectionCallback callback = new NewCollectionFragment.NewCollectionCallback() {

		@Override
		public void callback() {
			// The old adapter is dropped before loadCollections installs a new one built from
			// fresh data.
			getListView().setAdapter(null);
			loadCollections();
		}
	};

	private View.OnClickListener addListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Request code 2 is what onActivityResult checks to handle the picked image.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
			startActivityForResult(intent, 2);
		}
	};

	/**
	 * 往发布的壁纸加入专辑信息进行发布
	 * 
	 * @param view
	 * @param uri
	 */
	private void postWallpaper(final View view, final Uri uri) {
		// Builds a PostWallpaper from the row's Uri, description and selected collection. If the
		// feed fragment is alive, it is handed over and the activity finishes on tab 0 with no
		// upload here. Otherwise the login state is checked and the file is uploaded directly.
		final String filePath = Util.getPathByUri(getActivity(), uri);
		AutoCompleteTextView textView = (AutoCompleteTextView) view.findViewById(R.id.des);
		String des = textView.getText().toString();
		String collectionId = "";
		// An empty collection id means no collection; for example, adapter selection 2 reads
		// mCollections.get(1).
		if (collectionAdapter != null && collectionAdapter.getSelect() != -1) {
			collectionId = mCollections.get(collectionAdapter.getSelect() - 1).getId();
		}
		PostWallpaper pw = new PostWallpaper();
		pw.setDescription(des);
		pw.setWallpaperPath(filePath);
		pw.setUri(uri);
		pw.setCollectionId(collectionId);
		// Saved on every post; doneListener later requires a saved last description before it
		// offers a preset.
		Config.setLastPostDescription(getActivity(), des);
		if (FeedActivity.feedFragment != null && FeedActivity.feedFragment.getActivity() != null) {
			FeedActivity.feedFragment.addPostWallpaper(pw);
			getActivity().finish();
			MainActivity.main.getTabHost().setCurrentTab(0);
		} else {
			// When the login check fails, the session is logged out and the activity closes
			// without uploading.
			if (!XMLOperation.getInstance().checkLogin(null)) {
				XMLOperation.getInstance().logout();
				getActivity().finish();
			} else {
				circleDialog.create().show();
				XMLOperation.getInstance().postWallpaper(des, new File(filePath), "", "", collectionId,
						new XMLOperation.getNewWallPaperWithProgressCallBack() {

							@Override
							public void getWallPaper(NewWallPaper newwallPaper) {
								getBack().setEnabled(true);
								getDone().setEnabled(true);
								circleDialog.create().dismiss();
								// Each uploaded row leaves views, so done or a retry posts only the
								// rest. The share or finish path runs after the last upload, and
								// only a null result shows the failure dialog.
								if (newwallPaper != null) {
									views.remove(view);
								}
								if (newwallPaper != null && views.isEmpty()) {
									if (isOneKeyShare) {
										// The share uses the file path of the row whose upload
										// finished last and the base row's description.
										Share.share(getActivity().getApplicationContext(), filePath, getEditText()
												.getText().toString(), new ShareContentCustomizeCallback() {

											@Override
											public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
												// The activity finishes from the share library's
												// content callback.
												getActivity().finish();
											}
										});
									} else {
										if (MoreActivity.userDetailFragment != null
												&& MoreActivity.userDetailFragment.getActivity() != null) {
											// If the user detail screen is alive, it gets the
											// first wallpaper of the upload result.
											MoreActivity.userDetailFragment.addWallpaper(newwallPaper
													.getWallpapers().get(0));
										}
										getActivity().finish();
										MainActivity.main.getTabHost().setCurrentTab(0);
									}
								} else if (newwallPaper == null) {
									final DialogBuilder db = new DialogBuilder(getActivity());
									db.setMessage(getString(R.string.failed));
									db.setNegativeButton(getString(R.string.giveup), new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											db.create().dismiss();
											getActivity().finish();
										}
									});
									db.setPositiveButton(getString(R.string.tryagain), new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											db.create().dismiss();
											// A retry posts the same row again; it is still in
											// views because only successful uploads remove rows.
											postWallpaper(view, uri);
										}
									});

									db.create().show();
								}
							}

							@Override
							public void progress(int progress) {
							}
						});
			}
		}
	}

	private void loadCollections() {
		XMLOperation.getInstance().listCollection(XMLOperation.getInstance().getUser().getUserId(),
				new XMLOperation.GetCollectionCallback() {

					@Override
					public void getCollection(Collections collections) {
						// A null or empty result is replaced by a new Collections, so the adapter
						// is built from that object's list instead.
						if (collections == null || collections.getCollections().size() == 0) {
							collections = new Collections();
						}
						mCollections = collections.getCollections();
						collectionAdapter = new BuildItemDialog.CollectionAdapter(mCollections, getActivity());
						getListView().setAdapter(collectionAdapter);
						// Sets the ListView's height from the heights of its rows.
						Util.setListViewHeightBasedOnChildren(getListView());
					}
				});
	}

	private void loadTag() {
		// Requests the top "10" hot tags. On success, the reload button's listener is removed, the
		// ViewSwitcher moves to its next child and one "#item " chip per tag is added, each wired
		// to tagListener. On failure, the reload button retries loadTag.
		XMLOperation.getInstance().getHotTag("10", new XMLOperation.SearchTagCallBack() {

			@Override
			public void tagCallBack(List<Tag> tags) {
				// isAdded() stops the callback from touching views or getActivity() after the
				// fragment has been detached.
				if (tags != null && isAdded()) {
					getReload().setOnClickListener(null);
					getViewSwitcher().showNext();

					for (Tag tag : tags) {
						View view = LayoutInflater.from(getActivity()).inflate(R.layout.hottag, null);
						TextView tv = (TextView) view.findViewById(R.id.textView);
						tv.setText("#" + tag.getItem() + " ");
						tv.setOnClickListener(tagListener);
						getmViewGroup().addView(view);
					}
					NewWallapaperFragment.this.tags = tags;
				} else {
					getReload().setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							loadTag();
						}
					});
				}
			}
		});
	}

	private String getPresetString() {
		// Seeded with the current time, this picks a uniform index from 0 to 10 and fills the
		// chosen preset according to the rules on preSetArray.
		Random random = new Random(System.currentTimeMillis());
		int ran = random.nextInt(preSetArray.length);
		String str = getString(preSetArray[ran]);
		switch (ran) {
		case 0:
		case 1:
		case 2:
			String model = Build.MODEL;
			str = String.format(str, model);
			break;
		case 3:
			String userName = XMLOperation.getInstance().getUser().getUserName();
			// Appends three mentions: for user name u, the preset gets "@u @u @u" added.
			str += "@" + userName;
			str += " @" + userName;
			str += " @" + userName;
			break;
		case 6:
			// A second Random with a time seed picks one followed user at random.
			Random random1 = new Random(System.currentTimeMillis());
			List<UserInfo> users = XMLOperation.getInstance().getAttentions();
			// nextInt needs a positive bound. With nobody followed there is no name to fill in,
			// so the plain preset 5 is used instead.
			if (users.isEmpty()) {
				str = getString(preSetArray[5]);
				break;
			}
			ran = random1.nextInt(users.size());
			UserInfo user = users.get(ran);
			str = String.format(str, user.getUserName());
			break;
		case 10:
			// Preset 11 is formatted with this fixed value of 2.
			int month = 2;
			str = String.format(str, month);
			break;
		}
		// The chosen preset is stored as the last description, the same as a posted one.
		Config.setLastPostDescription(getActivity(), str);
		return str;
	}
}
