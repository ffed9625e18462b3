/*
 * Shows a news article as a list of rows, each either a block of text or an image, chosen by the
 * row's tag. Rows are reused through a Container holder in the view tag. An image row tags its
 * ImageView with the image URL, and the AsyncImageLoader callback finds the view by that tag in
 * the list, so an image reaches only a row that still shows it.
 */
package com.zalnonia.groups3.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnonia.groups11.R;
import com.zalnonia.groups3.beans.NewsDetailInfo;
import com.zalnonia.groups3.common.AsyncImageLoader;

import java.util.List;

public class NewsDetailAdapter extends BaseAdapter {
	private ListView listView;
	private LayoutInflater inflater;
	private List<NewsDetailInfo> detailsList;
	private AsyncImageLoader asyncImageLoader;

	public NewsDetailAdapter(Context context, List<NewsDetailInfo> list,
			AsyncImageLoader asyncImageLoader, ListView listView) {
		inflater = LayoutInflater.from(context);
		this.detailsList = list;
		this.asyncImageLoader = asyncImageLoader;
		this.listView = listView;
	}

	public int getCount() {
		Log.e("no", (detailsList == null ? 0 : detailsList.size()) + "getCount");
		// A null list gives an empty article.
		return detailsList == null ? 0 : detailsList.size();
	}

	public Object getItem(int position) {
		return detailsList == null ? null : detailsList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.e("no", "getView");
		Container container;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.newsdetail_row, null);
			container = new Container();
			container.content = (TextView) convertView
					.findViewById(R.id.newdetail_text);
			container.img = (ImageView) convertView
					.findViewById(R.id.newsdetail_img);
			convertView.setTag(container);
		} else {
			container = (Container) convertView.getTag();
		}
		if (container == null || container.content == null
				|| container.img == null || detailsList == null)
			return convertView;
		// A tag other than "word" or "image" changes nothing, so a reused row keeps what it showed
		// before.
		if (detailsList.get(position).getTag().equals("word")) {
			container.img.setVisibility(View.GONE);
			container.content.setVisibility(View.VISIBLE);
			container.content.setText(detailsList.get(position).getIntro());
		} else if (detailsList.get(position).getTag().equals("image")) {
			container.content.setVisibility(View.GONE);
			container.img.setVisibility(View.VISIBLE);
			final String imgurl = detailsList.get(position).getImg();
			container.img.setTag(imgurl);
			Drawable cacheDrawable = asyncImageLoader.loadDrawable(imgurl, false,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(imgurl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
								if (position % 8 == 0) {
									System.gc();
								}
							}
						}
					});
			// Null clears any image left from a reused row until the callback delivers one.
			if (cacheDrawable == null) {
				container.img.setImageDrawable(null);
			} else {
				container.img.setImageDrawable(cacheDrawable);
			}
		}
		return convertView;
	}

	class Container {
		private TextView content;
		private ImageView img;
	}
}
