/*
 * Loads one news article as a sequence of blocks: the handler turns an Items element into a count
 * bean and each Item into a NewsDetailInfo whose tag decides which content attribute is read.
 */
package com.zalnonia.groups3.app;

import com.zalnonia.groups3.beans.NewsDetailInfo;
import com.zalnonia.groups3.common.Urls;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NewsDetailApp extends AppBase {

	@Override
	public HandlerBase getHandler() {
		return new NewsDetailHandler();
	}

	@Override
	public String getUrls(String[] params) {
		return Urls.getNewsDetailUrls(params);
	}
	
	private class NewsDetailHandler extends HandlerBase {
		List<NewsDetailInfo> detailsList;
		@Override
		public void startDocument() throws SAXException {
			detailsList = new ArrayList<NewsDetailInfo>();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			if (localName.equals("Items")) {
				NewsDetailInfo detailInfo = new NewsDetailInfo();
				detailInfo.setNum(attributes.getValue("num"));
				detailsList.add(detailInfo);
			} else if (localName.equals("Item")){
				NewsDetailInfo detailInfo = new NewsDetailInfo();
				detailInfo.setTag(attributes.getValue("tag"));
				// A word block keeps its intro text and an image block its img address; an Item
				// with any other tag is still added, carrying only its tag.
				if (detailInfo.getTag().equals("word")) {
					detailInfo.setIntro(attributes.getValue("intro"));
				} else if (detailInfo.getTag().equals("image")) {
					detailInfo.setImg(attributes.getValue("img"));
				}
				detailsList.add(detailInfo);
			}

		}

		@Override
		public List<Object[]> getParsedData() {
			List<Object[]> list = null;
			// Returns null before startDocument, else one list entry holding all beans in
			// start-tag order.
			if (detailsList == null) {
				list = null;
			} else {
				list = new ArrayList<Object[]>();
				NewsDetailInfo[] array = new NewsDetailInfo[detailsList.size()];
				list.add(detailsList.toArray(array));
			}
			return list;
		}

	}

}
