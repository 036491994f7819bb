/*
 * Shows the comment thread of a Collection in a list stacked from the bottom, with a text box for
 * writing a new comment and a header row that pages in more comments. Getter methods build the
 * view and its widgets lazily from one inflated layout and cache them, so onCreateView returns the
 * same view each time. onStart triggers the first load through loadComment, which asks
 * XMLOperation for a page and feeds the reply to CollectionCommentAdapter. The header's load-more
 * callback calls loadComment again, anchored at lastId. Sending adds the comment to the adapter at
 * once, then keeps or removes it when the server answers.
 */
package com.peltevio.crossfit.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.peltevio.crossfit.adapter.CollectionCommentAdapter;
import com.peltevio.crossfit.adapter.UserAdapter;
import com.peltevio.crossfit.util.Date;
import com.peltevio.crossfit.util.Util;
import com.peltevio.crossfit.widget.CommentHead;
import com.peltevio.crossfit.widget.CommentHead.loadMore;
import com.peltevio.model.Collection;
import com.peltevio.model.Comment;
import com.peltevio.model.Comments;
import com.peltevio.model.User;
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
 * collection must be set through setCollection before the view is created, because the adapter,
 * loading and sending all read it.
 */
public class CollectionCommentFragment extends Fragment implements
	OnClickListener, IFCommentFragment {

	private View baseView;
	private Button send;
	private ImageView back;
	private ImageView edit;
	private CommentHead mCommentHead;
	private ListView mListView;
	private AutoCompleteTextView mAutoCompleteTextView;
	private CollectionCommentAdapter commentAdapter;
	public Collection collection;
	/**
	 * num is the page size sent to the server. total starts one above it so the first loadComment
	 * passes its guard, and each reply with a count replaces it.
	 */
	private String num = "100";
	private int total = 101;
	private Map<String, String> events = new HashMap<String, String>();

	public CollectionCommentFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The hosting activity must be a child of a MainActivity. The tab bar is hidden here and
		// again in onStart and onHiddenChanged.
		MainActivity parentActivity = (MainActivity) getActivity().getParent();
		parentActivity.setTabWidgetVisibility(View.GONE);
		getBack().setOnClickListener(this);
		getEdit().setOnClickListener(this);
		getSend().setOnClickListener(this);
		// The header is added once, before the first setAdapter, because older ListView versions
		// reject addHeaderView once an adapter is set; a recreated view keeps it.
		if (mCommentHead == null) {
			mCommentHead = new CommentHead(getActivity());
			FrameLayout fl = new FrameLayout(getActivity());
			fl.addView(mCommentHead);
			getListView().addHeaderView(fl);
			mCommentHead.setLoadMore(loadMoreListener);
		}
		commentAdapter = new CollectionCommentAdapter(this,collection,null);
		getListView().setAdapter(commentAdapter);
		getAutoCompleteTextView().setAdapter(
				new UserAdapter(XMLOperation.getInstance().getAttentions(),
						getActivity()));
		getAutoCompleteTextView().setThreshold(1);
		// The header is hidden while the adapter is empty. loadComment shows it during a fetch,
		// and setFooter decides afterwards.
		if (commentAdapter.getCount() == 0) {
			mCommentHead.setVisibility(View.GONE);
		} else
		{
			mCommentHead.setVisibility(View.VISIBLE);
		}
		// Stacking from the bottom, together with setSelection(getCount()) after each change,
		// keeps the view on the last row.
		getListView().setStackFromBottom(true);
		return getBaseView();
	}


	private loadMore loadMoreListener = new loadMore() {

		@Override
		public void callBack() {
			loadComment(false);
		}
	};
	
	/**
	 * Returns the id of the adapter's last comment as the paging anchor. With no adapter or no
	 * comments it returns "", the same empty anchor a refresh sends.
	 */
	private String lastId()
	{
		String lastId = "";
		if (commentAdapter != null && commentAdapter.getComments().size()>0)
		{
			lastId = commentAdapter.getComments().get(commentAdapter.getComments().size()-1).getId();;
		}
		return lastId;
	}

	@Override
	public void onStart() {
		// With showInput set, the screen opens ready to type and skips the initial load. A restart
		// keeps the comments already loaded.
		boolean showInput;
		if (getArguments() == null) {
			showInput = false;
		} else {
			showInput = getArguments().getBoolean("showInput", false);
		}
		if (showInput) {
			getAutoCompleteTextView().requestFocus();
			((InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE)).showSoftInput(
							getAutoCompleteTextView(), 0);
		} else if (commentAdapter.getCount() == 0) {
			loadComment(true);
		}
		getListView().setSelection(commentAdapter.getCount());
		((MainActivity) getActivity().getParent())
				.setTabWidgetVisibility(View.GONE);
		super.onStart();
	}

	public void setCollection(Collection collection) {
		this.collection = collection;
	}

	private ImageView getBack() {
		if (back == null) {
			back = (ImageView) getBaseView().findViewById(R.id.back);
		}
		return back;
	}

	/**
	 * Inflated once with no parent and kept, so every getter below searches this same tree and the
	 * tree is reused if the fragment's view is created again.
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

	/**
	 * Hides the soft keyboard before the fragment goes. removeFirstComment uses the adapter that
	 * onCreateView created, so onCreateView must have run.
	 */
	@Override
	public void onDestroy() {
		Util.hideInput(getActivity());
		commentAdapter.removeFirstComment();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Back pops this fragment off the back stack. Edit and send both send a user with an empty
		// session id to WelcomeActivity, and show a toast instead when XMLOperation is not on its
		// main host.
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
					commentAdapter.setIv(commentAdapter.getIv() ? false : true);
					commentAdapter.notifyDataSetChanged();
				}
			}
		} else if (v == getSend()) {

			// Blank or whitespace-only text is ignored before any login check.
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
		
		final Comment comment = builderOwnComment();
		// commentNum is kept as a string and must parse as an integer; "4" becomes "5".
		collection.setCommentNum((Integer.parseInt(collection.getCommentNum())+1)+"");
		// The comment is shown and the box cleared before the request returns.
		commentAdapter.addComment(comment);

		getListView().setSelection(commentAdapter.getCount());
		getAutoCompleteTextView().setText("");
		XMLOperation.getInstance().commentCollection( comment.getContent(), "1",collection.getId(), "",
				new CommentCallBack() {

					@Override
					public void comment(String id) {
						System.out.println("ID>>>>" + id);
						// An id of "0" means the server did not store the comment, so its row is
						// removed; any other id replaces the placeholder "0".
						if (id.equals("0")) {
							commentAdapter.removeComment(comment);
						}else{
							comment.setId(id);
						}
					}
				});
	}

	/**
	 * More comments exist while the adapter holds fewer than the server total, for example 100 of
	 * 150.
	 */
	private boolean checkHasMore() {
		return commentAdapter.getCount() < total;
	}

	private void setFooter() {
		if (checkHasMore()) {
			mCommentHead.setVisibility(View.VISIBLE);
		} else {
			mCommentHead.setVisibility(View.GONE);
		}
	}

	/**
	 * Stops early and hides the header once the page size reaches the known total. With num 100,
	 * the initial total of 101 lets the first call through, but a reply giving a total of 40
	 * blocks every later call. refresh false anchors the request at lastId.
	 */
	private synchronized void loadComment(boolean refresh) {
		if (Integer.parseInt(num) >= total) {
			mCommentHead.setVisibility(View.GONE);
			return;
		}
		String lastId = "";
		if (!refresh)
		{
			lastId = lastId();
		}
		mCommentHead.setVisibility(View.VISIBLE);
		mCommentHead.start();
		mCommentHead.setVisibility(View.VISIBLE);
		XMLOperation.getInstance().getCollectionComment(collection.getId(),"1",num,lastId,new getCommentsCallBack() {

			@Override
			public void getComments(Comments comments) {
				mCommentHead.stop();
				// A null reply, or one without a count, leaves total and the list unchanged. The
				// spinner is stopped and the header re-evaluated either way.
				if (comments != null && comments.getNum() != null) {
					total = Integer.parseInt(comments.getNum());
					commentAdapter.addComments(comments.getComments());
					getListView().setSelection(commentAdapter.getCount());
				}
				setFooter();
			}
		});
	}

	@Override
	public void addText(String text) {
		// Appends to the current text. It reads the field directly, so getAutoCompleteTextView
		// must already have run, as it does in onCreateView.
		mAutoCompleteTextView.setText(mAutoCompleteTextView.getText() + text);
	}

}
