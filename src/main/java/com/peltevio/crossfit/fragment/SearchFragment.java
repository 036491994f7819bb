/*
 * Builds a search screen with three tabs, for users, tags and wallpapers, each backed by an inner
 * panel class that owns its own search box, list and result frame. onCreateView creates the three
 * panels, wires the tab buttons and selects the wallpapers tab; each tab click swaps the chosen
 * panel's view into the screen's result frame. Typing in a panel filters local history and adds a
 * footer row offering a remote search, which the footer click or the keyboard action runs through
 * XMLOperation callbacks. The last typed text is kept in lastText and copied into every panel on
 * each tab switch, and one spinner view is shared by all panels.
 */
package com.peltevio.crossfit.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peltevio.crossfit.adapter.SearchTagAdapter;
import com.peltevio.crossfit.adapter.SearchUsersAdapter;
import com.peltevio.crossfit.adapter.SearchWallpaperAdapter;
import com.peltevio.crossfit.adapter.UserDetailGridAdapter;
import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.util.Util;
import com.peltevio.crossfit.widget.FeedstateRefersh;
import com.peltevio.model.NewWallPaper;
import com.peltevio.model.Tag;
import com.peltevio.model.UserInfo;
import com.peltevio.model.WallPaper;
import com.peltevio.postwallpaper.R;
import com.peltevio.pwhttp.XMLOperation;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment {
	private ImageView back;
	private Button users;
	private Button tags;
	private Button wallpapers;
	private FrameLayout resultGroup;
	private ImageView spinner;
	/**
	 * Spinner layout inflated once and reused; each panel places this same view into its own
	 * result frame while a remote search runs.
	 */
	private View feed_spinner;
	private View baseView;
	private Users searchUsers;
	private Tags searchTags;
	private Wallpapers searchWallpapers;
	/**
	 * Most recent text seen by any panel's text watcher; null until the first edit, and copied
	 * into all three search boxes on every tab switch so the panels stay on one query.
	 */
	private String lastText;
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState){
		// The panels are built before any listener runs, because each tab listener reaches into
		// all three of them.
		searchUsers = new Users();
		searchTags = new Tags();
		searchWallpapers = new Wallpapers();
		getBack().setOnClickListener(backListener);
		getUsers().setOnClickListener(usersListener);
		getTags().setOnClickListener(tagsListener);
		getWallpapers().setOnClickListener(wallpapersListener);
		// Selects the wallpapers tab at start; that listener ignores its view argument, so passing
		// the users button does not change which tab opens. lastText is still null here, which
		// setText shows as an empty box.
		wallpapersListener.onClick(getUsers());
		return getBaseView();
	}
	@Override
	public void onStart(){
		super.onStart();
	}
	View.OnClickListener backListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Leaves the search screen by popping the activity's back stack.
			getActivity().getSupportFragmentManager().popBackStack();
		}
	};
	View.OnClickListener usersListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The pressed drawable marks the chosen tab and the normal drawable the other two.
			SearchFragment.this.users.setBackgroundResource(R.drawable.button_toggle_p);
			SearchFragment.this.tags.setBackgroundResource(R.drawable.button_toggle_n);
			getWallpapers().setBackgroundResource(R.drawable.button_toggle_n);
			resultGroupAddView(searchUsers.getBaseView());
			// Setting the text on all three boxes fires each panel's text watcher, so every panel
			// rebuilds its list for the shared query; each watcher then writes lastText back with
			// the same text.
			searchUsers.getEditText().setText(lastText);
			searchTags.getEditText().setText(lastText);
			searchWallpapers.getEditText().setText(lastText);
		}
	};
	View.OnClickListener tagsListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			SearchFragment.this.tags.setBackgroundResource(R.drawable.button_toggle_p);
			SearchFragment.this.users.setBackgroundResource(R.drawable.button_toggle_n);
			getWallpapers().setBackgroundResource(R.drawable.button_toggle_n);
			resultGroupAddView(searchTags.getBaseView());
			searchUsers.getEditText().setText(lastText);
			searchTags.getEditText().setText(lastText);
			searchWallpapers.getEditText().setText(lastText);
		}
	};
	View.OnClickListener wallpapersListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			searchUsers.getEditText().setText(lastText);
			searchTags.getEditText().setText(lastText);
			searchWallpapers.getEditText().setText(lastText);
			getTags().setBackgroundResource(R.drawable.button_toggle_n);
			getUsers().setBackgroundResource(R.drawable.button_toggle_n);
			getWallpapers().setBackgroundResource(R.drawable.button_toggle_p);
			resultGroupAddView(searchWallpapers.getBaseView());
		}
	};
	/**
	 * Replaces whatever panel the frame held with the given one, so the frame shows one panel at a
	 * time.
	 */
	private void resultGroupAddView(View view){
		getResultGroup().removeAllViews();
		getResultGroup().addView(view);
	}
	/**
	 * Like the other getters here, looks the view up in baseView once and caches it; baseView
	 * itself is inflated on first use.
	 */
	private Button getWallpapers() {
		if(wallpapers == null){
			wallpapers = (Button)getBaseView().findViewById(R.id.wallpapers);
		}
		return wallpapers;
	}
	public FrameLayout getResultGroup(){
		if(resultGroup == null){
			resultGroup = (FrameLayout)getBaseView().findViewById(R.id.viewGroup);
		}
		return resultGroup;
	}
	/**
	 * Inflated without a parent so it can be attached to whichever panel frame needs it.
	 */
	public View getFeedSpinner(){
		if(feed_spinner == null){
			feed_spinner = LayoutInflater.from(getActivity()).inflate(R.layout.feedstate_spinner, null);
		}
		return feed_spinner;
	}
	/**
	 * Starts the spinner image's frame animation only when it is not already running; the cast
	 * assumes the image holds an AnimationDrawable.
	 */
	private void startSpinner(){
		if(spinner == null){
			spinner = (ImageView)getFeedSpinner().findViewById(R.id.feedstatespinner);
		}
		AnimationDrawable ad=(AnimationDrawable)spinner.getDrawable();
		if(!ad.isRunning()){
			ad.start();
		}
	}
	/**
	 * Counterpart of startSpinner: stops the animation only if it is running, so repeated calls
	 * have no further effect.
	 */
	private void stopSpinner(){
		if(spinner == null){
			spinner = (ImageView)getFeedSpinner().findViewById(R.id.feedstatespinner);
		}
		AnimationDrawable ad=(AnimationDrawable)spinner.getDrawable();
		if(ad.isRunning()){
			ad.stop();
		}
	}
	/**
	 * Inflated lazily with no parent so every getter above can call it first; onCreateView returns
	 * this view as the fragment's content.
	 */
	public View getBaseView() {
		if(baseView == null){
			baseView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_search,null);
		}
		return baseView;
	}
	public ImageView getBack() {
		if(back == null){
			back = (ImageView) getBaseView()
					.findViewById(R.id.back);
		}
		return back;
	}
	public Button getUsers() {
		if(users == null){
			users = (Button)getBaseView().findViewById(R.id.users);
		}
		return users;
	}
	public Button getTags() {
		if(tags == null){
			tags = (Button)getBaseView().findViewById(R.id.tags);
		}
		return tags;
	}
	/**
	 * Panel for finding users: with an empty box it lists visited users from Config, with text it
	 * filters followed and visited users locally, and the footer row runs a remote user search.
	 */
	private class Users{
		private View baseView;
		private ImageView clear;
		private EditText editText;
		private ListView mListView;
		private View head;
		private FrameLayout resultGroup;
		private LinearLayout searchForParent;
		private TextView searchTextView;
		/**
		 * True while the search-for footer row is attached to mListView; guards against adding it
		 * twice or removing it when absent.
		 */
		private boolean hasFoot;
		private TextView searchresultTextView;
		public Users() {
			getEditText().setOnEditorActionListener(oeal);
			// historyUsers must be set here, before the adapter below is built from it; its field
			// has no initializer, so nothing resets it after this line.
			historyUsers = Config.getInstance().getUserList();
			getEditText().addTextChangedListener(mTextWatcher);
			getListView().setOnItemClickListener(userOnItemClickListener);
			getClear().setOnClickListener(clearListener);
			adapter = new SearchUsersAdapter(SearchFragment.this, historyUsers);
			getListView().setAdapter(adapter);
			// The panel opens on the visit history list.
			resultGroupAddView(getListView());
		}
		public View getBaseView(){
			if(baseView == null){
				baseView = LayoutInflater.from(getActivity()).inflate(R.layout.searchuser, null);
			}
			return baseView;
		}
		public ImageView getClear() {
			if(clear == null){
				clear = (ImageView)getBaseView().findViewById(R.id.clear);
			}
			return clear;
		}
		public TextView getsearchresultTextView() {
			if(searchresultTextView == null){
				searchresultTextView = (TextView)LayoutInflater.from(getActivity()).inflate(R.layout.searchtextview, null);
			}
			
			return searchresultTextView;
		}
		public EditText getEditText() {
			if(editText == null){
				editText = (EditText)getBaseView().findViewById(R.id.editText);
			}
			// The hint is reapplied on each call, which is how each panel gets its own prompt in
			// the same searchuser layout.
			editText.setHint(R.string.searchauser);
			return editText;
		}
		public ListView getListView(){
			if(mListView == null){
				mListView = (ListView)LayoutInflater.from(getActivity()).inflate(R.layout.searchlistview, null);
				mListView.setSelector(R.drawable.searchitemselector);
			}
			return mListView;
		}
		private LinearLayout getSearchForParent(){
			if(searchForParent == null){
				searchForParent = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.layout_searchfor, null);
			}
			// The click listener is assigned on every call, so the footer always runs this panel's
			// remote search.
			searchForParent.setOnClickListener(searchOnClickListener);
			return searchForParent;
		}
		private TextView getSearchTextView(){
			if(searchTextView == null){
				searchTextView = (TextView)getSearchForParent().findViewById(R.id.searchTextView);
			}
			return searchTextView;
		}
		private void resultGroupAddView(View view){
			// Identity comparison: only the shared spinner view starts the animation, and any
			// other view stops it.
			if(view == getFeedSpinner()){
				startSpinner();
			}else{
				stopSpinner();
			}
			getResultGroup().removeAllViews();
			getResultGroup().addView(view);
		}
		public FrameLayout getResultGroup() {
			if(resultGroup == null){
				resultGroup = (FrameLayout)getBaseView().findViewById(R.id.viewGroup);
			}
			return resultGroup;
		}
		/**
		 * Filters locally, with no remote search: a case-insensitive substring match against each
		 * user's name and user name. Followed users come first, then visited users, and
		 * List.contains (so UserInfo.equals) drops repeats. For example "Jo" becomes "jo" and
		 * matches a name "John".
		 */
		private List<UserInfo> searchFromHistoryAttention(String text){
			// Fetch the followed users once if they are not loaded yet
			if(XMLOperation.getInstance().getAttentions().size() == 0){
				// The fetched list reaches this code only through the callback, which stores it in
				// XMLOperation; the loop below reads getAttentions again rather than using this
				// reply.
				XMLOperation.getInstance().getFollowing(XMLOperation.getInstance().getUser().getUserId(),"1","100",new XMLOperation.getAttentionCallBack() {
					
					@Override
					public void getAttention(List<UserInfo> attentions) {
						// A null reply leaves the stored list as it was, so the next call tries
						// the fetch again while the list is empty.
						if (attentions != null) {
							XMLOperation.getInstance().setAttentions(attentions);
						}
					}
				});
			}
			List<UserInfo> users = new ArrayList<UserInfo>();
			text = text.toLowerCase();
			// The blank check uses the trimmed text, but the loops match the untrimmed text, so
			// leading or trailing spaces must match too; a blank query returns an empty list.
			if(text.trim().length() == 0){
				return users;
				}
			for(UserInfo user : XMLOperation.getInstance().getAttentions()){
				System.out.println(user.getUserName());
				if(user.getName().toLowerCase().contains(text) || user.getUserName().toLowerCase().contains(text)){
					if(!users.contains(user)){
						users.add(user);
					}
				}
			}
			// Visited users are added only when Config supplied a list.
			if(this.historyUsers != null){
				for(UserInfo user : this.historyUsers){
					if(user.getName().toLowerCase().contains(text) || user.getUserName().toLowerCase().contains(text)){
						if(!users.contains(user)){
							users.add(user);
						}
					}
				}
			}
			return users;
		}
		TextView.OnEditorActionListener oeal = new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard action does the same as tapping the footer row; returning false
				// leaves the event unconsumed.
				searchOnClickListener.onClick(getSearchForParent());
				return false;
			}
		};
		TextWatcher mTextWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Records the text for the tab listeners first, including when the box was cleared
				// to empty.
				lastText = s.toString();
				if(editText.getText().length() > 0){
					getClear().setVisibility(View.VISIBLE);
					String query = editText.getText().toString();
					List<UserInfo> users = searchFromHistoryAttention(query);
					// The footer is added before the new adapter is set, an order older ListView
					// versions require for footers.
					if(!hasFoot){
						getListView().addFooterView(getSearchForParent());
						hasFoot = true;
					}
					adapter = new SearchUsersAdapter(SearchFragment.this, users);
					getListView().setAdapter(adapter);
					resultGroupAddView(getListView());
					
					// The footer row shows the searchfor string with the query inserted in quotes.
					getSearchTextView().setText(String.format(getString(R.string.searchfor), "\""+query+"\""));
				}else{
					// An empty box drops the footer, hides the clear button and shows the visit
					// history again.
					if(hasFoot){
						getListView().removeFooterView(getSearchForParent());
						hasFoot =false;
					}
					getClear().setVisibility(View.GONE);
					adapter = new SearchUsersAdapter(SearchFragment.this, historyUsers);
					getListView().setAdapter(adapter);
					resultGroupAddView(getListView());
				}
			}
		};
		private View.OnClickListener searchOnClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the keyboard and shows the shared spinner until the user search answers.
				Util.hideInput(getActivity());
				resultGroupAddView(getFeedSpinner());
				XMLOperation.getInstance().searchUsers(editText.getText().toString(), "", "", new XMLOperation.getAttentionCallBack() {
					
					@Override
					public void getAttention(List<UserInfo> attentions) {
						// A reply that arrives after the fragment has left its activity is
						// ignored, so nothing touches the views of a detached fragment.
						if(!isAdded()){
							return;
						}
						// The footer is removed because the list now shows remote results rather
						// than a local filter.
						if(hasFoot){
							getListView().removeFooterView(getSearchForParent());
							hasFoot =false;
						}
						// A null or empty result shows the not-found text in place of the list.
						if(attentions == null || attentions.size() == 0 ){
							getsearchresultTextView().setText(R.string.nousersfound);
							resultGroupAddView(getsearchresultTextView());
						}else{
							adapter = new SearchUsersAdapter(SearchFragment.this, attentions);
							getListView().setAdapter(adapter);
							resultGroupAddView(getListView());
						}
					}
				});
				
			}
		};
		private View.OnClickListener clearListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text fires the text watcher, which hides this button and restores
				// the history list.
				editText.setText("");
				Util.hideInput(getActivity());
			}
		};
		private AdapterView.OnItemClickListener userOnItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Reads the user at the clicked position from the current adapter, saves it to the
				// visit history, keeping the updated list Config returns, and opens that user's
				// page.
				UserInfo user = adapter.getUsers().get(arg2);
				historyUsers = Config.getInstance().addUser(user);
				Util.addUserInfoFragment(user.getUserName(), SearchFragment.this);
			}
		};
		private List<UserInfo> historyUsers;
		private SearchUsersAdapter adapter;
	}
	/**
	 * Panel for tags, built like Users: local filtering covers only the stored tag history, the
	 * remote search uses searchTag, and this panel's resultGroupAddView never starts or stops the
	 * spinner animation.
	 */
	private class Tags{
		private View baseView;
		private ImageView clear;
		private EditText editText;
		private ListView mListView;
		private FrameLayout resultGroup;
		private LinearLayout searchForParent;
		private TextView searchTextView;
		private boolean hasFoot;
		private TextView searchresultTextView;
		public Tags() {
			getEditText().addTextChangedListener(mTextWatcher);
			getEditText().setOnEditorActionListener(oeal);
			getListView().setOnItemClickListener(tagsOnItemClickListener);
			getClear().setOnClickListener(clearListener);
			// this.historyTags is already set here because field initializers run before the
			// constructor body.
			adapter = new SearchTagAdapter(SearchFragment.this, this.historyTags);
			getListView().setAdapter(adapter);
			resultGroupAddView(getListView());
		}
		public View getBaseView(){
			if(baseView == null){
				baseView = LayoutInflater.from(getActivity()).inflate(R.layout.searchuser, null);
			}
			return baseView;
		}
		public ImageView getClear() {
			if(clear == null){
				clear = (ImageView)getBaseView().findViewById(R.id.clear);
			}
			return clear;
		}
		public TextView getsearchresultTextView() {
			if(searchresultTextView == null){
				searchresultTextView = (TextView)LayoutInflater.from(getActivity()).inflate(R.layout.searchtextview, null);
			}
			return searchresultTextView;
		}
		public EditText getEditText() {
			if(editText == null){
				editText = (EditText)getBaseView().findViewById(R.id.editText);
			}
			editText.setHint(R.string.searchatag);
			return editText;
		}
		public ListView getListView(){
			if(mListView == null){
				mListView = (ListView)LayoutInflater.from(getActivity()).inflate(R.layout.searchlistview, null);
				mListView.setSelector(R.drawable.searchitemselector);
			}
			return mListView;
		}
		private LinearLayout getSearchForParent(){
			if(searchForParent == null){
				searchForParent = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.layout_searchfor, null);
			}
			searchForParent.setOnClickListener(searchOnClickListener);
			return searchForParent;
		}
		private TextView getSearchTextView(){
			if(searchTextView == null){
				searchTextView = (TextView)getSearchForParent().findViewById(R.id.searchTextView);
			}
			return searchTextView;
		}
		private void resultGroupAddView(View view){
			getResultGroup().removeAllViews();
			getResultGroup().addView(view);
		}
		public FrameLayout getResultGroup() {
			if(resultGroup == null){
				resultGroup = (FrameLayout)getBaseView().findViewById(R.id.viewGroup);
			}
			return resultGroup;
		}
		/**
		 * Case-insensitive substring match against each history tag's item; for example "Fit"
		 * becomes "fit" and matches "CrossFit". Blank text returns an empty list and List.contains
		 * drops repeats.
		 */
		private List<Tag> searchFromHistory(String text){
			List<Tag> tags = new ArrayList<Tag>();
			text = text.toLowerCase();
			if(text.trim().length() == 0){
				return tags;
			}
			for(Tag tag : historyTags){
				if(tag.getItem().toLowerCase().contains(text)){
					if(!tags.contains(tag)){
						tags.add(tag);
					}
				}
			}
			return tags;
		}
		TextView.OnEditorActionListener oeal = new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				searchOnClickListener.onClick(getSearchForParent());
				return false;
			}
		};
		TextWatcher mTextWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				lastText = s.toString();
				if(editText.getText().length() > 0){
					getClear().setVisibility(View.VISIBLE);
					String query = editText.getText().toString();
					List<Tag> tags = searchFromHistory(editText.getText().toString());
					// Unlike Users, the list is put in the frame before its footer and adapter
					// change; the footer still goes in before setAdapter.
					resultGroupAddView(getListView());
					if(!hasFoot){
						// mListView is non-null here because getListView ran just above.
						mListView.addFooterView(getSearchForParent());
						hasFoot = true;
					}
					
					adapter = new SearchTagAdapter(SearchFragment.this, tags);
					getListView().setAdapter(adapter);
					getSearchTextView().setText(String.format(getString(R.string.searchfor), "\""+query+"\""));
				}else{
					if(hasFoot){
						// mListView is non-null in this branch because the constructor already
						// created it.
						mListView.removeFooterView(getSearchForParent());
						hasFoot =false;
					}
					getClear().setVisibility(View.GONE);
					adapter = new SearchTagAdapter(SearchFragment.this, historyTags);
					getListView().setAdapter(adapter);
					resultGroupAddView(getListView());
				}
			}
		};
		private View.OnClickListener searchOnClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Util.hideInput(getActivity());
				resultGroupAddView(getFeedSpinner());
				// The reply arrives in tagCallBack and goes through the same attached check,
				// footer removal and not-found handling as the user search.
				XMLOperation.getInstance().searchTag(editText.getText().toString(), new XMLOperation.SearchTagCallBack() {
					
					@Override
					public void tagCallBack(List<Tag> tags) {
						if(!isAdded()){
							return;
						}
						if(hasFoot){
							mListView.removeFooterView(getSearchForParent());
							hasFoot =false;
						}
						if(tags == null || tags.size() == 0 ){
							getsearchresultTextView().setText(R.string.notagfound);
							resultGroupAddView(getsearchresultTextView());
						}else{
							adapter = new SearchTagAdapter(SearchFragment.this, tags);
							getListView().setAdapter(adapter);
							resultGroupAddView(getListView());
						}
					}
				});
			}
		};
		private View.OnClickListener clearListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editText.setText("");
				Util.hideInput(getActivity());
			}
		};
		private AdapterView.OnItemClickListener tagsOnItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Takes the tag at the clicked position, saves it to Config's tag history, keeping
				// the returned list, and opens the tag page with that tag's item and count.
				adapter = (SearchTagAdapter)getListView().getAdapter();
				List<Tag> tags = adapter.getTags();
				historyTags = Config.getInstance().addTag(tags.get(arg2));
				Util.addTagInfoFragment(tags.get(arg2).getItem(), tags.get(arg2).getNum(), SearchFragment.this);
			}
		};
		/**
		 * Initialized with the field declarations, before the constructor body runs.
		 */
		private List<Tag> historyTags = Config.getInstance().getTags();
		private SearchTagAdapter adapter;
		
	}
	/**
	 * Panel for wallpapers: the history list holds earlier query strings, typing shows only the
	 * footer row, and a search fills a second list, resultListView, page by page as the user
	 * scrolls.
	 */
	private class Wallpapers{
		private View baseView;
		private ImageView clear;
		private EditText editText;
		private ListView mListView;
		private ListView resultListView;
		private FrameLayout resultGroup;
		private LinearLayout searchForParent;
		private TextView searchTextView;
		private boolean hasFoot;
		/**
		 * True from the start of a page request until its callback runs; onScroll checks it so
		 * only one page request is in flight at a time.
		 */
		private boolean isLoad;
		private TextView searchresultTextView;
		/**
		 * Adapter for the loaded result pages; null until the first non-null reply, which
		 * getLastId and the append branch rely on.
		 */
		private UserDetailGridAdapter gridAdapter;
		private FeedstateRefersh feedstateRefresh;
		
		/**
		 * Created once with its refresh listener; it sits in the footer of resultListView and
		 * searchWallpaper switches it between showSpinner and showRefresh.
		 */
		public FeedstateRefersh getFeedstateRefresh(){
			if(feedstateRefresh == null){
				feedstateRefresh = new FeedstateRefersh(getActivity());
				feedstateRefresh.setRefreshListener(mRefreshListener);
			}
			return feedstateRefresh;
		}
		public Wallpapers() {
			getEditText().setOnEditorActionListener(oeal);
			getEditText().addTextChangedListener(mTextWatcher);
			getClear().setOnClickListener(clearListener);
			SearchWallpaperAdapter swa = new SearchWallpaperAdapter(SearchFragment.this, this.historyWallpapers);
			getListView().setAdapter(swa);
			getListView().setOnItemClickListener(historyItemClickListener);
			resultGroupAddView(getListView());
			// The refresh widget is wrapped in a FrameLayout and added as a footer before
			// resultListView gets any adapter.
			FrameLayout fl = new FrameLayout(getActivity());
			fl.addView(getFeedstateRefresh()); 
			getResultListView().addFooterView(fl);
			getResultListView().setDivider(null);
		}
		/**
		 * Paging cursor: the id of the last wallpaper loaded so far, or an empty string before any
		 * results.
		 */
		private String getLastId(){
			if(gridAdapter == null){
				return "";
			}
			return gridAdapter.getWallpapers().get(gridAdapter.getWallpapers().size()-1).getId();
		}
		public View getBaseView(){
			if(baseView == null){
				baseView = LayoutInflater.from(getActivity()).inflate(R.layout.searchuser, null);
			}
			return baseView;
		}
		public ImageView getClear() {
			if(clear == null){
				clear = (ImageView)getBaseView().findViewById(R.id.clear);
			}
			return clear;
		}
		public TextView getsearchresultTextView() {
			if(searchresultTextView == null){
				searchresultTextView = (TextView)LayoutInflater.from(getActivity()).inflate(R.layout.searchtextview, null);
			}
			return searchresultTextView;
		}
		public EditText getEditText() {
			if(editText == null){
				editText = (EditText)getBaseView().findViewById(R.id.editText);
			}
			editText.setHint(R.string.searchawallpaper);
			return editText;
		}
		public ListView getListView(){
			if(mListView == null){
				mListView = (ListView)LayoutInflater.from(getActivity()).inflate(R.layout.searchlistview, null);
				mListView.setSelector(R.drawable.searchitemselector);
			}
			return mListView;
		}
		public ListView getResultListView(){
			if(resultListView == null){
				resultListView = (ListView)LayoutInflater.from(getActivity()).inflate(R.layout.searchlistview, null);
				resultListView.setSelector(R.drawable.searchitemselector);
			}
			return resultListView;
		}
		private LinearLayout getSearchForParent(){
			if(searchForParent == null){
				searchForParent = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.layout_searchfor, null);
			}
			searchForParent.setOnClickListener(searchOnClickListener);
			return searchForParent;
		}
		private TextView getSearchTextView(){
			if(searchTextView == null){
				searchTextView = (TextView)getSearchForParent().findViewById(R.id.searchTextView);
			}
			return searchTextView;
		}
		private void resultGroupAddView(View view){
			if(view == getFeedSpinner()){
				startSpinner();
			}else{
				stopSpinner();
			}
			getResultGroup().removeAllViews();
			getResultGroup().addView(view);
		}
		public FrameLayout getResultGroup() {
			if(resultGroup == null){
				resultGroup = (FrameLayout)getBaseView().findViewById(R.id.viewGroup);
			}
			return resultGroup;
		}
		TextView.OnEditorActionListener oeal = new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				searchOnClickListener.onClick(getSearchForParent());
				return false;
			}
		};
		TextWatcher mTextWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				lastText = s.toString();
				if(editText.getText().length() > 0){
					getClear().setVisibility(View.VISIBLE);
					String query = editText.getText().toString();
					// While typing, the history list keeps only the footer row: its new adapter
					// gets an empty list, so no local matches are shown.
					if(!hasFoot){
						getListView().addFooterView(getSearchForParent());
						hasFoot = true;
					}
					SearchWallpaperAdapter swa = new SearchWallpaperAdapter(getParentFragment(), new ArrayList<String>());
					getListView().setAdapter(swa);
					resultGroupAddView(getListView());
					getSearchTextView().setText(String.format(getString(R.string.searchfor), "\""+query+"\""));
				}else{
					if(hasFoot){
						getListView().removeFooterView(getSearchForParent());
						hasFoot =false;
					}
					getClear().setVisibility(View.GONE);
					SearchWallpaperAdapter swa = new SearchWallpaperAdapter(SearchFragment.this, historyWallpapers);
					getListView().setAdapter(swa);
					resultGroupAddView(getListView());
				}
			}
		};
		private View.OnClickListener clearListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// setText fires the watcher, which already restores the history; the adapter is
				// then set once more with the same list.
				getEditText().setText("");
				Util.hideInput(getActivity());
				SearchWallpaperAdapter swa = new SearchWallpaperAdapter(SearchFragment.this, historyWallpapers);
				getListView().setAdapter(swa);
			}
		};
		private View.OnClickListener searchOnClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Util.hideInput(getActivity());
				resultGroupAddView(getFeedSpinner());
				// Starts a fresh search from the first page.
				searchWallpaper(getEditText().getText().toString(),false);
				
			}
		};
		/**
		 * Earlier query strings from Config, loaded by the instance initializer below before the
		 * constructor body runs.
		 */
		private List<String> historyWallpapers;
		
		private AdapterView.OnItemClickListener historyItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions index historyWallpapers directly; setting the text also runs the
				// watcher before the search starts.
				getEditText().setText(historyWallpapers.get(arg2));
				resultGroupAddView(getFeedSpinner());
				searchWallpaper(historyWallpapers.get(arg2),false);
			}
		};
		
		{
			this.historyWallpapers = Config.getInstance().getWallpapers();
		}
		/**
		 * Loads one page of up to 15 wallpapers for query w. With hasMore false it sends an empty
		 * cursor and the reply replaces the results; with hasMore true it sends the last loaded id
		 * and the reply is appended. The other request arguments are passed as they stand.
		 */
		private void searchWallpaper(String w,boolean hasMore){
			String lastId="";
			if(hasMore){
				lastId = getLastId();
			}
			isLoad = true;
			getFeedstateRefresh().showSpinner();
			XMLOperation.getInstance().getNewWallPaper("15", "1", lastId, false, "", "1", w, new XMLOperation.getNewWallPaperCallBack() {
				
				@Override
				public void getWallPaper(NewWallPaper newWallPaper) {
					// The footer and isLoad are reset before the attached check, so a late reply
					// never leaves paging blocked.
					getFeedstateRefresh().showRefresh();
					isLoad = false;
					if(!isAdded()){
						return;
					}
					// Only a null reply shows the not-found text; a reply with an empty page still
					// goes through the list branch.
					if(newWallPaper == null ){
						getsearchresultTextView().setText(R.string.nowllpapersfound);
						resultGroupAddView(getsearchresultTextView());
					}else{
						// A first page (a new search or a refresh) replaces the earlier results.
						if(gridAdapter == null || !hasMore){
							gridAdapter = new UserDetailGridAdapter(newWallPaper.getWallpapers(),SearchFragment.this);
							getResultListView().setAdapter(gridAdapter);
						}else{
							gridAdapter.addWallPaper(newWallPaper.getWallpapers());
						}
						// The scroll listener is set only once a page has arrived, so paging
						// cannot start before there are results.
						getResultListView().setOnScrollListener(scrollListener);
						gridAdapter.setOnItemClickListener(itemClickListener);
						resultGroupAddView(getResultListView());
						// A page shorter than the requested size means there is nothing more to load
						if(newWallPaper.getNum() != null && Integer.parseInt(newWallPaper.getNum()) < 15){
							getFeedstateRefresh().setVisibility(View.GONE);
						}else{
							getFeedstateRefresh().setVisibility(View.VISIBLE);
						}
					}
				}
			});
		}
		private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Loads the next page when no load is running, the footer is shown and fewer than
				// two rows lie below the visible window. For example 17 rows with 12 first and 4
				// visible leave 17 - 16 = 1, so a load starts. totalItemCount includes the footer
				// row.
				if( !isLoad && getFeedstateRefresh().getVisibility() != View.GONE&&totalItemCount - (firstVisibleItem+visibleItemCount) < 2){
				searchWallpaper(getEditText().getText().toString(),true);}
			}
		};
		private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Opening a result records the current query in the wallpaper history, keeping the
				// list Config returns.
				historyWallpapers = Config.getInstance().addWallpaper(getEditText().getText().toString());
				WallPaper wallPaper = gridAdapter.getWallpapers().get(arg2);
				DetailPaperFragment dpf = new DetailPaperFragment();
				dpf.setWallPaper(wallPaper);
				// The detail page is added over this fragment, which is hidden rather than
				// removed, and the back stack entry brings it back.
				getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, dpf).hide(SearchFragment.this).addToBackStack(null).commit();
			}
		};
		private FeedstateRefersh.RefreshListener mRefreshListener = new FeedstateRefersh.RefreshListener() {

			@Override
			public void refresh() {
				// A refresh starts again from the first page of the current query.
				searchWallpaper(getEditText().getText().toString(), false);
			}

		};
	}
	@Override
	public void onDestroy() {
		// Hides the keyboard as the screen goes away.
		Util.hideInput(getActivity());
		super.onDestroy();
	}
}
