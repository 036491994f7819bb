/*
 * Shows a sign-in and sign-up landing screen over a staggered grid of wallpapers fetched from the
 * server. When its view is created, it first removes accounts on four ShareSDK platforms. It then
 * builds the grid with a header and footer that both come from the same welcome layout, and starts
 * a request whose callback fills the adapter. Until that callback gets a non-null result, the
 * footer stays hidden and an animated spinner takes its place. Sign-in and register taps from the
 * header, the footer and the item dialog all go to onClick, which opens the matching fragment.
 */
package com.peltevio.crossfit.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;

import com.etsy.android.grid.StaggeredGridView;
import com.peltevio.crossfit.adapter.WelcomePinterestAdapter;
import com.peltevio.crossfit.util.Util;
import com.peltevio.model.NewWallPaper;
import com.peltevio.postwallpaper.R;
import com.peltevio.pwhttp.XMLOperation;

public class WelcomeFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	
	private StaggeredGridView multiColumnListView;
	private WelcomePinterestAdapter adapter;
	private View head;
	private View footer;
	private View spinner;
	private RelativeLayout login;
	private RelativeLayout rigster;
	Dialog dialog;

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		// Runs before any layout is built, removing the stored account on each listed platform
		// every time this view is created.
		removeSocial();
		View view=inflater.inflate(R.layout.layout_welcome, null);
		findView(view);
		// onItemClick gives this dialog its content, and onClick dismisses it before navigating.
		dialog=new Dialog(getActivity(), R.style.dialog);
		loadData();
		return view;
	}
	
	public void removeSocial(){
		ShareSDK.initSDK(getActivity());
		ShareSDK.getPlatform(getActivity(),SinaWeibo.NAME).removeAccount();
		ShareSDK.getPlatform(getActivity(),QZone.NAME).removeAccount();
		ShareSDK.getPlatform(getActivity(),Facebook.NAME).removeAccount();
		ShareSDK.getPlatform(getActivity(),Twitter.NAME).removeAccount();
	}
	
	private View getHead() {
		if (head == null) {
			head = LayoutInflater.from(getActivity()).inflate(R.layout.layout_welcome_head, null);
		}
		((TextView)head.findViewById(R.id.title)).setText(R.string.postWallpaper_is_a_social_tool_for_exploring);
		return head;
	}
	
	private View getFooter() {
		if (footer == null) {
			// Uses the same layout as the header; only the title and button wiring differ, and
			// both are reapplied on every call, not just on first inflation.
			footer = LayoutInflater.from(getActivity()).inflate(R.layout.layout_welcome_head, null);
		}
		((TextView)footer.findViewById(R.id.title)).setText(R.string.see_more_wallpapers_like_this_);
		footer.findViewById(R.id.sinIn).setOnClickListener(this);
		footer.findViewById(R.id.rigster).setOnClickListener(this);
		return footer;
	}
	
	private View getSpinner() {
		if (spinner == null) {
			spinner = LayoutInflater.from(getActivity()).inflate(R.layout.feedstate_spinner, null);
		}
		return spinner;
	}
	
	private void findView(View view) {
		multiColumnListView = (StaggeredGridView) view.findViewById(R.id.listView);
		ImageView spinner = (ImageView) getSpinner().findViewById(R.id.feedstatespinner);
		// The cast requires the spinner image to hold an animation drawable; starting it keeps it
		// spinning until loadData hides the spinner.
		AnimationDrawable ad = (AnimationDrawable) spinner.getDrawable();
		ad.start();
        // The footer and spinner share one FrameLayout, so one can replace the other in the single
        // footer slot; the footer starts hidden and the spinner shows.
        FrameLayout frameLayoutMore = new FrameLayout(getActivity());
        
        getFooter().setVisibility(View.GONE);
        frameLayoutMore.addView(getFooter());
        frameLayoutMore.addView(getSpinner());
        multiColumnListView.addHeaderView(getHead());
        multiColumnListView.addFooterView(frameLayoutMore);
        // The adapter starts with no data; loadData supplies it later through init.
        adapter = new WelcomePinterestAdapter(getActivity(), this, null);
		multiColumnListView.setAdapter(adapter);
		login = (RelativeLayout) getHead().findViewById(R.id.sinIn);
		rigster = (RelativeLayout) getHead().findViewById(R.id.rigster);
		login.setOnClickListener(this);
		rigster.setOnClickListener(this);
		multiColumnListView.setOnItemClickListener(this);
	}

	public void onClick(View v) {
		// dismiss does nothing when the dialog is not showing, so header and footer taps can share
		// this path with the dialog buttons.
		dialog.dismiss();
		switch (v.getId()) {
		case R.id.sinIn:
				// The new fragment is added over this one, which is hidden rather than removed,
				// and the back-stack entry lets Back bring this screen back.
				getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, new LoginFragment()).addToBackStack(null).hide(this).commit();
			break;
		case R.id.rigster:
				// Registration opens only when XMLOperation.isMainHost() is true; otherwise a
				// short toast is shown and nothing else happens.
				if (XMLOperation.isMainHost()) {
					getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, new RegisterFragment()).addToBackStack(null).hide(this).commit();
				}else {
					Util.showToast(getActivity(), R.string.standby_host_, Toast.LENGTH_SHORT);
				}
			break;
		}
		
	}

	private void loadData() {
		XMLOperation.getInstance().getTop("", "", "15", new XMLOperation.getNewWallPaperCallBack() {
			
			public void getWallPaper(NewWallPaper wallpaper) {
				// A null result leaves the spinner running and the footer hidden.
				if (wallpaper != null) {
					getFooter().setVisibility(View.VISIBLE);
					getSpinner().setVisibility(View.GONE);
					adapter.init(wallpaper.getWallpapers());
				}
			}
		});
	
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped position is ignored, so every item opens the same prompt; the content is set
		// again on each tap, and its fresh buttons are wired to onClick.
		dialog.setContentView(R.layout.layout_welcome_head);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setTextColor(Color.WHITE);
		title.setText(R.string.see_more_wallpapers_like_this_);
		RelativeLayout login = (RelativeLayout) dialog.findViewById(R.id.sinIn);
		RelativeLayout rigster = (RelativeLayout) dialog.findViewById(R.id.rigster);
		login.setOnClickListener(this);
		rigster.setOnClickListener(this);
		dialog.show();
	}
}
