/*
 * Fetches the offer-wall switch XML from an address Urls builds without the parameters, and turns
 * each offerwall element into an AdStatusInfo holding its status attribute; AppBase.getInfos
 * drives the fetch and then reads the beans back through getParsedData.
 */
package com.zalnonia.groups3.app;

import android.util.Log;

import com.zalnonia.groups3.beans.AdStatusInfo;
import com.zalnonia.groups3.common.Urls;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AdStatusApp extends AppBase {

	@Override
	public HandlerBase getHandler() {
		return new adStatusHandler();
	}

	@Override
	public String getUrls(String[] params) {
		return Urls.getIfOpenOfferWallUrls();
	}

	/**
	 * 解析积分墙开关状态
	 */
	class adStatusHandler extends HandlerBase {
		/**
		 * Created fresh in startDocument, so it stays null, and getParsedData returns null, until
		 * a parse begins.
		 */
		private List<AdStatusInfo> list;
		private AdStatusInfo info;
		@Override
		public void startDocument() throws SAXException {
			list = new ArrayList<AdStatusInfo>();
		}
		
		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes attrs) throws SAXException {
			if (localName.equals("offerwall")) {
				info = new AdStatusInfo();
				info.setStatus(attrs.getValue("status"));
				Log.e("x", attrs.getValue("status"));
				list.add(info);
			}
		}  
		
		@Override
		public List<Object[]> getParsedData() {
			List<Object[]> list=null;
			// Wraps all beans in one array, in start-tag order, as the single element of the
			// returned list.
			if(this.list!=null){
				list=new ArrayList<Object[]>();
				AdStatusInfo[] array=new AdStatusInfo[this.list.size()];
				list.add(this.list.toArray(array));
			}
			return list;
			
		}
		
	}
}
