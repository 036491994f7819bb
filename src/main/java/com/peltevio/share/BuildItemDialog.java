/*
 * Builds list-style dialogs on ItemDialogBuilder: a collection picker backed by CollectionAdapter,
 * a post action menu whose length depends on ownership, and a one-item report menu. The two menu
 * builders wrap the caller's click listener, so the menu is dismissed before the click is passed
 * on with its original position.
 */
package com.peltevio.share;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevio.crossfit.util.Util;
import com.peltevio.crossfit.widget.ItemDialogBuilder;
import com.peltevio.model.Collection;
import com.peltevio.postwallpaper.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BuildItemDialog
{
	/**
	 * Returns the builder rather than a created Dialog, so the caller decides when to create and
	 * show it; clicks go straight to itemClick, where position 0 is the new-collection row.
	 */
	public static ItemDialogBuilder buildCollectionDialog(
			List<Collection> collections,
			AdapterView.OnItemClickListener itemClick,
			Activity activity )
	{
		final ItemDialogBuilder dialog = new ItemDialogBuilder( activity );
		CollectionAdapter adapter = new CollectionAdapter(
				collections,
				activity );
		dialog.getListView().setAdapter( adapter );
		dialog.getListView().setOnItemClickListener( itemClick );
		return dialog;
	}

	public static Dialog buildFeedstateDialog(
			final AdapterView.OnItemClickListener itemClick,
			boolean isOwn,
			final Activity activity )
	{
		final ItemDialogBuilder dialog = new ItemDialogBuilder( activity );
		String[] items;
		// Positions 0 to 2 are the same in both menus; only an owner also gets position 3, remove.
		if ( isOwn )
			items = new String[]{
					activity.getString( R.string.sharewallpaper ),
					activity.getString( R.string.emailwallpaper ),
					activity.getString( R.string.report_inapproriate ),
					activity.getString( R.string.remove ) };
		else
			items = new String[]{
					activity.getString( R.string.sharewallpaper ),
					activity.getString( R.string.emailwallpaper ),
					activity.getString( R.string.report_inapproriate ) };
		dialog.setItems( items, new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick (
					AdapterView<?> parent,
					View view,
					int position,
					long id )
			{
				dialog.create().dismiss();
				// The position is forwarded unchanged, so callers match 0 share, 1 email, 2 report
				// and, for owners, 3 remove.
				itemClick.onItemClick( parent, view, position, id );
			}
		} );

		return dialog.create();
	}

	public static Dialog buildReportUserDialog(
			final AdapterView.OnItemClickListener itemClick,
			final Activity activity )
	{
		final ItemDialogBuilder dialog = new ItemDialogBuilder( activity );

		// With a single entry, itemClick always receives position 0.
		String[] items = new String[]{ activity.getString( R.string.report_for_spam ) };
		dialog.setItems( items, new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick (
					AdapterView<?> parent,
					View view,
					int position,
					long id )
			{
				dialog.create().dismiss();
				itemClick.onItemClick( parent, view, position, id );
			}
		} );

		return dialog.create();
	}

	/**
	 * Lists the collections after a fixed first row for creating a new one, so adapter position p
	 * shows collections.get(p - 1). getItem and getItemId carry no data, so callers work with
	 * positions.
	 */
	public static class CollectionAdapter extends BaseAdapter
	{
		private List<Collection>	collections;
		private Activity			activity;
		private DisplayImageOptions	options;
		private ImageLoader			imageLoader	= ImageLoader.getInstance();
		/**
		 * Position whose selector is shown; the starting value -1 matches no row.
		 */
		private int					select		= -1;

		public CollectionAdapter(List<Collection> collections, Activity activity)
		{
			this.collections = collections;
			this.activity = activity;
			options = Util.createOption(
					R.drawable.collection_default,
					R.drawable.collection_default,
					R.drawable.collection_default );
		}

		public void setSelect ( int select )
		{
			this.select = select;
			// Redraws the list so that both the old and the new selected rows update.
			this.notifyDataSetChanged();
		}

		public int getSelect()
		{
			return select;
		}

		@Override
		public int getCount()
		{
			// Example: three collections give 4 rows, and a null or empty list still gives the
			// new-collection row.
			if ( collections == null || collections.size() == 0 )
				return 1;
			else
				return collections.size() + 1;
		}

		/**
		 * Replaces the list and refreshes it, so the data can be swapped after the adapter is
		 * attached.
		 */
		public void init ( List<Collection> collections )
		{
			this.collections = collections;
			notifyDataSetChanged();
		}

		@Override
		public Object getItem ( int position )
		{
			return null;
		}

		@Override
		public long getItemId ( int position )
		{
			return 0;
		}

		@Override
		public View getView ( int position, View convertView, ViewGroup parent )
		{
			Holder holder;
			if ( convertView == null )
			{
				holder = new Holder();
				convertView = holder.getBaseView();
				convertView.setTag( holder );
			} else
				holder = (Holder)convertView.getTag();

			// Picks the rounded background by place: a lone row gets the single shape, otherwise
			// the first row is top, the last is bottom and the others are middle. Example with 4
			// rows: 0 top, 1 and 2 middle, 3 bottom.
			if ( position == 0 )
				if ( getCount() == 1 )
					holder.getBaseView().setBackgroundResource(
							R.drawable.input_single );
				else
					holder.getBaseView().setBackgroundResource(
							R.drawable.button_input_top );
			else if ( position == getCount() - 1 )
				holder.getBaseView().setBackgroundResource(
						R.drawable.button_input_bottom );
			else
				holder.getBaseView().setBackgroundResource(
						R.drawable.button_input_middle );

			// Clears a recycled row's old picture so it does not show while the new image loads.
			holder.getPic().setImageBitmap( null );
			// the first row is the "new collection" entry
			if ( position == 0 )
			{
				holder.getTv().setText( R.string.new_collection );
				holder.getTv().setTextColor( Color.GRAY );
				imageLoader.displayImage(
						"drawable://" + R.drawable.collection_new,
						holder.getPic() );
				holder.getNum().setVisibility( View.GONE );
			} else
			{
				holder.getTv().setTextColor( Color.BLACK );
				holder.getTv().setText(
						collections.get( position - 1 ).getTitle() );
				imageLoader.displayImage(
						collections.get( position - 1 ).getImage(),
						holder.getPic(),
						options );
				holder.getNum().setText(
						collections.get( position - 1 ).getWallpaperNum() + " "
								+ activity.getString( R.string.wallpapers ) );
				holder.getNum().setVisibility( View.VISIBLE );
				holder.getNum().setTextColor( Color.GRAY );
			}
			// Every row sets the selector either way, because a recycled view may still carry it
			// from another position.
			if ( select == position )
				holder.getSelector().setVisibility( View.VISIBLE );
			else
				holder.getSelector().setVisibility( View.GONE );

			return convertView;
		}

		private class Holder
		{
			private View		baseView;
			private ImageView	selector;
			private ImageView	pic;
			private TextView	tv;
			private TextView	num;

			/**
			 * Inflated without a parent; the view lookups below run lazily and are cached on first
			 * use.
			 */
			public Holder()
			{
				baseView = LayoutInflater.from( CollectionAdapter.this.activity ).inflate(
						R.layout.row_collection_dialog,
						null );
			}

			public View getBaseView()
			{
				return baseView;
			}

			public ImageView getSelector()
			{
				if ( selector == null )
					selector = (ImageView)getBaseView().findViewById(
							R.id.selector );
				return selector;
			}

			public ImageView getPic()
			{
				if ( pic == null )
					pic = (ImageView)getBaseView().findViewById( R.id.pic );
				return pic;
			}

			public TextView getTv()
			{
				if ( tv == null )
					tv = (TextView)getBaseView().findViewById( R.id.tv );
				return tv;
			}

			public TextView getNum()
			{
				if ( num == null )
					num = (TextView)getBaseView().findViewById( R.id.num );
				return num;
			}

		}

	}
}
