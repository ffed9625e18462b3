/*
 * Shows a list of offers fetched in the background and, on a tap, either launches the offer's
 * installed app or opens its web address. loadPage first creates a Handler on the calling UI
 * thread, then starts a worker thread that fills the shared infos field and posts ERRORMSG or
 * UPDATEPAGE. The handler turns UPDATEPAGE into initPage, which builds the adapter and the click
 * listener from infos. The static Config.VERSION is saved in onSaveInstanceState and restored in
 * onCreate, and onResume redraws the rows once an adapter exists.
 */
package com.zalnonia.groups3.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalnonia.groups11.R;
import com.zalnonia.groups3.adapter.OfferWallListAdapter;
import com.zalnonia.groups3.app.OfferWallApp;
import com.zalnonia.groups3.beans.OfferWallInfo;
import com.zalnonia.groups3.common.Config;
import com.zalnonia.groups3.common.Util;

import java.io.IOException;

public class OfferWall extends Activity {

	private Context context = this;//内部类的上下文

	private OfferWallListAdapter adapter;

	private Handler handler;

	private int skin=1;
	private OfferWallInfo[] infos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(savedInstanceState !=null){
			// Only a recreated activity restores the static version; on a fresh start
			// Config.VERSION keeps whatever value it already had.
			Config.VERSION = savedInstanceState.getString("configversion");
		}
		
		setContentView(R.layout.offerwall);
		SharedPreferences settingPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
		// The skin value defaults to 0 when never stored; values 0 and 1 apply the title
		// drawables, and any other value leaves the layout's own backgrounds.
		skin = settingPreferences.getInt("shuqiskin", 0);
		if(skin == 0){
			findViewById(R.id.offerwall_top).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tittle_layout_bg));					
			findViewById(R.id.back).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tittle_home));
		}else if(1 == skin){
			findViewById(R.id.offerwall_top).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tittle_layout_bg));					
			findViewById(R.id.back).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tittle_home));
		}
		
		// If loadPage throws, bindListener is skipped and the back button stays unbound, because
		// both share this try block.
		try {
			loadPage();
			
			bindListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			// Saving the static version here is what lets the branch in onCreate put it back after
			// the activity is recreated.
			outState.putString("configversion", Config.VERSION);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onSaveInstanceState(outState);
	}
	
	/**
	 * 回到前台时刷新列表
	 */
	@Override
	protected void onResume() {
		
		try {
			// The adapter exists only after a first successful load reached initPage, so before
			// that there are no rows to redraw.
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		super.onResume();
	}
	
	/**
	 * @Title: loadPage 
	 * @Description: 加载页面和数据
	 * @return void
	 */
	public void loadPage(){
		
		
		// The Handler is bound to the thread that runs loadPage, which is the UI thread when
		// called from onCreate, so handleMessage may touch views.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == Config.ERRORMSG) {
					// the fetch failed: the spinner goes and the user is told
					findViewById(R.id.progressbar).setVisibility(View.GONE);
					Util.showMsg(OfferWall.this, getResources().getString(R.string.net_error));
				} else {
					// Every message other than ERRORMSG, here UPDATEPAGE, builds the list.
					initPage();
				}
				
				super.handleMessage(msg);
			}
			
		};
		
		new Thread(){
			@Override
			public void run() {
				
				
				try {
					OfferWallApp offerWall = new OfferWallApp();
					// The first element of the returned list is cast to the offer array; infos is
					// written on this worker thread and read later on the UI thread by initPage
					// and the click listener.
					infos = (OfferWallInfo[]) offerWall.getInfos(new String[0]).get(0);

				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(Config.ERRORMSG);
				}catch(Exception e){
					
				}
				// A failed fetch has posted ERRORMSG above; an empty one posts nothing, so the
				// progress bar stays visible and the list is never built.
				if(infos != null && infos.length > 0){
					handler.sendEmptyMessage(Config.UPDATEPAGE);
				}

			};
		}.start();
		
		
	}
	
	/**
	 * @Title: initPage 
	 * @Description: 初始化页面
	 * @return void
	 */
	public void initPage(){
		// The empty branch makes a call with no offers a no-op, leaving the progress bar showing.
		if(infos == null || !(infos.length >0)){
		}else{
			findViewById(R.id.progressbar).setVisibility(View.GONE);
			
			ListView listView = (ListView)findViewById(R.id.main_listview);
			listView.setVisibility(View.VISIBLE);
			
			adapter =  new OfferWallListAdapter(this, infos, listView);
			listView.setAdapter(adapter);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
	
				/** 
				* position给我们返回来是listView中每个item的位置索引(0,1,2,3....) 
				*/  
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,  
						long id) {  
					
					try {
						
						PackageInfo pi = null;  
				        try {
				            // A NameNotFoundException leaves pi null, which the branches below
				            // treat as not installed.
				            pi = OfferWall.this.getPackageManager().getPackageInfo(infos[position].getPackageName(), 0);
				        } catch (PackageManager.NameNotFoundException e) {  
				            Log.e ( "Norveza", "packageNameNotFoundException");  
				        }  
				        
				      //如果包已经安装  
				        if(pi != null){  
				            // The launch intent is null when the package has no launcher activity;
				            // that case falls to the web-address branch.
				            Intent appEntry = OfferWall.this.getPackageManager().getLaunchIntentForPackage(pi.packageName);  
				            if(appEntry != null ) {
				            	try {
				            		// If the offer's version code is newer than the installed one,
				            		// the tap opens the web address instead of the app, e.g.
				            		// server "12" against installed 10; a non-http address then
				            		// does nothing, but the return still skips launching. An
				            		// unparsable code is caught below and falls through to
				            		// launching the app.
				            		int serverVersion = Integer.valueOf(infos[position].getVersionCode());
		                        	if(serverVersion>pi.versionCode){
		            	            	if(infos[position].getUrl().startsWith("http"))
		            	            	{
		            	            		//打开外商网址
		     							   Intent viewIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(infos[position].getUrl()));
		     							   OfferWall.this.startActivity(viewIntent);
		            	            	}
		            	            	return;
		                        	}
				            	}catch (Exception e) {
									e.printStackTrace();
								}

	    	                    //返回一个ComponentName对象，包含应用中此Intent的启动Activity  
	    	                    ComponentName cn = appEntry.getComponent();  
	    	                    // A fresh MAIN/LAUNCHER intent for the same component is started
	    	                    // in a new task.
	    	                    Intent it = new Intent(Intent.ACTION_MAIN);  
	    	                    it.setComponent(cn);  
	    	                    it.addCategory(Intent.CATEGORY_LAUNCHER);  
	    	                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	    	                    OfferWall.this.startActivity(it);		 
							   
				            }else{  
				            	// Only addresses starting with "http" are opened; otherwise the
				            	// tap does nothing.
				            	if(infos[position].getUrl().startsWith("http"))
		            	        {
		            				//打开外商网址
		     					   Intent viewIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(infos[position].getUrl()));
		     					   OfferWall.this.startActivity(viewIntent);
		            	        }
				            }  	
				        }else{
				        	if(infos[position].getUrl().startsWith("http"))
	            	        {
	            				//打开外商网址
	     					   Intent viewIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(infos[position].getUrl()));
	     					   OfferWall.this.startActivity(viewIntent);
	            	        }
				        }
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			});
			
		}

		
		
	}
	
	/**
	 * @Title: bindListener 
	 * @Description: 绑定事件
	 * @return void
	 */
	public void bindListener(){
		// The back button just finishes this activity.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	
}
