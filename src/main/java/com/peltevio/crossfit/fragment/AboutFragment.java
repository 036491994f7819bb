package com.peltevio.crossfit.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevio.Constants.Constants;
import com.peltevio.crossfit.util.Util;
import com.peltevio.postwallpaper.R;
import com.peltevio.postwallpaper.WebViewActivity;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AboutFragment extends Fragment{

	private View baseView;
	private ImageView about_logo;
	private ImageView back;
	private Button toGooglePlay;
	private Button privacyPolicy;
	private Button termsUse;
	private Button recommend;
	private TextView copyRight;
	private Bitmap logo;
	private TextView releaseNote;
	private TextView version;
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Comparing by identity works because each getter returns the same cached instance
				// the listener was attached to.
				if(v == getBack()){
					getActivity().getSupportFragmentManager().popBackStack();
				}else if(v == getToGooglePlay()){
					Util.startWeb(getActivity(), "https://play.google.com/store/apps/details?id=com.peltevio.postwallpaper");
				}else if(v == getPrivacyPolicy()){
					startWebView(Constants.URL_PRIVACY);
				}else if(v == getTermsUse()){
					startWebView(Constants.URL_TERMSOFUSER);
				}else if(v == getRecommend()){
					startWebView(Constants.URL_WALLPAPERSKY);
				}else {
					getCopyRight();
				}

				
			}
		};
		
	/**
	 * Passes the address to WebViewActivity as the "url" extra.
	 */
	private void startWebView(String url){
		Intent intent = new Intent(getActivity().getApplicationContext(),WebViewActivity.class);
		intent.putExtra("url", url);
		getActivity().startActivity(intent);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		getBack().setOnClickListener(onClickListener);
		getToGooglePlay().setOnClickListener(onClickListener);
		getPrivacyPolicy().setOnClickListener(onClickListener);
		getTermsUse().setOnClickListener(onClickListener);
		getRecommend().setOnClickListener(onClickListener);		
		getCopyRight().setText(R.string.copyright);
		// The text is copied into a SpannableStringBuilder so URLSpans can be attached at each
		// match below.
		SpannableStringBuilder ssb = new SpannableStringBuilder(getCopyRight().getText());
		String pStr = "PELTEVIO.com";
		// The dot in the pattern is a regex wildcard, so any single character between the two
		// words matches, not only a literal dot.
		Pattern p = Pattern.compile(pStr);
		Matcher m = p.matcher(ssb);
		setVersion();
		while(m.find()){
			int start = m.start();
			int end = m.end();			
			// Each match gets its own span; for example, a match starting at index 10 spans 10 to
			// 22. If nothing matches, the text stays plain.
			ssb.setSpan(new URLSpan(Constants.URL_MMMOO_OFFICAL), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}			
		
	    
	    getCopyRight().setText(ssb);
	    // LinkMovementMethod makes the URLSpans react to taps; without it the links would show but
	    // do nothing.
	    getCopyRight().setMovementMethod(LinkMovementMethod.getInstance());
	    
		return getBaseView();
	}
	
	/**
	 * Reads this package's versionName. On NameNotFoundException the trace is printed and the
	 * version view keeps whatever text the layout gave it.
	 */
	void setVersion(){
		
		try{
			PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			
			getVersion().setText(info.versionName);
		}catch(PackageManager.NameNotFoundException e){
			
			e.printStackTrace();
		}

	}
	
	public String getLogoPath(){
		return "logo/"+getString(R.string.about_logo);
	}
	public TextView getVersion(){
		if(version==null){
			version = (TextView) getBaseView().findViewById(R.id.version);
		}
		return version;
	}
	public TextView getReleaseNote(){
		if(releaseNote == null){
			releaseNote = (TextView) getBaseView().findViewById(R.id.releaseNote);
		}
		return releaseNote;
	}
	public Bitmap getLogo(){
		
		// Decoded once from assets at logo/ plus the about_logo string. If opening fails, the
		// field stays null and the next call tries again.
		if(logo == null){
			try {
				logo = BitmapFactory.decodeStream(getActivity().getAssets().open(getLogoPath()));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return logo;
	}
	public void recycleLogo(){
		// Goes through getLogo, so a logo that was never loaded is decoded first and then
		// recycled.
		if(getLogo()!=null&&!getLogo().isRecycled()){
			getLogo().recycle();
		}
	}
	public View getBaseView(){
		if(baseView == null){
			// Inflated once with no parent and reused on every later call; every view getter
			// searches this cached view.
			baseView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_about, null);
		}
		return baseView;
	}
	public ImageView getAboutlogo(){
		if(about_logo==null){
			about_logo = (ImageView) getBaseView().findViewById(R.id.about_logo);
		}
		return about_logo;
	}
	public ImageView getBack(){
		if(back == null){
			back= (ImageView) getBaseView().findViewById(R.id.back);
		}
		return back;
	}
	public Button getToGooglePlay(){
		if(toGooglePlay==null){
			toGooglePlay = (Button) getBaseView().findViewById(R.id.toGoogleplay);
		}
		return toGooglePlay;
	}
	public Button getPrivacyPolicy(){
		if(privacyPolicy==null){
			privacyPolicy = (Button) getBaseView().findViewById(R.id.privacy);
		}
		return privacyPolicy;
	}
	public Button getTermsUse(){
		if(termsUse==null){
			termsUse = (Button) getBaseView().findViewById(R.id.termsofuse);
		}
		return termsUse;
	}
	public Button getRecommend(){
		if(recommend==null){
			recommend = (Button) getBaseView().findViewById(R.id.recommendWallpaperSky);
		}
		return recommend;
	}
	public TextView getCopyRight(){
		if(copyRight==null){
			copyRight = (TextView) getBaseView().findViewById(R.id.copyright);
		}
		return copyRight;
	}
}
