/*
 * Shows one wallpaper full screen: a caller-supplied preview drawable is shown first, then the
 * full artwork is loaded through Universal Image Loader with a circular percent indicator, and a
 * PhotoViewAttacher is attached for zooming once it arrives. Every view comes from one layout that
 * is inflated on first use and looked up lazily through caching getters. setWallpaper must be
 * called before onCreateView, which reads mWallpaper without a null check. The bottom panel
 * carries a description with clickable @name and #tag spans, a like toggle that updates the screen
 * before the server replies and rolls back on failure, comments, download and a share, email and
 * report menu, and each artwork action hands a DownLoadCallbackListener a mode constant. Taps
 * toggle the panel, and horizontal flings at minimum zoom either go back or open the comments.
 */
package com.peltevio.crossfit.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevio.crossfit.config.AppContext;
import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.util.Date;
import com.peltevio.crossfit.util.Util;
import com.peltevio.crossfit.widget.CircleProgress;
import com.peltevio.crossfit.widget.ItemDialogBuilder;
import com.peltevio.listener.DownLoadCallbackListener;
import com.peltevio.model.Size;
import com.peltevio.model.User;
import com.peltevio.model.WallPaper;
import com.peltevio.postwallpaper.MainActivity;
import com.peltevio.postwallpaper.R;
import com.peltevio.postwallpaper.WebViewActivity;
import com.peltevio.postwallpaper.WelcomeActivity;
import com.peltevio.pwhttp.UrlOperation;
import com.peltevio.pwhttp.XMLOperation;
import com.peltevio.pwhttp.XMLOperation.likeWallpaperCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.co.senab.photoview.PhotoViewAttacher;
import uk.co.senab.photoview.PhotoViewAttacher.FlingListener;
import uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener;

/**
 * Implements FlingListener so that the attacher created in onLoadingComplete can report flings to
 * onFling.
 */
public class FullScreenImageFragment extends Fragment implements FlingListener {
	private ImageView photoView;
	private ImageButton comment;
	private ImageButton like;
	private ImageButton downLoad;
	private ImageButton more;
	private TextView commentNum;
	private TextView likeNum;
	private TextView name;
	private TextView description;
	private View baseView;
	private ImageButton setas;
	private TextView seeMore;
	private TextView time;
	private TextView comments;
	private TextView likes;
	private TextView tv_progress;
	private FrameLayout corver;
	private View bottomViewGroup;
	private WallPaper mWallpaper;
	private Drawable mDrawable;
	private CircleProgress circleProgress;
	private boolean loading = true;
	private boolean autoSave;
	private boolean autoShareSocial;
	/**
	 * Created only in onLoadingComplete, and onFling is registered only on this attacher.
	 */
	private PhotoViewAttacher attacher;
	
	/**
	 * Each view getter looks its view up in getBaseView once and caches it, so repeated calls
	 * return the same view without searching again.
	 */
	private TextView getComments() {
		if(comments == null) {
			comments = (TextView) getBaseView().findViewById(R.id.comments);
		}
		return comments;
	}
	
	private TextView getLikes() {
		if(likes == null) {
			likes = (TextView) getBaseView().findViewById(R.id.likes);
		}
		return likes;
	}
	
	public TextView getSeeMore() {
		if(seeMore == null) {
			seeMore = (TextView) getBaseView().findViewById(R.id.seeMore);
		}
		return seeMore;
	}
	
	private TextView getTime() {
		if(time == null) {
			time = (TextView) getBaseView().findViewById(R.id.time);
		}
		return time;
	}
	
	private TextView getTvProgress() {
		if(tv_progress==null){
			tv_progress=(TextView) getBaseView().findViewById(R.id.tv_progress);
		}
		return tv_progress;
	}
	
	private TextView getName() {
		if(name==null){
			name=(TextView) getBaseView().findViewById(R.id.name);
		}
		return name;
	}
	
	private FrameLayout getCorver(){
		if(corver == null) {
			corver = (FrameLayout) getBaseView().findViewById(R.id.corver);
		}
		return corver;
	}
	
	/**
	 * The movement method is set on every call because ClickableSpan spans in a TextView receive
	 * clicks only under LinkMovementMethod.
	 */
	public TextView getDescription() {
		if(description == null) {
			description = (TextView) getBaseView().findViewById(R.id.description);
		}
        description.setMovementMethod(LinkMovementMethod.getInstance());
		return description;
	}
	
	public CircleProgress getCircleProgress() {
		if(circleProgress==null){
			circleProgress=(CircleProgress) getBaseView().findViewById(R.id.progress);
		}
		return circleProgress;
	}
	
	public ImageView getPhotoView() {
		if(photoView == null) {
			photoView = (ImageView) getBaseView().findViewById(R.id.photView);
		}
		return photoView;
	}
	
	public View getBottomViewGroup() {
		if(bottomViewGroup==null){
			bottomViewGroup=getBaseView().findViewById(R.id.bigImagebottom);
		}
		return bottomViewGroup;
	}
	
	public ImageButton getComment() {
		if(comment==null){
			comment=(ImageButton) getBaseView().findViewById(R.id.comment);
		}
		return comment;
	}
	
	public ImageButton getSetAs() {
		if(setas == null) {
			setas = (ImageButton) getBaseView().findViewById(R.id.setas);
		}
		return setas;
	}
	
	public ImageButton getLike() {
		if(like==null){
			like=(ImageButton) getBaseView().findViewById(R.id.like);
		}
		return like;
	}
	
	public ImageButton getDownLoad() {
		if(downLoad == null){
			downLoad=(ImageButton) getBaseView().findViewById(R.id.download);
		}
		return downLoad;
	}
	
	public ImageButton getMore() {
		if(more == null){
			more=(ImageButton) getBaseView().findViewById(R.id.more);
		}
		return more;
	}
	
	public TextView getCommentNum(){
		if(commentNum == null){
			commentNum=(TextView) getBaseView().findViewById(R.id.commentNum);
		}
		return commentNum;
	}
	
	public TextView getLikeNum(){
		if(likeNum == null){
			likeNum=(TextView) getBaseView().findViewById(R.id.likeNum);
		}
		return likeNum;
	}
	
	/**
	 * Inflates the layout on first call with no parent, which needs getActivity to be non-null, so
	 * these getters work only while the fragment is attached.
	 */
	public View getBaseView(){
		if(baseView == null) {
			baseView  = LayoutInflater.from(getActivity()).inflate(R.layout.layout_bigimage, null);
		}
		return baseView;
	}
	
	public void setWallpaper(WallPaper wallpaper){
		mWallpaper=wallpaper;
	}
	
	/**
	 * The preview shown until the artwork loads; onDestroyView compares the displayed drawable
	 * against it to decide whether to recycle.
	 */
	public void setDrawable(Drawable drawable) {
		mDrawable=drawable;
	}
	
	public boolean autoSave() {
		return autoSave;
	}
	
	public boolean autoShareSocial() {
		return autoShareSocial;
	}
	
	public boolean loading() {
		return loading;
	}
	
	/**
	 * Toggles the description between collapsed and expanded, using a max line count of exactly 2
	 * as the collapsed marker and 1000 as the practical expanded limit.
	 */
	private OnClickListener seeMoreClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			getCorver().clearAnimation();
			if (getDescription().getMaxLines() == 2) {
				getDescription().setMaxLines(1000);
				getName().setVisibility(View.VISIBLE);
				getTime().setVisibility(View.VISIBLE);
				getSeeMore().setVisibility(View.GONE);
				// The cover is shown only when there is description text, so an empty description
				// does not dim the image.
				if(getDescription().getText().length() != 0){
					getCorver().setVisibility(View.VISIBLE);
				}
				starttranslucenceAnimation();
			} else {
				getDescription().setMaxLines(2);
				getName().setVisibility(View.INVISIBLE);
				getTime().setVisibility(View.GONE);
				// Collapsing puts back the mask background and fades the cover to fully
				// transparent.
				getBottomViewGroup().setBackgroundResource(R.drawable.fullscreen_mask);
				startTransparenAnimation();
			}
		}
	};
	
	private OnClickListener onLikeClickListener=new OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			User currentUser=XMLOperation.getInstance().getUser();
			// An empty session id means no logged-in user, so the welcome screen opens instead of
			// a like being sent.
			if (currentUser.getSessionId().equals("")) {
				Intent intent=new Intent(getActivity(),WelcomeActivity.class);
				getActivity().startActivity(intent);
			} else {
				final ImageButton ib=(ImageButton) v;
				final WallPaper wallpaper=mWallpaper;
				User user=XMLOperation.getInstance().getUser();
				final Drawable drawable=ib.getDrawable();
				String newHasLike;
				int likes=Integer.parseInt(wallpaper.getLike());
				// Removes all whitespace so a stored list such as "a, b" splits cleanly into "a"
				// and "b".
				final String likeUsers=wallpaper.getLikeUser().replaceAll("\\s*", "");
				// like, likeUsers, hasLike and the button drawable are snapshots taken before any
				// change, used by the callback to restore the old state.
				final String like=likes+""; 
				final String hasLike=wallpaper.getHasLike();
				String[] likeUsersArray=likeUsers.split(",");
				List<String> likeUserList=new ArrayList<String>(Arrays.asList(likeUsersArray));
				// Splitting an empty string on commas gives one empty element, so that case is
				// cleared to an empty list before users are added or removed.
				if (likeUserList.size() == 1 && TextUtils.isEmpty(likeUserList.get(0))) {
					likeUserList.clear();
				}
				// A hasLike of "1" means the current user already likes it, so this tap unlikes:
				// the count drops by one and the user's name is removed; List.remove drops only
				// the first matching name.
				if(wallpaper.getHasLike().equals("1")){
					likes=likes-1;
					newHasLike="0";
					wallpaper.setHasLike("0");
					wallpaper.setLike(likes+"");
					likeUserList.remove(user.getUserName());
				} else {
					newHasLike="1";
					wallpaper.setHasLike("1");
					likeUserList.add(user.getUserName());
					likes=likes+1;
					wallpaper.setLike(likes+"");
					// Only the like branch stores the wallpaper id in Config under the "like" key;
					// unliking leaves it as it is.
					Config.getInstance().saveId("like", wallpaper.getId());
				}
				// Arrays.toString gives a bracketed list, so ["x","y"] becomes "[x, y]" and the
				// substring yields "x, y"; an empty list gives "[]" and then "".
				String users=Arrays.toString(likeUserList.toArray());
				wallpaper.setLikeUser(users.substring(1,users.length()-1));
				// The icon, count and date are refreshed at once, before likeWallPaper reports
				// back.
				notifyUI();
				
				XMLOperation.getInstance().likeWallPaper(wallpaper.getId(), newHasLike,
						new likeWallpaperCallBack() {

							@Override
							public void likeWallpaper(boolean b) {
								// On failure the saved icon and the three saved wallpaper fields
								// are put back.
								if (b == false) {
									ib.setImageDrawable(drawable);
									wallpaper.setLikeUser(likeUsers);
									wallpaper.setLike(like);
									wallpaper.setHasLike(hasLike);
								}
							}
						});
			}
		}
	};
	
    /**
     * Shared by description taps and photo taps: an expanded description longer than two lines
     * collapses first; otherwise the bottom panel toggles between shown and gone.
     */
    private OnClickListener listener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			startTransparenAnimation();
			getBottomViewGroup().setBackgroundResource(R.drawable.fullscreen_mask);
			if(getDescription().getMaxLines()!=2&&getDescription().getVisibility()==View.VISIBLE&&getDescription().getLineCount()>2) {
				getDescription().setMaxLines(2);
				getName().setVisibility(View.INVISIBLE);
				getTime().setVisibility(View.GONE);
				getSeeMore().setVisibility(View.VISIBLE);
				
			} else if(getBottomViewGroup().getVisibility()!=View.VISIBLE){
				getBottomViewGroup().setVisibility(View.VISIBLE);
			} else if(getBottomViewGroup().getVisibility()==View.VISIBLE){
				getBottomViewGroup().setVisibility(View.GONE);
			}
		}
	};

	private OnClickListener downLoadListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {		
			// The last argument selects the action once the artwork arrives.
			DisplayImageOptions imageOptions=Util.createOption(0, 0, 0);
			ImageLoadingListener listener=new DownLoadCallbackListener(
					getActivity(), mWallpaper, DownLoadCallbackListener.DOWNLOAD);
			ImageLoader.getInstance().loadImage(mWallpaper.getArtWork(), null, 
					imageOptions, listener, (ImageLoadingProgressListener) listener);
		}
	};
	
	/**
	 * Initialised when the fragment is constructed, so the image loader must already be set up by
	 * then.
	 */
	private ImageLoader mImageLoader=ImageLoader.getInstance();
	
	/**
	 * Adds CommentFragment over this one and hides it; addToBackStack lets back restore this
	 * fragment, and onHiddenChanged switches the tab widget as it goes.
	 */
	private OnClickListener commentOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			CommentFragment commentFragment=new CommentFragment();
			commentFragment.setWallPaper(mWallpaper);
			getActivity().getSupportFragmentManager().beginTransaction().add(
					R.id.container, commentFragment).addToBackStack(null).
					hide(FullScreenImageFragment.this).commit();
		}
	};
	
	private OnClickListener setasClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A mutable bitmap is decoded and the image is cached only on disk, so the full
			// artwork is not kept in the memory cache.
			Options option=new Options();
			option.inMutable=true;
			DisplayImageOptions options=new DisplayImageOptions.Builder()
			.cacheInMemory(false)
			.cacheOnDisc(true)
			.decodingOptions(option)
			.build();
			DownLoadCallbackListener listener=new DownLoadCallbackListener(
					getActivity(), mWallpaper, DownLoadCallbackListener.SETWALLPAPER);
			mImageLoader.loadImage(mWallpaper.getArtWork(), null, options, listener, listener);
		}
	};
	
	/**
	 * Turns the bytes read into an integer percent, e.g. 512 of 2048 gives 51200 / 2048 = 25,
	 * which updates both the text and the ring.
	 */
	private ImageLoadingProgressListener mImageLoadingProgressListener=new ImageLoadingProgressListener() {
		
		@Override
		public void onProgressUpdate(String imageUri, View view, int current, int total) {
			int progress=current*100/total;
			getTvProgress().setText(progress + "%");
			getCircleProgress().setMainProgress(progress);
		}
	};
	
	/**
	 * Offers share, email and report in a dialog; the tapped entry is found by comparing its text
	 * with the same string resources.
	 */
	private OnClickListener moreOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final String[] items=new String[]{getString(R.string.sharewallpaper),
					getString(R.string.emailwallpaper),getString(R.string.report_inapproriate)};
			final ItemDialogBuilder idb=new ItemDialogBuilder(getActivity());
			idb.setItems(items, new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					idb.create().dismiss();
					Options option=new Options();
					option.inMutable=true;
					final DisplayImageOptions options=new DisplayImageOptions.Builder()
					.cacheInMemory(false)
					.cacheOnDisc(true)
					.decodingOptions(option)
					.build();
					String item=idb.getItem(position);
					// Sharing needs a session like liking does; without one the welcome screen
					// opens.
					if(item.equals(getString(R.string.sharewallpaper))){
						User currentUser=XMLOperation.getInstance().getUser();
						if (currentUser.getSessionId().equals("")) {
							Intent intent=new Intent(getActivity(),WelcomeActivity.class);
							getActivity().startActivity(intent);
						} else {
							ImageLoadingListener listener=new DownLoadCallbackListener(
									getActivity(), mWallpaper, DownLoadCallbackListener.SHARE);
							ImageLoader.getInstance().loadImage(mWallpaper.getArtWork(), null, 
									options, listener, (ImageLoadingProgressListener) listener);
						}
					} else if(item.equals(getString(R.string.emailwallpaper))){
						ImageLoadingListener listener=new DownLoadCallbackListener(
								getActivity(), mWallpaper, DownLoadCallbackListener.EMAIL);
						ImageLoader.getInstance().loadImage(mWallpaper.getArtWork(), null, 
								options, listener, (ImageLoadingProgressListener) listener);
					} else if(item.equals(getString(R.string.report_inapproriate))){
						// The report page opens in WebViewActivity with a url built from the
						// current user name, the wallpaper id and the lang string.
						Intent intent=new Intent(getActivity(),WebViewActivity.class);
						intent.putExtra("url", UrlOperation.reportUrl("1", XMLOperation.getInstance().getUser().getUserName(),
								mWallpaper.getId(), getString(R.string.lang)));
						getActivity().startActivity(intent);
					} else if(item.equals(getString(R.string.set_as_wallpaper))){
						ImageLoadingListener listener=new DownLoadCallbackListener(
								getActivity(), mWallpaper, DownLoadCallbackListener.SETWALLPAPER);
						ImageLoader.getInstance().loadImage(mWallpaper.getArtWork(), null, 
								options, listener, (ImageLoadingProgressListener) listener);
					}
				}
			});
			idb.create().show();
		}
	};
	
	/**
	 * Every end of the artwork load, whether failed, completed or cancelled, hides the progress
	 * views and re-enables the more and download buttons that onCreateView disabled.
	 */
	private ImageLoadingListener loadListener=new ImageLoadingListener() {
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			getCircleProgress().setVisibility(View.GONE);
			getTvProgress().setVisibility(View.GONE);
			getMore().setEnabled(true);
			getDownLoad().setEnabled(true);
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			getCircleProgress().setVisibility(View.GONE);
			getTvProgress().setVisibility(View.GONE);
			getMore().setEnabled(true);
			getDownLoad().setEnabled(true);
			// These are static defaults, set before the attacher is built so that it zooms from
			// 1.0 through 1.75 to 3.0; they also apply to any attacher created afterwards.
			PhotoViewAttacher.DEFAULT_MAX_SCALE = 3.0f;
			PhotoViewAttacher.DEFAULT_MID_SCALE = 1.75f;
			PhotoViewAttacher.DEFAULT_MIN_SCALE = 1.0f;
			// The attacher is created only after the artwork is in the view, so zooming applies to
			// the full image rather than the preview.
			attacher = new PhotoViewAttacher(getPhotoView());
			attacher.setFlingListener(FullScreenImageFragment.this);
			attacher.setOnPhotoTapListener(tapListener);
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			getCircleProgress().setVisibility(View.GONE);
			getTvProgress().setVisibility(View.GONE);
			getMore().setEnabled(true);
			getDownLoad().setEnabled(true);
		}
	};

	
	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		// The fullscreen layout flag exists only from Jelly Bean on, so older devices skip it.
		if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN) {
			getBaseView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
		// When this activity has a parent, that parent hides its tab widget while the image is
		// shown.
		MainActivity parentActivity=(MainActivity) getActivity().getParent();
		if(parentActivity!=null){
			parentActivity.setTabWidgetVisibility(View.GONE);
		}
		if(mDrawable!=null){
			getPhotoView().setImageDrawable(mDrawable);
		}
		// With no description, the text view is hidden and the see-more toggle runs once as if
		// tapped; since the text is empty, the cover stays hidden in either branch.
		if (TextUtils.isEmpty(mWallpaper.getDescription())) {
	        getDescription().setVisibility(View.GONE);
	        seeMoreClickListener.onClick(getSeeMore());
		} else {
			getDescription().setText(buildDescription());
		}
		getSeeMore().setOnClickListener(seeMoreClickListener);
		getComment().setOnClickListener(commentOnClickListener);
		// A view holds a single click listener, so the like button ends with onLikeClickListener,
		// which is set later.
		getLike().setOnClickListener(commentOnClickListener);
		getComments().setOnClickListener(commentOnClickListener);
		getLikes().setOnClickListener(commentOnClickListener);
		getCommentNum().setOnClickListener(commentOnClickListener);
		getLike().setOnClickListener(onLikeClickListener);
		getName().setText(mWallpaper.getAuthor_name());
		getMore().setOnClickListener(moreOnClickListener);
		getDownLoad().setOnClickListener(downLoadListener);
		getDescription().setOnClickListener(listener);
		// Sets the preview again, this time even when it is null, which leaves the view empty
		// until the loader displays the artwork.
		getPhotoView().setImageDrawable(mDrawable);
		// The set-as button appears only when the artwork size passes Util.isFited; otherwise it
		// is hidden and gets no listener.
		Size size=Util.getSize(mWallpaper.getArtworkSize(), false);
		boolean fited=Util.isFited(size);
		if (!fited) {
			getSetAs().setVisibility(View.GONE);
		} else {
			getSetAs().setOnClickListener(setasClickListener);
		}
		
		notifyUI();
		DisplayImageOptions options=new DisplayImageOptions.Builder()
		.cacheOnDisc(true)
		.cacheInMemory(false)
		.build();
		// Loads the full artwork into the photo view, caching on disk only, and reports progress
		// to the percent indicator.
		mImageLoader.displayImage(mWallpaper.getArtWork(), getPhotoView(), options, loadListener, mImageLoadingProgressListener);
		// These stay disabled until loadListener finishes, whatever the outcome.
		getMore().setEnabled(false);
		getDownLoad().setEnabled(false);
		// Posted so it runs after layout, when getLineCount is valid; a description of two lines
		// or fewer needs no see-more link, so name and time are shown instead.
		getDescription().post(new Runnable() {
			
			@Override
			public void run() {
				if(getDescription().getLineCount()<=2){
					getName().setVisibility(View.VISIBLE);
					getTime().setVisibility(View.VISIBLE);
					getSeeMore().setVisibility(View.GONE);
				}
			}
		});
		return getBaseView();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Copies the like flag, the like and comment counts and a days-ago date from mWallpaper into
	 * the views; called on creation and after each like toggle.
	 */
	private void notifyUI(){
		if(mWallpaper.getHasLike().equals("1")){
			getLike().setImageResource(R.drawable.fullscreen_liked_button);
		}else{
			getLike().setImageResource(R.drawable.fullscreen_like_button);
		}
		getLikeNum().setText(mWallpaper.getLike());
		getCommentNum().setText(mWallpaper.getComment_num());
		getTime().setText(Date.getDaysBeforeNow(Date.getDate(mWallpaper.getDate())));
	}
	
	@Override
	public void onDestroyView() {
		// Only a bitmap that is not the caller's preview is recycled, and the view is cleared
		// first so it never draws a recycled bitmap.
		if(getPhotoView().getDrawable()!=mDrawable){
			Bitmap bitmap=((BitmapDrawable)getPhotoView().getDrawable()).getBitmap();
			getPhotoView().setImageBitmap(null);
			if(bitmap!=null&&!bitmap.isRecycled()){
				bitmap.recycle();
			}
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	
	/**
	 * When CommentFragment hides this fragment the tab bar returns, and when this fragment is
	 * shown again it hides the bar.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		if(hidden){
			MainActivity.main.setTabWidgetVisibility(View.VISIBLE);
		}else{
			MainActivity.main.setTabWidgetVisibility(View.GONE);
		}
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void onResume() {
		// Hides the tab bar again each time this fragment resumes, when it is shown in a tab.
		if(getActivity().getParent() instanceof MainActivity){
			((MainActivity)getActivity().getParent()).setTabWidgetVisibility(View.GONE);
		}
		super.onResume();
	}
	
	/**
	 * Holds the matched text including its prefix; a name without '#' opens a user page with any
	 * leading '@' stripped, and a name starting with '#' opens a tag page without it.
	 */
	private class Spanable extends ClickableSpan {
		private String name;
		private Fragment context;

		public Spanable(String name, Fragment context) {
			this.name = name;
			this.context = context;
		}
		@Override
		public void onClick(View widget) {
			// The @ pattern's character class has no '#', so @ matches always take this branch,
			// while # matches always start with '#' and take the next one.
			if (!name.contains("#")) {
				if (name.startsWith("@")) {
					name = name.substring(1);
				}
				Util.addUserInfoFragment(name,context);
				Util.hideInput(AppContext.getCurActivity());
			} else if (name.startsWith("#")) {
				Util.hideInput(AppContext.getCurActivity());
				Util.addTagInfoFragment(name.substring(1), null ,context);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
			if(context.isAdded()) {
				ds.setColor(context.getResources().getColor(R.color.white));
			}
			ds.setFakeBoldText(true);
		}
	}
	
	private Spannable buildDescription() {
		SpannableStringBuilder ssb = new SpannableStringBuilder(mWallpaper.getDescription());
		String pStr = "@([\\w+$]+)";
		Pattern p = Pattern.compile(pStr);
		Matcher m = p.matcher(ssb);
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			String tag = ssb.subSequence(start, end).toString();
			ssb.setSpan(new Spanable(tag,this), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		pStr="#([\\w+$]+)";
		p=Pattern.compile(pStr);
		m=p.matcher(ssb);
		while (m.find()) {
			int start = m.start();
			int end = m.end();
			String tag = ssb.subSequence(start, end).toString();
			ssb.setSpan(new Spanable(tag.toLowerCase(), this), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}
	
	
	/**
	 * Fades the cover from alpha 0 to 0.7 over 500 ms, and setFillAfter keeps it at 0.7 after the
	 * animation ends.
	 */
	private void starttranslucenceAnimation(){
		getCorver().clearAnimation();
		AlphaAnimation aa = new AlphaAnimation(0f, 0.7f);
		aa.setFillAfter(true);
		getCorver().setAnimation(aa);
		aa.setDuration(500);
		aa.start();
	}
	
	
	/**
	 * Animates from 0 to 0 and keeps that value, so the cover stays fully transparent while still
	 * in the layout.
	 */
	private void startTransparenAnimation(){
		getCorver().clearAnimation();
		AlphaAnimation aa = new AlphaAnimation(0.0f, 0.0f);
		aa.setFillAfter(true);
		getCorver().setAnimation(aa);
		aa.setDuration(500);
		aa.start();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Acts only at minimum zoom so that flings on a zoomed image are left to panning; a negative
	 * horizontal velocity goes back, a positive one opens comments as the comment button does, and
	 * zero does nothing.
	 */
	@Override
	public void onFling(float startX, float startY, float velocityX,
			float velocityY) {
		float scale = attacher.getScale();
		if (scale == attacher.getMinimumScale()) {
			if (velocityX < 0) {
				getActivity().getSupportFragmentManager().popBackStack();
			} else if(velocityX > 0) {
				CommentFragment commentFragment = new CommentFragment();
				commentFragment.setWallPaper(mWallpaper);
				getActivity().getSupportFragmentManager().beginTransaction()
						.add(R.id.container, commentFragment).addToBackStack(null).hide(FullScreenImageFragment.this)
						.commit();
			}
		}
	}
	
	/**
	 * A tap on the photo behaves exactly like a tap on the description.
	 */
	private OnPhotoTapListener tapListener = new OnPhotoTapListener() {
		
		@Override
		public void onPhotoTap(View view, float x, float y) {
			listener.onClick(view);
		}
	};
}
