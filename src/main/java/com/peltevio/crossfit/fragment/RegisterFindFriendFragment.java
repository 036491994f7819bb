/*
 * Drives one step of the sign-up friend finder. The static findType picks Facebook, Sina or phone
 * contacts, and onCreateView sets the matching title, description and button icon. Pressing the
 * find button either fetches the platform friend list through ShareSDK behind a progress dialog,
 * or asks for consent to read contacts. It then opens RegisterFindFriendFollowFragment over this
 * hidden step with the source and the collected ids. Skipping through the confirmation dialog
 * advances findType and replaces the container with the next step, or with RecommendFragment after
 * contacts. Because findType is static, every instance shares it with
 * RegisterFindFriendFollowFragment.
 */
package com.peltevio.crossfit.fragment;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.google.gson.Gson;
import com.peltevio.crossfit.util.JsonUtils;
import com.peltevio.crossfit.widget.CircleDialogBuilder;
import com.peltevio.crossfit.widget.DialogBuilder;
import com.peltevio.model.SinaModel;
import com.peltevio.postwallpaper.R;
import com.peltevio.postwallpaper.WelcomeActivity;

import java.util.HashMap;
import java.util.Map;

public class RegisterFindFriendFragment extends Fragment{
	
	/**
	 * Static and shared by every instance. It starts at 1, so the sequence opens with Facebook,
	 * then Sina (2), then contacts (3). Both Next handlers go to RecommendFragment instead of
	 * building a step once the counter passes CONTACTS.
	 */
	public static int findType=1;
	public static final int SINA=2;
	public static final int FACEBOOK=1;
	public static final int CONTACTS=3;
	private ImageView next;
	private TextView des;
	private Button findFriend;
	private TextView title;
	private Map<String, String> events=new HashMap<String, String>();
	private View baseView;
	/**
	 * Created along with the fragment, so it posts to the looper of the constructing thread. The
	 * platform callbacks use it to reach the dialog on that thread.
	 */
	private Handler uiHandler=new Handler();
	public RegisterFindFriendFragment(){}
	
	
	private View.OnClickListener findFriendOnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			switch (findType) {
			case SINA:
				searchFromSina();
				events.clear();
				events.put("SINA", "reg_find_weibo");
				WelcomeActivity.mTracker.sendView("reg_find_weibo");
				break;
			case FACEBOOK:
				// Repeats onCreateView's Facebook labels and icon before starting the search.
				getFindFriend().setText(R.string.findyourfacebookfriend);
				setDrawableLeft(getFindFriend(), R.drawable.accounts_glyph_facebook);
				getDes().setText(R.string.find_facebook_friends_promo);
				searchFaceBook();
				events.clear();
				events.put("FACEBOOK", "reg_find_fb");
				WelcomeActivity.mTracker.sendView("reg_find_fb");
				break;
			case CONTACTS:
				events.clear();
				events.put("CONTACTS", "reg_find_contact");
				WelcomeActivity.mTracker.sendView("reg_find_contact");
				searchFromContacts();
				break;
			default:
				break;
			}
		}
	};
	private CircleDialogBuilder cdb;
	private DialogBuilder mDialog;
	private View.OnClickListener nextOnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			
			// mDialog is built once in onCreateView. Each Next press sets its message and both
			// buttons again before showing it.
			mDialog.setMessage(getString(R.string.prompt_when_user_wants_to_skip_finding_friends_during_signup));
			mDialog.setPositiveButton(getString(R.string.yes_skip_this_step), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDialog.create().dismiss();
					// Skipping advances the shared counter the same way the result screen's Next
					// button does. From 3 the counter reaches 4, and the flow leaves for
					// RecommendFragment.
					findType++;
					if(findType>CONTACTS){
						
						getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new RecommendFragment()).hide(RegisterFindFriendFragment.this).commitAllowingStateLoss();
					}else{
						RegisterFindFriendFragment f=new RegisterFindFriendFragment();
						f.setFindFriendType(findType);
						getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, f).hide(RegisterFindFriendFragment.this).commitAllowingStateLoss();
					}
				}
			});
			mDialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDialog.create().dismiss();
				}
			});
			mDialog.create().show();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mDialog is assigned further down. No click can be handled before this method returns on
		// the main thread, so the listeners find it set.
		getNext().setOnClickListener(nextOnClickListener);
		getFindFriend().setOnClickListener(findFriendOnClickListener);
		cdb=new CircleDialogBuilder(getActivity());
		// A findType outside 1 to 3 leaves the layout's default texts and icon in place.
		switch (findType) {
		case SINA:
			getFindFriend().setText(R.string.findyoursinafriend);
			getDes().setText(R.string.find_sina_friends_promo);
			setDrawableLeft(getFindFriend(), R.drawable.accounts_glyph_sina);
			getTitle().setText(getString(R.string.sina).toUpperCase());
			break;
		case FACEBOOK:
			getFindFriend().setText(R.string.findyourfacebookfriend);
			setDrawableLeft(getFindFriend(), R.drawable.accounts_glyph_facebook);
			getDes().setText(R.string.find_facebook_friends_promo);
			getTitle().setText(getString(R.string.facebook).toUpperCase());
			break;
		case CONTACTS:
			getTitle().setText(getString(R.string.contacts).toUpperCase());
			getDes().setText(R.string.find_contacts_promo);
			getFindFriend().setText(R.string.findyourcontactfriend);
			setDrawableLeft(getFindFriend(), R.drawable.accounts_glyph_contacts);
			break;
		default:
			break;
		}
		mDialog=new DialogBuilder(getActivity());
		return getBaseView();
	}
	private View getBaseView(){
		if(baseView==null){
			baseView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_register_findfriend, null);
		}
		return baseView;
	}
	/**
	 * Decodes the icon and gives it the bounds of the button's current left drawable, so the new
	 * icon keeps the old one's size. The layout must supply a left drawable, otherwise
	 * getCompoundDrawables()[0] is null.
	 */
	private void setDrawableLeft(Button btn,int id){
		Drawable d=new BitmapDrawable(BitmapFactory.decodeResource(getResources(), id));
		d.setBounds(btn.getCompoundDrawables()[0].getBounds());
		btn.setCompoundDrawables(d, null, null, null);
	}
	
	private ImageView getNext() {
		if(next==null){
			next=(ImageView)getBaseView().findViewById(R.id.next);
		}
		return next;
	}
	
	private TextView getDes(){
		if(des==null){
			des=(TextView)getBaseView().findViewById(R.id.des);
		}
		return des;
	}
	
	private Button getFindFriend(){
		if(findFriend==null){
			findFriend=(Button)getBaseView().findViewById(R.id.find);
		}
		return findFriend;
	}


	/**
	 * Writes the static counter, so the change applies to every instance, not only the one it is
	 * called on.
	 */
	public void setFindFriendType(int findType) {
		RegisterFindFriendFragment.findType=findType;
		
	}
	
	
	private TextView getTitle(){
		if(title==null){
			title=(TextView)getBaseView().findViewById(R.id.title);
		}
		return title;
	}
	
	private void searchFaceBook(){
		// Shown before login, as on the Sina path. Error, cancel and completion each dismiss it.
		cdb.create().show();
		ShareSDK.initSDK(getActivity());
		Platform platform=ShareSDK.getPlatform(getActivity(),Facebook.NAME);
		platform.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				uiHandler.post(new Runnable() {
					
					@Override
					public void run() {
						cdb.create().dismiss();
					}
				});
			}
			
			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> hm) {
				// Turns the platform's result map into JSON and parses it as SinaModel, the same
				// model the Sina path uses, then joins the user ids with commas. Friends with ids
				// a, b and c give "a,b,c". No friends give an empty string, which is non-null, so
				// the result screen still runs its server search.
				JsonUtils ju=new JsonUtils();
				String json=ju.fromHashMap(hm);
				Gson g=new Gson();
				SinaModel m=g.fromJson(json, SinaModel.class);
				StringBuffer sb=new StringBuffer();
				for(SinaModel.Sina s:m.getUsers()){
					sb.append(","+s.getId());
				}
				String ids="";
				if(sb.length()>0)
					ids=sb.toString().substring(1);
				final String id=ids;
				// Posted through the base view rather than uiHandler. View.post runs the dialog
				// dismissal and the fragment transaction on the main thread.
				getBaseView().post(new Runnable() {
					
					@Override
					public void run() {
						cdb.create().dismiss();
						RegisterFindFriendFollowFragment ff=new RegisterFindFriendFollowFragment();
						ff.setSearchType(RegisterFindFriendFollowFragment.facebook);
						ff.setIds(id);
						// Added on top with this step hidden rather than replaced, so this
						// instance stays in the manager. The back-stack entry lets the result
						// screen's error or cancel pop back to this step. commit() throws if the
						// activity has already saved its state.
						getActivity().getSupportFragmentManager().beginTransaction().hide(RegisterFindFriendFragment.this).add(R.id.container, ff).addToBackStack(null).commit();
						
					}
				});
				
			}
			
			@Override
			public void onCancel(Platform arg0, int arg1) {
				uiHandler.post(new Runnable() {
					
					@Override
					public void run() {
						cdb.create().dismiss();
					}
				});
			}
		});
		 // Starts the platform's friend-list request; the outcome arrives only through the
		 // listener above.
		 platform.listFriend(200, 0, null) ;
		
	}
	
	
	private void searchFromSina(){
		// Shown before the request. Each listener branch below posts the dismissal to uiHandler.
		cdb.create().show();
		ShareSDK.initSDK(getActivity());
		Platform platform=ShareSDK.getPlatform(getActivity(),SinaWeibo.NAME);
		platform.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				uiHandler.post(new Runnable() {
					
					@Override
					public void run() {
						cdb.create().dismiss();
					}
				});
			}
			
			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> hm) {
				JsonUtils ju=new JsonUtils();
				String json=ju.fromHashMap(hm);
				Gson g=new Gson();
				SinaModel m=g.fromJson(json, SinaModel.class);
				StringBuffer sb=new StringBuffer();
				for(SinaModel.Sina s:m.getUsers()){
					sb.append(","+s.getId());
				}
				String ids="";
				if(sb.length()>0)
					ids=sb.toString().substring(1);
				final String id=ids;
				uiHandler.post(new Runnable() {
					
					@Override
					public void run() {
						cdb.create().dismiss();
						RegisterFindFriendFollowFragment ff=new RegisterFindFriendFollowFragment();
						ff.setSearchType(RegisterFindFriendFollowFragment.sina);
						ff.setIds(id);
						// Unlike the Facebook path, no back-stack entry is added, so popping the
						// back stack does not return to this step from here.
						getActivity().getSupportFragmentManager().beginTransaction().hide(RegisterFindFriendFragment.this).add(R.id.container, ff).commit();
						
					}
				});
				
			}
			
			@Override
			public void onCancel(Platform arg0, int arg1) {
				uiHandler.post(new Runnable() {
					
					@Override
					public void run() {
						cdb.create().dismiss();
					}
				});
			}
		});
		 platform.listFriend(200, 0, null) ;
		
	}
	
	
	
	private void searchFromContacts(){
		// Asks for consent inside the app before any contacts are read. Disallow only closes the
		// dialog and keeps this step. Allow opens the result screen without ids, since the contact
		// search gathers its own input.
		final  DialogBuilder dialog=new DialogBuilder(getActivity());
		dialog.setMessage(getString(R.string.inorderfindcontact));
		dialog.setNegativeButton(getString(R.string.disallowed), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.create().dismiss();
			}
		});
		dialog.setPositiveButton(getString(R.string.allow), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.create().dismiss();
				RegisterFindFriendFollowFragment ff=new RegisterFindFriendFollowFragment();
				// CONTACTS is 3, equal to RegisterFindFriendFollowFragment.contact, so the result
				// screen runs its contact search.
				ff.setSearchType(CONTACTS);
				getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, ff).hide(RegisterFindFriendFragment.this).commit();
			}
		});
		dialog.create().show();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
