/*
 * List adapter that renders each MenuItem in the supplied list as a row with a background, title,
 * detail text and icon. SetWallpaperHeadersFragment builds the list and installs this adapter. Row
 * ids come from each item's id field rather than from its position.
 */
package com.telteno.cheshire_lite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class HeadersAdapter extends BaseAdapter
{
	final SetWallpaperHeadersFragment headersFragment;
	private LayoutInflater inflater;
	private Context context;
	public ArrayList items = new ArrayList();

	public HeadersAdapter(SetWallpaperHeadersFragment hF, Context c, ArrayList _items)
	{
		super();
		headersFragment = hF;
		context = c;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The caller's list object itself is stored, so later changes to it show up here, and the
		// empty list from the field initializer is dropped.
		items = _items;
	}

	@Override public int getCount()
	{
		return items.size();
	}

	@Override public Object getItem(int i)
	{
		return items.get(i);
	}

	@Override public long getItemId(int i)
	{
		return ((MenuItem)items.get(i)).id;
	}

	@Override public View getView(int pos, View convertView, ViewGroup parent)
	{
		// Every element of items must be a MenuItem, because the casts here and in getItemId throw
		// ClassCastException otherwise.
		View rowView = inflater.inflate(R.layout.set_wallpaper_menu_item, parent, false);
		ViewGroup principalWrapper = (ViewGroup)rowView.findViewById(R.id.menu_item);
		TextView textTitle = (TextView)rowView.findViewById(R.id.title);
		TextView textDetail = (TextView)rowView.findViewById(R.id.detail);
		ImageView imageView = (ImageView)rowView.findViewById(R.id.img);

		MenuItem item = (MenuItem)items.get(pos);
		principalWrapper.setBackgroundResource(item.background);
		textTitle.setText(item.title);
		textDetail.setText(item.detail);
		imageView.setImageResource(item.icon);
		return rowView;
	}
}
