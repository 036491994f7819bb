/*
 * Shows the comments on one collection in a list view, using the comment list it was given and
 * holding that list directly. The list is drawn in reverse, so the element at index 0 is the
 * bottom row and a newly added comment appears there. Each row's ViewHolder binds the avatar, the
 * text, the relative time and a side icon. When the signed-in user wrote the comment, the icon
 * opens a delete button. Otherwise the icon puts an @mention into the fragment's input. A
 * confirmed delete removes the comment and lowers the collection's comment count, which is kept as
 * a string. The IFCommentFragment given to the constructor is cast to a support Fragment
 * throughout, so it must be one.
 */
package com.peltevio.crossfit.adapter;

import android.content.Intent;
import android.support.v4.app.Fragment;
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

import com.peltevio.crossfit.fragment.IFCommentFragment;
import com.peltevio.crossfit.util.Date;
import com.peltevio.crossfit.util.Util;
import com.peltevio.crossfit.widget.FilterTextView;
import com.peltevio.model.Collection;
import com.peltevio.model.Comment;
import com.peltevio.postwallpaper.R;
import com.peltevio.postwallpaper.WebViewActivity;
import com.peltevio.pwhttp.UrlOperation;
import com.peltevio.pwhttp.XMLOperation;
import com.peltevio.pwhttp.XMLOperation.CommentCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CollectionCommentAdapter extends BaseAdapter {
	private List<Comment> mComments = new ArrayList<Comment>();
	private IFCommentFragment mCommentFragment;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions headOptions;
	private boolean showIv;
	private Comment firstComment;
	private Collection collection;

	public CollectionCommentAdapter(IFCommentFragment cf, Collection collection, List<Comment> comments) {
		// The anonymous-user drawable is passed in all three slots of Util.createOption, so every
		// avatar without its own image falls back to that one picture.
		headOptions = Util.createOption(R.drawable.profile_anonymous_user, R.drawable.profile_anonymous_user, R.drawable.profile_anonymous_user);
		this.mCommentFragment = cf;
		this.collection = collection;
		// A null argument keeps the empty list, so getCount returns 0 and no row is built.
		if (comments != null)
			mComments = comments;
	}

	public void setIv(boolean showIv) {
		this.showIv = showIv;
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
		// Inserting at index 0 puts the comment at the bottom because getView reverses the order:
		// [A,B] plus C gives [C,A,B], and position 2 maps to index 3-2-1=0, which is C.
		mComments.add(0, comment);
		notifyDataSetChanged();
	}

	public List<Comment> getComments() {
		return mComments;
	}

	public void removeComment(Comment comment) {
		mComments.remove(comment);
		// The count is stored as text, so a non-numeric value makes parseInt throw. The count also
		// drops when the comment was not in the list.
		int commentNum = Integer.parseInt(collection.getCommentNum());
		collection.setCommentNum("" + (commentNum - 1));
		notifyDataSetChanged();
	}

	public void addComments(List<Comment> comments) {
		// Items already present (by equals) are taken out first and then appended, so each is
		// listed once and moves to the end, the top row: [C,A] plus [A,B] gives [C,A,B].
		mComments.removeAll(comments);
		mComments.addAll(comments);
		removeFirstComment();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mComments == null ? 0 : mComments.size();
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
		// Row position is mirrored onto the list index: with 3 comments, position 0 shows index 2
		// and position 2 shows index 0.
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
	 * One holder is made per inflated row and kept in the row's tag, and each getter looks up its
	 * view once inside that row and caches it.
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
				baseView = LayoutInflater.from(((Fragment) mCommentFragment).getActivity()).inflate(R.layout.commentitem, null);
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
				content = (FilterTextView) getBaseView().findViewById(R.id.comment);
			// The movement method is applied on every call so that links inside the comment text
			// respond to taps.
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
				delComment = (Button) getBaseView().findViewById(R.id.delcomment);
			return delComment;
		}

		public void update(final Comment comment, final int pos) {
			OnClickListener reportListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(((Fragment) mCommentFragment).getActivity(), WebViewActivity.class);
					// The report page URL is built from the fixed "2", the signed-in user's name,
					// the comment id and the language string. It is opened in WebViewActivity
					// under the "url" extra.
					intent.putExtra("url", UrlOperation.reportUrl("2", XMLOperation.getInstance().getUser().getUserName(), comment.getId(), ((Fragment) mCommentFragment).getString(R.string.lang)));
					((Fragment) mCommentFragment).getActivity().startActivity(intent);
				}
			};
			OnClickListener ivClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// On your own comment the icon toggles the delete button and swaps the glyph
					// to match. On anyone else's comment it inserts "@name " and puts the cursor
					// at the end of the input.
					if (comment.getReviewerId().equals(XMLOperation.getInstance().getUser().getUserId())) {
						if (getDelComment().getVisibility() != View.VISIBLE) {
							getDelComment().setVisibility(View.VISIBLE);
							getIv().setImageResource(R.drawable.comment_glyph_remove_confirm);
						} else {
							getDelComment().setVisibility(View.GONE);
							getIv().setImageResource(R.drawable.comment_glyph_remove);
						}
					} else {
						mCommentFragment.addText("@" + comment.getReviewer() + " ");
						Selection.setSelection(mCommentFragment.getAutoCompleteTextView().getText(), mCommentFragment.getAutoCompleteTextView().getText().length());
					}

				}
			};
			// Recycled rows may still show a delete button opened on an earlier comment, so it is
			// hidden before binding.
			getDelComment().setVisibility(View.GONE);
			getTime().setText(Date.getDaysBeforeNow(Date.getDate(comment.getDate())));
			getHead().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Util.addUserInfoFragment(comment.getReviewer(), (Fragment) mCommentFragment);
					Util.hideInput(((Fragment) mCommentFragment).getActivity());
				}
			});

			if (showIv) {
				getIv().setVisibility(View.VISIBLE);
				if (comment.getReviewerId().equals(XMLOperation.getInstance().getUser().getUserId())) {
					getIv().setImageResource(R.drawable.comment_glyph_remove);
					getReport().setVisibility(View.GONE);
				} else {
					getIv().setImageResource(R.drawable.comment_glyph_reply);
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

			getContent().setText(comment.getReviewer(), comment.getContent(), (Fragment) mCommentFragment);
			getTime().setText(Date.getDaysBeforeNow(Date.getDate(comment.getDate())));
			imageLoader.displayImage(comment.getReviewer_avatar(), getHead(), headOptions);
			getIv().setOnClickListener(ivClickListener);
			getReport().setOnClickListener(reportListener);
			getDelComment().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button stays disabled until the server callback runs, which stops repeat
					// taps from sending a second request. The callback re-enables it and removes
					// the comment whatever info it returns.
					getDelComment().setEnabled(false);
					XMLOperation.getInstance().commentCollection(comment.getContent(), "0", collection.getId(), comment.getId(), new CommentCallBack() {
						@Override
						public void comment(String info) {
							getDelComment().setEnabled(true);
							removeComment(comment);
						}
					});
				}
			});
		}
	}
}
