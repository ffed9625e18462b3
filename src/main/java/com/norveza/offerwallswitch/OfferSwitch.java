/*
 * Decides whether to fetch an offerwall status from a remote XML config and tells a listener when
 * it is enabled. checkOWSwitch reads a cached status and app version from the "config"
 * preferences. It then either calls back at once or starts getStatus. getStatus fetches on a
 * background thread through OWSwitchApp and XMLHelper.doParse, stores the first offerwall
 * element's status with the app version, and calls back when that status is "1". setListener
 * should run before checkOWSwitch, since both paths read myListener only when they fire.
 */
package com.norveza.offerwallswitch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OfferSwitch {
	/**
	 * Null means callbacks are skipped silently on both the cached and fetched paths.
	 */
	private Listener myListener;

	public interface Listener{
		public void onCallback();
	}

	public void checkOWSwitch(Context context, String url,String config_version){
		SharedPreferences norvezaSP = context.getSharedPreferences("config", Context.MODE_PRIVATE);//超级积分墙状态
		// "0" is both the default and the value that forces a fetch, so a missing entry is treated
		// like a never-fetched state.
		String status =norvezaSP.getString("status", "0");
		String version_info = norvezaSP.getString("version_code","0");
		PackageInfo pi = null;
		try {
			pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Falls back to 1 when the package lookup fails, and the version check below compares
		// against the same fallback so the two stay consistent.
		int versionCode = (pi == null) ? 1 : pi.versionCode;
		if(status.equals("0")){//如果读不到状态,去请求网络

			getStatus(context,versionCode+"",url,config_version);

		}else{//如果读到状态
			// A stored version of "0" also counts as a match; otherwise, e.g., a stored "5" with a
			// current versionCode of 6 refetches. This path calls back for any stored status other
			// than "0", on the caller's thread.
			if(version_info.equals(pi == null ? 1 + "" : pi.versionCode + "") ||version_info.equals("0")  ){//如果新版本号相同
				if(myListener!=null){
					myListener.onCallback();
				}
			}else{//如果新版本号不同,去请求网络

				getStatus(context,versionCode+"",url,config_version);
			}
		}
	}

	/**
	 * 此方法不判断状态,只是去请求网络
	 * @param context
	 */
	public void getStatus(final Context context,final String versionCode,final String url,final String version ){
		new Thread(){
			public void run(){
				try{
					OWSwitchApp app = new OWSwitchApp();
					// Null when no document was parsed and empty when it had no offerwall element;
					// both skip the update and the callback.
					OWSwitchInfo[] mInfos = (OWSwitchInfo[]) app.getInfos(context,url,version);//请求配置接口,获取超级墙状态
					if(mInfos!=null&&mInfos.length>0){//如果没请求网络失败
						SharedPreferences norvezaSP = context.getSharedPreferences("config", Context.MODE_PRIVATE);//超级积分墙状态
						SharedPreferences.Editor my_editor=norvezaSP.edit();
						my_editor.putString("status", mInfos[0].getStatus());//将状态存储在本地
						my_editor.putString("version_code", versionCode);//将此时版本号存储在本地

						// commit writes synchronously, so the re-read below sees the status just
						// stored.
						my_editor.commit();

						// The listener runs on this background thread, not on the thread that
						// called checkOWSwitch.
						if(norvezaSP.getString("status", "0").equals("1")){//如果超级积分墙的状态在本地的值  为可用
							if(myListener!=null){
								myListener.onCallback();
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

		}.start();
	}
	/**
	 * 配置接口 应用信息
	 *
	 */
	class OWSwitchApp {
		/**
		 * 获取应用信息数据集合
		 * @return
		 */
		public Object[] getInfos(Context context,String url,String config_version) {
			MyHandler handler = new MyHandler();
			try {
				XMLHelper.doParse(context,handler,url, config_version);
			} catch (Exception e) {
				Log.w("handle", e.getMessage() + " ");
			}
			return handler.getParsedData();
		}
		/**
		 * 内部类，xml android 解析器
		 *
		 */
		class MyHandler extends DefaultHandler {
			// 内部类成员
			private List<OWSwitchInfo> list = null;
			private OWSwitchInfo info = null;
			public MyHandler() {
			}
			public void startDocument() throws SAXException {
				// Runs at each parse start, so a retried parse in doParse replaces entries left by
				// an earlier failed attempt.
				list = new ArrayList<OWSwitchInfo>();
			}
			public void startElement(String namespaceURI, String localName,
									 String qName, Attributes attrs) throws SAXException {

				// Matches by localName, which is filled in because doParse makes the reader
				// namespace aware.
				if (localName.equals("offerwall")) {
					info = new OWSwitchInfo();
					info.setStatus(attrs.getValue("status"));
					list.add(info);
				}
			}
			// 返回数据集合
			public OWSwitchInfo[] getParsedData() {
				OWSwitchInfo[] ret = null;
				// list stays null when parsing never started, e.g. the download failed or returned
				// no bytes.
				if (list != null) {
					ret = new OWSwitchInfo[list.size()];
					list.toArray(ret);
				}
				return ret;
			}
		}
	}
	public  void setListener(Listener li){
		myListener=li;
	}
}
