/*
 * Loads the songs of one album: getUrls builds the address from the parameters, and the handler
 * turns Items and Item elements into MusicInfo beans that getParsedData returns as one array.
 */
package com.zalnonia.groups3.app;

import com.zalnonia.groups3.beans.MusicInfo;
import com.zalnonia.groups3.common.Urls;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AlbumSongsApp extends AppBase {

	@Override
	public HandlerBase getHandler() {
		return new AlbumSongsHandler();
	}

	@Override
	public String getUrls(String[] params) {
		return Urls.getAlbumSongsUrls(params);
	}

	class AlbumSongsHandler extends HandlerBase {
		List<MusicInfo> songslist;

		@Override
		public void startDocument() throws SAXException {
			songslist = new ArrayList<MusicInfo>();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			// The Items element gives a header bean with the count, publish date and album name,
			// placed in the array where its start tag was seen.
			if (localName.equals("Items")) {
				MusicInfo musicInfo = new MusicInfo();
				musicInfo.setNum(attributes.getValue("num"));
				musicInfo.setPublishdate(attributes.getValue("publishdate"));
				musicInfo.setAlbum(attributes.getValue("albumname"));
				songslist.add(musicInfo);
			} else if (localName.equals("Item")) {
				MusicInfo musicInfo = new MusicInfo();
				musicInfo.setName(attributes.getValue("songname"));
				musicInfo.setArtist(attributes.getValue("artist"));
				musicInfo.setId(attributes.getValue("songid"));
				String time = attributes.getValue("time");
				try {
					// Drops one leading zero from durations whose last colon is past index 1:
					// "03:45" becomes "3:45", while "0:45" is kept because its colon is at index
					// 1.
					if(time.startsWith("0")&&time.contains(":")&&time.lastIndexOf(":")>1){
							time=time.substring(1,time.length());
					}
				} catch (Exception e) {
				}
				musicInfo.setTime(time);
				musicInfo.setInternet_path(attributes.getValue("musicurl"));
				// The musicurl value fills both the internet path and the path.
				musicInfo.setPath(attributes.getValue("musicurl"));
				musicInfo.setImageUrl(attributes.getValue("albumimage"));
				musicInfo.setAlbum(attributes.getValue("albumname"));
				songslist.add(musicInfo);
			}

		}

		@Override
		public List<Object[]> getParsedData() {
			List<Object[]> list = null;
			if (songslist == null) {
				list = null;
			} else {
				list = new ArrayList<Object[]>();
				MusicInfo[] array = new MusicInfo[songslist.size()];
				list.add(songslist.toArray(array));
			}
			return list;
		}

	}

}
