/*
 * Binds a list of WallPaper items to reusable rows, each showing the artwork, an overlay mask, the
 * author's avatar and names, an optional description, and comment and like counts. getView keeps a
 * Holder in each row's tag, and Holder.loadData fills that row. The mask is requested only after
 * the artwork finishes loading. Its path comes from Config.sMask, keyed by the wallpaper's own
 * mask id or by a name picked from the artwork size. The list is held by reference, so the add and
 * remove methods change the caller's list too, and each of them calls notifyDataSetChanged.
 */
package com.peltevio.crossfit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.util.Util;
import com.peltevio.crossfit.widget.FilterTextView;
import com.peltevio.model.Size;
import com.peltevio.model.WallPaper;
import com.peltevio.postwallpaper.R;
import com.peltevio.pwhttp.XMLOperation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class WelcomePinterestAdapter extends BaseAdapter {
    /**
     * Set by reference from the constructor or init, never copied. getCount treats null as empty,
     * but the add, remove and getItem methods dereference it and need a non-null list.
     */
    private List<WallPaper> wallPapers;

    private Fragment mFragment;

    /**
     * Process-wide loader singleton, shared by the artwork, mask and avatar requests of every row.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private DisplayImageOptions headOptions;
    /**
     * Uses 0 for every drawable id, so the artwork rows get no placeholder images.
     */
    private DisplayImageOptions imageOptions;
    /**
     * Rebuilt on each completed artwork load and shared by all rows, so it always holds the
     * options of the most recent load.
     */
    private DisplayImageOptions maskOption;

    private LayoutInflater inflater;

    private boolean hasDownLoad;

    private FeedAdapter.RemoveWallpaper removeWallpaper;

    /**
     * Swaps in a new list reference rather than copying items, then redraws.
     */
    public void init(List<WallPaper> wallPapers) {
        this.wallPapers = wallPapers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return wallPapers == null ? 0 : wallPapers.size();
    }

    public void setRemoveWallpaperListener(FeedAdapter.RemoveWallpaper removeWallpaper) {
        this.removeWallpaper = removeWallpaper;
    }

    /**
     * The inflater comes from the fragment's activity, so the fragment must already be attached
     * when the adapter is built.
     */
    public WelcomePinterestAdapter(Context context, Fragment fragment, List<WallPaper> wallPapers) {
        inflater = LayoutInflater.from(fragment.getActivity());
        mFragment = fragment;
        this.wallPapers = wallPapers;
        headOptions = Util.createOption(R.drawable.profile_anonymous_user, R.drawable.profile_anonymous_user, R.drawable.profile_anonymous_user);
        imageOptions = Util.createOption(0, 0, 0);
    }

    /**
     * Drops from the incoming list every item equal to one already shown, then appends the rest.
     * For example, shown [A,B] plus incoming [B,C] leaves incoming as [C] and the adapter as
     * [A,B,C]. The argument is modified, so it must be a mutable list.
     */
    public void addWallPaper(List<WallPaper> wallpapers) {
        wallpapers.removeAll(wallPapers);
        this.wallPapers.addAll(wallpapers);
        notifyDataSetChanged();
    }

    public List<WallPaper> getWallpapers() {
        return wallPapers;
    }

    /**
     * Same de-duplication as addWallPaper, but the survivors are inserted at the front in their
     * incoming order. For example, shown [A,B] plus incoming [C,A] gives [C,A,B].
     */
    public void addFirstWallpaper(List<WallPaper> wallPapers) {
        wallPapers.removeAll(this.wallPapers);
        this.wallPapers.addAll(0, wallPapers);
        notifyDataSetChanged();
    }

    public void removeWallpaper(WallPaper wallpaper) {
        // List.remove drops only the first element equal to the argument.
        wallPapers.remove(wallpaper);
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return wallPapers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id shifts whenever addFirstWallpaper prepends items or
        // one is removed.
        return position;
    }

    private boolean isOwn(WallPaper wallpaper) {
        // Compares the author name with the logged-in user's name case-insensitively, by
        // lower-casing both sides.
        return wallpaper.getAuthor_name().toLowerCase().equals(XMLOperation.getInstance().getUser().getUserName().toLowerCase());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Recycled rows carry their Holder in the tag, so the child views are looked up only once
        // per row.
        if (convertView != null) {
            holder = (Holder) convertView.getTag();
        } else {

            holder = new Holder();
            convertView = holder.getBaseView();
            convertView.setTag(holder);
        }
        // Any exception while binding is printed and swallowed, so a bad item leaves the row
        // partly filled instead of crashing the list. Fields not reached keep the values from the
        // row's previous item.
        try {
            holder.loadData(wallPapers.get(position));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Caches one row's child views; each getter finds its view on first use, under the root made
     * by getBaseView.
     */
    private class Holder {
        private ImageView pic;
        private ImageView mask;
        private View baseView;
        private ImageView head;
        private TextView userName;
        private TextView name;
        private FilterTextView des;
        private ImageView more;
        private TextView commentNum;
        private TextView likeNum;
        private LinearLayout userInfo;

        public LinearLayout getUserInfo() {
            if (userInfo == null) {
                userInfo = (LinearLayout) getBaseView().findViewById(R.id.userInfo);
            }
            return userInfo;
        }

        public ImageView getPic() {
            if (pic == null) {
                pic = (ImageView) getBaseView().findViewById(R.id.pic);
            }
            return pic;
        }

        public ImageView getMasker() {
            if (mask == null) {
                mask = (ImageView) getBaseView().findViewById(R.id.mask);
            }
            return mask;
        }

        public View getBaseView() {
            if (baseView == null) {
                // Inflated with no parent. Every other getter goes through this method, so the
                // getters can be called in any order.
                baseView = inflater.inflate(R.layout.row_pinterest, null);
            }
            return baseView;
        }

        public ImageView getMore() {
            if (more == null) {
                more = (ImageView) getBaseView().findViewById(R.id.more);
            }
            return more;
        }

        public TextView getLikeNum() {
            if (likeNum == null) {
                likeNum = (TextView) getBaseView().findViewById(R.id.likeNum);
            }
            return likeNum;
        }

        public TextView getCommentNum() {
            if (commentNum == null) {
                commentNum = (TextView) getBaseView().findViewById(R.id.commentNum);
            }
            return commentNum;
        }

        public TextView getUserName() {
            if (userName == null) {
                userName = (TextView) getBaseView().findViewById(R.id.username);
            }
            return userName;
        }

        public TextView getName() {
            if (name == null) {
                name = (TextView) getBaseView().findViewById(R.id.name);
            }
            return name;
        }

        public FilterTextView getDes() {
            if (des == null) {
                des = (FilterTextView) getBaseView().findViewById(R.id.tv_des);
            }
            return des;
        }

        public ImageView getHead() {
            if (head == null) {
                head = (ImageView) getBaseView().findViewById(R.id.head);
            }
            return head;
        }

        public void loadData(final WallPaper wallpaper) {
            // The images are cleared first, so a recycled row does not show the previous item's
            // artwork or mask while the new ones load.
            getMore().setVisibility(View.GONE);
            getPic().setImageBitmap(null);
            getMasker().setImageBitmap(null);

            // Worked example with a 1080 px screen, 5dp = 10 px and 640x1136 artwork: width =
            // (1080 - 40) / 2 = 520 and height = 520 / 640 * 1136 = 923, the artwork's ratio.
            final Size size = Util.getSize(wallpaper.getArtworkSize(), false);
            ViewGroup.LayoutParams lp = getPic().getLayoutParams();
            int px = Util.dip2px(mFragment.getActivity(), 5);
            lp.height = (int) (((Config.getInstance().getScreen_w() - px * 4) / 2f) / (size.getWidth()) * size.getHeight());
            lp.width = (int) (((Config.getInstance().getScreen_w()) - px * 4) / 2f);
            getPic().setLayoutParams(lp);
            // Only onLoadingComplete does work. If the artwork fails or is cancelled, no mask is
            // requested for this row.
            imageLoader.displayImage(wallpaper.getImage(), getPic(), imageOptions, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    maskOption = Util.createOption(getMask(size), getMask(size), getMask(size));
                    String maskPath = null;
                    // With Config.sMask present, an empty mask id falls back to a name derived
                    // from the artwork size; otherwise the wallpaper's own id is looked up. When
                    // Config.sMask is null, maskPath stays null.
                    if (TextUtils.isEmpty(wallpaper.getMaskId()) && Config.sMask != null) {
                        maskPath = getMaskPathById(getMaskNameBySize(size));

                    } else if (!TextUtils.isEmpty(wallpaper.getMaskId()) && Config.sMask != null) {
                        maskPath = getMaskPathById(wallpaper.getMaskId());
                    } else if (Config.sMask != null) {
                        maskPath = "drawable://" + getMask(size);
                    }
                    imageLoader.displayImage(maskPath, getMasker(), maskOption);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }

            });

            // The avatar uses headOptions, which point at the anonymous profile drawable.
            imageLoader.displayImage(wallpaper.getAuthor_avatar(), getHead(), headOptions);
            getUserName().setText(wallpaper.getAuthor_userName());
            getName().setText(wallpaper.getAuthor_name());
            // The description view is hidden when the text is empty, so recycled rows don't keep
            // an old description.
            if (!TextUtils.isEmpty(wallpaper.getDescription())) {
                getDes().setText("", wallpaper.getDescription(), mFragment);
                getDes().setVisibility(View.VISIBLE);

            } else {
                getDes().setVisibility(View.GONE);
            }

            getCommentNum().setText(wallpaper.getComment_num());
            getLikeNum().setText(wallpaper.getLike());

        }
    }

    /**
     * Maps exact artwork dimensions to a bundled mask drawable id. For example, 640x1136 gives
     * lockscreen_ip5 and 1080x1800 gives android_lockscreen_mask_5mp. A zero width or height gives
     * 0, and any unlisted size gives mask_other.
     */
    private int getMask(Size size) {
        int id = R.drawable.lockscreen_mask_q10;
        int width = size.getWidth();
        int height = size.getHeight();
        if (width == 640 && height == 960) {
            id = R.drawable.lockscreen_ip4;

        } else if (width == 640 && height == 1136) {
            id = R.drawable.lockscreen_ip5;

        } else if ((width == 2048 && height == 2048) || (width == 1700 && height == 1700) || (width == 720 && height == 720)) {
            id = R.drawable.lockscreen_mask_q10;

        } else if (width == 768 && height == 1280) {
            id = R.drawable.lockscreen_mask_z10;

        } else if (width == 720 && height == 1280) {
            id = R.drawable.lockscreen_mask_z30;

        } else if (width == 480 && height == 800) {
            id = R.drawable.android_lockscreen_mask_vga;

        } else if (width == 1080 && height == 1800) {
            id = R.drawable.android_lockscreen_mask_5mp;

        } else if (width == 0 || height == 0) {
            id = 0;

        } else {
            id = R.drawable.mask_other;
        }
        return id;
    }

    /**
     * Maps exact dimensions to a key for Config.sMask, and the first matching branch wins. For
     * example, 720x1280 gives "android_720p" and 2048x2048 gives "bb10_q10". Unlisted sizes give
     * "other".
     */
    private String getMaskNameBySize(Size size) {
        String id = "other";
        int width = size.getWidth();
        int height = size.getHeight();
        if (width == 1080 && height == 1800) {
            id = "android_mz";
        } else if (width == 768 && height == 1280) {
            id = "android_wvga";
        } else if (width == 480 && height == 800) {
            id = "android_wvga";
        } else if (width == 1080 && height == 1920) {
            id = "android_720p";
        } else if (width == 720 && height == 1280) {
            id = "android_720p";
        } else if (width == 540 && height == 960) {
            id = "android_720p";
        } else if ((width == 1700 && height == 1700)) {
            id = "bb10_q10";
        } else if (width == 640 && height == 1136) {
            id = "ip5";
        } else if ((width == 2048 && height == 2048)) {
            id = "bb10_q10";
        } else if (width == 640 && height == 960) {
            id = "ip4";
        } else if (width == 1080 && height == 1920) {
            id = "wp_720p";
        } else if (width == 720 && height == 1280) {
            id = "wp_720p";
        } else if (width == 768 && height == 1280) {
            id = "wp_wvga";
        } else if (width == 480 && height == 800) {
            id = "wp_wvga";
        } else if (width == 720 && height == 1280) {
            id = "bb10_z30";
        } else if (width == 768 && height == 1280) {
            id = "bb10_z10";
        } else if (width == 720 && height == 720) {
            id = "bb10_q10";
        } else {
            id = "other";
        }

        return id;
    }

    /**
     * Looks the id up in Config.sMask and retries with "other" when the id has no entry. The
     * result is still null if neither key exists, and a null id returns null without touching the
     * map.
     */
    private String getMaskPathById(String id) {
        if (id == null) {
            return null;
        } else {
            String path = Config.sMask.get(id);
            if (path == null) {
                path = Config.sMask.get("other");
            }
            return path;
        }
    }
}
