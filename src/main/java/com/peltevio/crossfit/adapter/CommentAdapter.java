/*
 * Shows a wallpaper's comments in a list view, working directly on the list that
 * wallpaper.getComments() returns. When the wallpaper has a non-blank description, a synthetic
 * comment with id "-1" is built from it and kept as the last element. Because getView reverses the
 * order, that description shows as the top row. Adding or deleting a comment also rewrites the
 * wallpaper's comment count, which is stored as a string. A delete request goes through
 * XMLOperation.comment, and its callback removes the row unless the server answers "0". The
 * holder's listeners call back into CommentFragment for the input box, profile navigation and the
 * host activity.
 */
package com.peltevio.crossfit.adapter;

import android.content.Intent;
import android.text.Selection;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevio.crossfit.fragment.CommentFragment;
import com.peltevio.crossfit.util.Date;
import com.peltevio.crossfit.util.Util;
import com.peltevio.crossfit.widget.FilterTextView;
import com.peltevio.model.Comment;
import com.peltevio.model.WallPaper;
import com.peltevio.postwallpaper.R;
import com.peltevio.postwallpaper.WebViewActivity;
import com.peltevio.pwhttp.UrlOperation;
import com.peltevio.pwhttp.XMLOperation;
import com.peltevio.pwhttp.XMLOperation.CommentCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private List<Comment> mComments;
	private CommentFragment mCommentFragment;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions headOptions;
	private boolean showIv;
	private Comment firstComment;
	private WallPaper wallpaper;

	public CommentAdapter(CommentFragment cf, WallPaper wallpaper) {
		headOptions = Util.createOption(R.drawable.profile_anonymous_user,
				R.drawable.profile_anonymous_user,
				R.drawable.profile_anonymous_user);
		this.mCommentFragment = cf;
		this.mComments = wallpaper.getComments();
		this.wallpaper = wallpaper;
		// The description row is built here, so it is already the last element before the first
		// draw.
		addFirstComment();
	}

	public void setIv(boolean showIv) {
		this.showIv = showIv;
	}

	/**
	 * A description counts only when trimming leaves at least one character. The synthetic comment
	 * takes the author's avatar and id, and uses the author's user name if present, else the
	 * author's plain name.
	 */
	public void addFirstComment() {
		if (wallpaper.getDescription() != null
				&& wallpaper.getDescription().trim().length() > 0
				&& !wallpaper.getDescription().equals("")) {
			firstComment = new Comment();
			firstComment.setContent(wallpaper.getDescription());
			firstComment.setDate(wallpaper.getDate());
			firstComment.setId("-1");
			if (wallpaper.getAuthor_userName() != null)
				firstComment.setReviewer(wallpaper.getAuthor_userName());
			else
				firstComment.setReviewer(wallpaper.getAuthor_name());
			firstComment.setReviewer_avatar(wallpaper.getAuthor_avatar());
			firstComment.setReviewerId(wallpaper.getAuthor_Id());
			mComments.add(firstComment);
		}
	}

	/**
	 * Uses the same test as addFirstComment, so it tells callers whether a description row is
	 * built.
	 */
	public boolean hasDescription() {
		return wallpaper.getDescription() != null
				&& wallpaper.getDescription().trim().length() > 0
				&& !wallpaper.getDescription().equals("");
	}

	public void removeFirstComment() {
		if (firstComment != null)
			mComments.remove(firstComment);
		firstComment = null;
	}

	public boolean getIv() {
		return showIv;
	}

	public void addComment(Comment comment) {
		mComments.add(0, comment);
		// The count is parsed from text, raised by one and stored back as text, so a non-numeric
		// count makes this throw.
		wallpaper.setComment_num("" + (getCommentNum() + 1));
		notifyDataSetChanged();
	}

	public List<Comment> getComments() {
		return mComments;
	}

	public void removeComment(Comment comment) {
		mComments.remove(comment);
		int commentNum = getCommentNum();
		wallpaper.setComment_num("" + (commentNum - 1));
		notifyDataSetChanged();
	}

	/**
	 * Only this parse is synchronized. The read, change and write in addComment and removeComment
	 * are not done under the lock as one step.
	 */
	public synchronized int getCommentNum() {
		return Integer.parseInt(wallpaper.getComment_num());
	}

	/**
	 * Removing and rebuilding the description after the merge keeps it as the last element, which
	 * is the top row. For example, [C,D] plus [A] becomes [C,D,A], then [C,A], then [C,A,D'],
	 * where D' is a new description comment.
	 */
	public void addComments(List<Comment> comments) {
		mComments.removeAll(comments);
		mComments.addAll(comments);
		removeFirstComment();
		addFirstComment();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mComments.size();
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
		// Mirrors the position onto the list index, so the last element, normally the description,
		// is drawn at position 0.
		Comment comment = mComments.get(getCount() - position - 1);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = holder.getBaseView();
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		holder.update(comment, getCount() - position - 1);
		return convertView;
	}

	/**
	 * One holder is made per inflated row and kept in its tag. Each getter looks up its view once
	 * and then reuses it.
	 */
	public class ViewHolder {
		ImageView head, iv;
		TextView time;
		View baseView;
		FilterTextView content;
		private Button delComment;
		private ImageView report;

		public View getBaseView() {
			if (baseView == null)
				baseView = LayoutInflater.from(mCommentFragment.getActivity())
						.inflate(R.layout.commentitem, null);
			return baseView;
		}

		public ImageView getHead() {
			if (head == null)
				head = (ImageView) getBaseView().findViewById(R.id.head);
			return head;
		}

		public ImageView getIv() {
			if (iv == null)
				iv = (ImageView) getBaseView().findViewById(R.id.iv);
			return iv;
		}

		public ImageView getReport() {
			if (report == null)
				report = (ImageView) getBaseView().findViewById(R.id.report);
			return report;
		}

		public FilterTextView getContent() {
			if (content == null)
				content = (FilterTextView) getBaseView().findViewById(
						R.id.comment);
			// Resetting the movement method on each fetch keeps links in the text tappable after a
			// row is recycled.
			content.setMovementMethod(LinkMovementMethod.getInstance());
			return content;
		}

		public TextView getTime() {
			if (time == null)
				time = (TextView) getBaseView().findViewById(R.id.time);
			return time;
		}

		private Button getDelComment() {
			if (delComment == null)
				delComment = (Button) getBaseView().findViewById(
						R.id.delcomment);
			return delComment;
		}

		public void update(final Comment comment, final int pos) {
			OnClickListener reportListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							mCommentFragment.getActivity(),
							WebViewActivity.class);
					// The report page URL is built from the fixed "2", the signed-in user's name,
					// the comment id and the language string, and is opened in WebViewActivity.
					intent.putExtra(
							"url",
							UrlOperation.reportUrl(
									"2",
									XMLOperation.getInstance()
											.getUser()
											.getUserName(),
									comment.getId(),
									mCommentFragment
											.getString(R.string.lang)));
					mCommentFragment.getActivity().startActivity(
							intent);
				}
			};
			OnClickListener ivClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Your own comment toggles the delete button and swaps the icon. Another
					// user's comment gets an "@name " mention added to the input, with the cursor
					// moved to the end.
					if (comment.getReviewerId().equals(
							XMLOperation.getInstance()
									.getUser()
									.getUserId())) {
						if (getDelComment().getVisibility() != View.VISIBLE) {
							getDelComment().setVisibility(View.VISIBLE);
							getIv().setImageResource(
									R.drawable.comment_glyph_remove_confirm);
						} else {
							getDelComment().setVisibility(View.GONE);
							getIv().setImageResource(
									R.drawable.comment_glyph_remove);
						}
					} else {
						mCommentFragment.addText("@"
								+ comment.getReviewer() + " ");
						Selection.setSelection(
								mCommentFragment.getAutoCompleteTextView()
										.getText(),
								mCommentFragment.getAutoCompleteTextView()
										.getText().length());
					}

				}
			};

			// Closes any delete button left open on this recycled row by an earlier comment.
			getDelComment().setVisibility(View.GONE);
			getTime().setText(
					Date.getDaysBeforeNow(Date.getDate(comment.getDate())));
			getHead().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Util.addUserInfoFragment(comment.getReviewer(),
							mCommentFragment);
					Util.hideInput(mCommentFragment.getActivity());
				}
			});

			if (showIv) {
				getIv().setVisibility(View.VISIBLE);
				if (comment.getReviewerId().equals(
						XMLOperation.getInstance()
								.getUser()
								.getUserId())) {
					getIv().setImageResource(
							R.drawable.comment_glyph_remove);
					getReport().setVisibility(View.GONE);
					// The pinned description (id "-1") is no comment, so it has no delete.
					if (comment.getId().equals("-1"))
						getIv().setVisibility(View.GONE);
				} else {
					getIv().setImageResource(
							R.drawable.comment_glyph_reply);
					// Comments with id "0" get no report icon.
					if (!comment.getId().equals("0"))
						getReport().setVisibility(View.VISIBLE);
					else
						getReport().setVisibility(View.GONE);
				}
			} else {
				getIv().setVisibility(View.GONE);
				getReport().setVisibility(View.GONE);
			}

			getContent().setText(comment.getReviewer(),
					comment.getContent(), mCommentFragment);
			getTime().setText(
					Date.getDaysBeforeNow(Date.getDate(comment.getDate())));
			imageLoader.displayImage(comment.getReviewer_avatar(),
					getHead(), headOptions);
			getIv().setOnClickListener(ivClickListener);
			getReport().setOnClickListener(reportListener);
			getDelComment().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The request sends the wallpaper id, "0", the comment id, "10" and the
					// comment text, and the list changes only in the callback.
					XMLOperation.getInstance().comment(wallpaper.getId(),
							"0",
							comment.getId(),
							"10",
							comment.getContent(),
							new CommentCallBack() {
								@Override
								public void comment(String info) {
									// Removes the comment from the list and lowers the wallpaper's
									// comment count once the server confirms; "0" is a failure.
									if (!"0".equals(info))
										removeComment(comment);
								}
							});
				}
			});
		}
	}
}
