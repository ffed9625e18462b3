/*
 * Lists songs stored on the device, each row with a ringtone button and a delete button. The
 * adapter holds the caller's list and changes it on delete. A delete removes the file and the row,
 * asks the media scanner to scan the now-missing path and has the controller rebuild its local
 * list. The controller's localListPageAct must be set before construction, since it supplies the
 * inflater and handles the ringtone request.
 */
package com.zalnonia.groups3.adapter;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalnonia.groups11.R;
import com.zalnonia.groups3.activity.ActController;
import com.zalnonia.groups3.activity.LocalListPageAct;
import com.zalnonia.groups3.beans.MusicInfo;
import com.zalnonia.groups3.common.Util;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class LocalListAdapter extends BaseAdapter {

	LocalListPageAct localListPageAct;
	LayoutInflater inflater;
	List<MusicInfo> locallist;

	ActController controler;

	/**
	 * Both the inflater and the button actions use the controller's local list page.
	 */
	public LocalListAdapter(ActController controler, List<MusicInfo> list) {
		this.controler = controler;
		this.localListPageAct = controler.localListPageAct;
		inflater = LayoutInflater.from(localListPageAct);
		this.locallist = list;
	}

	public int getCount() {
		return locallist == null ? 0 : locallist.size();
	}

	public Object getItem(int position) {
		return locallist == null ? null : locallist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.e("the-num", "position=" + position);
		Container container;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.local_list_row, null);
			container = new Container();
			container.name = (TextView) convertView
					.findViewById(R.id.local_songs_name);
			container.ringbtn = (Button) convertView
					.findViewById(R.id.local_ring);
			convertView.setTag(container);
		} else {
			container = (Container) convertView.getTag();
		}
		// Returns the row unbound when its views or the list are missing.
		if (container == null || container.name == null || locallist == null)
			return convertView;
		// Listeners are set again on every bind, so a reused row acts on its current position.
		container.ringbtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				localListPageAct.useToRing(locallist.get(position));
			}
		});
		// The delete button is looked up on each bind rather than stored when the row is created.
		container.delbtn = (Button) convertView.findViewById(R.id.local_cancel);
		container.delbtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					File ringfile = new File(locallist.get(position).getPath());
					Log.e("the-num", "" + position);
					// A file that is already gone changes nothing; a failed delete throws to the
					// catch below, which shows the deletefailed message, as it does for any other
					// exception.
					if (ringfile.exists()) {
						if (!ringfile.delete()) {
							throw new IOException(ringfile.getPath());
						}
						// Removing the row shifts the positions below it; the redraw triggered by
						// notifyDataSetChanged binds them again with their new positions.
						locallist.remove(position);
						notifyDataSetChanged();
						// The scan request for the gone file asks the media scanner to drop its
						// row, and the controller then rebuilds its local list.
						Intent intent = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
								Uri.parse("file://"
										+ ringfile.getAbsolutePath()));

						localListPageAct.sendBroadcast(intent);
						controler.initLocalList();
					}
				} catch (Exception e) {
					Util.showMsg(localListPageAct, localListPageAct
							.getResources().getString(R.string.deletefailed));
				}

			}
		});
		container.name.setText(locallist.get(position).getName());
		return convertView;
	}

	private class Container {
		private TextView name;
		private Button ringbtn;
		private Button delbtn;
	}
}
