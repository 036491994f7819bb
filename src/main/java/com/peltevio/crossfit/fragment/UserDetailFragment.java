/*
 * Shows one user's profile: a header with avatar, counts, bio and follow state, above a single
 * list that shows that user's wallpapers as a grid or a feed, or their collections. onCreateView
 * wires the views and listeners and selects the grid. onResume then calls refreshUserInfo, which
 * looks the user up by name or id and passes the result to bindData. bindData fills the header and
 * starts loadWallPaper, whose callback either replaces or appends wallpapers in the adapter for
 * the current tab. The shared state is curTab, the wallpaper list, the three adapters, totalCount
 * and isLoad. The host must call setUserName, setUser or setId before the view is created, because
 * isOwn reads them there.
 */
package com.peltevio.crossfit.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltevio.crossfit.adapter.FeedAdapter;
import com.peltevio.crossfit.adapter.UserDetailCollectionAdapter;
import com.peltevio.crossfit.adapter.UserDetailGridAdapter;
import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.dir.Dir;
import com.peltevio.crossfit.util.Util;
import com.peltevio.crossfit.widget.CFListView;
import com.peltevio.crossfit.widget.DialogBuilder;
import com.peltevio.crossfit.widget.FeedstateRefersh;
import com.peltevio.crossfit.widget.GridLongClickDialog;
import com.peltevio.crossfit.widget.ItemDialogBuilder;
import com.peltevio.model.Collection;
import com.peltevio.model.Collections;
import com.peltevio.model.NewWallPaper;
import com.peltevio.model.Subscribe;
import com.peltevio.model.User;
import com.peltevio.model.UserInfo;
import com.peltevio.model.WallPaper;
import com.peltevio.postwallpaper.MainActivity;
import com.peltevio.postwallpaper.R;
import com.peltevio.postwallpaper.WebViewActivity;
import com.peltevio.postwallpaper.WelcomeActivity;
import com.peltevio.pwhttp.UrlOperation;
import com.peltevio.pwhttp.XMLOperation;
import com.peltevio.pwhttp.XMLOperation.GetCollectionCallback;
import com.peltevio.pwhttp.XMLOperation.SuccessfulCallback;
import com.peltevio.pwhttp.XMLOperation.getAttentionCallBack;
import com.peltevio.pwhttp.XMLOperation.getNewWallPaperCallBack;
import com.peltevio.pwhttp.XMLOperation.removeAvatarCallBack;
import com.peltevio.share.BuildItemDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The collection adapter reports taps on collections back through onClick and onLongClick, so this
 * class is registered as its action listener whenever the collection tab builds that adapter.
 */
public class UserDetailFragment extends Fragment implements UserDetailCollectionAdapter.OnActionListener
{
    /**
     * Each view field stays null until its getter finds the view inside baseView and caches it, so
     * code should go through the getters rather than read the fields directly.
     */
    private ImageView back, more, head, search;

    private View baseView;

    private View header;

    private TextView title, name, signature, webSites, postCount, followers, following;

    private TextView editprofile;

    private TextView emptyView;

    private Button collectionButton, followButton, followingButton, followenable, gridButton, listButton;

    private CFListView listView;

    private FeedstateRefersh feedstateRefresh;

    /**
     * Set by setUser, or by bindData from the first search result. followListener and
     * followingListener read it without a null test, so onCreateView keeps the follow buttons
     * unclickable until bindData has set it.
     */
    private UserInfo user;

    private View followerNum_btn, followingNum_btn, postsNum_btn;

    private LinearLayout titleBar;

    /**
     * These flags are read only in onCreateView, so the setters below have an effect only when
     * they are called before the view is created.
     */
    private boolean hideBack, showSearch, showMenu;

    public ImageView getSearch()
    {
        if (search == null)
        {
            search = (ImageView) getBaseView().findViewById(R.id.search);
        }
        return search;
    }

    public LinearLayout getTitleBar()
    {
        if (titleBar == null)
        {
            titleBar = (LinearLayout) getBaseView().findViewById(R.id.titlebar);
        }
        return titleBar;
    }

    /**
     * Built only for the owner's own profile in onCreateView. headListener is attached only in
     * that case, so it never sees this field as null.
     */
    private ItemDialogBuilder mItemDialogBuilder;

    /**
     * The list last handed to a grid or feed adapter. setAdapter replaces the reference, and
     * addWallpaper and removeWallpaper edit it in place.
     */
    private List<WallPaper> wallpaper = new ArrayList<WallPaper>();

    /**
     * Labels for the avatar dialog. Their order must match the position switch in
     * itemClickLitener: 0 removes the avatar, 1 opens the camera and 2 opens the gallery.
     */
    private String[] items = null;

    private int pages = 1;

    /**
     * The server's total for this user, taken from getNum and moved by one in addWallpaper and
     * removeWallpaper. The scroll listener compares it with num to decide whether more pages may
     * exist.
     */
    private int totalCount = 0;

    /**
     * True from the start of a wallpaper request until its callback runs. While it is set, the
     * scroll listener does not start another load.
     */
    private boolean isLoad = false;

    /**
     * Sent as the count argument of the wallpaper request, and parsed by the scroll listener to
     * compare with totalCount.
     */
    private String num = "15";

    /**
     * Created once, with mRefreshListener attached. bindData puts it in the list footer, where it
     * shows a spinner while a load is running.
     */
    public FeedstateRefersh getFeedstateRefresh()
    {
        if (feedstateRefresh == null)
        {
            feedstateRefresh = new FeedstateRefersh(getActivity());
            feedstateRefresh.setRefreshListener(mRefreshListener);
        }
        return feedstateRefresh;
    }

    /**
     * Assigned in onCreateView and used by bindData to load the avatar, so bindData depends on
     * onCreateView having run first.
     */
    private DisplayImageOptions options;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * The collections from the last collection-tab fetch. The delete flow in onLongClick removes
     * entries from this object before notifying collectionAdapter, which was built over the same
     * object.
     */
    private Collections mCollections;

    /**
     * A non-empty id makes isOwn compare ids rather than names. refreshUserInfo uses the id only
     * when userName is empty.
     */
    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * 0 is the grid, 1 is the feed list and 2 is collections. Asynchronous callbacks check this
     * value so that a late answer does not replace the adapter of a tab the user has since left.
     */
    private int curTab = 0;

    /**
     * The text is set again on every call, so a caller always gets the collection message even if
     * the view's text was changed elsewhere.
     */
    public TextView getCollectionEmptyView()
    {
        if (collectionEmpty == null)
        {
            collectionEmpty = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.textview, null);
        }
        collectionEmpty.setText(R.string.there_is_no_collection);
        return collectionEmpty;
    }

    /**
     * Guards the start of a request in loadWallPaper, so two callers cannot interleave the tab
     * check, the footer update and the isLoad flag.
     */
    private Object lock = new Object();

    /**
     * Created hidden and black. bindData adds it to the footer next to the spinner, and the tab
     * handlers and load callbacks toggle it when nothing has been loaded.
     */
    public TextView getEmptyView()
    {
        if (emptyView == null)
        {
            emptyView = new TextView(getActivity());
            emptyView.setText(R.string.no_wallpaper_yet);
            emptyView.setVisibility(View.GONE);
            emptyView.setTextColor(Color.BLACK);
            emptyView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        return emptyView;

    }

    public ImageView getMore()
    {
        if (more == null)
        {
            more = (ImageView) getBaseView().findViewById(R.id.more);
        }
        return more;
    }

    private TextView collectionEmpty;

    /**
     * Inflated once with no parent. onCreateView adds it as the list header.
     */
    public View getHeader()
    {
        if (header == null)
        {
            header = LayoutInflater.from(getActivity()).inflate(R.layout.userdetailhead, null);
        }
        return header;
    }

    public Button getCollectionButton()
    {
        if (collectionButton == null)
        {
            collectionButton = (Button) getBaseView().findViewById(R.id.collection);
        }
        return collectionButton;
    }

    /**
     * One handler for the three view-mode buttons. onCreateView and addCollection also call it
     * directly. Each branch sets curTab first, so any callback still in flight sees the new tab,
     * and then updates the three button backgrounds.
     */
    OnClickListener listener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Feed mode builds a new FeedAdapter over the current list every time, so switching
            // back and forth always shows what is already loaded without a new request.
            if (v == getListButton())
            {
                WelcomeActivity.mTracker.sendView("userpage_list");
                curTab = 1;
                getFeedstateRefresh().setVisibility(View.GONE);
                getListButton().setBackgroundResource(R.drawable.list_s);
                getGridButton().setBackgroundResource(R.drawable.viewmode_grid);
                getCollectionButton().setBackgroundResource(R.drawable.viewmode_collection_default);
                if (wallpaper != null)
                {
                    listAdapter = new FeedAdapter(getActivity(), getListView(), UserDetailFragment.this,
                            wallpaper);
                    getListView().setAdapter(listAdapter);
                    getEmptyView().setVisibility(View.GONE);
                }
                else
                {
                    // An empty id from getLastId means no adapter holds any wallpaper, so the
                    // empty message is correct only in that case.
                    if (getLastId().equals(""))
                    {
                        getEmptyView().setVisibility(View.VISIBLE);
                    }
                }

            }
            else if (v == getGridButton())
            {
                WelcomeActivity.mTracker.sendView("userpage_grid");
                curTab = 0;
                getFeedstateRefresh().setVisibility(View.GONE);
                getListButton().setBackgroundResource(R.drawable.viewmode_list);
                getGridButton().setBackgroundResource(R.drawable.gridselector);
                getCollectionButton().setBackgroundResource(R.drawable.viewmode_collection_default);
                if (wallpaper != null)
                {
                    // Every new grid adapter needs the long-click listener attached again, because
                    // the listener lives on the adapter and not on the list view.
                    gridAdapter = new UserDetailGridAdapter(wallpaper, UserDetailFragment.this);
                    getListView().setAdapter(gridAdapter);
                    getEmptyView().setVisibility(View.GONE);
                    gridAdapter.setOnItemLongClickListener(gridViewOnItemLongClick);
                }
                else
                {
                    if (getLastId().equals(""))
                    {
                        getEmptyView().setVisibility(View.VISIBLE);
                    }
                }
            }
            else if (v == getCollectionButton())
            {
                // The adapter is cleared first, so the wallpapers disappear while the collections
                // load, and loadWallPaper will refuse to run while curTab is 2.
                curTab = 2;
                getListView().setAdapter(null);
                getCollectionButton().setBackgroundResource(R.drawable.viewmode_collection_selete);
                getGridButton().setBackgroundResource(R.drawable.viewmode_grid);
                getListButton().setBackgroundResource(R.drawable.viewmode_list);
                getEmptyView().setVisibility(View.GONE);
                // Before bindData has supplied the user there is no id to ask for, so the tab
                // stays empty with no spinner.
                if (user != null)
                {
                    getFeedstateRefresh().setVisibility(View.VISIBLE);
                    getFeedstateRefresh().showSpinner();
                    XMLOperation.getInstance().listCollection(user.getUserid(),
                            new GetCollectionCallback()
                            {

                                @Override
                                public void getCollection(Collections collections)
                                {
                                    if (collections != null)
                                    {
                                        mCollections = collections;
                                        collectionAdapter = new UserDetailCollectionAdapter(
                                                UserDetailFragment.this, collections);
                                        collectionAdapter.setActionListener(UserDetailFragment.this);
                                        // The adapter is kept even if the user has left the tab,
                                        // but it is shown and the spinner hidden only if
                                        // collections is still the current tab.
                                        if (curTab == 2)
                                        {
                                            getListView().setAdapter(collectionAdapter);
                                            getFeedstateRefresh().setVisibility(View.GONE);
                                        }
                                    }

                                    // This runs whatever the current tab is, and it sets the
                                    // shared empty view's text to the collection message.
                                    if (collections == null || collectionAdapter == null
                                            || collectionAdapter.getCount() == 0)
                                    {
                                        getEmptyView().setText(R.string.there_is_no_collection);
                                        getEmptyView().setVisibility(View.VISIBLE);
                                    }

                                }
                            });

                }
            }
        }

    };

    private Button getGridButton()
    {
        if (gridButton == null)
        {
            gridButton = (Button) getBaseView().findViewById(R.id.grid);
        }
        return gridButton;
    }

    private Button getListButton()
    {
        if (listButton == null)
        {
            listButton = (Button) getBaseView().findViewById(R.id.list);
        }
        return listButton;
    }

    /**
     * Works like a tap on the collection button: it switches to that tab and fetches the
     * collections again, for example after one is added.
     */
    public void addCollection()
    {
        listener.onClick(getCollectionButton());
    }

    public void setHideBack(boolean hideBack)
    {
        this.hideBack = hideBack;
    }

    public void setShowSearch(boolean showSearch)
    {
        this.showSearch = showSearch;
    }

    public void setShowMenu(boolean showMenu)
    {
        this.showMenu = showMenu;
    }

    public boolean isHideBack()
    {
        return hideBack;
    }

    public boolean isShowSearch()
    {
        return showSearch;
    }

    public boolean isShowMenu()
    {
        return showMenu;
    }

    /**
     * These getters expose the private listeners so that other code can attach the same behaviour
     * to its own views.
     */
    public OnClickListener getBackListener()
    {
        return backListener;
    }

    public OnClickListener getFollowListener()
    {
        return followListener;
    }

    public OnClickListener getFollowingListener()
    {
        return followingListener;
    }

    public OnClickListener getFollowers_CountListener()
    {
        return followers_CountListener;
    }

    public OnClickListener getFollowing_CountListener()
    {
        return following_CountListener;
    }

    public OnClickListener getEditOnClickListener()
    {
        return editOnClickListener;
    }

    public OnClickListener getCanClickListener()
    {
        return canClickListener;
    }

    /**
     * A tap on the title bar scrolls the list back to its first row, which is the profile header.
     */
    private OnClickListener titleBarListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            getListView().setSelection(0);
        }
    };

    private OnClickListener backListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    };

    /**
     * The root view is cached in baseView, so every call returns the same tree. All the lookups
     * below work before the tree is attached, because the getters search inside baseView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // The header is added before the grid click at the end of this method sets the first
        // adapter. Older ListView versions accept headers only before setAdapter.
        getListView().addHeaderView(getHeader());
        getTitleBar().setOnClickListener(titleBarListener);

        // The anonymous-user drawable is passed for all three images that Util.createOption takes,
        // so a missing or failed avatar looks like no avatar.
        options = Util.createOption(R.drawable.profile_anonymous_user, R.drawable.profile_anonymous_user,
                R.drawable.profile_anonymous_user);
        if (hideBack)
        {
            getBack().setVisibility(View.GONE);
        }
        getMore().setOnClickListener(moreOnClickListener);
        if (showSearch)
        {
            getSearch().setVisibility(View.VISIBLE);
            getSearch().setOnClickListener(searchOnclickListener);
        }

        // isOwn compares the id or userName set by the host with the logged-in user. The owner
        // gets an edit button and the avatar dialog, and anyone else gets the following button
        // until bindData sets the real state.
        if (isOwn())
        {
            getEditProfile().setVisibility(View.VISIBLE);
            getFollowButton().setVisibility(View.GONE);
            getFollowingButton().setVisibility(View.GONE);
            mItemDialogBuilder = new ItemDialogBuilder(getActivity());
            items = new String[]
            { getString(R.string.removephote), getString(R.string.takephote),
                    getString(R.string.choosefromlibrary) };
            mItemDialogBuilder.setTitle(getString(R.string.setaprofilepicture));
            mItemDialogBuilder.setItems(items, itemClickLitener);
            mItemDialogBuilder.setNegativeButton(getString(R.string.cancel), canClickListener);
            getHead().setOnClickListener(headListener);
        }
        else
        {
            getEditProfile().setVisibility(View.GONE);
            getFollowButton().setVisibility(View.GONE);
            getFollowingButton().setVisibility(View.VISIBLE);
        }

        getCollectionButton().setOnClickListener(listener);
        getBack().setOnClickListener(backListener);
        getListButton().setOnClickListener(listener);
        getGridButton().setOnClickListener(listener);
        getFollowButton().setOnClickListener(followListener);
        getFollowingButton().setOnClickListener(followingListener);
        getPostsNum_Btn().setOnClickListener(postsListener);
        getFollowersNum_Btn().setOnClickListener(followers_CountListener);
        getFollowingNum_Btn().setOnClickListener(following_CountListener);
        getEditProfile().setOnClickListener(editOnClickListener);
        // Both follow buttons stay unclickable until bindData enables them, because their
        // listeners need user. followenable shows a loading text until then.
        getFollowButton().setClickable(false);
        getFollowingButton().setClickable(false);
        getFollowenable().setVisibility(View.VISIBLE);
        // A simulated grid tap sets curTab to 0 and creates the grid adapter. setAdapter later
        // relies on gridAdapter being non-null.
        listener.onClick(getGridButton());

        // The title uses the name passed in, if any. bindData replaces it with the server's user
        // name.
        if (!TextUtils.isEmpty(userName))
        {
            getTitle().setText(userName.toUpperCase());
        }
        else
        {
            getTitle().setText("");
        }

        getFollowenable().setText(getString(R.string.loading));
        return getBaseView();
    }

    /**
     * The parent of the host activity must be a MainActivity, or this cast throws. The tab bar is
     * made visible whenever this screen comes back.
     */
    @Override
    public void onResume()
    {
        ((MainActivity) getActivity().getParent()).setTabWidgetVisibility(View.VISIBLE);
        // followenable is hidden only by a successful bindData. So the profile is fetched again
        // only while it has not loaded, including after an empty search result.
        if (getFollowenable().getVisibility() == View.VISIBLE)
        {
            refreshUserInfo();
        }

        // Redraws both adapters so that changes made while the screen was away, such as
        // addWallpaper, which does not notify, become visible.
        notifyWallpapers();

        super.onResume();
    }

    public void onStart()
    {
        super.onStart();
    }

    /**
     * user must not be null. Setting userName also makes refreshUserInfo search by this name
     * rather than by id.
     */
    public void setUser(UserInfo user)
    {
        this.user = user;
        userName = user.getUserName();
    }

    /**
     * With an id, the result compares ids. Otherwise userName must be non-null and is compared
     * with the logged-in name. For example, an empty id with userName "abc" while "abc" is logged
     * in returns true.
     */
    private boolean isOwn()
    {
        return !TextUtils.isEmpty(id) ? id.equals(XMLOperation.getInstance().getUser().getUserId()) : userName
                .equals(XMLOperation.getInstance().getUser().getUserName());
    }

    private String id;

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    /**
     * An empty session id means nobody is logged in, so the welcome screen opens instead.
     * Otherwise the buttons switch to "following" at once, and the server answer either confirms
     * this or rolls it back.
     */
    private OnClickListener followListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {

            User currentUser = XMLOperation.getInstance().getUser();
            if (currentUser.getSessionId().equals(""))
            {
                Intent intent = new Intent(getActivity(), WelcomeActivity.class);
                getActivity().startActivity(intent);
            }
            else
            {
                if (!XMLOperation.isMainHost())
                {
                    Util.showToast(getActivity(), R.string.standby_host_, Toast.LENGTH_SHORT);
                    return;
                }
                WelcomeActivity.mTracker.sendView("user_follow");
                getFollowingButton().setVisibility(View.VISIBLE);
                getFollowButton().setVisibility(View.GONE);
                // The following button is shown at once but stays unclickable until the server
                // answers, so an unfollow cannot start while the follow request is still open.
                getFollowingButton().setClickable(false);
                XMLOperation.getInstance().attention(user.getUserid(), "1", new SuccessfulCallback()
                {

                    @Override
                    public void onSuccess(boolean success)
                    {
                        if (!success)
                        {
                            getFollowingButton().setVisibility(View.GONE);
                            getFollowButton().setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            // The contains test keeps the cached list of followed users free of
                            // duplicates when the same user is followed twice.
                            if (!XMLOperation.getInstance().getAttentions().contains(user))
                            {
                                XMLOperation.getInstance().getAttentions().add(user);
                            }
                            // The shown follower count is parsed back from the text and raised by
                            // one, rather than fetched again from the server.
                            int count = Integer.parseInt(getFollowers().getText().toString()) + 1;
                            getFollowers().setText(count + "");
                        }
                        getFollowButton().setClickable(true);
                        getFollowingButton().setClickable(true);
                    }

                });
            }
        }

    };

    private OnClickListener followingListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {

            if (!XMLOperation.isMainHost())
            {
                Util.showToast(getActivity(), R.string.standby_host_, Toast.LENGTH_SHORT);
                return;
            }

            WelcomeActivity.mTracker.sendView("user_unfollow");
            getFollowingButton().setVisibility(View.GONE);
            getFollowButton().setVisibility(View.VISIBLE);
            // The follow button stays unclickable until the server answers, so a follow cannot
            // start while the unfollow request is still open.
            getFollowButton().setClickable(false);
            XMLOperation.getInstance().attention(user.getUserid(), "0", new SuccessfulCallback()
            {

                @Override
                public void onSuccess(boolean success)
                {
                    if (!success)
                    {
                        // unfollow failed: restore the "following" state
                        getFollowingButton().setVisibility(View.VISIBLE);
                        getFollowButton().setVisibility(View.GONE);
                    }
                    else
                    {
                        // Removal from the cached list relies on UserInfo equality. The shown
                        // follower count drops by one, the mirror of followListener.
                        XMLOperation.getInstance().getAttentions().remove(user);
                        int count = Integer.parseInt(getFollowers().getText().toString()) - 1;
                        getFollowers().setText(count + "");
                    }
                    getFollowButton().setClickable(true);
                    getFollowingButton().setClickable(true);
                }

            });
        }
    };

    /**
     * Opens the follower list for this user. The false flag selects followers, and the attentionMe
     * count is parsed as the expected size. Hiding this fragment on the back stack means that back
     * shows it again and calls onHiddenChanged(false).
     */
    private OnClickListener followers_CountListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            if (user != null)
            {
                WelcomeActivity.mTracker.sendView("userpage_follower");
                FollowerFragment ff = new FollowerFragment();
                ff.setData(user, false, Integer.parseInt(user.getAttentionMeCount()));
                ff.setUserDetailFragment(UserDetailFragment.this);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(R.id.container, ff, "FOLLOW");
                transaction.addToBackStack(null).hide(UserDetailFragment.this).commit();
            }
        }
    };

    private OnClickListener following_CountListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {

            // Same as followers_CountListener but with the flag set to true and the count of users
            // this user follows.
            if (user != null)
            {
                WelcomeActivity.mTracker.sendView("userpage_following");
                FollowerFragment ff = new FollowerFragment();
                ff.setData(user, true, Integer.parseInt(user.getAttentionCount()));
                ff.setUserDetailFragment(UserDetailFragment.this);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(R.id.container, ff, "FOLLOW");
                transaction.addToBackStack(null).hide(UserDetailFragment.this).commit();
            }

        }
    };

    private OnClickListener postsListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            View parent = (View) getGridButton().getParent();
        }
    };

    /**
     * Opens profile editing on top of this fragment and passes a reference back to it. The
     * host-mode check comes first, so nothing opens while the app talks to the standby host.
     */
    private OnClickListener editOnClickListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            if (!XMLOperation.isMainHost())
            {
                Util.showToast(getActivity(), R.string.standby_host_, Toast.LENGTH_SHORT);
                return;
            }

            WelcomeActivity.mTracker.sendView("profile_edit");
            EditProfileFragment epf = new EditProfileFragment();
            epf.setDetailFragment(UserDetailFragment.this);
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.container, epf, "editprofile");
            transaction.addToBackStack(null).hide(UserDetailFragment.this).commit();
        }
    };

    private OnClickListener headListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            if (!XMLOperation.isMainHost())
            {
                Util.showToast(getActivity(), R.string.standby_host_, Toast.LENGTH_SHORT);
                return;
            }
            mItemDialogBuilder.create().show();
        }
    };

    /**
     * Position 1 starts the camera with request code 1, writing to a fixed file in the head
     * folder. Position 2 picks an image with code 2. Both results continue in onActivityResult.
     * Position 0 removes the avatar on the server and shows the anonymous image only if that
     * succeeds.
     */
    private OnItemClickListener itemClickLitener = new OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            mItemDialogBuilder.create().dismiss();
            switch (position)
            {
            case 1:
                Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent1.putExtra("camerasensortype", 2);
                intent1.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(Dir.getHeadDir(), "userHeadImage.jpg")));
                startActivityForResult(intent1, 1);
                break;
            case 2:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                intent.setType("image/*");
                startActivityForResult(intent, 2);
                break;
            case 0:
                XMLOperation.getInstance().removeAvatar(new removeAvatarCallBack()
                {

                    @Override
                    public void remoeCallBack(boolean ret)
                    {
                        if (ret)
                            getHead().setImageResource(R.drawable.profile_anonymous_user);
                    }
                });
                break;
            default:
                break;
            }
        }
    };

    private OnClickListener canClickListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            mItemDialogBuilder.create().dismiss();
        }
    };

    private UserDetailCollectionAdapter collectionAdapter;

    private FeedAdapter listAdapter;

    private UserDetailGridAdapter gridAdapter;

    /**
     * Search is added on top without hiding this fragment, unlike the other screens this class
     * opens.
     */
    private OnClickListener searchOnclickListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new SearchFragment()).addToBackStack(null).commit();
        }
    };

    /**
     * For the owner this opens the options screen, hiding this one. For anyone else it opens the
     * report dialog.
     */
    private View.OnClickListener moreOnClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            if (isOwn())
            {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, new OptionsFragment()).addToBackStack(null).hide(UserDetailFragment.this)
                        .commit();
            }
            else if (user != null)
            {
                // The report flow needs this.user, which setUser or a successful bindData
                // provides, so the menu opens only once it is there. A report needs a login, and
                // without one the welcome screen opens.
                BuildItemDialog.buildReportUserDialog(new AdapterView.OnItemClickListener()
                {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        User currentUser = XMLOperation.getInstance().getUser();
                        if (currentUser.getSessionId().equals(""))
                        {
                            Intent intent = new Intent(getActivity(), WelcomeActivity.class);
                            getActivity().startActivity(intent);
                        }
                        else
                        {
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            // The report page URL is built from the fixed type "3", the reporter's
                            // name, the reported user's id and the app's language string.
                            intent.putExtra(
                                    "url",
                                    UrlOperation.reportUrl("3", XMLOperation.getInstance().getUser()
                                            .getUserName(), UserDetailFragment.this.user.getUserid(),
                                            getString(R.string.lang)));
                            getActivity().startActivity(intent);
                        }
                    }
                }, getActivity()).show();
            }
        }
    };

    /**
     * Shared between requests. The camera and gallery branches set it before starting the crop
     * step, and the request 3 branch decodes the cropped image from it.
     */
    File headFile = null;

    /**
     * Codes 1 and 2 come from the avatar dialog. Both pass an image to Util.startPhotoZoom with
     * headFile as the target, and this method reads code 3 as the step that follows it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK && requestCode == 1)
        {
            headFile = new File(Dir.getHeadDir(), "userHeadImage.jpg");
            Util.startPhotoZoom(this, Uri.fromFile(headFile), headFile);
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == 3)
        {
            // The extras are only tested for presence. The image itself is decoded from headFile,
            // not from the intent.
            Bundle extras = data.getExtras();
            if (extras != null)
            {
                final Bitmap photo = BitmapFactory.decodeFile(headFile.toString());
                if (photo != null)
                {
                    XMLOperation.getInstance().updateInfo("", "", "", "", "", "", "", headFile,
                            new XMLOperation.updateInfoCallback()
                            {

                                @Override
                                public void callBack(boolean ret)
                                {
                                    if (ret)
                                    {
                                        UserDetailFragment.this.getHead().setImageBitmap(photo);
                                        User user = XMLOperation.getInstance().getUser();
                                        user.setAvatar("file://" + headFile.toString());
                                        XMLOperation.getInstance().setUser(user);
                                        Config.getInstance().saveUserInfo(user);
                                    }
                                    else
                                    {
                                        photo.recycle();
                                    }
                                }
                            });
                }
            }
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == 2)
        {
            headFile = new File(Dir.getHeadDir(), "userHeadImage.jpg");
            Util.startPhotoZoom(this, data.getData(), headFile);
        }
    }

    /**
     * Runs when a screen this fragment hid is popped, and shows the tab bar again.
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        if (!hidden)
        {
            ((MainActivity) getActivity().getParent()).setTabWidgetVisibility(View.VISIBLE);
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Fills the profile from a user search. The isAdded test matters because the answer can arrive
     * after the fragment has left its activity, and getString would then throw. An empty result
     * leaves followenable visible with the "no user" text, so the next onResume tries again.
     */
    public void bindData(List<UserInfo> attentions)
    {
        if (!isAdded())
        {
            return;
        }
        if (attentions == null || attentions.size() == 0)
        {
            getFollowenable().setText(getString(R.string.nouser));
            return;
        }
        if (attentions.size() > 0)
        {
            // The footer holds the spinner and the empty message in one frame. It is added once,
            // because followenable is hidden right after, and onResume calls this method only
            // while followenable is still visible.
            FrameLayout fl = new FrameLayout(getActivity());
            fl.addView(getFeedstateRefresh());
            fl.addView(getEmptyView());
            getListView().addFooterView(fl);
            // The first match is taken as the profile, and its name replaces any name passed in.
            user = attentions.get(0);
            userName = user.getUserName();
            getTitle().setText(userName.toUpperCase());
            getFollowenable().setVisibility(View.GONE);
            getPosts().setText(Util.convertNum(user.getWallpaperCount()));
            getFollowers().setText(Util.convertNum(user.getAttentionMeCount()));
            getFollowing().setText(Util.convertNum(user.getAttentionCount()));
            imageLoader.displayImage(user.getAvatar(), getHead(), options);
            getName().setText(user.getName());
            String signature = user.getDesc();
            String webSites = user.getWebsites();
            if (Util.checkStringEmpty(signature))
            {
                getSignature().setVisibility(View.GONE);
            }
            else
            {
                getSignature().setText(signature);
            }

            if (Util.checkStringEmpty(webSites))
            {
                getWebSites().setVisibility(View.GONE);
            }
            else
            {
                getWebSites().setText(webSites);
            }

            // "1" and "0" set the following and follow buttons for other users. Any other value,
            // or the owner's own profile, leaves them as they are.
            if (user.getFollowing().equals("1") && !isOwn())
            {
                getFollowingButton().setVisibility(View.VISIBLE);
                getFollowButton().setVisibility(View.GONE);
            }
            else if (user.getFollowing().equals("0") && !isOwn())
            {
                getFollowingButton().setVisibility(View.GONE);
                getFollowButton().setVisibility(View.VISIBLE);
            }
            getFollowButton().setClickable(true);
            getFollowingButton().setClickable(true);
            // refresh=true makes the callback replace the wallpaper list rather than append to it.
            loadWallPaper(user.getUserid(), "1", true);
            if (isOwn())
            {
                Config.getInstance().saveUserPostNum(getActivity(), Integer.parseInt(user.getWallpaperCount()));
            }
        }
    }

    /**
     * Prefers the name lookup. Only when no name is known is the id used, which must then have
     * been set with setId.
     */
    private void refreshUserInfo()
    {
        if (!TextUtils.isEmpty(userName))
        {
            XMLOperation.getInstance().searchBuserByName(userName, new getAttentionCallBack()
            {

                @Override
                public void getAttention(List<UserInfo> attentions)
                {
                    bindData(attentions);
                }

            });
        }
        else
        {
            XMLOperation.getInstance().searchUserById(id, new getAttentionCallBack()
            {

                @Override
                public void getAttention(List<UserInfo> users)
                {
                    bindData(users);
                }
            });
        }
    }

    private ImageView getBack()
    {
        if (back == null)
        {
            back = (ImageView) getBaseView().findViewById(R.id.back);
        }
        return back;
    }

    private String userName;

    /**
     * A new wallpaper goes to the front and raises totalCount by one. One that is already present,
     * by equality, is replaced at the same index. Adapters are not notified here, so onResume's
     * notifyWallpapers makes the change visible.
     */
    public void addWallpaper(WallPaper wallpaper)
    {
        if (this.wallpaper != null)
        {
            if (!this.wallpaper.contains(wallpaper))
            {
                this.wallpaper.add(0, wallpaper);
                totalCount += 1;
            }
            else
            {
                int index = this.wallpaper.indexOf(wallpaper);
                this.wallpaper.set(index, wallpaper);
            }
        }
    }

    /**
     * Removes by equality, lowers totalCount by one and refreshes both adapters at once.
     */
    public void removeWallpaper(WallPaper wallpaper)
    {
        this.wallpaper.remove(wallpaper);
        totalCount -= 1;
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
        if (gridAdapter != null)
            gridAdapter.notifyDataSetChanged();
    }

    private ImageView getHead()
    {
        if (head == null)
        {
            head = (ImageView) getBaseView().findViewById(R.id.head);
        }
        return head;
    }

    private TextView getEditProfile()
    {
        if (editprofile == null)
        {
            editprofile = (TextView) getBaseView().findViewById(R.id.editProfile);
        }
        return editprofile;
    }

    /**
     * The root is inflated with no parent and cached. Every lazy getter in this class searches
     * inside it.
     */
    private View getBaseView()
    {
        if (baseView == null)
        {
            baseView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_user, null);
        }
        return baseView;
    }

    public TextView getTitle()
    {
        if (title == null)
        {
            title = (TextView) getBaseView().findViewById(R.id.title);
        }
        return title;
    }

    public TextView getName()
    {
        if (name == null)
        {
            name = (TextView) getBaseView().findViewById(R.id.name);
        }
        return name;
    }

    public TextView getSignature()
    {
        if (signature == null)
        {
            signature = (TextView) getBaseView().findViewById(R.id.signature);
        }
        return signature;
    }

    public TextView getWebSites()
    {
        if (webSites == null)
        {
            webSites = (TextView) getBaseView().findViewById(R.id.websites);
        }
        return webSites;
    }

    public TextView getPosts()
    {
        if (postCount == null)
        {
            postCount = (TextView) getBaseView().findViewById(R.id.postCount);
        }
        return postCount;
    }

    private CFListView getListView()
    {
        if (listView == null)
        {
            listView = (CFListView) getBaseView().findViewById(R.id.listView);
        }
        return listView;
    }

    public TextView getFollowers()
    {
        if (followers == null)
        {
            followers = (TextView) getBaseView().findViewById(R.id.followers);
        }
        return followers;
    }

    public TextView getFollowing()
    {
        if (following == null)
        {
            following = (TextView) getBaseView().findViewById(R.id.following_count);
        }
        return following;
    }

    /**
     * Returns the field as it is, without a lookup. It is null until getFollowersNum_Btn has run,
     * which onCreateView does.
     */
    public View getFollowerNum_btn()
    {
        return followerNum_btn;
    }

    private View getPostsNum_Btn()
    {
        if (postsNum_btn == null)
        {
            postsNum_btn = getBaseView().findViewById(R.id.posts_btn);
        }
        return postsNum_btn;
    }

    /**
     * Like getFollowerNum_btn, this returns null until getFollowingNum_Btn has run in
     * onCreateView.
     */
    public View getFollowingNum_btn()
    {
        return followingNum_btn;
    }

    private Button getFollowButton()
    {
        if (followButton == null)
        {
            followButton = (Button) getBaseView().findViewById(R.id.button_follow);
        }
        return followButton;
    }

    private Button getFollowingButton()
    {
        if (followingButton == null)
        {
            followingButton = (Button) getBaseView().findViewById(R.id.button_following);
        }
        return followingButton;
    }

    private Button getFollowenable()
    {
        if (followenable == null)
        {
            followenable = (Button) getBaseView().findViewById(R.id.button_followenable);
        }
        return followenable;
    }

    private View getFollowersNum_Btn()
    {
        if (followerNum_btn == null)
        {
            followerNum_btn = getBaseView().findViewById(R.id.followers_btn);
        }
        return followerNum_btn;
    }

    private View getFollowingNum_Btn()
    {
        if (followingNum_btn == null)
        {
            followingNum_btn = getBaseView().findViewById(R.id.following_count_btn);
        }
        return followingNum_btn;
    }

    /**
     * Attached only after a non-empty page. For example, with num 15 and totalCount 40, 15 >= 40
     * is false. Then, with totalItemCount 18, firstVisibleItem 10 and visibleItemCount 7, 18 - 17
     * = 1 is under 2, so a load starts. With totalCount 12, the footer is hidden.
     */
    private OnScrollListener scrollListener = new OnScrollListener()
    {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {

            if (!isLoad)
            {
                if (Integer.parseInt(num) >= totalCount)
                {
                    getFeedstateRefresh().setVisibility(View.GONE);
                }
                else
                {
                    // load the next page when close to the end of the list
                    if (totalItemCount - (firstVisibleItem + visibleItemCount) < 2)
                    {
                        // user is non-null here, because this listener is attached only by a load
                        // that bindData started after setting user.
                        loadWallPaper(user.getUserid(), pages + "", false);
                    }
                }
            }

        }
    };

    /**
     * A tap on the footer's refresh state reloads this user's wallpapers in append mode. Nothing
     * happens before user is known.
     */
    private FeedstateRefersh.RefreshListener mRefreshListener = new FeedstateRefersh.RefreshListener()
    {

        @Override
        public void refresh()
        {
            if (user != null)
                loadWallPaper(user.getUserid(), "1", false);
        }
    };

    /**
     * Replaces the whole list with the server's page and rebuilds the adapter for the current tab.
     */
    private void refreshWallpaper(NewWallPaper newWallpaper)
    {
        wallpaper = newWallpaper.getWallpapers();
        setAdapter(newWallpaper.getWallpapers());
    }

    /**
     * The feed tab gets a new FeedAdapter. Every other tab gets a new grid adapter, which is
     * attached only outside the collection tab. gridAdapter is non-null at the last line, because
     * onCreateView's grid click creates one before any load can return.
     */
    private void setAdapter(List<WallPaper> wallpapers)
    {
        wallpaper = wallpapers;
        if (curTab == 1)
        {
            listAdapter = new FeedAdapter(getActivity(), getListView(), UserDetailFragment.this, wallpapers);
            getListView().setAdapter(listAdapter);
        }
        else
        {
            gridAdapter = new UserDetailGridAdapter(wallpapers, UserDetailFragment.this);
            // A page that arrives after the collection tab was chosen must not replace its list.
            if (curTab != 2)
                getListView().setAdapter(gridAdapter);
        }
        gridAdapter.setOnItemLongClickListener(gridViewOnItemLongClick);
    }

    // Id of the last loaded wallpaper, used as the paging cursor
    private String getLastId()
    {

        // The longer adapter list decides which id is returned, and equal non-empty lengths use
        // the feed list. For example, with 30 wallpapers in the grid and 15 in the list, the id of
        // the grid's 30th wallpaper is returned. With both null or both empty, the result is "".
        if (gridAdapter == null && listAdapter == null)
        {
            return "";
        }
        else if (gridAdapter == null)
        {
            if (listAdapter.getWallpapers().size() > 0)
            {
                return listAdapter.getWallpapers().get(listAdapter.getWallpapers().size() - 1).getId();
            }
            else
            {
                return "";
            }
        }
        else if (listAdapter == null)
        {

            if (gridAdapter.getWallpapers().size() == 0)
                return "";
            return gridAdapter.getWallpapers().get(gridAdapter.getWallpapers().size() - 1).getId();
        }
        else
        {
            if (gridAdapter.getWallpapers().size() > listAdapter.getWallpapers().size())
            {
                return gridAdapter.getWallpapers().get(gridAdapter.getWallpapers().size() - 1).getId();
            }
            else if (gridAdapter.getWallpapers().size() < listAdapter.getWallpapers().size())
            {
                return listAdapter.getWallpapers().get(listAdapter.getWallpapers().size() - 1).getId();
            }
            else if (gridAdapter.getWallpapers().size() == listAdapter.getWallpapers().size())
            {
                if (gridAdapter.getWallpapers().size() == 0)
                {
                    return "";
                }
                return listAdapter.getWallpapers().get(listAdapter.getWallpapers().size() - 1).getId();
            }
        }
        return "";
    }

    private void notifyWallpapers()
    {
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
        if (gridAdapter != null)
            gridAdapter.notifyDataSetChanged();
    }

    /**
     * Appends a page to the adapter of the current mode, creating it if it does not exist yet. On
     * the collection tab the grid adapter receives the data but is not attached, so the grid is
     * ready when the user switches back.
     */
    private void adapterAddWallpapers(List<WallPaper> wallpapers)
    {
        if (curTab == 1)
        {
            if (listAdapter == null)
            {
                listAdapter = new FeedAdapter(getActivity(), getListView(), UserDetailFragment.this, wallpapers);
                getListView().setAdapter(listAdapter);
            }
            else
            {
                listAdapter.addWallPaper(wallpapers);
            }
        }
        else
        {
            if (gridAdapter == null)
            {
                gridAdapter = new UserDetailGridAdapter(wallpapers, UserDetailFragment.this);
                if (curTab != 2)
                    getListView().setAdapter(gridAdapter);
            }
            else
            {
                gridAdapter.addWallPaper(wallpapers);
            }
        }
    }

    /**
     * Shows the spinner, hides the empty message and marks a load as running before the request.
     * The request sends "1", num and the id from getLastId. The callback clears isLoad in all
     * cases. A null answer leaves the footer in its refresh state, from which mRefreshListener can
     * load again.
     */
    public void loadWallPaper(String userid, String page, final boolean refresh)
    {
        synchronized (lock)
        {
            // Wallpapers are never requested while collections are shown, because the answer would
            // go into an adapter that is not displayed.
            if (curTab == 2)
                return;
            getFeedstateRefresh().setVisibility(View.VISIBLE);
            getFeedstateRefresh().showSpinner();
            getEmptyView().setVisibility(View.GONE);
            isLoad = true;
            XMLOperation.getInstance().searchUserWallPaper(userid, "1", num, getLastId(),
                    new getNewWallPaperCallBack()
                    {

                        @Override
                        public void getWallPaper(NewWallPaper newWallpaper)
                        {
                            getFeedstateRefresh().showRefresh();
                            isLoad = false;
                            if (newWallpaper != null && newWallpaper.getWallpapers() != null)
                            {
                                // An empty page ends paging by hiding the spinner. The empty
                                // message appears only if no wallpaper has been loaded at all.
                                if (newWallpaper.getWallpapers().size() == 0 && curTab != 2)
                                {
                                    getFeedstateRefresh().setVisibility(View.GONE);
                                    if (getLastId().equals(""))
                                    {
                                        getEmptyView().setVisibility(View.VISIBLE);
                                    }
                                    return;
                                }
                                // A missing count keeps the previous totalCount, so the scroll
                                // listener keeps its earlier limit.
                                if (newWallpaper.getNum() != null)
                                    totalCount = Integer.parseInt(newWallpaper.getNum());
                                // The scroll listener is attached only here, so paging starts only
                                // after the first non-empty page.
                                getListView().setOnScrollListener(scrollListener);
                                if (refresh)
                                {
                                    refreshWallpaper(newWallpaper);
                                }
                                else
                                {
                                    adapterAddWallpapers(newWallpaper.getWallpapers());
                                }
                            }
                        }
                    });
        }
    }

    /**
     * The position indexes the grid adapter's list directly, so this listener must only be
     * attached to gridAdapter. It hands the wallpaper and this fragment to the long-click dialog.
     */
    private OnItemLongClickListener gridViewOnItemLongClick = new OnItemLongClickListener()
    {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
            WallPaper wallpaper = gridAdapter.getWallpapers().get(position);
            new GridLongClickDialog(wallpaper, getActivity(), UserDetailFragment.this);
            return true;
        }
    };

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * A Subscribe is ignored, and any other object that is not a Collection does nothing. A
     * Collection gets an edit or delete menu. Delete asks for confirmation, and after the server
     * confirms, it removes the entry from mCollections and notifies collectionAdapter, which shows
     * the same object.
     */
    public void onLongClick(final Object o)
    {
        final Collection c;
        if (o instanceof Collection)
        {
            c = (Collection) o;
        }
        else if (o instanceof Subscribe)
        {
            return;
        }
        else
        {
            c = null;
        }
        if (c != null)
        {
            String[] items = new String[]
            { getString(R.string.edit_collection), getString(R.string.delete_collection) };
            final ItemDialogBuilder idb = new ItemDialogBuilder(getActivity());
            idb.setItems(items, new OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    idb.create().dismiss();
                    switch (position)
                    {
                    case 0:
                        EditCollectionFragment ecf = new EditCollectionFragment();
                        ecf.setCollection(c);
                        // The editor gets the collection adapter, so changes it makes can appear
                        // in this list after back is pressed.
                        ecf.setAdapter(collectionAdapter);
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .add(R.id.container, ecf).hide(UserDetailFragment.this).addToBackStack(null).commit();
                        break;
                    case 1:
                        final DialogBuilder dialogBuilder = new DialogBuilder(getActivity());
                        dialogBuilder.setTitle(getString(R.string.delete_collection));
                        dialogBuilder.setMessage(getString(R.string.delete_collection) + "?");
                        dialogBuilder.setPositiveButton(getString(R.string.yes_i_am_sure), new OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                dialogBuilder.create().dismiss();
                                XMLOperation.getInstance().removeCollection(c.getId(), new SuccessfulCallback()
                                {

                                    @Override
                                    public void onSuccess(boolean success)
                                    {
                                        if (success)
                                        {
                                            mCollections.getCollections().remove(c);
                                            collectionAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        });
                        dialogBuilder.setNegativeButton(getString(R.string.cancel), null);
                        dialogBuilder.create().show();
                        break;
                    }
                }
            });
            idb.create().show();
        }
    }

    /**
     * Opens the detail screen for a tapped collection or subscription, hiding this one. The
     * adapter is passed along so the detail screen can update the list.
     */
    public void onClick(Object o)
    {
        CollectionDetailFragment cdf = new CollectionDetailFragment();
        cdf.setCollection(o);
        cdf.setCollectionAdapter(collectionAdapter);
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.container, cdf).addToBackStack(null)
                .hide(this).commit();
    }
}
