/*
 * Shows a list of strings as rows, one TextView per entry from the row_searchwallpaper layout. The
 * lazily built ViewHolder is stored as the row's tag, so recycled rows reuse the inflated view and
 * its TextView.
 */
package com.peltevio.crossfit.adapter;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltevio.postwallpaper.R;

import java.util.List;

public class SearchWallpaperAdapter extends BaseAdapter{
	private Fragment mFragment;
	private List<String> wallpapers;
	
	public SearchWallpaperAdapter(Fragment fragment,List<String> list){
		this.mFragment = fragment;
		this.wallpapers = list;
	}
	
	
	@Override
	public int getCount() {
		return wallpapers.size();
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
		ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = holder.getBaseView();
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Text is rebound on every call, which overwrites whatever a recycled row displayed.
		holder.getWallpaper().setText(wallpapers.get(position));
		return convertView;
	}

	
	private class ViewHolder{
		private View baseView;
		private TextView tv;
		
		public View getBaseView() {
			if(baseView==null){
				// Inflates through the fragment's activity, so the fragment must be attached when
				// rows are built, because getActivity() returns null otherwise.
				baseView = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.row_searchwallpaper, null);
			}
			return baseView;
		}
		
		public TextView getWallpaper(){
			if(tv==null){
				tv = (TextView) getBaseView().findViewById(R.id.tv);
			}
			return tv;
		}
	}

}
