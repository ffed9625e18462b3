/*
 * Shows a list of MusicInfo entries as rows with name, time, artist and a status icon, reusing
 * inflated rows through a Container kept in each row's tag. The icon marks the playing entry
 * first, and otherwise tells online paths from local ones.
 */
package com.zalnonia.groups3.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnonia.groups11.R;
import com.zalnonia.groups3.beans.MusicInfo;

import java.util.List;

/**
 * 音乐列表的适配器
 */
public class SongsListAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<MusicInfo> list;

	public SongsListAdapter(Context context, List<MusicInfo> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;

	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.e("mag", "getView" + position);
		Container con;
		// Inflation and view lookups happen only for new rows; recycled rows read their Container
		// back from the tag.
		if (convertView == null) {
			con = new Container();
			convertView = inflater.inflate(R.layout.songs_list_row, null);
			con.name = (TextView) convertView.findViewById(R.id.songs_row_name);
			con.time = (TextView) convertView.findViewById(R.id.songs_row_time);
			con.artist = (TextView) convertView
					.findViewById(R.id.songs_row_artist);
			con.onlineicon = (ImageView) convertView
					.findViewById(R.id.songs_row_icon);
			convertView.setTag(con);
		} else {
			con = (Container) convertView.getTag();
		}
		// Binding needs the list and the cached name and time views; otherwise the row is returned
		// as inflated or last bound.
		if (con != null && con.name != null && con.time != null && list != null) {
			con.name.setText(list.get(position).getName());
			con.time.setText(list.get(position).getTime());
			con.artist.setText(list.get(position).getArtist());
			Log.e("mag", "" + list.get(position).isIsplaying());
			// The icon is picked in order: the playing marker wins, then a path starting with
			// "http:" gets the online icon and any other path gets the local one. For entries that
			// are not playing, getPath must not return null.
			if (list.get(position).isIsplaying()) {
				con.onlineicon.setImageResource(R.drawable.list_isplaying);
				
			} else {
				if(list.get(position).getPath().startsWith("http:")){
					con.onlineicon.setImageResource(R.drawable.songs_online_icon);
				}else{
					con.onlineicon.setImageResource(R.drawable.songs_local_icon);
				}
				
			}
		}
		return convertView;
	}

	/**
	 * Holds one row's child views so later binds skip findViewById.
	 */
	private class Container {
		public TextView name;
		public TextView time;
		public TextView artist;
		public ImageView onlineicon;
	}

}
