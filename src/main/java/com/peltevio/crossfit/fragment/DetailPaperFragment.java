/*
 * Shows one wallpaper in a feed list, either a wallpaper handed in through setWallPaper or one
 * looked up by id through XMLOperation when none was given. The root view and its child views are
 * inflated or found lazily by getters and then cached. onStart fills the list on every start, and
 * each request flips the refresh button to its next child and back when the reply arrives.
 * Removing the wallpaper through the adapter callback also removes it from a linked
 * CollectionDetailFragment and from MoreActivity.userDetailFragment, closes the fragment once the
 * list is empty, and requests removal through XMLOperation.
 */
package com.peltevio.crossfit.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.peltevio.crossfit.adapter.FeedAdapter;
import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.widget.RefreshButton;
import com.peltevio.model.NewWallPaper;
import com.peltevio.model.WallPaper;
import com.peltevio.postwallpaper.MainActivity;
import com.peltevio.postwallpaper.MoreActivity;
import com.peltevio.postwallpaper.R;
import com.peltevio.pwhttp.XMLOperation;

import java.util.ArrayList;
import java.util.List;

public class DetailPaperFragment extends Fragment implements
        android.view.View.OnClickListener {
    private ImageView back;
    private RefreshButton refreshButton;
    private ListView listView;
    private FeedAdapter adapter;
    private View baseView;
    /**
     * Wallpaper id, set by setId or taken from setWallPaper; used for the lookup, saved under
     * "browser", and sent with the refresh and removal requests.
     */
    private String id;
    /**
     * When null, onStart fetches by id; otherwise it is shown directly. A successful refresh
     * replaces it with the first result.
     */
    private WallPaper wallpaper = null;
    /**
     * Optional; when null, removal skips updating the collection detail screen.
     */
    private CollectionDetailFragment cdf;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return getBaseView();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCollectionDetailFragment(CollectionDetailFragment cdf) {
        this.cdf = cdf;
    }

    /**
     * Inflated once with no parent and cached, so every onCreateView returns the same view, and
     * the cached child views always belong to it.
     */
    public View getBaseView() {
        if (baseView == null) {
            baseView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.layout_paper, null);
        }
        return baseView;
    }

    private RefreshButton getRefreshButton() {
        if (refreshButton == null) {
            refreshButton = (RefreshButton) getBaseView().findViewById(
                    R.id.refresh);
        }
        return refreshButton;
    }

    private ImageView getBack() {
        if (back == null) {
            back = (ImageView) getBaseView().findViewById(R.id.back);
        }
        return back;
    }

    private ListView getListView() {
        if (listView == null) {
            listView = (ListView) getBaseView().findViewById(R.id.listView);
        }
        return listView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The hosting activity's parent must be a MainActivity, or the cast throws.
        if (!hidden) {
            ((MainActivity) getActivity().getParent())
                    .setTabWidgetVisibility(View.VISIBLE);
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * The wallpaper must not be null. Its id overwrites any id set earlier; a later setId changes
     * the id but not the wallpaper.
     */
    public void setWallPaper(WallPaper wallpaper) {
        this.wallpaper = wallpaper;
        this.id = wallpaper.getId();
    }

    @Override
    public void onStart() {
        ((MainActivity) getActivity().getParent())
                .setTabWidgetVisibility(View.VISIBLE);
        // No wallpaper yet, so the refresh button is flipped to its busy child and the wallpaper
        // is fetched by id.
        if (wallpaper == null) {
            getRefreshButton().showNext();
            XMLOperation.getInstance().searchWallpaperById(id,
                    new XMLOperation.getNewWallPaperCallBack() {
                        @Override
                        public void getWallPaper(NewWallPaper wallpaper) {
                            // The button is flipped back before the result is checked, so a failed
                            // lookup does not leave it busy. The list is built only for a non-null
                            // reply while the fragment is still added.
                            getRefreshButton().showPrevious();
                            if (wallpaper != null && isAdded()) {
                                Config.getInstance().saveId("browser", id);
                                adapter = new FeedAdapter(getActivity(),
                                        getListView(), DetailPaperFragment.this,
                                        wallpaper.getWallpapers());
                                adapter.setRemoveWallpaperListener(mRemoveCallback);
                                getListView().setAdapter(adapter);
                            }
                        }
                    }, "1", "1");
        } else {
            // The given wallpaper is wrapped in a one-element list so the same adapter can show
            // it.
            Config.getInstance().saveId("browser", id);
            List<WallPaper> lists = new ArrayList<WallPaper>();
            lists.add(wallpaper);
            adapter = new FeedAdapter(getActivity(), getListView(), this,
                    lists);
            adapter.setRemoveWallpaperListener(mRemoveCallback);
            getListView().setAdapter(adapter);
        }
        // Listeners are set again on every start; each call replaces the previous listener.
        getBack().setOnClickListener(this);
        getRefreshButton().setOnClickListener(this);
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        // Only the back image and the refresh button use this listener, so any other click is a
        // refresh.
        if (v == getBack()) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            getRefreshButton().showNext();
            XMLOperation.getInstance().getWallPaper(id, "10", "1", "1",
                    new XMLOperation.getNewWallPaperCallBack() {
                        @Override
                        public void getWallPaper(NewWallPaper wallpaper) {
                            getRefreshButton().showPrevious();
                            // Only the first returned wallpaper is shown. A null or empty reply,
                            // or one after the fragment is detached, leaves the list in place.
                            if (wallpaper != null
                                    && wallpaper.getWallpapers().size() != 0 && isAdded()) {
                                List<WallPaper> lists = new ArrayList<WallPaper>();
                                // The first result is kept, so the next onStart shows it without
                                // fetching again.
                                DetailPaperFragment.this.wallpaper = wallpaper
                                        .getWallpapers().get(0);
                                lists.add(DetailPaperFragment.this.wallpaper);
                                adapter = new FeedAdapter(getActivity(),
                                        getListView(), DetailPaperFragment.this,
                                        lists);
                                getListView().setAdapter(adapter);
                                adapter.setRemoveWallpaperListener(mRemoveCallback);
                            }
                        }
                    });
        }
    }

    /**
     * Removal runs in this order: the collection detail screen, this adapter, then the user detail
     * screen. The fragment closes if the list is now empty, and the removal request uses this
     * fragment's id. The request's success flag is not used.
     */
    private FeedAdapter.RemoveWallpaper mRemoveCallback = new FeedAdapter.RemoveWallpaper() {
        @Override
        public void removeWallpaper(WallPaper paper) {
            if (cdf != null) {
                cdf.removeWallpaper(paper);
            }
            adapter.removeWallpaper(paper);
            if (MoreActivity.userDetailFragment != null) {
                MoreActivity.userDetailFragment.removeWallpaper(paper);
            }
            // With a single wallpaper shown, one removal empties the list and pops this fragment.
            if (adapter.getCount() == 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
            XMLOperation.getInstance().removeWallpaper(id,
                    new XMLOperation.SuccessfulCallback() {
                        @Override
                        public void onSuccess(boolean b) {
                        }
                    });
        }
    };
}
