/*
 * Fetches the offer-wall app list from an address Urls provides without using the parameters, and
 * turns each item element into an OfferWallInfo describing one app to download; AppBase.getInfos
 * drives the parse and collects the beans.
 */
package com.zalnonia.groups3.app;

import android.util.Log;

import com.zalnonia.groups3.beans.OfferWallInfo;
import com.zalnonia.groups3.common.Urls;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class OfferWallApp extends AppBase {

	@Override
	public HandlerBase getHandler() {
		return new OfferWallHandler();   
	}

	@Override
	public String getUrls(String[] params) {
		// Urls.getOfferWallUrl runs once for logging and again for the return value.
		Log.e("tag-a", Urls.getOfferWallUrl());
		return Urls.getOfferWallUrl();
	}
	/**
	 * 处理积分墙列表
	 */
	class OfferWallHandler extends HandlerBase {
		private List<OfferWallInfo> list;
		/**
		 * Reassigned for each item element, so after a parse it refers to the last one.
		 */
		private OfferWallInfo info;
		@Override
		public void startDocument() throws SAXException {
			list = new ArrayList<OfferWallInfo>(); 
		}
		
		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes attrs) throws SAXException {
			// Matching is case-sensitive on lowercase item, and the name attribute becomes the
			// title.
			if (localName.equals("item")) {
				info = new OfferWallInfo();
				info.setTitle(attrs.getValue("name"));
				info.setIntro(attrs.getValue("intro"));
				info.setImg(attrs.getValue("img"));
				info.setUrl(attrs.getValue("url"));
				info.setSize(attrs.getValue("size"));
				info.setPackageName(attrs.getValue("packagename"));
				info.setVersionCode(attrs.getValue("versioncode"));
				list.add(info);
			}
		}  
		
		@Override
		public List<Object[]> getParsedData() {
			List<Object[]> list=null;
			if(this.list==null){
				list=null;
			}else{
				list=new ArrayList<Object[]>();
				OfferWallInfo[] array=new OfferWallInfo[this.list.size()];
				list.add(this.list.toArray(array));
			}
			return list;
		}
		
	}
}
