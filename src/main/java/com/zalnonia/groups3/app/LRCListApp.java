/*
 * Fetches a lyrics list from the address Urls builds from the parameters, and turns each lrc
 * element into an LRCInfo with song name, artist name and source; AppBase.getInfos runs the parse
 * and reads the result through getParsedData.
 */
package com.zalnonia.groups3.app;

import com.zalnonia.groups3.common.LRCInfo;
import com.zalnonia.groups3.common.Urls;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LRCListApp extends AppBase {

	@Override
	public HandlerBase getHandler() {
		return new LRCListHandler();   
	}

	@Override
	public String getUrls(String[] params) {
		return Urls.getLrcUrls(params);
	}
	/**
	 * 处理歌词列表数据
	 *
	 */
	class LRCListHandler extends HandlerBase {
		private List<LRCInfo> list;
		@Override
		public void startDocument() throws SAXException {
			list = new ArrayList<LRCInfo>();
		}
		
		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes attrs) throws SAXException {
			// Elements other than lrc are ignored, so a reply without them yields a one-element
			// list holding an empty array.
			if (localName.equals("lrc")) {
				LRCInfo info = new LRCInfo();
				info.setSongname(attrs.getValue("songname"));
				info.setArtistname(attrs.getValue("artistname"));
				info.setSrc(attrs.getValue("src"));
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
				LRCInfo[] array=new LRCInfo[this.list.size()];
				list.add(this.list.toArray(array));
			}
			return list;
		}
		
	}
}
