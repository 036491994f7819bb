/*
 * Shows the result of one friend search during sign-up and lets the user move on to the next
 * search step. Whoever creates it picks the source with setSearchType. For the two social sources
 * it also passes ids with setIds before the fragment is shown. onCreateView then starts the
 * spinner and launches the matching search. Every search ends in the same callback: the view
 * switcher advances, then either a sorted user list with an extra placeholder row or the empty
 * label appears. The Next button advances the static step counter that this class shares with
 * RegisterFindFriendFragment.
 */
package com.peltevio.crossfit.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.peltevio.crossfit.adapter.FollowerAdapter;
import com.peltevio.crossfit.util.Util;
import com.peltevio.model.Contacts;
import com.peltevio.model.UserInfo;
import com.peltevio.postwallpaper.R;
import com.peltevio.pwhttp.XMLOperation;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class RegisterFindFriendFollowFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Selects which search onCreateView runs. It must be one of the three constants below; any
	 * other value starts no search and leaves the switcher on its first child.
	 */
	public int searchType;
	/**
	 * These numbers belong to this class. contact is 3, the same as
	 * RegisterFindFriendFragment.CONTACTS, which is the value that class passes in. The sina and
	 * facebook values differ from that class's SINA and FACEBOOK, so callers pass these constants
	 * by name.
	 */
	public static final int sina=1;
	public static final int facebook=2;
	public static final int contact=3;
	private View baseView;
	private ImageView feedSpinner;
	private TextView empty;
	private List<UserInfo> users;
	private Button next;
	private ListView listView;
	private ViewSwitcher mViewSwitcher;
	/**
	 * Comma-joined user ids from the previous step's platform friend list. The Sina and Facebook
	 * searches only start when this is non-null.
	 */
	private String ids;
	private FollowerAdapter adapter;
	private List<Contacts> contacts;
	public RegisterFindFriendFollowFragment(){
		super();
	}
	private View.OnClickListener backClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
	};
	
	private View.OnClickListener nextOnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// findType is static on RegisterFindFriendFragment, so incrementing it moves the
			// shared sign-up sequence on. With FACEBOOK 1, SINA 2 and CONTACTS 3, a value of 3
			// becomes 4, which exceeds CONTACTS and leads to RecommendFragment. A value of 1 or 2
			// becomes the next step's type.
			RegisterFindFriendFragment.findType++;
			if(RegisterFindFriendFragment.findType>RegisterFindFriendFragment.CONTACTS){
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new RecommendFragment()).hide(RegisterFindFriendFollowFragment.this).commitAllowingStateLoss();
			}else{
				RegisterFindFriendFragment f=new RegisterFindFriendFragment();
				f.setFindFriendType(RegisterFindFriendFragment.findType);
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, f).hide(RegisterFindFriendFollowFragment.this).commitAllowingStateLoss();
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((AnimationDrawable) getFeedSpinner().getDrawable()).start();
		getNext().setOnClickListener(nextOnClickListener);
		getListView().setOnItemClickListener(this);
		getListView().setFooterDividersEnabled(true);
		// Sina and Facebook need ids from the previous step, and a null value skips their search
		// entirely. The contact search gathers its own input and always runs.
		switch (searchType) {
		case sina:
			if(ids!=null){
				searchFromSina();
			}
			break;
		case facebook:
			if(ids!=null){				
				searchFromfacebook();
			}
			break;
		case contact:
			searchFromContacts();
			break;
		default:
			break;
		}
		return getBaseView();
	}
	
	/**
	 * Inflates the layout once with no parent and caches it. Each accessor below finds its child
	 * in this tree and caches it too, so whichever accessor is called first triggers the
	 * inflation, and a later onCreateView reuses the same views.
	 */
	private View getBaseView(){
		if(baseView==null){
			baseView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_register_follow_findfriend, null);
		}
		return baseView;
	}
	
	private TextView getEmpty(){
		if(empty==null){
			empty=(TextView) getBaseView().findViewById(R.id.empty);
		}
		return empty;
		
	}
	
	private ImageView getFeedSpinner(){
		if(feedSpinner==null){
			feedSpinner=(ImageView)getBaseView().findViewById(R.id.feedstatespinner);
		}
		return feedSpinner;
	}
	
	public ViewSwitcher getViewSwitcher(){
		if(mViewSwitcher==null){
			mViewSwitcher=(ViewSwitcher)getBaseView().findViewById(R.id.switcher);
		}
		return mViewSwitcher;
		
	}
	public void setSearchType(int type){
		searchType=type;
	}
	
	private Button getNext(){
		if(next==null){
			next=(Button)getBaseView().findViewById(R.id.next);
		}
		return next;
	}
	
	
	private ListView getListView(){
		if(listView==null){
			listView=(ListView)getBaseView().findViewById(R.id.listView);
		}
		return listView;
	}


	public void setIds(String ids) {
		this.ids=ids;
		
	}
	
	
	private void searchFromSina(){
		// Asks the server for matches among the Sina ids. A non-empty result is stored, a
		// placeholder with user id "-1" is appended, and the list is sorted by UserInfo's natural
		// order, so where the placeholder lands depends on that ordering. A null or empty result
		// hides the list and shows the empty label instead.
		XMLOperation.getInstance().searchFriendFromSina(ids, "1", "10000", new XMLOperation.getAttentionCallBack() {
			
			@Override
			public void getAttention(List<UserInfo> users) {
				// Advances the switcher before either branch, so it moves on whether or not any
				// users were found.
				getViewSwitcher().showNext();
				if(users!=null&&users.size()!=0){
					RegisterFindFriendFollowFragment.this.users=users;
					UserInfo placeholder=new UserInfo();
					placeholder.setUserid("-1");
					// The placeholder goes into the list the callback handed over, which is the
					// same list just stored in users.
					users.add(placeholder);
					Collections.sort(users);
					adapter=new FollowerAdapter(RegisterFindFriendFollowFragment.this, users, true);
					getListView().setAdapter(adapter);
				}else{
					getEmpty().setVisibility(View.VISIBLE);
					getListView().setVisibility(View.GONE);
				}
				
			}
		});
	}
	
	private void searchFromContacts(){
		// Contacts are read on a worker thread. Only the server search is posted back to the main
		// thread (the list view may not be attached yet, and a post to it can be lost).
		new Thread(){
			@Override
			public void run() {
				// Builds comma-separated phone and email lists. Each non-empty entry is appended
				// with a leading comma, and substring(1) later drops the first one. For phones
				// "123" and "456" the buffer holds ",123,456" and phone becomes "123,456". With no
				// non-empty entries the value stays an empty string.
				StringBuffer ph=new StringBuffer();
				StringBuffer em=new StringBuffer();
				contacts=Util.getPhoneContacts();
				for(Contacts c:contacts){
					if(c.phoneNum2String().length()>0)
					ph.append(","+c.phoneNum2String());
					if(c.email2String().length()>0)
					em.append(","+c.email2String());
				}
				String phone="";
				String email="";
				if(ph.toString().length()>0)
				phone=ph.toString().substring(1);
				if(em.toString().length()>0)
				email=em.toString().substring(1);
				System.out.println(">>>>"+email);
				// Final copies so the posted runnable can capture the joined strings.
				final String phoneCopy=phone;
				final String emailList= email;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						// Same handling as the Sina search, but with a different page-size
						// argument.
						XMLOperation.getInstance().searchContacts(phoneCopy, emailList, "1", "1000", new XMLOperation.getAttentionCallBack() {
							@Override
							public void getAttention(List<UserInfo> users) {
								getViewSwitcher().showNext();
								if(users!=null&&users.size()!=0){
									RegisterFindFriendFollowFragment.this.users=users;
									UserInfo placeholder=new UserInfo();
									placeholder.setUserid("-1");
									users.add(placeholder);
									Collections.sort(users);
									adapter=new FollowerAdapter(RegisterFindFriendFollowFragment.this, users, true);
									getListView().setAdapter(adapter);
								}else{
									getEmpty().setVisibility(View.VISIBLE);
									getListView().setVisibility(View.GONE);
								}
								
							}
						});
					}
				});
			};
			
		}.start();
		
	}
	
	private void searchFromfacebook(){
		// Initialises ShareSDK before the platform lookup. Error or cancel sends the user back
		// through back(). On completion the platform's result map is ignored, and the server
		// search uses the ids handed in through setIds.
		ShareSDK.initSDK(getActivity());
		 Platform platform=ShareSDK.getPlatform(getActivity(), Facebook.NAME);
		 platform.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				back();
			}
			
			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
				XMLOperation.getInstance().searchFriendFromFacebook(ids, "1", "10000", new XMLOperation.getAttentionCallBack() {
					@Override
					public void getAttention(List<UserInfo> users) {
						getViewSwitcher().showNext();
						if(users!=null&&users.size()!=0){
							RegisterFindFriendFollowFragment.this.users=users;
							UserInfo placeholder=new UserInfo();
							placeholder.setUserid("-1");
							users.add(placeholder);
							Collections.sort(users);
							adapter=new FollowerAdapter(RegisterFindFriendFollowFragment.this, users, true);
							getListView().setAdapter(adapter);
						}else{
							getEmpty().setVisibility(View.VISIBLE);
							getListView().setVisibility(View.GONE);
						}
						
					}
				});
			}
			
			@Override
			public void onCancel(Platform arg0, int arg1) {
				back();
			}
		});
		 // Starts the platform's friend-list request; its outcome arrives only through the
		 // listener set above.
		 platform.listFriend(200, 0, null) ;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	/**
	 * Pops the back stack from handleMessage instead of directly. The no-argument Handler binds to
	 * the looper of the thread calling back(), so that thread must have one. The pop then runs on
	 * that looper as a separate message, after the listener callback has returned.
	 */
	private void back(){
		new Handler(){
			public void handleMessage(Message msg) {
				getActivity().getSupportFragmentManager().popBackStack();
			};
		}.sendEmptyMessage(0);
		
	}

}
