/*
 * Adapter that turns an Activities object into list rows, one per group, showing at most the first
 * 20 groups. getView takes the actor's name, avatar, date and thumbnail tag from the group's first
 * news entry. That entry's type string picks the title format and either one small thumbnail or a
 * grid of up to eight images. Holder is attached to each inflated row as its tag; it finds and
 * caches the row's child views and wires click listeners that add user, wallpaper-detail or
 * collection-detail fragments over the hosting fragment. Rows are recycled, so each bind first
 * hides the grid rows and later steps show them again.
 */
package com.peltevio.crossfit.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.fragment.CollectionDetailFragment;
import com.peltevio.crossfit.fragment.DetailPaperFragment;
import com.peltevio.crossfit.util.Date;
import com.peltevio.crossfit.util.Util;
import com.peltevio.crossfit.widget.FilterTextView;
import com.peltevio.model.Activities;
import com.peltevio.model.Collection;
import com.peltevio.model.Groups;
import com.peltevio.model.NewsModel;
import com.peltevio.postwallpaper.R;
import com.peltevio.postwallpaper.WelcomeActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NewsFollowingAdapter extends BaseAdapter{
	
	/**
	 * Host fragment: supplies strings, resources and the activity, and is the fragment hidden when
	 * a detail fragment is added on top.
	 */
	private Fragment mFragment;
	
	private Activities mActivities;
	
	/**
	 * One shared loader instance serves the avatar, the thumbnail and every grid slot.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	
	private DisplayImageOptions optionsForHead;
	
	private DisplayImageOptions optionsForImage;

	public NewsFollowingAdapter(Fragment fragment, Activities activities){
		mFragment = fragment;
		mActivities = activities;
		// The anonymous-user drawable is passed for all three drawable arguments of the avatar
		// options.
		optionsForHead = Util.createOption(R.drawable.profile_anonymous_user, R.drawable.profile_anonymous_user, 
				R.drawable.profile_anonymous_user);
		
		optionsForImage = Util.createOption(0, 0, 0);
	}
	
	@Override
	public int getCount() {
		// Caps the row count at 20: 35 groups give 20 rows, 12 groups give 12. getView indexes the
		// groups by position, so groups past the twentieth are never shown.
		return mActivities.getGroups().size() <= 20 ? mActivities.getGroups().size(): 20;
	}

	@Override
	public Object getItem(int position) {
		// Rows are not fetched through getItem; getView reads the groups list directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// position is below getCount, so only the first 20 groups are read here.
		Groups groups = mActivities.getGroups().get(position);
		 
		Holder holder; 
		// A fresh Holder inflates the row through getBaseView and is stored as the view's tag, so
		// a recycled row reuses the same holder and its cached children.
		if(convertView == null){
			holder = new Holder();
			convertView = holder.getBaseView();
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// For a type string that matches no branch, title stays empty and ssb stays null; the
		// final setText still receives them.
		String title = "";
		
		int size = groups.getNewss().size();
		SpannableStringBuilder ssb = null;
		// Both grid containers are hidden on every bind because a recycled row may have shown
		// them; loadImage and loadCollection make them visible again.
		holder.getl().setVisibility(View.GONE);
		holder.getl1().setVisibility(View.GONE);
		// An empty group leaves avatar, time, name and thumbnail as the recycled row had them.
		if(size > 0){
			String type = groups.getNewss().get(0).getType(); 
			String name1 = "";
			String name2 = "";
			
			String name0 = groups.getNewss().get(0).getUserName();
			// This wallpaper id is what wallpaperClickListener reads. For types 11 to 13,
			// collectionClickListener reads the same tag as the collection id.
			holder.getSmallImageView().setTag(groups.getNewss().get(0).getWallpaperId());
			String avatorUrl = groups.getNewss().get(0).getUserAvatar();
			// headClickListener reads this tag to open the user's page.
			holder.getHead().setTag(groups.getNewss().get(0).getUserName());
			mImageLoader.displayImage(avatorUrl, holder.getHead(), optionsForHead);
			holder.getTime().setText(Date.getDaysBeforeNow(Date.getDate(groups.getNewss().get(0).getDate())));
			// Follow rows, chosen by how many entries the group holds. With 5 entries, the first
			// two target names and the count 5 go into the startfollown format; with 1 or 2
			// entries, only the targets present are used.
			if(type.equals("1")){
				if(size <= 2){
					if(size == 1){
						name1 = groups.getNewss().get(0).getToUserName();
						title = String.format(mFragment.getString(R.string.startfollow), name0, name1);
					}else if(size == 2){
						name1 = groups.getNewss().get(0).getToUserName();
						name2 = groups.getNewss().get(1).getToUserName();
						title = String.format(mFragment.getString(R.string.startfollowtwo), name0, name1, name2);
					}
				}else if(size > 2){
					name1 = groups.getNewss().get(0).getToUserName();
					name2 = groups.getNewss().get(1).getToUserName();
					title = String.format(mFragment.getString(R.string.startfollown), name0, name1, name2, size);
				}
				ssb = new SpannableStringBuilder(title);
				holder.getName().setText(new String[]{name0,name1,name2}, ssb, mFragment);//3 parames
				holder.getSmallImageView().setVisibility(View.GONE);
			}else if(type.equals("2")){
				if(size == 1){
					holder.getSmallImageView().setVisibility(View.VISIBLE);
					mImageLoader.displayImage(buildSmallUrl(groups.getNewss().get(0).getWallpaperUrl()), holder.getSmallImageView(), optionsForImage);
					name1 = groups.getNewss().get(0).getToUserName();
					title = String.format(mFragment.getString(R.string.likedwallpaper), name0, name1);
					ssb = new SpannableStringBuilder(title);
					holder.getName().setText(new String[]{name0,name1}, ssb, mFragment);
				}else{
					holder.getSmallImageView().setVisibility(View.GONE);
					// name1 and name2 stay empty in this case, so the final setText gets name0 and
					// two empty strings.
					title = String.format(mFragment.getString(R.string.likedwallpapern), name0, groups.getNewss().size()>8? 8: groups.getNewss().size());
					ssb = new SpannableStringBuilder(title);
					
					holder.loadImage(groups);
				}					
			}else if(type.equals("3")){
				if(size > 0){
					holder.getSmallImageView().setVisibility(View.VISIBLE);
					name1 = groups.getNewss().get(0).getToUserName();
					mImageLoader.displayImage(buildSmallUrl(groups.getNewss().get(0).getWallpaperUrl()), holder.getSmallImageView(), optionsForImage);
					title = String.format(mFragment.getString(R.string.commentwallpaper), name0,name1,groups.getNewss().get(0).getComment());
					ssb = new SpannableStringBuilder(title);
				}					
			}else if(type.equals("4")){
				// The title is the same whether one thumbnail or the grid is shown; only the image
				// area differs by count.
				if(size == 1){
					holder.getSmallImageView().setVisibility(View.VISIBLE);
					mImageLoader.displayImage(buildSmallUrl(groups.getNewss().get(0).getWallpaperUrl()), holder.getSmallImageView(), optionsForImage);
				}else{
					holder.getSmallImageView().setVisibility(View.GONE);
					holder.loadImage(groups);
				}
				title = String.format(mFragment.getString(R.string.topopular), name0);
				ssb = new SpannableStringBuilder(title);
			}else if(type.equals("11")){
				if(size > 0){
					holder.getSmallImageView().setVisibility(View.VISIBLE);
					name1 = groups.getNewss().get(0).getToUserName();
					title = String.format(mFragment.getString(R.string.x_subscribed_x_collection), name0, name1);
					ssb = new SpannableStringBuilder(title);
					mImageLoader.displayImage(groups.getNewss().get(0).getWallpaperUrl(), holder.getSmallImageView(), optionsForImage);
					holder.getSmallImageView().setOnClickListener(holder.collectionClickListener);
				}
			}else if(type.equals("12")){
				if(size > 0){
					holder.getSmallImageView().setVisibility(View.VISIBLE);
					name1 = groups.getNewss().get(0).getToUserName();
					title = String.format(mFragment.getString(R.string.x_left_a_comment_on_x_collection), name0, name1, groups.getNewss().get(0).getComment());
					ssb = new SpannableStringBuilder(title);
					mImageLoader.displayImage(groups.getNewss().get(0).getWallpaperUrl(), holder.getSmallImageView(), optionsForImage);
					holder.getSmallImageView().setOnClickListener(holder.collectionClickListener);
				}
			}else if(type.equals("13")){ 
				if(size > 0){
					holder.getSmallImageView().setVisibility(View.VISIBLE);
					name1 = groups.getNewss().get(0).getToUserName();
					title = String.format(mFragment.getString(R.string.x_collection_made_it_to_the_popular_page), name0);
					ssb = new SpannableStringBuilder(title);
					mImageLoader.displayImage(groups.getNewss().get(0).getWallpaperUrl(), holder.getSmallImageView(), optionsForImage);
					holder.getSmallImageView().setOnClickListener(holder.collectionClickListener);
				}
			}else if(type.equals("14")){
				// The small image is hidden first; loadCollection decides whether to use it or the
				// grid.
				name1 = groups.getNewss().get(0).getToUserName();
				title = String.format(mFragment.getString(R.string.collection_update), name0);
				ssb = new SpannableStringBuilder(title);
				// loadCollection shows the small image again for a single distinct image.
				holder.getSmallImageView().setVisibility(View.GONE);
				holder.loadCollection(groups);
			}
			// Runs for every non-empty group, after any branch-specific setText, with the names
			// each branch filled; names a branch did not set are empty strings.
			holder.getName().setText(new String[]{name0, name1, name2}, ssb, mFragment);
		}
		return convertView;
	}
	
	/**
	 * Inserts "small_" before the last path segment: "img/w/42.jpg" becomes "img/w/small_42.jpg".
	 * A URL with no slash makes lastIndexOf return -1, and substring(0, -1) throws
	 * StringIndexOutOfBoundsException.
	 */
	private String buildSmallUrl(String url){
		int index = url.lastIndexOf("/"); 
		String urlPre = url.substring(0, index);
		String urlSuffix = url.substring(index + 1, url.length());
		return urlPre + "/small_" + urlSuffix;
	}
	
	/**
	 * One per inflated row. Every getter finds its child once, caches it in a field, and looks it
	 * up under the base view.
	 */
	private class Holder{
		private View baseView;
		private ImageView head;
		private FilterTextView name;
		private ImageView smallImageView;
		private TextView time;
		private View l;
		private View l1;
		
		private ImageView imageView1;
		private ImageView imageView2;
		private ImageView imageView3;
		private ImageView imageView4;
		private ImageView imageView5;
		private ImageView imageView6;
		private ImageView imageView7;
		private ImageView imageView8;
		
		/**
		 * Treats the clicked view's tag as a collection id. It adds a CollectionDetailFragment
		 * over R.id.container, hides the host and puts the transaction on the back stack, so Back
		 * returns to the list.
		 */
		private OnClickListener collectionClickListener =  new OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = (String) v.getTag();
				CollectionDetailFragment cdf = new CollectionDetailFragment();
				Collection collection = new Collection();
				collection.setId(id);
				cdf.setCollection(collection);
				mFragment.getActivity().getSupportFragmentManager().beginTransaction()
				.add(R.id.container, cdf).addToBackStack(null).hide(mFragment).commit();
			} 
		};
		
		/**
		 * A null tag still sends the tracker view but opens nothing.
		 */
		private OnClickListener headClickListener =  new OnClickListener() {
			@Override
			public void onClick(View v) {
				WelcomeActivity.mTracker.sendView("activity_following_userpage");
				String userName = (String) v.getTag();
				if(userName != null){
					Util.addUserInfoFragment(userName, mFragment);
				}
			} 
		};
		
		/**
		 * Adds the detail fragment under the tag "detailWallPaper" and hides the host; it is on
		 * the back stack like the collection detail.
		 */
		private OnClickListener wallpaperClickListener =  new OnClickListener() {
			@Override
			public void onClick(View v) {
				WelcomeActivity.mTracker.sendView("activity_following_singlepage");
				String wallpaperId = (String) v.getTag();	
				if(wallpaperId != null){
					FragmentManager fm = mFragment.getActivity().getSupportFragmentManager();				
					FragmentTransaction transaction = fm.beginTransaction();
					DetailPaperFragment cf = new DetailPaperFragment();
					transaction.add(R.id.container, cf, "detailWallPaper");
					cf.setId(wallpaperId);
					transaction.hide(mFragment);
					transaction.addToBackStack(null);
					transaction.commit();
				}		
			} 
		};
		
		/**
		 * Grid cell side is a quarter of the screen width less 50: a 1080-wide screen gives
		 * (1080-50)/4 = 257.5, truncated to 257.
		 */
		private int w = (int)((Config.getInstance().getScreen_w()-50)/4f);
		/**
		 * One params object is shared by all eight grid views of this holder. Field initializers
		 * run before the constructor body, so p exists when leftMargin is set.
		 */
		private LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(w, w);
		public Holder() {
			p.leftMargin = 10;	
		} 
		
		/**
		 * Fills slots in first-seen order of distinct wallpaper URLs. URLs A, B, A, C put A, B and
		 * C in slots 0 to 2. Each slot's tag is the wallpaper id of the first entry with that URL.
		 * Distinct URLs past the eighth get a null view and are skipped.
		 */
		public void loadCollection(Groups groups){
			getl().setVisibility(View.VISIBLE);
			getl1().setVisibility(View.VISIBLE);
			List<String> keyList = new ArrayList<String>();
			for(int i=0;i<groups.getNewss().size(); i++){
				NewsModel cell = groups.getNewss().get(i);
				String wallpaperUrl = cell.getWallpaperUrl();
				if(!keyList.contains(wallpaperUrl)){
					keyList.add(wallpaperUrl);
					ImageView view = getImageView(keyList.size()-1);
					if(view != null){
						view.setImageBitmap(null);
						view.setBackgroundColor(mFragment.getResources().getColor(R.color.white));
						view.setLayoutParams(p);
						mImageLoader.displayImage(cell.getWallpaperUrl(), view, optionsForImage);
						view.setVisibility(View.VISIBLE);
						view.setTag(cell.getWallpaperId());
						// Set after getImageView, which has just installed wallpaperClickListener;
						// without this line a grid click would open wallpaper detail instead.
						view.setOnClickListener(collectionClickListener);
					}
				}
			}
			 
			// With one distinct image the grid is dropped and the image goes into the small
			// thumbnail, which opens the collection detail on click.
			if(keyList.size() == 1){
				getl().setVisibility(View.GONE);
				getl1().setVisibility(View.GONE);
				getSmallImageView().setVisibility(View.VISIBLE);
				getSmallImageView().setImageBitmap(null);
				mImageLoader.displayImage(keyList.get(0), getSmallImageView(), optionsForImage);
				getSmallImageView().setOnClickListener(collectionClickListener);
			}
			
			// With four or fewer distinct images only the first grid container l stays visible.
			if(keyList.size() <= 4){
				getl1().setVisibility(View.GONE);
			}
			
			// Slots after the last distinct image are hidden, as they may show a recycled row's.
			if(keyList.size() < 8){ 
				// With 3 distinct images n is 5, so slots 3 to 7 are hidden.
				int n = 8 - keyList.size();
				for(int i = 0; i<n; i++){
					ImageView view  = getImageView(keyList.size() + i);
					if(view != null){
						view.setImageBitmap(null);
					}
					view.setLayoutParams(p);
					view.setVisibility(View.GONE);
				}
			}
			 
		}
		
		/**
		 * Resets wallpaperClickListener on every call, so a listener set by the caller afterwards
		 * lasts only until the next call.
		 */
		public ImageView getSmallImageView(){
			if(smallImageView == null){
				smallImageView = (ImageView) getBaseView().findViewById(R.id.smallimageView);
			}
			smallImageView.setOnClickListener(wallpaperClickListener);
			return smallImageView;
		}
		
		public View getl(){
			if(l == null){
				l = getBaseView().findViewById(R.id.l);
			}
			return l;
		}
		
		public View getl1(){
			if(l1 == null){
				l1 = getBaseView().findViewById(R.id.l1);
			}
			return l1;
		}
		
		public ImageView getHead(){
			if(head == null){
				head = (ImageView) getBaseView().findViewById(R.id.head);
			}
			head.setOnClickListener(headClickListener);
			return head;
		}
		
		public FilterTextView getName(){
			if(name == null){
				name = (FilterTextView) getBaseView().findViewById(R.id.name);
			}
			name.setMovementMethod(LinkMovementMethod.getInstance());
			return name;
		}
		
		public TextView getTime(){
			if(time == null){
				time = (TextView) getBaseView().findViewById(R.id.time);
			}
			return time;
		}
		
		/**
		 * Unlike loadCollection there is no de-duplication: slot i shows entry i's small_
		 * thumbnail and gets its wallpaper id as tag. Entries past the eighth find no slot and are
		 * skipped.
		 */
		public void loadImage(Groups groups) {
			getl().setVisibility(View.VISIBLE);
			getl1().setVisibility(View.VISIBLE);
			for(int i = 0; i< groups.getNewss().size(); i++){
				NewsModel model = groups.getNewss().get(i);
				ImageView view  = getImageView(i);
				if(view != null){
					view.setBackgroundColor(mFragment.getResources().getColor(R.color.white));
					view.setLayoutParams(p);
					mImageLoader.displayImage(buildSmallUrl(model.getWallpaperUrl()), view, optionsForImage);
					view.setVisibility(View.VISIBLE);
					view.setTag(model.getWallpaperId());
				}
			}
			
			// Four or fewer entries hide the second grid container l1.
			if(groups.getNewss().size() <= 4){
				getl1().setVisibility(View.GONE);
			}
			
			// Leftover slots are hidden so a recycled row shows no earlier images: 5 entries hide
			// slots 5 to 7.
			if(groups.getNewss().size() < 8){ 
				int n = 8 - groups.getNewss().size();
				for(int i = 0; i<n; i++){
					ImageView view  = getImageView(groups.getNewss().size() + i);
					if(view != null){
						view.setLayoutParams(p);
					}
					view.setVisibility(View.GONE);
				}
			}
		} 
		
		/**
		 * Maps slot index 0 to 7 onto the eight grid views; any other index returns null, which
		 * callers use to skip extra entries.
		 */
		public ImageView getImageView(int i){
			ImageView view = null;
			switch (i) {
			case 0:
				return getImageView1();
			case 1:
				return getImageView2();
			case 2:
				return getImageView3();
			case 3:
				return getImageView4();
			case 4:
				return getImageView5();
			case 5:
				return getImageView6();
			case 6:
				return getImageView7();
			case 7:
				return getImageView8();
			} 
			return view;
		}
		
		public ImageView getImageView1() {
			if(imageView1 == null){
				imageView1 = (ImageView) getBaseView().findViewById(R.id.imageView1);
			}
			imageView1.setOnClickListener(wallpaperClickListener);
			return imageView1;
		}

		public ImageView getImageView2() {
			if(imageView2 == null){
				imageView2 = (ImageView) getBaseView().findViewById(R.id.imageView2);
			}
			imageView2.setOnClickListener(wallpaperClickListener);
			return imageView2;
		}

		public ImageView getImageView3() {
			if(imageView3 == null){
				imageView3 = (ImageView) getBaseView().findViewById(R.id.imageView3);
			}
			imageView3.setOnClickListener(wallpaperClickListener);
			return imageView3;
		}

		public ImageView getImageView4() {
			if(imageView4 == null){
				imageView4 = (ImageView) getBaseView().findViewById(R.id.imageView4);
			}
			imageView4.setOnClickListener(wallpaperClickListener);
			return imageView4;
		}

		public ImageView getImageView5() {
			if(imageView5 == null){
				imageView5 = (ImageView) getBaseView().findViewById(R.id.imageView5);
			}
			imageView5.setOnClickListener(wallpaperClickListener);
			return imageView5;
		}

		public ImageView getImageView6() {
			if(imageView6 == null){
				imageView6 = (ImageView) getBaseView().findViewById(R.id.imageView6);
			}
			imageView6.setOnClickListener(wallpaperClickListener);
			return imageView6;
		}

		public ImageView getImageView7() {
			if(imageView7 == null){
				imageView7 = (ImageView) getBaseView().findViewById(R.id.imageView7);
			}
			imageView7.setOnClickListener(wallpaperClickListener);
			return imageView7;
		}

		public ImageView getImageView8() {
			if(imageView8 == null){
				imageView8 = (ImageView) getBaseView().findViewById(R.id.imageView8);
			}
			imageView8.setOnClickListener(wallpaperClickListener);
			return imageView8;
		}

		
		/**
		 * Inflated on the first call only; every other getter finds its child through this view.
		 */
		public View getBaseView(){
			if(baseView == null){
				baseView = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.followingitem, null);
			}
			return baseView;
		}
	}
}
