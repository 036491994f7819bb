/*
 * Feeds a two-column card list of WallPaper entries: for each position a recycled Holder fills a
 * row_pinterest view with the picture, a device mask overlay, the author's avatar and names, the
 * description, and like and comment counts. Taps on a card, its picture, comment box, author block
 * or like button either open a detail, full-screen, comment or user fragment over R.id.container
 * (hiding the host fragment and pushing onto the back stack), or toggle a like at once and undo it
 * if the server rejects it. The more button opens a menu whose entries depend on ownership and on
 * whether the artwork size fits; most choices download the artwork through the shared ImageLoader
 * and hand it to a DownLoadCallbackListener. Server calls go through the XMLOperation singleton,
 * whose current user also drives the login checks and the ownership test.
 */
package com.peltevio.crossfit.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.fragment.CommentFragment;
import com.peltevio.crossfit.fragment.DetailPaperFragment;
import com.peltevio.crossfit.fragment.FullScreenImageFragment;
import com.peltevio.crossfit.util.Util;
import com.peltevio.crossfit.widget.CircleDialogBuilder;
import com.peltevio.crossfit.widget.DialogBuilder;
import com.peltevio.crossfit.widget.FilterTextView;
import com.peltevio.crossfit.widget.ItemDialogBuilder;
import com.peltevio.listener.DownLoadCallbackListener;
import com.peltevio.listener.MyMovement;
import com.peltevio.model.Collections;
import com.peltevio.model.Size;
import com.peltevio.model.User;
import com.peltevio.model.WallPaper;
import com.peltevio.postwallpaper.MoreActivity;
import com.peltevio.postwallpaper.R;
import com.peltevio.postwallpaper.WelcomeActivity;
import com.peltevio.pwhttp.XMLOperation;
import com.peltevio.share.BuildItemDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class represents an adapter which takes a list of {@link WallPaper} as a
 * data source and then build the View items from it. It's a subclass of
 * {@link BaseAdapter} using the inner {@link Holder} class as view container.
 * The class also processes the item OnClick events.
 */

public class PinterestAdapter extends BaseAdapter {

	/**
	 * Backing list shared with the caller: setWallpapers stores the given list itself, and the add
	 * and remove methods change it in place.
	 */
	private List<WallPaper> wallPapers;
	private LayoutInflater inflater;
	private Fragment mFragment;
	/**
	 * One loader serves the card pictures, the mask overlays, the avatars and the downloads
	 * started from the more menu.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built with the anonymous-user drawable in all three slots, so avatars that are missing or
	 * fail to load show that picture.
	 */
	private DisplayImageOptions headOptions;
	/**
	 * Assigned only when a card picture finishes loading, from that card's size, so it holds the
	 * options of the last card that completed.
	 */
	private DisplayImageOptions maskOption;
	/**
	 * Built with 0 in every slot; used for card pictures and for the set-as-wallpaper download.
	 */
	private DisplayImageOptions imageOptions;
    private FeedAdapter.RemoveWallpaper removeWallpaper;

	

	public PinterestAdapter(Context context, Fragment fragment,
			List<WallPaper> list) {
		// The inflater comes from the fragment's activity, so the fragment must already be
		// attached when the adapter is built.
		inflater = LayoutInflater.from(fragment.getActivity());
		mFragment = fragment;
		wallPapers = list;

		headOptions = Util.createOption(R.drawable.profile_anonymous_user,
				R.drawable.profile_anonymous_user,
				R.drawable.profile_anonymous_user);

		imageOptions = Util.createOption(0, 0, 0);
	}

	@Override
	public int getCount() {
		return wallPapers.size();
	}
	
    public void setRemoveWallpaperListener(FeedAdapter.RemoveWallpaper removeWallpaper) {
        this.removeWallpaper = removeWallpaper;
    }

	/**
	 * Swaps the list by reference and redraws; later add and remove calls then change this same
	 * list object.
	 */
	public void setWallpapers(List<WallPaper> wallPapers) {
		this.wallPapers = wallPapers;
		this.notifyDataSetChanged();
	}

	/**
	 * Appends only entries not already shown. removeAll uses WallPaper.equals and also strips
	 * those entries from the argument, so the caller's list changes: with [A,B] shown and [B,C]
	 * passed, the argument becomes [C] and the adapter shows [A,B,C].
	 */
	public void addWallPaper(List<WallPaper> lists) {
		lists.removeAll(wallPapers);
		wallPapers.addAll(lists);
		this.notifyDataSetChanged();
	}

	/**
	 * Returns the live list; changes made through it appear only after notifyDataSetChanged.
	 */
	public List<WallPaper> getWallpapers() {
		return this.wallPapers;
	}

	/**
	 * Same de-duplication as addWallPaper, but the new entries go to the front in their given
	 * order: with [A,B] shown, passing [C,A] leaves [C] and the result is [C,A,B].
	 */
	public void addFirstWallpaper(List<WallPaper> lists) {
		lists.removeAll(wallPapers);
		wallPapers.addAll(0, lists);
		this.notifyDataSetChanged();

	}

	/**
	 * Removes the first equal entry, if any, and redraws.
	 */
	public void removeWallpaper(WallPaper wallPaper) {
		this.wallPapers.remove(wallPaper);
		this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int index) {
		return wallPapers.get(index);
	}
	
    /**
     * Decides whether the logged-in user owns the wallpaper. When the author's display name is
     * empty it compares ids; otherwise it compares the author's user name with the current user
     * name after lower-casing both, so "Ann" matches "ann".
     */
    private boolean isOwn(WallPaper wallPaper) {
        if(TextUtils.isEmpty( wallPaper.getAuthor_name())) {
            return wallPaper.getAuthor_Id().equals(XMLOperation.getInstance().getUser().getUserId());
        } else {
            return wallPaper.getAuthor_userName().toLowerCase().equals(XMLOperation.getInstance().getUser().getUserName().toLowerCase());
        }
    }

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift whenever entries are prepended or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A fresh row creates a Holder and tags the view with it; a recycled row reuses the Holder
		// stored in its tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = holder.getBaseView();
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// An exception while filling the row is only printed, and the view is returned as far as
		// it was filled, which may leave parts of a previous wallpaper on a recycled row.
		try {
			holder.loadData(wallPapers.get(position));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * A view holder is a design pattern that improves the performance of
	 * {@link ListView}. It is used to store the references of sub views inside
	 * the item of ListView so that {@link PinterestAdapter} is able to avoid
	 * calling {@link findViewById(int)} again at the getView period. Calling
	 * {@link findViewById(int)} is time-consuming.
	 */

	private class Holder {

		/**
		 * Each view reference is looked up once, on first use through its getter, and cached;
		 * every getter goes through getBaseView, which inflates the row on the first call.
		 */
		private LinearLayout comment;
		private TextView commentNum;
		private LinearLayout like;
		private TextView likeNum;
		private FilterTextView des;
		private ImageView head;
		private TextView name;
		private TextView userName;
		private ImageView mask;
		private ImageView pic;
		private ImageView more;
		private View baseView;
		/**
		 * Author area; its click opens the author's user page.
		 */
		private LinearLayout userInfo;
		// The wallpaper this row shows now; a late reply for another one leaves the row alone.
		private WallPaper shown;

		public LinearLayout getUserInfo() {
			if (userInfo == null)
				userInfo = (LinearLayout) getBaseView().findViewById(
						R.id.userInfo);
			return userInfo;
		}

		public LinearLayout getLike() {

			if (like == null)
				like = (LinearLayout) getBaseView().findViewById(R.id.likes);
			return like;
		}

		public ImageView getPic() {
			if (pic == null)
				pic = (ImageView) getBaseView().findViewById(R.id.pic);
			return pic;
		}

		public ImageView getMore() {
			if (more == null)
				more = (ImageView) getBaseView().findViewById(R.id.more);
			return more;
		}

		public View getBaseView() {
			if (baseView == null)
				baseView = inflater.inflate(R.layout.row_pinterest, null);
			return baseView;
		}

		public TextView getLikeNum() {
			if (likeNum == null)
				likeNum = (TextView) getBaseView().findViewById(R.id.likeNum);
			return likeNum;
		}

		public View getComment() {
			if (comment == null)
				comment = (LinearLayout) getBaseView()
						.findViewById(R.id.comment);
			return comment;
		}

		public TextView getCommentNum() {
			if (commentNum == null)
				commentNum = (TextView) getBaseView().findViewById(
						R.id.commentNum);

			return commentNum;
		}

		public TextView getUserName() {
			if (userName == null)
				userName = (TextView) getBaseView().findViewById(R.id.username);
			return userName;
		}

		public TextView getName() {
			if (name == null)
				name = (TextView) getBaseView().findViewById(R.id.name);
			return name;
		}

		public FilterTextView getDes() {

			if (des == null) {
				des = (FilterTextView) getBaseView().findViewById(R.id.tv_des);
			}
			// The movement method is applied on every call, not only on the first lookup.
			des.setMovementMethod(MyMovement.getInstance());

			return des;
		}

		public ImageView getHead() {
			if (head == null)
				head = (ImageView) getBaseView().findViewById(R.id.head);
			return head;
		}

		public ImageView getMasker() {
			if (mask == null) {
				mask = (ImageView) getBaseView().findViewById(R.id.mask);
			}

			return mask;
		}

		public void loadData(final WallPaper wallpaper) {
			// Recorded first so that like callbacks started for an earlier binding can tell the
			// row has since been reused.
			shown = wallpaper;

			// A new listener on each bind captures this wallpaper, so a recycled row never acts on
			// the entry it showed before.
			getMore().setOnClickListener(new MoreClickListener(wallpaper));

			final View.OnClickListener likeListener = new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// Without a session id the login screen opens and neither the wallpaper nor
					// the row changes.
					User user = XMLOperation.getInstance().getUser();
					if (user.getSessionId().equals("")) {
						Intent intent = new Intent(mFragment.getActivity(),
								WelcomeActivity.class);
						mFragment.getActivity().startActivity(intent);
						return;
					}

					// The background is saved so a failed request can put it back.
					final Drawable drawable = v.getBackground();

					// The like count must be a decimal integer string; it is adjusted here before
					// the server answers.
					int likes = Integer.parseInt(wallpaper.getLike());

					String way;

					// Spaces are stripped because the list is written back below with ", "
					// separators, and names must compare equal on the next toggle.
					final String likeUsers = wallpaper.getLikeUser()
							.replaceAll("\\s*", "");

					// Previous state, restored if the request fails
					final String like = "" + likes;

					// Saved with the count and user list so all three fields can be restored if
					// the request fails.
					final String hasLike = wallpaper.getHasLike();

					String[] likeUsersArray = likeUsers.split(",");
					List<String> likeUserList = new ArrayList<String>(Arrays
							.asList(likeUsersArray));
					// Splitting an empty string yields one empty entry; clearing it keeps a blank
					// name out of the rebuilt list.
					if (likeUserList.size() == 1
							&& TextUtils.isEmpty(likeUserList.get(0)))
						likeUserList.clear();

					// Already liked: this click unlikes, sending way "0", lowering the count and
					// dropping the first matching user name.
					if (wallpaper.getHasLike().equals("1")) {
						likes--;
						way = 0 + "";
						wallpaper.setHasLike("0");
						wallpaper.setLike(likes + "");
						likeUserList.remove(user.getUserName());
						((ImageView) getLike().findViewById(R.id.like))
								.setImageResource(R.drawable.stream_photo_activity_glyph_likes);
					} else {
						((ImageView) getLike().findViewById(R.id.like))
								.setImageResource(R.drawable.stream_photo_activity_glyph_liked);
						// Not yet liked: this click likes, sending way "1", raising the count,
						// adding the user name and recording the id through Config.
						WelcomeActivity.mTracker.sendView("like");
						way = 1 + "";
						wallpaper.setHasLike("1");
						likeUserList.add(user.getUserName());
						likes++;
						wallpaper.setLike(likes + "");
						Config.getInstance()
								.saveId("like", wallpaper.getId());
					}

					// Rebuilds the comma list by trimming the brackets from Arrays.toString: with
					// "alice, bob" stored and carol liking, the stripped split gives [alice, bob],
					// adding carol prints "[alice, bob, carol]", and "alice, bob, carol" is
					// stored. An empty list gives "[]", which becomes "".
					String users = Arrays.toString(likeUserList.toArray());
					wallpaper.setLikeUser(users.substring(1,
							users.length() - 1));

					// The new count shows before the server replies; the request below only
					// confirms it or undoes it.
					getLikeNum().setText(wallpaper.getLike());

					XMLOperation.getInstance().likeWallPaper(wallpaper.getId(),
							way,
							new XMLOperation.likeWallpaperCallBack() {

								@Override
								public void likeWallpaper(final boolean success) {
									// On failure the wallpaper always gets its earlier like fields
									// back, but the row is only repainted if it still shows this
									// wallpaper; otherwise the next bind shows the restored
									// values.
									if (!(success)) {
										wallpaper.setLikeUser(likeUsers);
										wallpaper.setLike(like);
										wallpaper.setHasLike(hasLike);
										if (shown != wallpaper)
											return;
										v.setBackgroundDrawable(drawable);
										getLikeNum()
												.setText(wallpaper.getLike());
										// The icon is set from the saved state, not from the
										// current one.
										if(hasLike.equals("1"))
											((ImageView) getLike().findViewById(R.id.like)).setImageResource(R.drawable.stream_photo_activity_glyph_liked);
										else 
											((ImageView) getLike().findViewById(R.id.like)).setImageResource(R.drawable.stream_photo_activity_glyph_likes);
									
									}

								}
							});

				}

			};

			final View.OnClickListener commentListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the comment screen with its input showing; the list fragment is hidden
					// and stays on the back stack, so Back returns to it.
					WelcomeActivity.mTracker.sendView("comment");
					FragmentManager fm = mFragment.getActivity()
							.getSupportFragmentManager();
					FragmentTransaction transaction = fm.beginTransaction();
					CommentFragment cf = new CommentFragment();
					Bundle data = new Bundle();
					data.putBoolean("showInput", true);
					cf.setArguments(data);
					transaction.add(R.id.container, cf);
					cf.setWallPaper(wallpaper);
					transaction.addToBackStack(null).hide(mFragment);
					transaction.commit();
				}

			};

			final View.OnClickListener detailListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Detail screen for this wallpaper, added over the list the same way as the
					// comment screen.
					DetailPaperFragment dpf = new DetailPaperFragment();
					dpf.setWallPaper(wallpaper);
					FragmentManager fm = mFragment.getActivity()
							.getSupportFragmentManager();
					FragmentTransaction transaction = fm.beginTransaction();

					transaction.add(R.id.container, dpf);
					transaction.addToBackStack(null).hide(mFragment);
					transaction.commit();
				}
			};

			// The whole card opens the detail screen; the comment box, like box, picture and
			// author block have their own listeners and handle their own taps.
			getBaseView().setOnClickListener(detailListener);
			getComment().setOnClickListener(commentListener);
			getLike().setOnClickListener(likeListener);

			// Configure the size of every picture
			getPic().setImageBitmap(null);

			// The cell is half the screen width less four 5dp gaps, and the height keeps the
			// artwork's aspect ratio. With a 1080 px screen and 10 px per gap, width = (1080 - 40)
			// / 2 = 520; a 640x1136 artwork gives 520 / 640 * 1136 = 923 px high.
			final Size size = Util.getSize(wallpaper.getArtworkSize(), false);
			ViewGroup.LayoutParams lp = getPic().getLayoutParams();

			int px = Util.dip2px(mFragment.getActivity(), 5.0f);

			lp.height = (int) (((Config.getInstance().getScreen_w() - px * 4) / 2.0f)
					/ size.getWidth() * size.getHeight());
			lp.width = (int) ((Config.getInstance().getScreen_w() - px * 4) / 2.0f);

			getPic().setLayoutParams(lp);

			// The overlay is cleared as well; a new mask is requested only after the picture
			// loads.
			getMasker().setImageBitmap(null);

			ImageView iv = getPic();

			// Only completion is handled; failed, cancelled and progress events do nothing, so a
			// failed picture gets no mask.
			imageLoader.displayImage(wallpaper.getImage(),
					iv,
					imageOptions,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// An OutOfMemoryError while building options or requesting the mask is
							// swallowed, leaving the overlay empty for this card.
							try {
								// The size-based drawable fills all three slots, so it shows while
								// the remote mask loads or if it fails.
								maskOption = Util.createOption(
										getMask(size),
										getMask(size),
										getMask(size));

								// With Config.sMask loaded, a wallpaper without a mask id gets the
								// mask named for its size, and one with a mask id gets that entry;
								// when sMask is null no mask is requested.
								String maskId = wallpaper.getMaskId();
								if (TextUtils.isEmpty(maskId)
										&& Config.sMask != null) {
									String url = getMaskPathById(getMaskNameBySize(size));
									imageLoader.displayImage(url,
											getMasker(),
											maskOption);
								} else if (!TextUtils.isEmpty(maskId)
										&& Config.sMask != null) {
									String url = getMaskPathById(maskId);
									imageLoader.displayImage(url,
											getMasker(),
											maskOption);
								} else if (Config.sMask != null) {
									imageLoader.displayImage("drawable://"
											+ getMask(size),
											getMasker(),
											maskOption);
								}
							} catch (OutOfMemoryError error) {
							}

						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					}, new ImageLoadingProgressListener() {

						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {

						}

					});

			// Avatar with the anonymous placeholder; names are shown as given, even if empty.
			imageLoader.displayImage(wallpaper.getAuthor_avatar(),
					getHead(),
					headOptions);

			getUserName().setText(wallpaper.getAuthor_userName());
			getName().setText(wallpaper.getAuthor_name());

			// The description view is hidden when there is no text, so no empty space shows.
			if (!TextUtils.isEmpty(wallpaper.getDescription())) {

				getDes().setText("", wallpaper.getDescription(), mFragment);
				getDes().setVisibility(View.VISIBLE);
			} else {
				getDes().setVisibility(View.GONE);
			}

			// Counts are shown as the strings the server sent.
			getCommentNum().setText(wallpaper.getComment_num());
			getLikeNum().setText(wallpaper.getLike());

			// The picture listener keeps the ImageView so it can pass on whatever is drawn at tap
			// time.
			getPic().setOnClickListener(
					new OnItemClickListener(wallpaper, getPic()));
			getUserInfo().setOnClickListener(
					new OnUserInfoClickListenr(wallpaper.getAuthor_userName()));

			// The like icon is set on every bind, so a recycled row never keeps the icon of a
			// wallpaper it showed before.
			if (wallpaper.getHasLike().equals("1")) {
				((ImageView) getLike().findViewById(R.id.like))
						.setImageResource(R.drawable.stream_photo_activity_glyph_liked);
			} else
				((ImageView) getLike().findViewById(R.id.like))
						.setImageResource(R.drawable.stream_photo_activity_glyph_likes);
		}

	}
	

	 /**
	  * Builds and handles the per-card menu; the dialog is kept in a field so the item listener
	  * can read the tapped label and close it.
	  */
	 private class MoreClickListener implements View.OnClickListener {
	        private WallPaper mWallpaper;
	        private ItemDialogBuilder idb;

	        
	        public MoreClickListener(WallPaper wallpaper) {
	            mWallpaper = wallpaper;
	        }

	        @Override
	        public void onClick(View v) {
	            Size size = Util.getSize(mWallpaper.getArtworkSize(),false);
	            System.out.println(mWallpaper.getArtworkSize());
	            // Whether the artwork size fits decides if "set as wallpaper" is offered.
	            boolean fited =Util.isFited(size);
	            String[] items;
	            
	            // Owners get "remove" as the last entry; fitting sizes get "set as wallpaper"
	            // first. The other entries are the same in all four cases.
	            if(isOwn(mWallpaper) && fited) {
	                items = new String[] { mFragment.getString(R.string.set_as_wallpaper),
	                        mFragment.getString(R.string.add_to_collection),
	                        mFragment.getString(R.string.blur_it),
	                        mFragment.getString(R.string.download_wallpaper),
	                        mFragment.getString(R.string.sharewallpaper),
	                        mFragment.getString(R.string.emailwallpaper),
	                        mFragment.getString(R.string.remove)
	                };
	            } else if (isOwn(mWallpaper) && !fited){
                    items = new String[] {
                            mFragment.getString(R.string.add_to_collection),
                            mFragment.getString(R.string.blur_it),
                            mFragment.getString(R.string.download_wallpaper),
                            mFragment.getString(R.string.sharewallpaper),
                            mFragment.getString(R.string.emailwallpaper),
                            mFragment.getString(R.string.remove)
                    };
	            } else if(fited) {
                    items = new String[] { mFragment.getString(R.string.set_as_wallpaper),
                            mFragment.getString(R.string.add_to_collection),
                            mFragment.getString(R.string.blur_it),
                            mFragment.getString(R.string.download_wallpaper),
                            mFragment.getString(R.string.sharewallpaper), 
                            mFragment.getString(R.string.emailwallpaper) 
	                };
	            } else {
                    items = new String[] {
                            mFragment.getString(R.string.add_to_collection),
                            mFragment.getString(R.string.blur_it),
                            mFragment.getString(R.string.download_wallpaper),
                            mFragment.getString(R.string.sharewallpaper),
                            mFragment.getString(R.string.emailwallpaper)
	                };
	            }

	            // A new dialog per tap; the item listener below reads from this one.
	            idb = new ItemDialogBuilder(mFragment.getActivity());
	            idb.setItems(
	                    items,
	                    itemOnClicklistener);

	            idb.create().show();
	        }

	        /**
	         * Actions are chosen by comparing the tapped label with the string resources, so the
	         * order of the items does not matter.
	         */
	        private AdapterView.OnItemClickListener itemOnClicklistener = new AdapterView.OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position,
	                    long id) {
	                idb.create().dismiss();

	                // Downloads for blur, download, share and email skip the memory cache, use the
	                // disk cache and decode to mutable bitmaps.
	                final BitmapFactory.Options option = new BitmapFactory.Options();
	                option.inMutable = true;

	                DisplayImageOptions options = new DisplayImageOptions.Builder()
	                        .cacheInMemory(false).cacheOnDisc(true)
	                        .decodingOptions(option).build();

	                String item = idb.getItem(position);
	                if (item
	                        .equals(mFragment.getString(R.string.add_to_collection))) {
	                    // Adding to a collection needs a session; without one the login screen
	                    // opens instead.
	                    User user = XMLOperation.getInstance().getUser();
	                    if (user.getSessionId().equals("")) {
	                        Intent intent = new Intent(
	                                mFragment.getActivity(),
	                                WelcomeActivity.class);
	                        mFragment.getActivity().startActivity(intent);
	                        return;
	                    }

	                    // Progress dialog shown while the user's collections are fetched.
	                    final CircleDialogBuilder cb = new CircleDialogBuilder(
	                            mFragment.getActivity());

	                    cb.create().show();
	                    XMLOperation.getInstance().listCollection(
	                            XMLOperation.getInstance().getUser()
	                                    .getUserId(),
	                            new XMLOperation.GetCollectionCallback() {

	                                @Override
	                                public void getCollection(
	                                        final Collections collections) {
	                                    // The progress dialog closes on every reply; a null result
	                                    // shows nothing more.
	                                    cb.create().dismiss();
	                                    if (collections != null) {

	                                        ItemDialogBuilder itemDialog = BuildItemDialog
	                                                .buildCollectionDialog(
	                                                        collections
	                                                                .getCollections(),
	                                                        null,
	                                                        mFragment.getActivity());
	                                        // Picking a collection is handled by FeedAdapter's
	                                        // shared listener, which gets the fragment, the
	                                        // wallpaper, the collections and the dialog.
	                                        itemDialog
	                                                .getListView()
	                                                .setOnItemClickListener(
	                                                        new FeedAdapter.CollectionItemClickListener(
	                                                                mFragment,
	                                                                mWallpaper,
	                                                                collections,
	                                                                itemDialog
	                                                                        .create()));
	                                        itemDialog.create().show();
	                                    }
	                                }
	                            });

	                } else if (item.equals(mFragment
	                        .getString(R.string.blur_it))) {
	                    // Each download action passes the same listener object as both completion
	                    // and progress listener, so DownLoadCallbackListener must implement both
	                    // interfaces.
	                    ImageLoadingListener blurListener = new DownLoadCallbackListener(
	                            mFragment.getActivity(), mWallpaper,
	                            DownLoadCallbackListener.BLURIT);
	                    ImageLoader.getInstance().loadImage(
	                            mWallpaper.getArtWork(),
	                            null,
	                            options,
	                            blurListener,
	                            (ImageLoadingProgressListener) blurListener);
	                } else if (item.equals(mFragment
	                        .getString(R.string.download_wallpaper))) {
	                    // Download, blur and email need no login; share and collection do.
	                    ImageLoadingListener download_listener = new DownLoadCallbackListener(
	                            mFragment.getActivity(), mWallpaper,
	                            DownLoadCallbackListener.DOWNLOAD);
	                    ImageLoader.getInstance().loadImage(
	                            mWallpaper.getArtWork(),
	                            null,
	                            options,
	                            download_listener,
	                            (ImageLoadingProgressListener) download_listener);

	                } else if (item.equals(mFragment
	                        .getString(R.string.sharewallpaper))) {
	                    // Sharing needs a session, checked before any download starts.
	                    User user = XMLOperation.getInstance().getUser();
	                    if (user.getSessionId().equals("")) {
	                        Intent intent = new Intent(
	                                mFragment.getActivity(),
	                                WelcomeActivity.class);
	                        mFragment.getActivity().startActivity(intent);
	                        return;
	                    }
	                    ImageLoadingListener share_listener = new DownLoadCallbackListener(
	                            mFragment.getActivity(), mWallpaper,
	                            DownLoadCallbackListener.SHARE);
	                    ImageLoader.getInstance().loadImage(
	                            mWallpaper.getArtWork(),
	                            null,
	                            options,
	                            share_listener,
	                            (ImageLoadingProgressListener) share_listener);

	                } else if (item.equals(mFragment
	                        .getString(R.string.emailwallpaper))) {
	                    // The email action downloads the artwork the same way and passes the EMAIL
	                    // mode.
	                    ImageLoadingListener email_listener = new DownLoadCallbackListener(
	                            mFragment.getActivity(), mWallpaper,
	                            DownLoadCallbackListener.EMAIL);
	                    ImageLoader.getInstance().loadImage(
	                            mWallpaper.getArtWork(),
	                            null,
	                            options,
	                            email_listener,
	                            (ImageLoadingProgressListener) email_listener);
	                } else if(item.equals(mFragment
	                        .getString(R.string.remove))) {
	                    // Removal is confirmed first; only the positive button, whose listener
	                    // gets the created dialog to close, sends the request.
	                    DialogBuilder dialog = new DialogBuilder(mFragment.getActivity());
	                        dialog.setNegativeButton(mFragment.getString(R.string.tip_cancle_remove), null);
	                        dialog.setPositiveButton(mFragment.getString(R.string.tip_remove), new RemoveWallpaperClickListener(mWallpaper,dialog.create()));
	                        dialog.getMessage().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	                        dialog.setMessage(mFragment.getString(R.string.tip_remove_wallpaper));
	                        dialog.create().show();
	                } else if(item.equals(mFragment.getString(R.string.set_as_wallpaper))) {
                        // Unlike the other downloads, this one uses the adapter's imageOptions
                        // rather than the non-memory-cached options built above.
                        ImageLoadingListener setWallpaperListener = new DownLoadCallbackListener(
                                mFragment.getActivity(), mWallpaper,
                                DownLoadCallbackListener.SETWALLPAPER);
                        ImageLoader.getInstance().loadImage(
                                mWallpaper.getArtWork(),
                                null,
                                imageOptions,
                                setWallpaperListener,
                                (ImageLoadingProgressListener) setWallpaperListener);
	                }
	            }

	        };
	    }

	/*
	 * This is an inner click listener which process the event of image heads in
	 * personal Info View
	 */

	private class OnUserInfoClickListenr implements View.OnClickListener {

		private String userName;

		/**
		 * Opens the user page for the author name captured when the row was bound.
		 */
		public OnUserInfoClickListenr(String userName) {
			this.userName = userName;
		}

		@Override
		public void onClick(View v) {
			Util.addUserInfoFragment(userName, mFragment);
		}

	}

	 /**
	  * Sends a removal request for the wallpaper and, if it succeeds, removes it from the lists
	  * shown.
	  */
	 private class RemoveWallpaperClickListener implements View.OnClickListener {

         private WallPaper mWallpaper;
         private Dialog dialog;
         
         public RemoveWallpaperClickListener(WallPaper wallpaper,Dialog dialog) {
             this.mWallpaper = wallpaper;
             this.dialog = dialog;
         }
         @Override
         public void onClick(View v) {
             // The dialog closes before the request, so the user sees no progress or error if it
             // fails.
             dialog.dismiss();
             XMLOperation.getInstance().removeWallpaper(mWallpaper.getId(), new XMLOperation.SuccessfulCallback() {
                 
                 @Override
                 public void onSuccess(boolean isSuccessful) {
                     // On success the wallpaper leaves this adapter and, if MoreActivity has a
                     // user detail fragment, that list too; on failure nothing changes.
                     if(isSuccessful) {
                         removeWallpaper(mWallpaper);
                         if(MoreActivity.userDetailFragment != null)
                             MoreActivity. userDetailFragment.removeWallpaper(mWallpaper);
                     }
                 }
             });
         }
         
     }
	
    /*
     * Start a fullScreen View after clicking the image
     */
    private class OnItemClickListener implements View.OnClickListener {

        private WallPaper mWallpaper;
        private ImageView mImageView;

        /**
         * Opens the full-screen viewer for the wallpaper bound to this card.
         */
        public OnItemClickListener(WallPaper wallpaper,ImageView iv) {
            this.mWallpaper = wallpaper;
            mImageView = iv;
        }

        @Override
        public void onClick(View v) {

            WelcomeActivity.mTracker.sendView("fullscreen");
            FullScreenImageFragment fsif = new FullScreenImageFragment();
            fsif.setWallpaper(mWallpaper);
            // Passes whatever the card shows at tap time, which is null if the picture has not
            // loaded yet, since each bind clears it.
            fsif.setDrawable(mImageView.getDrawable());
            // The list fragment is hidden and the viewer added on top, with the change on the back
            // stack so Back returns to the list.
            mFragment.getFragmentManager().beginTransaction().hide(mFragment)
                    .add(R.id.container, fsif).addToBackStack(null)
                    .hide(mFragment).commit();

            PinterestAdapter.this.notifyDataSetChanged();
        }
    }

    
	/**
	 * Picks a bundled mask drawable by exact artwork size, first match wins: 640x1136 gives
	 * lockscreen_ip5, 720x720 gives lockscreen_mask_q10, 1000x1500 gives mask_other.
	 */
	private int getMask(Size size) {
		int mask = R.drawable.lockscreen_mask_q10;
		int width = size.getWidth();
		int height = size.getHeight();
		if (width == 640 && height == 960) {
			mask = R.drawable.lockscreen_ip4;
		} else if (width == 640 && height == 1136) {
			mask = R.drawable.lockscreen_ip5;
		} else if (width == 2048 && height == 2048) {
			mask = R.drawable.lockscreen_mask_q10;
		} else if (width == 1700 && height == 1700) {
			mask = R.drawable.lockscreen_mask_q10;
		} else if (width == 720 && height == 720) {
			mask = R.drawable.lockscreen_mask_q10;
		} else if (width == 768 && height == 1280) {
			mask = R.drawable.lockscreen_mask_z10;
		} else if (width == 720 && height == 1280) {
			mask = R.drawable.lockscreen_mask_z30;
		} else if (width == 480 && height == 800) {
			mask = R.drawable.android_lockscreen_mask_vga;
		} else if (width == 1080 && height == 1800) {
			mask = R.drawable.android_lockscreen_mask_5mp;
		} else if (width == 0 || height == 0) {
			mask = 0;
		} else {
			mask = R.drawable.mask_other;
		}
		return mask;
	}

	/**
	 * Maps an artwork size to a key in Config.sMask; the first matching branch wins, so 720x1280
	 * gives "android_720p", 1700x1700 gives "bb10_q10", and any unlisted size gives "other".
	 */
	private String getMaskNameBySize(Size size) {
		int width = size.getWidth();
		int height = size.getHeight();
		String id = null;
		if (width == 1080 && height == 1800) {
			id = "android_mz";
		} else if (width == 768 && height == 1280) {
			id = "android_wvga";
		} else if (width == 480 && height == 800) {
			id = "android_wvga";
		} else if (width == 1080 && height == 1920) {
			id = "android_720p";
		} else if (width == 720 && height == 1280) {
			id = "android_720p";
		} else if (width == 540 && height == 960) {
			id = "android_720p";
		} else if (width == 1700 && height == 1700) {
			id = "bb10_q10";
		} else if (width == 640 && height == 1136) {
			id = "ip5";
		} else if (width == 2048 && height == 2048) {
			id = "bb10_q10";
		} else if (width == 640 && height == 960) {
			id = "ip4";
		} else if (width == 1080 && height == 1920) {
			id = "wp_720p";
		} else if (width == 720 && height == 1280) {
			id = "wp_720p";
		} else if (width == 768 && height == 1280) {
			id = "wp_wvga";
		} else if (width == 480 && height == 800) {
			id = "wp_wvga";
		} else if (width == 720 && height == 1280) {
			id = "bb10_z30";
		} else if (width == 768 && height == 1280) {
			id = "bb10_z10";
		} else if (width == 720 && height == 720) {
			id = "bb10_q10";
		} else {
			id = "other";
		}
		return id;
	}

	/**
	 * Resolves a mask key to a URL from Config.sMask, falling back to the "other" entry; a null
	 * key gives null, and a key with no entry and no "other" entry also gives null. Config.sMask
	 * must be loaded when the key is not null.
	 */
	private String getMaskPathById(String id) {

		String url = null;
		if (id == null) {
		} else {
			url = Config.sMask.get(id);
			if (url == null)
				url = Config.sMask.get("other");
		}

		return url;
	}

	/**
	 * Resolves the size-based mask key and its URL in one call.
	 */
	private String getMaskPath(Size size) {
		String id = getMaskNameBySize(size);
		return getMaskPathById(id);
	}
}
