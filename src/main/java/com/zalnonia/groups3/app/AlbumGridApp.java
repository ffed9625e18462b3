/*
 * Loads the home-page album list: getUrls builds the request from the caller's parameters, and the
 * SAX handler turns the reply into AlbumInfo beans that AppBase.getInfos returns as a single
 * array.
 */
package com.zalnonia.groups3.app;

import android.util.Log;

import com.zalnonia.groups3.beans.AlbumInfo;
import com.zalnonia.groups3.common.Urls;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 主页专辑列表
 */
public class AlbumGridApp extends AppBase {

	@Override
	public HandlerBase getHandler() {
		return new AlbumGridHanler();
	}

	@Override
	public String getUrls(String[] params) {
		// Urls.getAlbumListUrls runs twice, once for the log line and once for the return value.
		Log.e("urls", "AlbumGridApp===" + Urls.getAlbumListUrls(params));
		return Urls.getAlbumListUrls(params);
	}

	class AlbumGridHanler extends HandlerBase {
		private List<AlbumInfo> albumlist;

		@Override
		public void startDocument() throws SAXException {
			albumlist = new ArrayList<AlbumInfo>();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			// An Items element yields a header bean carrying only num, and each Item yields a full
			// album bean, so the array mixes both kinds in start-tag order.
			if (localName.equals("Items")) {
				AlbumInfo albumInfo = new AlbumInfo();
				albumInfo.setNum(attributes.getValue("num"));
				albumlist.add(albumInfo);
			} else if (localName.equals("Item")) {
				AlbumInfo albumInfo = new AlbumInfo();
				albumInfo.setId(attributes.getValue("albumid"));
				albumInfo.setName(attributes.getValue("albumname"));
				albumInfo.setTittlename(attributes.getValue("title"));
				albumInfo.setSmallimg(attributes.getValue("img_small"));
				albumInfo.setBigimg(attributes.getValue("img_big"));
				albumInfo.setPublishtime(attributes.getValue("publishtime"));
				albumlist.add(albumInfo);
			}

		}

		@Override
		public List<Object[]> getParsedData() {
			List<Object[]> list = null;
			// Null means startDocument never ran; otherwise the result is a one-element list
			// holding all beans.
			if (albumlist == null) {
				list = null;
			} else {
				list = new ArrayList<Object[]>();
				AlbumInfo[] array = new AlbumInfo[albumlist.size()];
				list.add(albumlist.toArray(array));
			}
			return list;
		}
	}

}
