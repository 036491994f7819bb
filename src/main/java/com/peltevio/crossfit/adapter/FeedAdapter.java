/*
 * Binds a list of wallpaper posts to feed rows and sends each tap on a row to a fragment, an
 * activity, an artwork load or a server call. getView gives each row view one Holder, whose
 * getters find and cache child views. Holder.loadData fills the row from one WallPaper: it sizes
 * the picture, picks a mask overlay that matches the artwork size and wires the listeners. Likes
 * change the WallPaper and the list at once and are rolled back when XMLOperation reports failure.
 * The overflow menu leads to collection, blur, download, share, email, report or removal flows,
 * and CollectionItemClickListener and RemoveWallpaperClickListener handle the dialogs that follow.
 * The wallPapers list is the caller's own list, held by reference and changed in place.
 */
package com.peltevio.crossfit.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.fragment.CommentFragment;
import com.peltevio.crossfit.fragment.FullScreenImageFragment;
import com.peltevio.crossfit.fragment.LikeFragment;
import com.peltevio.crossfit.fragment.NewCollectionFragment;
import com.peltevio.crossfit.fragment.UserDetailFragment;
import com.peltevio.crossfit.util.Date;
import com.peltevio.crossfit.util.Util;
import com.peltevio.crossfit.widget.CircleDialogBuilder;
import com.peltevio.crossfit.widget.DialogBuilder;
import com.peltevio.crossfit.widget.DoubleImageView;
import com.peltevio.crossfit.widget.FilterTextView;
import com.peltevio.crossfit.widget.ItemDialogBuilder;
import com.peltevio.crossfit.widget.LikeTextView;
import com.peltevio.listener.DownLoadCallbackListener;
import com.peltevio.model.Collection;
import com.peltevio.model.Collections;
import com.peltevio.model.Comment;
import com.peltevio.model.ResponseCode;
import com.peltevio.model.Size;
import com.peltevio.model.User;
import com.peltevio.model.WallPaper;
import com.peltevio.postwallpaper.MoreActivity;
import com.peltevio.postwallpaper.R;
import com.peltevio.postwallpaper.WebViewActivity;
import com.peltevio.postwallpaper.WelcomeActivity;
import com.peltevio.pwhttp.UrlOperation;
import com.peltevio.pwhttp.XMLOperation;
import com.peltevio.share.BuildItemDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeedAdapter extends BaseAdapter {
    /**
     * Adapter-wide rather than per row: each finished picture load, in any row, rewrites it from
     * the mask drawable picked for that row's artwork size.
     */
    private DisplayImageOptions maskOption;

    /**
     * Avatar options that pass the anonymous-profile drawable for all three resources given to
     * Util.createOption.
     */
    private DisplayImageOptions headOptions;
    /**
     * The caller's list, held by reference; the add, remove and server-removal paths all mutate it
     * directly, so the caller sees every change.
     */
    private List<WallPaper> wallPapers;
    private LayoutInflater inflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Host fragment; its activity and fragment manager supply inflation, strings and toasts, and
     * host every screen opened from a row.
     */
    private Fragment mFragment;
    /**
     * Picture options built with 0 for all three resources; the same object is reused for the
     * set-as-wallpaper and download loads in Holder.onClick.
     */
    private DisplayImageOptions imageOptions;
    /**
     * Optional; when set, a confirmed removal is handed to it instead of being sent to the server
     * by this adapter.
     */
    private RemoveWallpaper removeWallpaper;

    /**
     * The inflater comes from the fragment's activity, so the fragment must already be attached
     * when the adapter is built.
     */
    public FeedAdapter(Context context, ListView listView, Fragment fragment, List<WallPaper> wallPapers) {
        inflater = LayoutInflater.from(fragment.getActivity());
        mFragment = fragment;
        this.wallPapers = wallPapers;
        headOptions = Util.createOption(R.drawable.profile_anonymous_user,
                R.drawable.profile_anonymous_user, R.drawable.profile_anonymous_user);
        imageOptions = Util.createOption(0, 0, 0);

    }

    @Override
    public int getCount() {
        return wallPapers.size();
    }

    public void setRemoveWallpaperListener(RemoveWallpaper removeWallpaper) {
        this.removeWallpaper = removeWallpaper;
    }

    /**
     * Appends only incoming items not already held, compared with WallPaper equality. removeAll
     * trims the argument list itself as a side effect. For example, holding [A, B] and given [B,
     * C] leaves the argument as [C] and the adapter as [A, B, C].
     */
    public void addWallPaper(List<WallPaper> wallPapers) {
        wallPapers.removeAll(this.wallPapers);
        this.wallPapers.addAll(wallPapers);
        notifyDataSetChanged();
    }

    public List<WallPaper> getWallpapers() {
        return this.wallPapers;
    }

    /**
     * Same filtering as addWallPaper, but the new items go in front in their given order: holding
     * [A, B] and given [C, A] gives [C, A, B].
     */
    public void addFirstWallpaper(List<WallPaper> wallPapers) {
        wallPapers.removeAll(this.wallPapers);
        this.wallPapers.addAll(0, wallPapers);
        notifyDataSetChanged();
    }

    /**
     * Removes the first equal item; a wallpaper that is not in the list only causes a redraw.
     */
    public void removeWallpaper(WallPaper wallpaper) {
        this.wallPapers.remove(wallpaper);
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return this.wallPapers.get(position);
    }

    private boolean isOwn(WallPaper wallpaper) {
        // True when the post's author id equals the logged-in user's id from XMLOperation;
        // getAuthor_Id must be non-null because equals is called on it.
        return wallpaper.getAuthor_Id().equals(XMLOperation.getInstance().getUser().getUserId());
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an item's id changes when items are inserted at the front or
        // removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view gets a Holder stored as its tag, and a recycled view gives its Holder
        // back. loadData must therefore reset or hide everything a previous item may have set.
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = holder.getBaseView();
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Any exception while binding, such as a non-numeric comment count, is printed and the row
        // is returned only partly bound.
        try {
            holder.loadData(wallPapers.get(position));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Every change path here, including like toggles and their rollback, ends in this call,
        // which makes the list rebind visible rows through getView.
        super.notifyDataSetChanged();
    }

    private int getMask(Size size) {
        int mask = 0;
        int w = size.getWidth();
        int h = size.getHeight();
        if (w == 640 && h == 960) {
            mask = R.drawable.lockscreen_ip4;
        } else if (w == 640 && h == 1136) {
            mask = R.drawable.lockscreen_ip5;
        } else if (w == 2048 && h == 2048) {
            mask = R.drawable.lockscreen_ipad;
        } else if (w == 1700 && h == 1700) {
            mask = R.drawable.lockscreen_ipad;
        } else if (w == 720 && h == 720) {
            mask = R.drawable.lockscreen_mask_q10;
        } else if (w == 768 && h == 1280) {
            mask = R.drawable.lockscreen_mask_z10;
        } else if (w == 720 && h == 1280) {
            mask = R.drawable.lockscreen_mask_z30;
        } else if (w == 0 || h == 0) {
            mask = 0;
        } else {
            mask = R.drawable.mask_other;
        }
        return mask;
    }

    /**
     * Turns an artwork size into a key for Config.sMask. Branches are tested top to bottom and the
     * first match wins, so 720*1280 gives android_720p, 768*1280 gives android_wvga and 640*960
     * gives ip4. Unlisted and zero sizes give other.
     */
    private String getMaskNameBySize(Size size) {
        String mask = "other";
        int w = size.getWidth();
        int h = size.getHeight();
        if (w == 1080 && h == 1800) {
            mask = "android_mz";
        } else if (w == 768 && h == 1280) {
            mask = "android_wvga";
        } else if (w == 480 && h == 800) {
            mask = "android_wvga";
        } else if (w == 1080 && h == 1920) {
            mask = "android_720p";
        } else if (w == 720 && h == 1280) {
            mask = "android_720p";
        } else if (w == 540 && h == 960) {
            mask = "android_720p";
        } else if (w == 1700 && h == 1700) {
            mask = "ipad";
        } else if (w == 640 && h == 1136) {
            mask = "ip5";
        } else if (w == 2048 && h == 2048) {
            mask = "ipad";
        } else if (w == 640 && h == 960) {
            mask = "ip4";
        } else if (w == 1080 && h == 1920) {
            mask = "wp_720p";
        } else if (w == 720 && h == 1280) {
            mask = "wp_720p";
        } else if (w == 768 && h == 1280) {
            mask = "wp_wvga";
        } else if (w == 480 && h == 800) {
            mask = "wp_wvga";
        } else if (w == 720 && h == 1280) {
            mask = "bb10_z30";
        } else if (w == 768 && h == 1280) {
            mask = "bb10_z10";
        } else if (w == 720 && h == 720) {
            mask = "bb10_q10";
        } else if (w == 0 || h == 0) {
            mask = "other";
        } else {
            mask = "other";
        }
        return mask;
    }

    /**
     * A null name gives null, and a name with no entry in Config.sMask falls back to the other
     * entry. Config.sMask must be non-null whenever a name is passed; loadData checks this before
     * calling.
     */
    private String getMaskPathById(String maskName) {
        String path = null;
        if (maskName == null) {
            path = null;
        } else {
            path = Config.sMask.get(maskName);
            if (path == null) {
                path = Config.sMask.get("other");
            }
        }
        return path;
    }

    /**
     * Chains the two lookups; for example 640*1136 gives the name ip5 and then the ip5 path from
     * Config.sMask.
     */
    private String getMaskPath(Size size) {
        String maskName = getMaskNameBySize(size);
        return getMaskPathById(maskName);
    }

    /**
     * One per row view. Each getter finds its child view on first use and caches it, so later
     * binds skip findViewById. Holder is also the click listener for the like, comment, check-all,
     * download, set-as-wallpaper and like-list views; onClick tells them apart by identity.
     */
    private class Holder implements View.OnClickListener {
        private ImageView head;
        private TextView name;
        private TextView time;
        private FilterTextView des;
        private DoubleImageView doubleImageView;
        private LikeTextView likes;
        private FilterTextView comment1;
        private FilterTextView comment2;
        private FilterTextView comment3;
        private FilterTextView comment4;
        private TextView checkAll;
        private View baseView;
        private Button btn_like;

        /**
         * The item currently bound, set first in loadData. onClick and the full-screen listener
         * read it at tap time, so a recycled row always acts on its newest item.
         */
        private WallPaper wallpaper;
        private Button btn_comment;
        private Button down;
        private Button perfect;
        private Button menu;
        private View commentGroup;
        private View headGroup;
        private View likeGroup;

        public ImageView getMaskImageView() {
            return getDoubleImageView().getMaskImageView();
        }

        /**
         * DoubleImageView supplies the picture, the mask overlay, the loading spinner and the
         * full-screen button used by the getters around it.
         */
        public DoubleImageView getDoubleImageView() {
            if (doubleImageView == null) {
                doubleImageView = (DoubleImageView) getBaseView().findViewById(R.id.imageView);
            }
            return doubleImageView;
        }

        public Button getFullScreenButton() {
            return getDoubleImageView().getButton();
        }

        public ImageView getAnimationImageView() {
            return getDoubleImageView().getAnimationImageView();
        }

        public Button getMenu() {
            if (menu == null)
                menu = (Button) getBaseView().findViewById(R.id.menu);
            return menu;
        }

        private View getHeadGroup() {
            if (headGroup == null) {
                headGroup = getBaseView().findViewById(R.id.r1);
            }
            return headGroup;
        }

        /**
         * Inflates wallpaperdetail once per Holder; every other view getter searches within this
         * view.
         */
        public View getBaseView() {
            if (baseView == null) {
                baseView = inflater.inflate(R.layout.wallpaperdetail, null);
            }
            return baseView;
        }

        public Button getLikeButton() {
            if (btn_like == null)
                btn_like = (Button) getBaseView().findViewById(R.id.btlike);
            return btn_like;
        }

        public Button getDown() {
            if (down == null)
                down = (Button) getBaseView().findViewById(R.id.btdown);
            return down;
        }

        public Button getPerfect() {
            if (perfect == null)
                perfect = (Button) getBaseView().findViewById(R.id.perfect);
            return perfect;
        }

        public View getLikeGroup() {
            if (likeGroup == null)
                likeGroup = getBaseView().findViewById(R.id.likes);
            return likeGroup;
        }

        public Button getCommentButton() {
            if (btn_comment == null) {
                btn_comment = (Button) getBaseView().findViewById(R.id.btcomment);
            }
            return btn_comment;
        }

        public ImageView getHead() {
            if (head == null) {
                head = (ImageView) getBaseView().findViewById(R.id.head);
            }
            return head;
        }

        /**
         * Opens FullScreenImageFragment in the container, hides the feed and passes the drawable
         * the row currently shows. The transaction goes on the back stack, so Back returns to the
         * feed.
         */
        private View.OnClickListener fullScreenOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WelcomeActivity.mTracker.sendView("fullscreen");
                FullScreenImageFragment fsif = new FullScreenImageFragment();
                fsif.setWallpaper(wallpaper);
                fsif.setDrawable(getImageView().getDrawable());
                mFragment.getFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, fsif).addToBackStack(null).hide(mFragment)
                        .commit();
                notifyDataSetChanged();
            }
        };

        public ImageView getImageView() {
            return getDoubleImageView().getmImageView();
        }

        public TextView getCheckAll() {
            if (checkAll == null) {
                checkAll = (TextView) getBaseView().findViewById(R.id.checkAll);
            }
            return checkAll;
        }

        public View getCommentGroup() {
            if (commentGroup == null) {
                commentGroup = getBaseView().findViewById(R.id.des);
            }
            return commentGroup;
        }

        public TextView getName() {
            if (name == null) {
                name = (TextView) getBaseView().findViewById(R.id.aName);
            }
            return name;
        }

        public TextView getTime() {
            if (time == null) {
                time = (TextView) getBaseView().findViewById(R.id.time);
            }
            return time;
        }

        /**
         * LinkMovementMethod is set on every call so that clickable spans in the text respond to
         * taps.
         */
        public LikeTextView getLikes() {
            if (likes == null) {
                likes = (LikeTextView) getBaseView().findViewById(R.id.tv_likes);
            }
            likes.setMovementMethod(LinkMovementMethod.getInstance());
            return likes;
        }

        /**
         * Like the other text getters, this one sets LinkMovementMethod so that clickable spans in
         * the comment text can be tapped.
         */
        public FilterTextView getcomment1() {
            if (comment1 == null) {
                comment1 = (FilterTextView) getBaseView().findViewById(R.id.comment1);
            }
            comment1.setMovementMethod(LinkMovementMethod.getInstance());
            return comment1;
        }

        public FilterTextView getcomment2() {
            if (comment2 == null) {
                comment2 = (FilterTextView) getBaseView().findViewById(R.id.comment2);

            }
            comment2.setMovementMethod(LinkMovementMethod.getInstance());
            return comment2;

        }

        public FilterTextView getcomment3() {
            if (comment3 == null) {
                comment3 = (FilterTextView) getBaseView().findViewById(R.id.comment3);

            }
            comment3.setMovementMethod(LinkMovementMethod.getInstance());
            return comment3;
        }

        public FilterTextView getcomment4() {
            if (comment4 == null) {
                comment4 = (FilterTextView) getBaseView().findViewById(R.id.comment4);

            }
            return comment4;
        }

        public FilterTextView getDes() {
            if (des == null) {
                des = (FilterTextView) getBaseView().findViewById(R.id.tv_des);
            }
            des.setMovementMethod(LinkMovementMethod.getInstance());
            return des;
        }

        /**
         * Shows one comment view per comment, up to four, and the check-all link only when the
         * count exceeds four. For example, 6 shows all four views plus a check-all line for 6, 4
         * shows four and hides check-all, 2 shows the first two, and 0 or a negative count hides
         * them all.
         */
        public void setCommentSize(int size) {
            if (size >= 4) {
                getcomment1().setVisibility(View.VISIBLE);
                getcomment2().setVisibility(View.VISIBLE);
                getcomment3().setVisibility(View.VISIBLE);
                getcomment4().setVisibility(View.VISIBLE);
                if (size > 4) {
                    setCheckAll(size);
                    getCheckAll().setVisibility(View.VISIBLE);
                } else {
                    getCheckAll().setVisibility(View.GONE);
                }
                return;
            } else {

                if (size == 3) {
                    getcomment1().setVisibility(View.VISIBLE);
                    getcomment2().setVisibility(View.VISIBLE);
                    getcomment3().setVisibility(View.VISIBLE);
                    getcomment4().setVisibility(View.GONE);
                } else if (size == 2) {
                    getcomment1().setVisibility(View.VISIBLE);
                    getcomment2().setVisibility(View.VISIBLE);
                    getcomment3().setVisibility(View.GONE);
                    getcomment4().setVisibility(View.GONE);
                } else if (size == 1) {
                    getcomment1().setVisibility(View.VISIBLE);
                    getcomment2().setVisibility(View.GONE);
                    getcomment3().setVisibility(View.GONE);
                    getcomment4().setVisibility(View.GONE);
                } else {
                    getcomment1().setVisibility(View.GONE);
                    getcomment2().setVisibility(View.GONE);
                    getcomment3().setVisibility(View.GONE);
                    getcomment4().setVisibility(View.GONE);
                }
                getCheckAll().setVisibility(View.GONE);
            }

        }

        /**
         * Maps a zero-based list index to its view: 0 gives comment1 and 3 gives comment4. Any
         * other index gives null.
         */
        public FilterTextView getComment(int i) {
            FilterTextView tv = null;

            switch (i + 1) {
                case 1:
                    tv = getcomment1();
                    break;
                case 2:
                    tv = getcomment2();
                    break;
                case 3:
                    tv = getcomment3();
                    break;
                case 4:
                    tv = getcomment4();
                    break;

                default:
                    break;
            }
            return tv;
        }

        /**
         * Fills the views in list order; entries after the fourth are skipped because getComment
         * returns null for them. The list must be non-null, and views past its end are not cleared
         * here.
         */
        public void setComment(List<Comment> comments) {
            for (int i = 0; i < comments.size(); i++) {
                FilterTextView commentView = getComment(i);
                if (commentView != null) {
                    commentView.setText(comments.get(i).getReviewer(), comments.get(i).getContent(), mFragment);
                }
            }
        }

        /**
         * A null time leaves the view's current text as it is.
         */
        public void setTime(String time) {

            if (time != null) {
                getTime().setText(time);
            }
        }

        /**
         * Formats the checkAll string resource with the total as text, so 7 is passed as "7";
         * counts of 3 or less hide the link.
         */
        public void setCheckAll(int commentNum) {
            if (commentNum > 3) {
                getCheckAll().setText(String.format(mFragment.getActivity().getString(R.string.checkAll), commentNum + ""));
                getCheckAll().setVisibility(View.VISIBLE);
            } else {
                getCheckAll().setVisibility(View.GONE);
            }

        }

        /**
         * Text that is empty after trimming hides the view; des must be non-null because it is
         * trimmed.
         */
        public void setDes(String des, String author) {
            if (!des.trim().equals("")) {
                getDes().setText(author, des, mFragment);
                getDes().setVisibility(View.VISIBLE);
            } else {
                getDes().setVisibility(View.GONE);
            }
        }

        /**
         * Shows the likers' names and removes the click listeners, so a recycled row that once
         * showed a like count no longer opens the like list.
         */
        public void setLikeUsers(String likeUser) {
            getLikes().setLikeUsers(likeUser, mFragment);
            getLikes().setVisibility(View.VISIBLE);
            getLikeGroup().setVisibility(View.VISIBLE);
            getLikeGroup().setOnClickListener(null);
            getLikes().setOnClickListener(null);
        }

        /**
         * Shows a count such as 25 followed by the likes string, and makes both the group and the
         * text open LikeFragment through onClick.
         */
        public void setLikes(int likes) {
            getLikes().setLikes(likes + mFragment.getString(R.string.likes));
            getLikeGroup().setVisibility(View.VISIBLE);
            getLikeGroup().setOnClickListener(this);
            getLikes().setOnClickListener(this);
        }

        public void setAuthor(String author) {
            getName().setText(author);
        }

        /**
         * Rebinds the whole row for one wallpaper. It sets the picture size, time, comments,
         * description and author, starts the image loads, then applies like state, listeners and
         * visibility. The comment count string goes through Integer.parseInt, so a non-numeric
         * count throws and getView's catch leaves the rest unbound.
         */
        public void loadData(WallPaper wallPaper) {

            getFullScreenButton().setVisibility(View.VISIBLE);
            setWallPaper(wallPaper);
            ViewGroup.LayoutParams maskParams = getMaskImageView().getLayoutParams();

            // Scales the artwork to the height Util.getSize gives for 512*512 and keeps its aspect
            // ratio. If that height is 512, a 1080*1920 artwork gets width 512 / 1920 * 1080 =
            // 288, so the view is 288*512.
            Size size = Util.getSize(wallPaper.getArtworkSize(), false);
            Size size_512 = Util.getSize("512*512", true);
            Size size_zoom = new Size();
            size_zoom.setHeight(size_512.getHeight());
            size_zoom.setWidth((int) ((float) size_512.getHeight()
                    / size.getHeight() * size.getWidth()));

            // Caps the width at three quarters of the screen width and shrinks the height by the
            // same ratio. On a 720-wide screen the cap is 540: a 2048*1024 artwork first scales to
            // 1024*512, the ratio is 1024 / 540 ≈ 1.896, and the result is 540*270.
            if (size_zoom.getWidth() >= (float) Config.getInstance().getScreen_w() * 3 / 4) {
                float realWidth = (float) Config.getInstance().getScreen_w() * 3 / 4;
                float zoomRatio = (float) size_zoom.getWidth() / realWidth;
                size_zoom.setWidth((int) (realWidth));
                size_zoom.setHeight((int) ((float) size_zoom.getHeight() / zoomRatio));
            }
            // The mask, the picture and DoubleImageView's group all get the same size so the
            // overlay lines up with the picture. The group must carry RelativeLayout params
            // because of the cast above.
            maskParams.width = size_zoom.getWidth();
            maskParams.height = size_zoom.getHeight();
            getMaskImageView().setLayoutParams(
                    maskParams);
            getImageView().setLayoutParams(
                    new FrameLayout.LayoutParams(size_zoom.getWidth(), size_zoom.getHeight()));

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getDoubleImageView().getViewGroup()
                    .getLayoutParams();
            lp.width = size_zoom.getWidth();
            lp.height = size_zoom.getHeight();
            getDoubleImageView().getViewGroup().setLayoutParams(lp);

            setTime(Date.getDaysBeforeNow(Date.getDate(wallPaper.getDate())));

            // 设置评论
            setCommentSize(Integer.parseInt(wallPaper.getComment_num()));

            // 评论列表
            setComment(wallPaper.getComments());

            // 描述
            if (wallPaper.getAuthor_userName() == null) {
                // Without a user name, the author's display name is used both as the description's
                // author and as the name line.
                setDes(wallPaper.getDescription(), wallPaper.getAuthor_name());

                // 用户名
                setAuthor(wallPaper.getAuthor_name());

            } else {
                setDes(wallPaper.getDescription(), wallPaper.getAuthor_userName());

                // 用户名
                setAuthor(wallPaper.getAuthor_userName());

            }

            // Clears the previous item's picture and mask and stops any running spinner before the
            // loads start, so a recycled row does not show old images while the new ones arrive.
            getImageView().setImageBitmap(null);
            getMaskImageView().setImageBitmap(null);
            if (getAnimationImageView().getDrawable() != null) {
                ((AnimationDrawable) getAnimationImageView().getDrawable()).stop();
                getAnimationImageView().setImageDrawable(null);
            }

            // 头像
            imageLoader.displayImage(wallPaper.getAuthor_avatar(), getHead(), headOptions);
            // 壁纸
            imageLoader.displayImage(wallPaper.getImage(), getImageView(), imageOptions,
                    new ImageLoadingListener() {

                        // Starts the feedstate_spinner animation; the drawable is cast to
                        // AnimationDrawable, so that resource must be an animation list.
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            getAnimationImageView().setImageResource(R.drawable.feedstate_spinner);
                            getAnimationImageView().setScaleType(ImageView.ScaleType.CENTER);
                            AnimationDrawable dra = (AnimationDrawable) getAnimationImageView().getDrawable();
                            dra.start();
                        }

                        // On failure the spinner is stopped and removed, and no mask is loaded.
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            if (getAnimationImageView().getDrawable() != null) {
                                ((AnimationDrawable) getAnimationImageView().getDrawable()).stop();
                                getAnimationImageView().setImageDrawable(null);
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

                            maskOption = Util.createOption(getMask(size), getMask(size), getMask(size));
                            String maskId = wallPaper.getMaskId();
                            String maskPath = null;
                            if (TextUtils.isEmpty(maskId) && Config.sMask != null) {
                                maskPath = getMaskPathById(getMaskNameBySize(size));
                                imageLoader.displayImage(maskPath, getMaskImageView(), maskOption);
                            } else if (!TextUtils.isEmpty(maskId) && Config.sMask != null) {
                                maskPath = getMaskPathById(maskId);
                                imageLoader.displayImage(maskPath, getMaskImageView(), maskOption);
                            } else {
                                maskPath = "drawable://" + getMask(size);
                                imageLoader.displayImage(maskPath, getMaskImageView(), maskOption);
                            }

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });

            // Only the exact string 1 counts as liked; getHasLike must be non-null.
            if (wallPaper.getHasLike().equals("1")) {
                getLikeButton().setBackgroundResource(R.drawable.homeitemliked);
            } else {
                getLikeButton().setBackgroundResource(R.drawable.homeitemlike);
            }

            // Holder itself handles these taps. The menu gets a listener bound to this item, and
            // the full-screen button gets the shared listener.
            getCheckAll().setOnClickListener(this);
            getCommentButton().setOnClickListener(this);
            getDown().setOnClickListener(this);
            getPerfect().setOnClickListener(this);
            getMenu().setOnClickListener(new MoreClickListener(wallPaper));
            getLikeButton().setOnClickListener(this);

            getFullScreenButton().setOnClickListener(fullScreenOnClickListener);
            // Hides the comment area when the description is blank and the count string is exactly
            // 0.
            if (wallPaper.getDescription().trim().equals("") && wallPaper.getComment_num().equals("0")) {
                getCommentGroup().setVisibility(View.GONE);
            } else {
                getCommentGroup().setVisibility(View.VISIBLE);
            }

            // The set-as-wallpaper button appears only when Util.isFited accepts the artwork size.
            if (Util.isFited(size)) {
                getPerfect().setVisibility(View.VISIBLE);

            } else {
                getPerfect().setVisibility(View.GONE);
            }
            // The same test done numerically, so a count string such as 00 also hides the group;
            // this second check decides the final visibility.
            if (Integer.parseInt(wallPaper.getComment_num()) < 1
                    && wallPaper.getDescription().trim().equals("")) {
                getCommentGroup().setVisibility(View.GONE);
            } else {
                getCommentGroup().setVisibility(View.VISIBLE);
            }
            int likes = 0;
            try {
                likes = Integer.parseInt(wallPaper.getLike());
            } catch (Exception e) {
            }

            // 1 to 10 likes show the likers' names, and more than 10 show a count. A count of 0 or
            // less, or one that could not be parsed, hides the like area. For example, 7 shows
            // names and 25 shows the count.
            if (likes <= 10 && likes > 0) {
                setLikeUsers(wallPaper.getLikeUser());
            } else if (likes > 10) {
                setLikes(likes);
            } else {
                getLikeGroup().setVisibility(View.GONE);
            }

            // A double tap only likes, never unlikes, an already liked post. A single tap opens
            // the full-screen view the same way the full-screen button does.
            getDoubleImageView().setmDoubleClick(new DoubleImageView.DoubleClick() {

                @Override
                public void doubleClick() {
                    if (!wallPaper.getHasLike().equals("1")) {
                        Holder.this.onClick(getLikeButton());
                    }
                }

                @Override
                public void onClick() {
                    FullScreenImageFragment fsif = new FullScreenImageFragment();
                    fsif.setWallpaper(wallpaper);
                    fsif.setDrawable(getImageView().getDrawable());
                    mFragment.getFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, fsif).addToBackStack(null).hide(mFragment)
                            .commit();
                    notifyDataSetChanged();
                }
            });

            // Tapping the author header opens that author's UserDetailFragment and hides the feed,
            // with the step on the back stack.
            getHeadGroup().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UserDetailFragment udf = new UserDetailFragment();
                    udf.setId(wallPaper.getAuthor_Id());
                    mFragment.getFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, udf).addToBackStack(null).hide(mFragment).commit();
                }

            });
        }

        public void setWallPaper(WallPaper wallpaper) {
            this.wallpaper = wallpaper;
        }

        /**
         * Dispatches by comparing v with each cached view. A view from another Holder never
         * matches, so only this row's views reach a branch.
         */
        @Override
        public void onClick(View v) {
            User user = XMLOperation.getInstance().getUser();
            if (v == getLikeButton()) {
                // An empty session id means nobody is logged in, so the welcome screen opens
                // instead of a like.
                if (user.getSessionId().equals("")) {
                    Intent intent = new Intent(mFragment.getActivity(),
                            WelcomeActivity.class);
                    mFragment.getActivity().startActivity(intent);
                } else {
                    // Likes are refused with a toast while XMLOperation is not on the main host.
                    if (!XMLOperation.isMainHost()) {
                        Util.showToast(mFragment.getActivity(), R.string.standby_host_, Toast.LENGTH_SHORT);
                        return;
                    }
                    // The old background, like users, count and liked flag are saved so that a
                    // failed request can restore them.
                    final Drawable drawable = v.getBackground();
                    // A missing or non-numeric like count is taken as 0, as when the row is bound.
                    int likes = 0;
                    try {
                        likes = Integer.parseInt(wallpaper.getLike());
                    } catch (Exception e) {
                    }
                    // All whitespace is stripped before splitting on commas, because the list is
                    // rebuilt below with comma-and-space separators. An empty string splits to one
                    // empty element, which the check below removes so the list is truly empty.
                    final String likeUsers = wallpaper.getLikeUser()
                            .replaceAll("\\s*", "");
                    final String like = likes + "";
                    final String hasLike = wallpaper.getHasLike();
                    String[] likeUsersArray = likeUsers.split(",");
                    System.out.println();
                    List<String> likeUserList = new ArrayList<String>(
                            Arrays.asList(likeUsersArray));

                    if (likeUserList.size() == 1 && TextUtils.isEmpty(likeUserList.get(0))) {
                        likeUserList.clear();
                    }
                    int likeNum = likes;
                    String way;
                    // Unliking lowers the count, sends way 0 and removes the first entry equal to
                    // the trimmed user name. Liking raises the count, sends way 1, appends the
                    // name and records the id through Config.saveId.
                    if (wallpaper.getHasLike().equals("1")) {
                        likeNum--;
                        way = "0";
                        wallpaper.setHasLike("0");
                        likeUserList.remove(user.getUserName().trim());
                        wallpaper.setLike(likeNum + "");
                    } else {
                        WelcomeActivity.mTracker.sendView("like");
                        way = "1";
                        wallpaper.setHasLike("1");
                        likeUserList.add(user.getUserName().trim());
                        likeNum++;
                        wallpaper.setLike(likeNum + "");
                        Config.getInstance().saveId("like", wallpaper.getId());
                    }
                    // Arrays.toString gives [u1, u2, u3], and dropping the brackets leaves u1, u2,
                    // u3. The whitespace stripping above turns this back into u1,u2,u3 on the next
                    // tap.
                    String users = Arrays.toString(likeUserList.toArray()).trim();
                    users = users.substring(1, users.length() - 1).trim();
                    wallpaper.setLikeUser(users);
                    // The row is redrawn with the new state before the server answers.
                    notifyDataSetChanged();

                    // 请求失败时恢复原来的点赞状态
                    XMLOperation.getInstance().likeWallPaper(wallpaper.getId(), way,
                            new XMLOperation.likeWallpaperCallBack() {
                                @Override
                                public void likeWallpaper(boolean success) {
                                    // On failure the saved values are put back and the list
                                    // redrawn. On success nothing more happens, because the local
                                    // state already matches.
                                    if (!success) {
                                        v.setBackgroundDrawable(drawable);
                                        wallpaper.setLikeUser(
                                                likeUsers);
                                        wallpaper.setLike(like);
                                        wallpaper.setHasLike(hasLike);
                                        notifyDataSetChanged();
                                    }

                                }
                            });
                }
            } else if (v == getCheckAll()) {
                // Opens the full comment list for this wallpaper and hides the feed, with the step
                // on the back stack.
                WelcomeActivity.mTracker.sendView("comment");
                FragmentTransaction transaction = mFragment.getActivity().getSupportFragmentManager()
                        .beginTransaction();
                CommentFragment cf = new CommentFragment();
                transaction.add(R.id.container, cf).hide(mFragment);
                cf.setWallPaper(wallpaper);
                transaction.addToBackStack(null);
                transaction.commit();
            } else if (v == getCommentButton()) {
                WelcomeActivity.mTracker.sendView("comment");
                FragmentTransaction transaction = mFragment.getActivity().getSupportFragmentManager()
                        .beginTransaction();
                CommentFragment cf = new CommentFragment();
                // Same screen as check-all, but with showInput set to true in its arguments.
                Bundle data = new Bundle();
                data.putBoolean("showInput", true);
                cf.setArguments(data);
                transaction.add(R.id.container, cf);
                cf.setWallPaper(wallpaper);
                transaction.addToBackStack(null).hide(mFragment);
                transaction.commit();
            } else if (v == getPerfect()) {
                // Fetches the full artwork through ImageLoader with the listener in SETWALLPAPER
                // mode. The listener is also cast to ImageLoadingProgressListener, so
                // DownLoadCallbackListener must implement both interfaces.
                ImageLoadingListener listener = new DownLoadCallbackListener(
                        mFragment.getActivity(), wallpaper, DownLoadCallbackListener.SETWALLPAPER);
                ImageLoader.getInstance().loadImage(wallpaper.getArtWork(), null,
                        imageOptions, listener,
                        (ImageLoadingProgressListener) listener);
            } else if (v == getDown()) {
                // Same artwork load as set-as-wallpaper, with the listener in DOWNLOAD mode.
                WelcomeActivity.mTracker.sendView("download");
                ImageLoadingListener listener = new DownLoadCallbackListener(
                        mFragment.getActivity(), wallpaper, DownLoadCallbackListener.DOWNLOAD);
                ImageLoader.getInstance().loadImage(wallpaper.getArtWork(), null,
                        imageOptions, listener,
                        (ImageLoadingProgressListener) listener);

            } else if (v == getLikeGroup() || v == getLikes()) {

                // Reached only after setLikes has made this Holder the listener, that is, for more
                // than 10 likes.
                LikeFragment likeF = new LikeFragment();
                likeF.setData(wallpaper);
                FragmentTransaction transaction = mFragment.getActivity().getSupportFragmentManager()
                        .beginTransaction();
                transaction.add(R.id.container, likeF).hide(mFragment);
                transaction.addToBackStack(null);
                transaction.commit();

            }

        }

    }

    /**
     * Handles a choice in the add-to-collection dialog: row 0 is the create-new entry and row n is
     * collection n - 1. The limits come from Collections as strings, and a limit that is null or 0
     * means no limit.
     */
    public static class CollectionItemClickListener implements AdapterView.OnItemClickListener {
        private Collections cs;
        private List<Collection> collections;
        private WallPaper wallpaper;
        private Dialog mDialog;
        Fragment mFragment;

        public CollectionItemClickListener(Fragment fragment, WallPaper wallpaper, Collections cs, Dialog dialog) {
            this.cs = cs;
            this.collections = cs.getCollections();
            this.wallpaper = wallpaper;
            this.mDialog = dialog;
            this.mFragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Null counts stay 0; a non-numeric string throws NumberFormatException out of this
            // handler.
            int addCollectionNum = 0;
            int subscriptionCollectionNum = 0;
            int createCollectionLimited = 0;
            if (cs.getGreateCollectionNum() != null) {
                createCollectionLimited = Integer.parseInt(
                        cs.getGreateCollectionNum());
            }
            if (cs.getSubscriptionCollectionNum() != null) {
                subscriptionCollectionNum = Integer.parseInt(
                        cs.getSubscriptionCollectionNum());
            }
            if (cs.getCollectNum() != null) {
                addCollectionNum = Integer.parseInt(cs.getCollectNum());
            }
            if (position == 0) {
                // 新建Collection
                if (createCollectionLimited <= cs.getCollections().size() && createCollectionLimited != 0) {
                    Util.showToast(mFragment.getActivity(),
                            R.string.created_collection_reached_the_maximum_number,
                            Toast.LENGTH_SHORT);
                    return;
                } else {
                    // Opens NewCollectionFragment with this wallpaper in the container and hides
                    // the host fragment, with the step on the back stack.
                    NewCollectionFragment fragment = new NewCollectionFragment();
                    fragment.setWallpaper(wallpaper);
                    mFragment.getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, fragment).addToBackStack(null)
                            .hide(mFragment).commit();
                }
            } else {
                // Offset by one because row 0 is the create-new entry.
                final Collection collection = collections.get(position - 1);

                int wallpaperNum = Integer.parseInt(
                        collection.getWallpaperNum());
                // A collection already at or over the limit is refused; for example, a limit of 50
                // and 50 wallpapers shows the collection_reached toast.
                if (wallpaperNum >= addCollectionNum
                        && addCollectionNum != 0) {
                    Util.showToast(mFragment.getActivity(), R.string.collection_reached,
                            Toast.LENGTH_SHORT);
                    return;
                } else {
                    // Sends the add request with 1 as its second argument. The result toast
                    // appears only if the host fragment is still attached when the callback runs.
                    XMLOperation.getInstance().addCollection(wallpaper.getId(),
                            "1", collection.getId(),
                            new XMLOperation.SuccessfulCallback() {
                                @Override
                                public void onSuccess(boolean success) {
                                    if (mFragment.isAdded()) {
                                        if (success) {
                                            Util.showToast(
                                                    mFragment.getActivity(),
                                                    R.string.add_to_collection_success,
                                                    Toast.LENGTH_SHORT);
                                        } else {
                                            Util.showToast(
                                                    mFragment.getActivity(),
                                                    R.string.add_to_collection_failed,
                                                    Toast.LENGTH_SHORT);
                                        }
                                    }
                                }

                                @Override
                                public void responeCode(ResponseCode code) {
                                    super.responeCode(code);
                                }

                            });
                }
            }
            // Reached after opening the new-collection screen or sending the add request; the
            // early returns for reached limits leave the dialog open.
            if (mDialog != null) {
                mDialog.dismiss();
            }

        }
    }
    /**
     * Lets the owner of the list take over a confirmed removal; RemoveWallpaperClickListener then
     * skips its own server call.
     */
    public interface RemoveWallpaper {
        public void removeWallpaper(WallPaper wallpaper);
    }

    /**
     * Overflow menu for one wallpaper. It shows six items whose last entry is remove for the
     * user's own post and report for anyone else's, and itemOnClicklistener acts on the chosen
     * index.
     */
    private class MoreClickListener implements View.OnClickListener {
        private WallPaper mWallpaper;
        /**
         * Kept so the item handler can reach the menu dialog that was shown.
         */
        private ItemDialogBuilder idb;

        public MoreClickListener(WallPaper wallpaper) {
            mWallpaper = wallpaper;
        }

        @Override
        public void onClick(View v) {
            // 自己
            String[] items;
            if (isOwn(mWallpaper)) {
                items = new String[6];
                items[0] = mFragment.getString(R.string.add_to_collection);
                items[1] = mFragment.getString(R.string.blur_it);
                items[2] = mFragment.getString(R.string.download_wallpaper);
                items[3] = mFragment.getString(R.string.sharewallpaper);
                items[4] = mFragment.getString(R.string.emailwallpaper);
                items[5] = mFragment.getString(R.string.remove);
            } else {
                items = new String[6];
                items[0] = mFragment.getString(R.string.add_to_collection);
                items[1] = mFragment.getString(R.string.blur_it);
                items[2] = mFragment.getString(R.string.download_wallpaper);
                items[3] = mFragment.getString(R.string.sharewallpaper);
                items[4] = mFragment.getString(R.string.emailwallpaper);
                items[5] = mFragment.getString(R.string.report_inapproriate);
            }

            // A new builder is made on every tap, so each menu reflects the current ownership
            // check.
            idb = new ItemDialogBuilder(mFragment.getActivity());
            idb.setItems(items, itemOnClicklistener);
            idb.create().show();
        }

        /**
         * The index matches the items array. Every artwork load here uses options that cache on
         * disk but not in memory and decode into a mutable bitmap.
         */
        private AdapterView.OnItemClickListener itemOnClicklistener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inMutable = true;
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true)
                        .decodingOptions(option)
                        .build();
                idb.create().dismiss();
                switch (position) {
                    case 0:
                        // Collections need a login. Otherwise a progress dialog stays up until the
                        // user's collections arrive from XMLOperation.listCollection.
                        User user = XMLOperation.getInstance().getUser();
                        if (user.getSessionId().equals("")) {
                            Intent intent = new Intent(mFragment.getActivity(),
                                    WelcomeActivity.class);
                            mFragment.getActivity().startActivity(intent);
                        } else {
                            final CircleDialogBuilder cb = new CircleDialogBuilder(
                                    mFragment.getActivity());

                            cb.create().show();
                            XMLOperation.getInstance().listCollection(
                                    XMLOperation.getInstance().getUser()
                                            .getUserId(),
                                    new XMLOperation.GetCollectionCallback() {

                                        @Override
                                        public void getCollection(Collections cs) {
                                            // The progress dialog is closed first, and a null
                                            // result shows nothing more. Otherwise a collection
                                            // dialog is built, and CollectionItemClickListener
                                            // receives its dialog so it can close it after a
                                            // choice.
                                            cb.create().dismiss();
                                            if (cs != null) {
                                                ItemDialogBuilder idb = BuildItemDialog
                                                        .buildCollectionDialog(cs.getCollections(),
                                                                null,
                                                                mFragment.getActivity());
                                                idb.getListView().setOnItemClickListener(
                                                        new CollectionItemClickListener(mFragment, mWallpaper, cs,
                                                                idb.create()));
                                                idb.create().show();
                                            }

                                        }

                                    });

                        }
                        break;
                    // Blur, download and email all run the same artwork load with a different
                    // DownLoadCallbackListener mode; share in case 3 also requires a login.
                    case 1:
                        ImageLoadingListener listener = new DownLoadCallbackListener(
                                mFragment.getActivity(), mWallpaper, DownLoadCallbackListener.BLURIT);
                        ImageLoader.getInstance().loadImage(mWallpaper.getArtWork(), null,
                                options, listener,
                                (ImageLoadingProgressListener) listener);
                        break;
                    case 2:
                        listener = new DownLoadCallbackListener(
                                mFragment.getActivity(), mWallpaper, DownLoadCallbackListener.DOWNLOAD);
                        ImageLoader.getInstance().loadImage(mWallpaper.getArtWork(), null,
                                options, listener,
                                (ImageLoadingProgressListener) listener);
                        break;
                    case 3:
                        User user2 = XMLOperation.getInstance().getUser();
                        if (user2.getSessionId().equals("")) {
                            Intent intent = new Intent(mFragment.getActivity(),
                                    WelcomeActivity.class);
                            mFragment.getActivity().startActivity(intent);
                        } else {
                            listener = new DownLoadCallbackListener(
                                    mFragment.getActivity(), mWallpaper, DownLoadCallbackListener.SHARE);
                            ImageLoader.getInstance().loadImage(mWallpaper.getArtWork(), null,
                                    options, listener,
                                    (ImageLoadingProgressListener) listener);
                        }
                        break;
                    case 4:
                        listener = new DownLoadCallbackListener(
                                mFragment.getActivity(), mWallpaper, DownLoadCallbackListener.EMAIL);
                        ImageLoader.getInstance().loadImage(mWallpaper.getArtWork(), null,
                                options, listener,
                                (ImageLoadingProgressListener) listener);
                        break;
                    // Index 5 depends on ownership, matching the last menu item built in onClick.
                    case 5:
                        if (!isOwn(mWallpaper)) {
                            // 举报
                            User user1 = XMLOperation.getInstance().getUser();
                            if (user1.getSessionId().equals("")) {
                                Intent intent = new Intent(mFragment.getActivity(),
                                        WelcomeActivity.class);
                                mFragment.getActivity().startActivity(intent);
                            } else {
                                // A report opens WebViewActivity on the URL from
                                // UrlOperation.reportUrl, built from 1, the user name, the
                                // wallpaper id and the lang string.
                                Intent intent = new Intent(mFragment.getActivity(),
                                        WebViewActivity.class);
                                intent.putExtra(
                                        "url",
                                        UrlOperation.reportUrl(
                                                "1",
                                                XMLOperation.getInstance()
                                                        .getUser().getUserName(),
                                                mWallpaper.getId(), mFragment.getString(R.string.lang)));
                                mFragment.getActivity().startActivity(intent);
                            }

                        } else {
                            // 移除该壁纸
                            DialogBuilder dialog = new DialogBuilder(mFragment.getActivity());
                            // Asks for confirmation. The negative button has no listener, and the
                            // positive one removes through RemoveWallpaperClickListener, which
                            // receives the dialog so it can close it.
                            dialog.setNegativeButton(
                                    mFragment.getString(R.string.tip_cancle_remove), null);
                            dialog.setPositiveButton(
                                    mFragment.getString(R.string.tip_remove),
                                    new RemoveWallpaperClickListener(mWallpaper, dialog
                                            .create()));

                            // Bold is applied to the message view before its text is set.
                            dialog.getMessage().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            dialog.setMessage(mFragment
                                    .getString(R.string.tip_remove_wallpaper));
                            dialog.create().show();
                        }
                        break;
                    // Builds the same removal confirmation as the own-post branch of case 5.
                    case 6:
                        // 移除该壁纸
                        DialogBuilder dialog = new DialogBuilder(mFragment.getActivity());
                        dialog.setNegativeButton(
                                mFragment.getString(R.string.tip_cancle_remove), null);
                        dialog.setPositiveButton(
                                mFragment.getString(R.string.tip_remove),
                                new RemoveWallpaperClickListener(mWallpaper, dialog
                                        .create()));

                        dialog.getMessage().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        dialog.setMessage(mFragment
                                .getString(R.string.tip_remove_wallpaper));
                        dialog.create().show();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Confirm handler for removal. It always closes the dialog first. With a RemoveWallpaper
     * listener set, removal is delegated and nothing else happens here; otherwise the server is
     * asked to remove the wallpaper.
     */
    private class RemoveWallpaperClickListener implements View.OnClickListener {
        private WallPaper mWallpaper;
        private Dialog dialog;

        public RemoveWallpaperClickListener(WallPaper wallpaper, Dialog dialog) {
            mWallpaper = wallpaper;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            if (removeWallpaper != null) {
                removeWallpaper.removeWallpaper(mWallpaper);
                return;
            }
            XMLOperation.getInstance().removeWallpaper(mWallpaper.getId(),
                    new XMLOperation.SuccessfulCallback() {
                        @Override
                        public void onSuccess(boolean success) {
                            // On success the item leaves this list and the MoreActivity
                            // user-detail screen, if one exists, and an emptied list pops the
                            // host's back stack. On failure nothing changes.
                            if (success) {
                                FeedAdapter.this.wallPapers.remove(mWallpaper);
                                FeedAdapter.this.notifyDataSetChanged();
                                if (MoreActivity.userDetailFragment != null) {
                                    MoreActivity.userDetailFragment
                                            .removeWallpaper(mWallpaper);
                                }
                                if (getCount() == 0) {
                                    mFragment.getActivity()
                                            .getSupportFragmentManager()
                                            .popBackStack();
                                }
                            }
                        }
                    });
        }

    }
}
