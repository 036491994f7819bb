/*
 * Feeds a list view with up to 50 activity rows whose text and picture depend on each item's type
 * code. The constructor compares the incoming list with the one the previous instance got, kept in
 * the static oldNewsModel. When part of the new list was already seen, it inserts two header
 * items: one at the top and one before the first already-seen item. getView turns those marker
 * items into plain text rows and binds every other item into a recycled Holder. Taps on the
 * avatar, the picture or a collection picture open pages over the current fragment.
 */
package com.peltevio.crossfit.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevio.crossfit.fragment.CollectionDetailFragment;
import com.peltevio.crossfit.fragment.DetailPaperFragment;
import com.peltevio.crossfit.util.Date;
import com.peltevio.crossfit.util.Util;
import com.peltevio.crossfit.widget.FilterTextView;
import com.peltevio.model.Collection;
import com.peltevio.model.NewsModel;
import com.peltevio.postwallpaper.R;
import com.peltevio.postwallpaper.WelcomeActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NewsYouAdapter extends BaseAdapter {
	/**
	 * Shared by all instances. It holds the list the last constructor received, including any
	 * header items added to it, for the next constructor to compare against.
	 */
	public static List<NewsModel> oldNewsModel;
	private List<NewsModel> list;
	private Fragment mFragment;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions optionsForHead,optionsForImage;

	
	public NewsYouAdapter(Fragment fragment, List<NewsModel> list) {
		super();
		this.mFragment=fragment;
		this.list = list;
		optionsForHead=Util.createOption(R.drawable.profile_anonymous_user, R.drawable.profile_anonymous_user, R.drawable.profile_anonymous_user);
		optionsForImage=Util.createOption(0, 0, 0);
		// Worked example: old [A,B] and new [X,Y,A,B] give index 2. The "-2" item goes in at 2 and
		// the "-1" item at 0, giving [-1,X,Y,-2,A,B]. Index 0 means the first item was already
		// seen, and -1 means no overlap or no earlier list; neither case gets headers.
		int index=compareArrays(oldNewsModel, list);
		if (index!=-1&&index!=0) {
			NewsModel item=new NewsModel();
			item.setId("-2");
			// The inner insert must come first, because adding at 0 first would shift the target
			// position by one.
			this.list.add(index, item);
			
			item=new NewsModel();
			item.setId("-1");
			this.list.add(0,item);
		}
				
		// This is the same list object the adapter shows, with the headers in it.
		oldNewsModel=list;
		
	}
	
	/**
	 * Returns the position in list2 of its first item that list1 also contains, matched through
	 * indexOf and so through NewsModel's equals. Returns -1 if either list is null or nothing
	 * matches. The cost grows with the product of both sizes.
	 */
	private int compareArrays(List<NewsModel> list1, List<NewsModel> list2){
		if (list1==null||list2==null) {
			return -1;
		}
		for (int i = 0; i < list2.size(); i++) {
			NewsModel item=list2.get(i);
			int position=list1.indexOf(item);
			if (position!=-1) {
				return i;
			}
		}
		return -1;
		
	}
	

	@Override
	public int getCount() {
		// At most 50 rows are shown. The header items count toward the cap, so up to two real
		// items can fall past it.
		return list.size()<=50 ? list.size() : 50;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsModel newsModel = list.get(position);
		// The marker items get a freshly inflated text row each time and never take a Holder.
		if (newsModel.getId().equals("-1")) {
			TextView textView=(TextView)LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.news_textview, null);
			textView.setText("最新的");
			return textView;
		}else if (newsModel.getId().equals("-2")) {
			TextView textView=(TextView)LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.news_textview, null);
			textView.setText("以前的");
			return textView;
		}else {
			final String type = newsModel.getType();
			Holder holder;
			// A recycled header TextView has no Holder in its tag, so it is replaced by a new row
			// view rather than cast.
			if (convertView == null || convertView instanceof TextView) {
				holder=new Holder();
				convertView=holder.getBaseView();
				convertView.setTag(holder);
			}else {
				holder=(Holder)convertView.getTag();
			}
			// Reset on each bind because types 1, 7 and 14 hide and disable the picture, and this
			// view may come back for another type.
			holder.getImageView().setVisibility(View.VISIBLE);
			holder.getImageView().setEnabled(true);
			
			
			
			mImageLoader.displayImage(newsModel.getUserAvatar(),
					holder.getHead(),optionsForHead);
			
			holder.getTime().setText(Date.getDaysBeforeNow(Date.getDate(newsModel.getDate())));
			holder.getHead().setTag(newsModel.getUserName()); // 设置头像的tag
			holder.getImageView().setTag(newsModel.getWallpaperId());// 设置相片 tag
			// imageListener and collectionListener both read the tag set just above. So for types
			// 11, 12, 13 and 15 the wallpaper id is also used as the collection id.
			if (type.equals("1")) {
				holder.getTextView().setText(newsModel.getUserName(),
						mFragment.getString(R.string.startfollowyou),
						mFragment);
				holder.getImageView().setVisibility(View.INVISIBLE);
				holder.getImageView().setEnabled(false);
			}else if (type.equals("2")) {
				// Types 2 to 6 load the small_ variant of the wallpaper URL; types 11, 12, 13 and
				// 15 load the URL as given.
				mImageLoader.displayImage(buildSmallUrl(newsModel.getWallpaperUrl()),
						holder.getImageView(),optionsForImage);
				holder.getTextView().setText(newsModel.getUserName(),
						mFragment.getString(R.string.likeyourpost) ,
						mFragment);
			}else if (type.equals("3")) {
				holder.getTextView().setText(newsModel.getUserName(),
						String.format(
								mFragment.getString(R.string.commentyourpost),
								newsModel.getComment()),
						mFragment);
				mImageLoader.displayImage(buildSmallUrl(newsModel.getWallpaperUrl()),
						holder.getImageView(),optionsForImage);
			}else if (type.equals("4")) {
				holder.getTextView().setText(mFragment.getString(R.string.yourposttopopular));
				mImageLoader.displayImage(buildSmallUrl(newsModel.getWallpaperUrl()),
						holder.getImageView(),optionsForImage);
			}else if (type.equals("5")) {
				mImageLoader.displayImage(buildSmallUrl(newsModel.getWallpaperUrl()),
						holder.getImageView(),optionsForImage);
				holder.getTextView().setText(newsModel.getUserName(),
						String.format(
								mFragment.getString(R.string.mentionedme),
								newsModel.getComment()),
						mFragment);
			}else if (type.equals("6")) {
				mImageLoader.displayImage(buildSmallUrl(newsModel.getWallpaperUrl()),
						holder.getImageView(),optionsForImage);
				holder.getTextView().setText(
						newsModel.getUserName(),
						String.format(
								mFragment.getString(R.string.mentioned_you_in_a_post),
								newsModel.getUserName(),
								newsModel.getComment()),
						mFragment);
			}else if (type.equals("11")) {
				mImageLoader.displayImage(newsModel.getWallpaperUrl(),
						holder.getImageView(),optionsForImage);
				// Every getImageView call attaches imageListener again, so this must come after
				// the display call. The next bind of this row puts imageListener back at the
				// visibility reset.
				holder.getImageView().setOnClickListener(collectionListener);
				holder.getTextView().setText(
						newsModel.getUserName(),
						mFragment.getString(R.string.x_subscribed_your_collection),
						mFragment);
			}else if (type.equals("12")) {
				mImageLoader.displayImage(newsModel.getWallpaperUrl(),
						holder.getImageView(),optionsForImage);
				holder.getImageView().setOnClickListener(collectionListener);
				holder.getTextView().setText(
						newsModel.getUserName(),
						String.format(
								mFragment.getString( R.string.x_left_a_comment_on_your_collection),
								newsModel.getComment()),
						mFragment);
			}else if (type.equals("13")) {
				mImageLoader.displayImage(newsModel.getWallpaperUrl(),
						holder.getImageView(),optionsForImage);
				holder.getImageView().setOnClickListener(collectionListener);
				holder.getTextView().setText(
						newsModel.getUserName(),
						mFragment.getString(R.string.yout_collection_made_it_to_the_popular_page),
						mFragment);
			}else if (type.equals("14")) {
				// Nothing to show for type 14: a recycled row's text and picture are cleared.
				holder.getTextView().setText("");
				holder.getImageView().setVisibility(View.INVISIBLE);
				holder.getImageView().setEnabled(false);
			}else if (type.equals("15")) {
				mImageLoader.displayImage(newsModel.getWallpaperUrl(),
						holder.getImageView(),optionsForImage);
				holder.getImageView().setOnClickListener(collectionListener);
				holder.getTextView().setText(
						newsModel.getUserName(),
						String.format(
								mFragment.getString(R.string.x_mentioned_you_in_a_comment),
								newsModel.getComment()),
						mFragment);
			}else if (type.equals("7")) {
				holder.getTextView().setText(newsModel.getComment());
				// A text-only row: hidden as for type "1", so no recycled picture shows.
				holder.getImageView().setVisibility(View.INVISIBLE);
				holder.getImageView().setEnabled(false);
			}
			
		}
		return convertView;
	}
	
	/**
	 * Inserts "small_" before the last path segment, so "img/2/p.jpg" becomes "img/2/small_p.jpg".
	 * With no "/" in the string, lastIndexOf gives -1 and substring(0, -1) throws
	 * StringIndexOutOfBoundsException.
	 */
	private String buildSmallUrl(String oldString){
		int index=oldString.lastIndexOf("/");
		String frontString=oldString.substring(0, index);
		String lastString=oldString.substring(index+1, oldString.length());
		return frontString+"/small_"+lastString;
	}

	/**
	 * Finds each child view on first use and keeps it, so findViewById runs once per row view.
	 */
	private class Holder {
		private ImageView head;
		private ImageView imageView;
		private FilterTextView textView;
		private TextView time;
		private View baseView;
		

		public View getBaseView() {
			if (baseView==null) {
				baseView=LayoutInflater.from(
						mFragment.getActivity()).inflate(
						R.layout.usernewsitem, null);
			}
			return baseView;
		}
		
		public ImageView getHead() {
			if (head==null) {
				head=(ImageView)getBaseView().findViewById(R.id.head);
			}
			head.setOnClickListener(headListener); 
			return head;
		}
		public ImageView getImageView() {
			if (imageView==null) {
				imageView=(ImageView)getBaseView().findViewById(R.id.imageView);
			}
			// Attached on every call, not only the first, so any listener set earlier on this view
			// is replaced.
			imageView.setOnClickListener(imageListener); 
			return imageView;
		}
		public FilterTextView getTextView() {
			if (textView==null) {
				textView=(FilterTextView)getBaseView().findViewById(R.id.des);
			}
			// LinkMovementMethod lets clickable spans in the text receive taps.
			textView.setMovementMethod(LinkMovementMethod.getInstance());	
			return textView;
		}

		public TextView getTime() {
			if(time==null){
				time=(TextView)getBaseView().findViewById(R.id.time);
			}
			return time;
		}
		
		
	}
	
	private OnClickListener  headListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			WelcomeActivity.mTracker.sendView("news_userpage");
			// The avatar's tag is the user name set in getView; a null tag ends the tap after the
			// tracking call.
			String userName = (String) v.getTag();
			if (userName != null) {
				Util.addUserInfoFragment(userName, mFragment);
			}
		}
	};
	private OnClickListener  imageListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			WelcomeActivity.mTracker.sendView("news_singlepage");
			String id = (String) v.getTag();
			if (id != null) {
				FragmentManager fragmentManager = mFragment.getActivity().getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				DetailPaperFragment cf=new DetailPaperFragment();
				// The detail page is added over the current fragment, which is hidden rather than
				// removed. The back stack entry lets Back undo both steps.
				fragmentTransaction.add(R.id.container, cf, "detailWallPaper");
				// commit only schedules the transaction, so the id is in place before the fragment
				// is attached even though it is set after add.
				cf.setId(id);
				fragmentTransaction.hide(mFragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		}
	};
	
	private OnClickListener collectionListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String collectionId = (String)v.getTag();
			// The Collection handed to the detail page carries only this id.
			CollectionDetailFragment cdf = new CollectionDetailFragment();
			Collection collection = new Collection();
			collection.setId(collectionId);
			cdf.setCollection(collection);
			FragmentManager fragmentManager = mFragment.getActivity().getSupportFragmentManager();
			// Same add, hide and back stack steps as imageListener, chained in one call.
			fragmentManager.beginTransaction().add(R.id.container,cdf).addToBackStack(null).hide(mFragment).commit();
		}
	};
}
