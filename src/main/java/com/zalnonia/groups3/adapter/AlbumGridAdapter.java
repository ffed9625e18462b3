/*
 * Binds a list of albums to grid cells, each showing a title and a small image fetched through
 * AsyncImageLoader. Cells are reused through a Container holder kept in the view's tag. Each image
 * view is tagged with its image URL and the loading note with the URL plus "note", so the loader's
 * callback finds the cell by tag in the grid and skips cells that now show another album.
 */
package com.zalnonia.groups3.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnonia.groups11.R;
import com.zalnonia.groups3.beans.AlbumInfo;
import com.zalnonia.groups3.common.AsyncImageLoader;

import java.util.List;

public class AlbumGridAdapter extends BaseAdapter {
	private GridView gridView;
	private LayoutInflater inflater;
	private AsyncImageLoader asyncImageLoader;
	private List<AlbumInfo> list;

	public AlbumGridAdapter(Context context, List<AlbumInfo> list,
			AsyncImageLoader asyncImageLoader, GridView gridView) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.asyncImageLoader = asyncImageLoader;
		this.gridView = gridView;
	}

	public int getCount() {
		// A null list gives an empty grid.
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Container container;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.album_gridrow, null);
			container = new Container();
			container.tittle = (TextView) convertView
					.findViewById(R.id.album_gridtittle);
			container.image = (ImageView) convertView
					.findViewById(R.id.album_image);
			container.note = (TextView) convertView
					.findViewById(R.id.album_image_loading);
			convertView.setTag(container);
		} else {
			container = (Container) convertView.getTag();
		}
		// If the row layout lacks one of the three views, or the list is null, the cell is
		// returned without binding.
		if (container.tittle == null
				|| container.image == null || container.note == null
				|| list == null)
			return convertView;
		container.tittle.setText(list.get(position).getTittlename());
		String imgurl = list.get(position).getSmallimg();
		// An empty image URL gets no picture and no loading note, and no tag that a late image
		// for the row's old album could find.
		if (imgurl.equals("")) {
			container.image.setTag(null);
			container.image.setImageDrawable(null);
			container.note.setVisibility(View.GONE);
			return convertView;
		}
		// The tags set here are what the callback below searches the grid for.
		container.image.setTag(imgurl);
		imgurl += "note";
		container.note.setTag(imgurl);

		// A non-null result is shown at once; null leaves the image blank with the loading note
		// visible until the callback supplies the image.
		Drawable cacheDrawable = asyncImageLoader.loadDrawable(
				list.get(position).getSmallimg(), false,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) gridView
								.findViewWithTag(imageUrl);
						TextView note = (TextView) gridView
								.findViewWithTag(imageUrl + "note");
						// No view with this tag means the cell was reused or scrolled away, and
						// the image is not shown.
						if (imageViewByTag != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
							note.setVisibility(View.GONE);
							// Uses the position captured when the cell was bound, so every eighth
							// such position triggers a collection request.
							if (position % 8 == 0) {
								System.gc();
							}
						}
					}
				});

		if (cacheDrawable == null) {
			container.image.setImageDrawable(null);
			container.note.setVisibility(View.VISIBLE);
		} else {
			container.image.setImageDrawable(cacheDrawable);
			container.note.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class Container {
		public TextView tittle;
		public ImageView image;
		public TextView note;
	}
}
