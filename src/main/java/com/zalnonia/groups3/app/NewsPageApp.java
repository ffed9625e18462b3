/*
 * Loads a news feed whose items can be news stories, songs or albums: each Item becomes a NewsInfo
 * tagged by kind, with song and album items carrying a nested MusicInfo or AlbumInfo, and
 * getParsedData returns them all as one NewsInfo array.
 */
package com.zalnonia.groups3.app;

import android.util.Log;

import com.zalnonia.groups3.beans.AlbumInfo;
import com.zalnonia.groups3.beans.MusicInfo;
import com.zalnonia.groups3.beans.NewsInfo;
import com.zalnonia.groups3.common.Urls;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NewsPageApp extends AppBase {

	@Override
	public HandlerBase getHandler() {
		return new newsHandler();
	}

	@Override
	public String getUrls(String[] params) {
		return Urls.getNewsUrls(params);
	}

	class newsHandler extends HandlerBase {
		List<NewsInfo> newsList;

		@Override
		public void startDocument() throws SAXException {
			newsList = new ArrayList<NewsInfo>();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			// The Items element yields a bean holding only num.
			if (localName.equals("Items")) {
				NewsInfo listItem = new NewsInfo();
				listItem.setNum(attributes.getValue("num"));
				newsList.add(listItem);
			} else if (localName.equals("Item")) {
				NewsInfo newsInfo = new NewsInfo();
				newsInfo.setTag(attributes.getValue("tag"));
				// Only the tags news, song and album are kept; an Item with any other tag is built
				// but never added to the list.
				if (newsInfo.getTag().equals("news")) {
					newsInfo.setTittle(attributes.getValue("title"));
					newsInfo.setNewsid(attributes.getValue("newsid"));
					newsInfo.setPublishtime(attributes.getValue("publishtime"));
					newsInfo.setLongintro(attributes.getValue("longintro"));
					newsList.add(newsInfo);
				} else if (newsInfo.getTag().equals("song")) {
					// Unlike the song-list handlers, the time attribute is stored untouched and no
					// local path is set here.
					MusicInfo musicInfo = new MusicInfo();
					musicInfo.setName(attributes.getValue("songname"));
					musicInfo.setArtist(attributes.getValue("artist"));
					musicInfo.setId(attributes.getValue("songid"));
					musicInfo.setTime(attributes.getValue("time"));
					musicInfo.setInternet_path(attributes.getValue("musicurl"));
					musicInfo.setImageUrl(attributes.getValue("albumimage"));
					musicInfo.setAlbum(attributes.getValue("albumname"));
					newsInfo.setMusicInfo(musicInfo);
					newsList.add(newsInfo);
				} else if (newsInfo.getTag().equals("album")) {
					AlbumInfo albuminfo = new AlbumInfo();
					albuminfo.setId(attributes.getValue("albumid"));
					albuminfo.setName(attributes.getValue("albumname"));
					// The album's single img attribute is stored as its big image.
					albuminfo.setBigimg(attributes.getValue("img"));
					albuminfo.setPublishtime(attributes.getValue("publishtime"));
					newsInfo.setAlbumInfo(albuminfo);
					newsList.add(newsInfo);
				}
			}

		}

		@Override
		public List<Object[]> getParsedData() {
			List<Object[]> list = null;
			// Null means no parse reached startDocument.
			if (newsList == null) {
				list = null;
			} else {
				// Logs the bean count, which includes the header bean when Items appeared.
				Log.e("on", "" + newsList.size());
				NewsInfo[] array = new NewsInfo[newsList.size()];
				list = new ArrayList<Object[]>();
				list.add(newsList.toArray(array));

			}
			return list;
		}

	}

}
