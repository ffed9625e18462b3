/*
 * Loads a song list for either a single-song listing or a search, chosen by the first parameter,
 * and turns the XML into MusicInfo beans, a count header from Items then one per Item, returned by
 * getParsedData as a single array.
 */
package com.zalnonia.groups3.app;

import com.zalnonia.groups3.beans.MusicInfo;
import com.zalnonia.groups3.common.Urls;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SingleSongsApp extends AppBase {

	@Override
	public HandlerBase getHandler() {
		return new SingleSongsHandler();
	}

	@Override
	public String getUrls(String[] params) {
		// params[0] must be non-null; "single" and "search" pick the URL builder, and any other
		// value gives an empty URL.
		return params[0].equals("single") ? Urls.getSongsUrls(params) : params[0]
				.equals("search") ? Urls.getSearchResultUrls(params) : "";
	}

	class SingleSongsHandler extends HandlerBase {
		List<MusicInfo> songsList;

		@Override
		public void startDocument() throws SAXException {
			songsList = new ArrayList<MusicInfo>();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			if (localName.equals("Items")) {
				MusicInfo listItem = new MusicInfo();
				listItem.setNum(attributes.getValue("num"));
				songsList.add(listItem);
			} else if (localName.equals("Item")) {
				MusicInfo musicInfo = new MusicInfo();
				musicInfo.setName(attributes.getValue("songname"));
				musicInfo.setArtist(attributes.getValue("artist"));
				musicInfo.setId(attributes.getValue("songid"));
				String time = attributes.getValue("time");
				try {
					
					// Strips one leading zero when the last colon sits past index 1, e.g.
					// "01:02:03" becomes "1:02:03"; a missing attribute throws here and leaves
					// time null.
					if(time.startsWith("0")&&time.contains(":")&&time.lastIndexOf(":")>1){
							time=time.substring(1,time.length());
					}
				} catch (Exception e) {
				}
				musicInfo.setTime(time);
				musicInfo.setInternet_path(attributes.getValue("musicurl"));
				// The same musicurl value serves as both the internet path and the local path.
				musicInfo.setPath(attributes.getValue("musicurl"));
				musicInfo.setImageUrl(attributes.getValue("albumimage"));
				musicInfo.setAlbum(attributes.getValue("albumname"));

				songsList.add(musicInfo);
			}

		}

		@Override
		public List<Object[]> getParsedData() {
			List<Object[]> list = null;
			if (songsList == null) {
				list = null;
			} else {
				list = new ArrayList<Object[]>();
				MusicInfo[] array = new MusicInfo[songsList.size()];
				list.add(songsList.toArray(array));

			}
			return list;
		}

	}
}
