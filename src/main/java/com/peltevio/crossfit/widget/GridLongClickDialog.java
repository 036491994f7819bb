/*
 * Builds and at once shows a four-item menu for one wallpaper: like, comment, download and share.
 * The click listener finds the chosen action by comparing the item text with the string resources,
 * so the labels must stay distinct. Like updates the WallPaper model at once, sends the request
 * through XMLOperation and restores the earlier values if the request fails. Comment pushes a
 * CommentFragment over the calling Fragment. Download and share both load the artwork through
 * ImageLoader into a DownLoadCallbackListener, with a different mode for each.
 */
package com.peltevio.crossfit.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.fragment.CommentFragment;
import com.peltevio.listener.DownLoadCallbackListener;
import com.peltevio.model.User;
import com.peltevio.model.WallPaper;
import com.peltevio.postwallpaper.R;
import com.peltevio.postwallpaper.WelcomeActivity;
import com.peltevio.pwhttp.XMLOperation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GridLongClickDialog {
	private Activity mActivity;
	private WallPaper mWallpaper;
	private String[] items = null;
	private Fragment mFragment=null;

	public GridLongClickDialog(WallPaper wallpaper,Activity activity, Fragment fragment) {
		mActivity = activity;
		mWallpaper = wallpaper;
		mFragment=fragment;
		if(mWallpaper.getHasLike().equals("0")){
			
		}

		// The order here sets each item's position in the list, and items[position] below depends
		// on that order.
		items = new String[] { mActivity.getString(R.string.like),
				mActivity.getString(R.string.comment),
				mActivity.getString(R.string.download_wallpaper),
				mActivity.getString(R.string.sharewallpaper) };
		final ItemDialogBuilder idb = new ItemDialogBuilder(mActivity);
		idb.setItems(this.items, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// create() returns the one shared Dialog, so this closes the menu that was shown.
				idb.create().dismiss();
				String item = items[position];

				// Mutable decoding and a disk-only cache apply to both the download and share
				// loads below.
				BitmapFactory.Options option=new BitmapFactory.Options();
				option.inMutable=true;
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisc(true).decodingOptions(option)
				.build();

				if (item.equals(mActivity.getString(R.string.like))) {
					User user=XMLOperation.getInstance().getUser();
					// An empty session id means no one is logged in. The user is sent to
					// WelcomeActivity, and the like is not applied.
					if(user.getSessionId().equals("")){
						Intent intent = new Intent(mActivity,WelcomeActivity.class);
						mActivity.startActivity(intent);
						return;
					}

					int likes = Integer.parseInt(mWallpaper.getLike());
					// These three values are captured before any change, so the callback can
					// restore them. Whitespace is stripped before the list is split.
					final String likeUsers=mWallpaper.getLikeUser().replaceAll("\\s*", "");
					final String like=likes+"";
					final String hasLike=mWallpaper.getHasLike();
					
					
					String[] likeUsersArray=likeUsers.split(",");
					
					
					final List<String> likeUserList=new ArrayList<String>(Arrays.asList(likeUsersArray));
					// Splitting an empty string gives one empty element, so this turns "no likers"
					// into an empty list.
					if(likeUserList.size()==1&&TextUtils.isEmpty(likeUserList.get(0))){
						likeUserList.clear();
					}
					
					String way=null;
					// Toggles the like. With like "2", hasLike "1", liker list "amy, bob" and user
					// "bob", this gives like "1", hasLike "0", list [amy] and way "0".
					if (mWallpaper.getHasLike().equals("1")) {
						likes--;
						way="0";
						mWallpaper.setHasLike("0");
						mWallpaper.setLike(likes+"");
						likeUserList.remove(user.getUserName());
						
					} else {
						WelcomeActivity.mTracker.sendView("like");
						way="1";
						mWallpaper.setHasLike("1");
						likeUserList.add(user.getUserName());
						likes++;
						mWallpaper.setLike(likes + "");
						Config.getInstance().saveId("like", mWallpaper.getId());
					}
					
					String users=Arrays.toString(likeUserList.toArray());
					// Arrays.toString gives "[amy, bob]", and cutting off the brackets stores
					// "amy, bob".
					mWallpaper.setLikeUser(users.substring(1, users.length()-1));
					
					// Roll back the local like state if the request fails
					XMLOperation.getInstance().likeWallPaper(mWallpaper.getId(), way,new XMLOperation.likeWallpaperCallBack() {
						
						@Override
						public void likeWallpaper(boolean success) {
							if(!success){
								mWallpaper.setLikeUser(likeUsers);
								mWallpaper.setLike(like);
								mWallpaper.setHasLike(hasLike);
							}							
						}
					});
					
					

				} else if (item.equals(mActivity.getString(R.string.comment))) {
					WelcomeActivity.mTracker.sendView("comment");
					FragmentManager fm = mFragment.getActivity().getSupportFragmentManager();
					FragmentTransaction transaction = fm.beginTransaction();

					CommentFragment cf = new CommentFragment();
					Bundle data = new Bundle();
					data.putBoolean("showInput", true);
					cf.setArguments(data);

					// setWallPaper is called before commit, so the wallpaper is set before the
					// fragment is attached. The back stack entry lets Back remove the comment view
					// and show the hidden fragment again.
					transaction.add(R.id.container, cf);

					cf.setWallPaper(mWallpaper);
					transaction.addToBackStack(null).hide(mFragment);
					transaction.commit();

				} else if (item.equals(mActivity
						.getString(R.string.download_wallpaper))) {

					DownLoadCallbackListener listener = new DownLoadCallbackListener(
							mFragment.getActivity(), mWallpaper,
							DownLoadCallbackListener.DOWNLOAD);
					ImageLoader.getInstance().loadImage(
							mWallpaper.getArtWork(), null, options, listener,
							listener);
				} else if (item.equals(mActivity
						.getString(R.string.sharewallpaper))) {
					User user=XMLOperation.getInstance().getUser();
					// Share requires a login, but download does not.
					if(user.getSessionId().equals("")){
						Intent intent = new Intent(mFragment.getActivity(), WelcomeActivity.class);
						mFragment.getActivity().startActivity(intent);
						return;
					}
					
					DownLoadCallbackListener listener = new DownLoadCallbackListener(
							mFragment.getActivity(), mWallpaper,
							DownLoadCallbackListener.SHARE);
					ImageLoader.getInstance().loadImage(
							mWallpaper.getArtWork(), null, options, listener,
							listener);
				}
			}
		});
		idb.create().show();
	}

}
