/*
 * Shows the comments on a WallPaper in a list stacked from the bottom, with a box for writing a
 * new comment and a header row that loads more. The adapter can hold a description entry as well
 * as comments, counted in getCount, so lastId, checkHasMore and the header check in onCreateView
 * each leave that entry out. onStart loads a first page through loadComment, which passes the
 * XMLOperation reply to CommentAdapter, and the header's load-more callback calls loadComment
 * again, anchored at the last comment id. A sent comment appears at once and is confirmed or
 * removed by the server callback. Focusing the box without a session sends the user to
 * WelcomeActivity.
 */
package com.peltevio.crossfit.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.peltevio.crossfit.adapter.CommentAdapter;
import com.peltevio.crossfit.adapter.UserAdapter;
import com.peltevio.crossfit.util.Date;
import com.peltevio.crossfit.util.Util;
import com.peltevio.crossfit.widget.CommentHead;
import com.peltevio.crossfit.widget.CommentHead.loadMore;
import com.peltevio.model.Comment;
import com.peltevio.model.Comments;
import com.peltevio.model.User;
import com.peltevio.model.WallPaper;
import com.peltevio.postwallpaper.MainActivity;
import com.peltevio.postwallpaper.R;
import com.peltevio.postwallpaper.WelcomeActivity;
import com.peltevio.pwhttp.XMLOperation;
import com.peltevio.pwhttp.XMLOperation.CommentCallBack;
import com.peltevio.pwhttp.XMLOperation.getCommentsCallBack;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * wallPaper must be set through setWallPaper before onCreateView, and its comment_num must be
 * numeric text.
 */
public class CommentFragment extends Fragment implements OnClickListener
,OnFocusChangeListener  {

	private View baseView;
	private Button send;
	private ImageView back;
	private ImageView edit;
	private CommentHead mCommentHead;
	private ListView mListView;
	private AutoCompleteTextView mAutoCompleteTextView;
	private CommentAdapter commentAdapter;
	public WallPaper wallPaper;
	private String num = "100";
	/**
	 * num is the page size sent to the server. total starts one above it so the first loadComment
	 * passes its guard, and each reply then replaces it.
	 */
	private int total = 101;
	private Map<String, String> events = new HashMap<String, String>();

	public CommentFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The hosting activity must be a child of a MainActivity, whose tab bar stays hidden while
		// this screen shows.
		MainActivity parentActivity = (MainActivity) getActivity().getParent();
		parentActivity.setTabWidgetVisibility(View.GONE);
		getBack().setOnClickListener(this);
		getEdit().setOnClickListener(this);
		getSend().setOnClickListener(this);
		// A new CommentHead, wrapped in a FrameLayout, becomes the list header before setAdapter;
		// tapping its load-more runs loadMoreListener.
		mCommentHead = new CommentHead(getActivity());
		FrameLayout fl = new FrameLayout(getActivity());
		fl.addView(mCommentHead);
		getListView().addHeaderView(fl);
		mCommentHead.setLoadMore(loadMoreListener);
		commentAdapter = new CommentAdapter(this,wallPaper);
		getListView().setAdapter(commentAdapter);
		getAutoCompleteTextView().setAdapter(
				new UserAdapter(XMLOperation.getInstance().getAttentions(),
						getActivity()));
		getAutoCompleteTextView().setThreshold(1);
		getAutoCompleteTextView().setOnFocusChangeListener(this);
		// The header shows only while fewer comments are held than comment_num, leaving out the
		// description entry. With 4 entries, one of them the description, and comment_num 5, 3 < 5
		// shows the header.
		int commentCount = Integer.parseInt(wallPaper.getComment_num());
		if (commentAdapter.hasDescription())
		{
			if (commentAdapter.getCount()-1 < commentCount) {
				mCommentHead.setVisibility(View.VISIBLE);
			} else
			{
				mCommentHead.setVisibility(View.GONE);
			}
		}
		if (!commentAdapter.hasDescription())
		{
			if (commentAdapter.getCount() < commentCount) {
				mCommentHead.setVisibility(View.VISIBLE);
			} else
			{
				mCommentHead.setVisibility(View.GONE);
			}
		}
		getListView().setStackFromBottom(true);
		return getBaseView();
	}


	private loadMore loadMoreListener = new loadMore() {

		@Override
		public void callBack() {
			loadComment(false);
		}
	};
	
	private String lastId()
	{
		String lastId = "";
		// The description, when there is one, is the last entry and not a comment.
		int description = commentAdapter != null && commentAdapter.hasDescription() ? 1 : 0;
		// For example, 6 entries with a description anchor at index 4, and an adapter holding only
		// the description returns "".
		if (commentAdapter != null && commentAdapter.getComments().size()>description)
		{
			lastId = commentAdapter.getComments().get(commentAdapter.getComments().size()-1-description).getId();;
		}
		return lastId;
	}

	@Override
	public void onStart() {
		boolean showInput;
		if (getArguments() == null) {
			showInput = false;
		} else {
			showInput = getArguments().getBoolean("showInput", false);
		}
		User user = XMLOperation.getInstance().getUser();
		// A refresh runs unless showInput is set and the user has a session. In that case the box
		// takes focus and the keyboard opens instead.
		if (!showInput || user.getSessionId().equals("")) {
			loadComment(true);
		} else {
			getAutoCompleteTextView().requestFocus();
			((InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE)).showSoftInput(
							getAutoCompleteTextView(), 0);
		}
		// Moves to the last row; with stack-from-bottom this keeps the view at the foot of the
		// list.
		getListView().setSelection(commentAdapter.getCount());
		((MainActivity) getActivity().getParent())
				.setTabWidgetVisibility(View.GONE);
		super.onStart();
	}

	public void setWallPaper(WallPaper wallPaper) {
		this.wallPaper = wallPaper;
	}

	private ImageView getBack() {
		if (back == null) {
			back = (ImageView) getBaseView().findViewById(R.id.back);
		}
		return back;
	}

	/**
	 * Inflated once with no parent and kept, so the getters below all search this one tree, and
	 * later onCreateView calls return the same view.
	 */
	private View getBaseView() {
		if (baseView == null) {
			baseView = LayoutInflater.from(getActivity()).inflate(
					R.layout.comment, null);
		}
		return baseView;
	}

	private ImageView getEdit() {
		if (edit == null) {
			edit = (ImageView) getBaseView().findViewById(R.id.edit);
		}
		return edit;
	}

	private Button getSend() {
		if (send == null) {
			send = (Button) getBaseView().findViewById(R.id.send);
		}
		return send;
	}

	public AutoCompleteTextView getAutoCompleteTextView() {
		if (mAutoCompleteTextView == null) {
			mAutoCompleteTextView = (AutoCompleteTextView) getBaseView()
					.findViewById(R.id.editText);
		}
		return mAutoCompleteTextView;
	}

	private ListView getListView() {
		if (mListView == null) {
			mListView = (ListView) getBaseView().findViewById(R.id.listView);
		}
		return mListView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}



	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			MainActivity.main.setTabWidgetVisibility(View.GONE);
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onDestroy() {
		// Hides the soft keyboard first. removeFirstComment needs the adapter that onCreateView
		// created.
		Util.hideInput(getActivity());
		commentAdapter.removeFirstComment();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Back pops this fragment. Edit and send redirect a user without a session id to
		// WelcomeActivity, and show a toast instead when XMLOperation is not on its main host.
		if (v == getBack()) {
			getActivity().getSupportFragmentManager().popBackStack();
		} else if (v == getEdit()) {
			User user = XMLOperation.getInstance().getUser();
			if (user.getSessionId().equals("")) {
				Intent intent = new Intent(getActivity(), WelcomeActivity.class);
				getActivity().startActivity(intent);
			} else {
				if (!XMLOperation.isMainHost()) {
					Util.showToast(getActivity(), R.string.standby_host_, Toast.LENGTH_SHORT);
				}else{
					// Flips the adapter's iv flag and redraws every row.
					commentAdapter.setIv(commentAdapter.getIv() ? false : true);
					commentAdapter.notifyDataSetChanged();
				}
			}
		} else if (v == getSend()) {

			if (getAutoCompleteTextView().getText().toString().trim().length() == 0) {
				return;
			}
			User user = XMLOperation.getInstance().getUser();
			if (user.getSessionId().equals("")) {
				Intent intent = new Intent(getActivity(), WelcomeActivity.class);
				getActivity().startActivity(intent);
			} else {
				
				if (!XMLOperation.isMainHost()) {
					Util.showToast(getActivity(), R.string.standby_host_, Toast.LENGTH_SHORT);
				}else
				sendComment();
			}
		}
	}

	/**
	 * Builds the local comment with placeholder id "0". A match of @ or # followed by word
	 * characters, '+' or '$' writes a marker under COMMENT, and the # check runs last, so it wins
	 * when both appear.
	 */
	private Comment builderOwnComment() {
		String content = getAutoCompleteTextView().getText().toString();
		String pStr = "@([\\w+$]+)";
		Pattern p = Pattern.compile(pStr);
		Matcher m = p.matcher(content);
		if (m.find()) {
			events.put("COMMENT", "@someone");
		}
		pStr = "#([\\w+$]+)";
		p = Pattern.compile(pStr);
		m = p.matcher(content);
		if (m.find()) {
			events.put("COMMENT", "#_comment");
		}
		final Comment c = new Comment();
		c.setContent(content);
		c.setDate(Date.getNow());
		c.setReviewerId(XMLOperation.getInstance().getUser()
				.getUserId());
		c.setReviewer(XMLOperation.getInstance().getUser()
				.getUserName());
		c.setReviewer_avatar(XMLOperation.getInstance().getUser()
				.getAvatar());
		c.setId("0");
		return c;
	}

	private void sendComment() {
		
		// The comment is shown and the box cleared before the server answers. The callback removes
		// it when the returned id is "0", and otherwise gives it the server's id.
		final Comment c = builderOwnComment();
		commentAdapter.addComment(c);
		getListView().setSelection(commentAdapter.getCount());
		getAutoCompleteTextView().setText("");
		XMLOperation.getInstance().comment(wallPaper.getId(),"1", "", "10", c.getContent(),
				new CommentCallBack() {

					@Override
					public void comment(String id) {
						if (id.equals("0")) {
							commentAdapter.removeComment(c);
						}else{
							c.setId(id);
						}
					}
				});
	}

	/**
	 * Compares the comments held, not counting the description row, with the server total. For
	 * example, 100 < 150 is true.
	 */
	private boolean checkHasMore() {
		return commentAdapter.getCount() - (commentAdapter.hasDescription() ? 1 : 0) < total;
	}

	private void setFooter() {
		if (checkHasMore()) {
			mCommentHead.setVisibility(View.VISIBLE);
		} else {
			mCommentHead.setVisibility(View.GONE);
		}
	}

	/**
	 * refresh true asks for the newest page; false (load-more) is anchored at the last loaded
	 * comment id.
	 */
	private synchronized void loadComment(boolean refresh) {
		// Returns at once, hiding the header, when the page size of 100 is not below the known
		// total.
		if (Integer.parseInt(num) >= total) {
			mCommentHead.setVisibility(View.GONE);
			return;
		}
		mCommentHead.setVisibility(View.VISIBLE);
		mCommentHead.start();
		mCommentHead.setVisibility(View.VISIBLE);
		XMLOperation.getInstance().getComments(num,"1",wallPaper.getId(),refresh ? "" : lastId(),new getCommentsCallBack() {

			@Override
			public void getComments(Comments comments) {
				mCommentHead.stop();
				if (comments != null) {
					// A reply without a count sets total to 0. setFooter then hides the header,
					// and every later loadComment stops at the guard, since 100 >= 0.
					if (comments.getNum() == null)
					{
						total = 0;
					}
					else
					total = Integer.parseInt(comments.getNum());
					commentAdapter.addComments(comments.getComments());
					getListView().setSelection(commentAdapter.getCount());
				}
				setFooter();
			}
		});
	}

	/**
	 * Appends to the typed text. It uses the field directly, so onCreateView must have created it.
	 */
	public void addText(String text) {
		mAutoCompleteTextView.setText(mAutoCompleteTextView.getText() + text);
	}

	/**
	 * Gaining focus with an empty session id opens WelcomeActivity; the focus itself is left as it
	 * is.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			User user = XMLOperation.getInstance().getUser();
			if (user.getSessionId().equals("")) {
				Intent intent = new Intent(getActivity(), WelcomeActivity.class);
				getActivity().startActivity(intent);
			} 
		}
	}

}
