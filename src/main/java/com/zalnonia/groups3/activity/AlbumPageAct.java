/*
 * Shows the album grid tab inside the ActController host and lets the user switch to other tabs.
 * onCreate sets up the handler and tab listeners, then starts a background fetch through initPage.
 * The worker thread reports results or an error only to the handler, which appends to albumList
 * and calls updatePage on the UI thread. updatePage wires the grid once, refreshes it after that,
 * and hands a tapped album's id to the controller's AlbumSongsAct. Scroll state is shared with
 * other code through Config.stopscroll and the controller's lock object.
 */
package com.zalnonia.groups3.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zalnonia.groups11.R;
import com.zalnonia.groups3.adapter.AlbumGridAdapter;
import com.zalnonia.groups3.app.AlbumGridApp;
import com.zalnonia.groups3.beans.AdStatusInfo;
import com.zalnonia.groups3.beans.AlbumInfo;
import com.zalnonia.groups3.common.Config;
import com.zalnonia.groups3.common.Urls;
import com.zalnonia.groups3.common.Util;
import com.norveza.offerwallswitch.OfferSwitch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 专辑页
 *
 */
public class AlbumPageAct extends Activity implements View.OnClickListener{
	/**
	 * The hosting parent activity; the cast in onCreate means this page only works when started as
	 * a child of an ActController.
	 */
	private ActController controler;
	private GridView albumGridView;
	private AlbumGridAdapter albumGridAdapter;
	private Handler handler;
	/**
	 * Created lazily by initPage and only changed on the UI thread by the handler; the grid
	 * adapter is built over this same list.
	 */
	private List<AlbumInfo> albumList;
	private AdStatusInfo[] infos_offerwal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.album_page);
		controler = (ActController) getParent();
		// The handler must exist before initPage starts its thread, since that thread reports only
		// through it.
		initVariable();
		createLayout();
		// A one-element argument list passed unchanged to AlbumGridApp.getInfos.
		String[] params = new String[] {
			"1",
		};
		showWaitingDialog();
		initPage(params);
	}
	
	@Override
	public void onClick(View v) {
		Log.e("click", "click");
		switch (v.getId()) {
		// Tapping the current tab fetches again only when nothing is loaded, so a filled grid is
		// left as it is.
		case R.id.albumpage:
			if (albumList == null || albumList.size() <= 0) { //albumList为空时加载数据
				String[] params = new String[] {
					"1",
				};
				showWaitingDialog();
				initPage(params);
			}
			break;
		case R.id.songs:
			controler.switchPageTo(SongsPageAct.class, "songspage",null);
			break;
		case R.id.news:
			// The offer wall opens as a separate activity rather than through the controller's
			// page switching.
			Intent intent = new Intent(this,OfferWall.class); 
			startActivity(intent);	
			break;
		case R.id.local:
			controler.switchPageTo(LocalListPageAct.class, "locallist",null);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.e("a", "AlbumPageAct--onTouchEvent");
		return super.onTouchEvent(event);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e("a", "AlbumPageAct-onKeyDown");
		switch(keyCode)   
		{   
		case KeyEvent.KEYCODE_BACK://表示按返回键时的操作   
			// Returning false leaves the back key unconsumed, so it goes to default handling
			// instead of to the controller.
			return false;
		default:
			return controler.onKeyDown(keyCode, event);
		}
	}
	public void showWaitingDialog() {
		findViewById(R.id.albumlist).setVisibility(View.GONE);
		findViewById(R.id.waiting).setVisibility(View.VISIBLE);
	}
	private void showlistview(){
		findViewById(R.id.albumlist).setVisibility(View.VISIBLE);
		findViewById(R.id.waiting).setVisibility(View.GONE);
	}

	private void initVariable() {
		// Created on the UI thread in onCreate, so handleMessage runs there and may touch views
		// and albumList.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Config.UPDATEPAGE:
					// the albums join the shown list here, on the UI thread
					albumList.addAll((List<AlbumInfo>) msg.obj);
					updatePage();
					break;
				//网络出错
				case Config.ERRORMSG:
					Bundle bundle = msg.getData();
					//如果在initPage出障了
					if(bundle.getBoolean("initpage")){
						// Every sender in initPage sets this flag, so a failed load still calls
						// updatePage, which hides the spinner and shows whatever albums are
						// already listed.
						updatePage();
					}
					Util.showMsg(AlbumPageAct.this, bundle.getString("error"));
					break;
				}
			}
		};
	}
	/**
	 * 检查积分墙开关并设置标签点击事件
	 */
	private  void createLayout(){
		OfferSwitch os = new OfferSwitch();
		// The callback may arrive off the UI thread, hence the hop through runOnUiThread before
		// the news tab is made visible.
		os.setListener(new OfferSwitch.Listener(){
			
			@Override
			public void onCallback() {
				Runnable r = new Runnable(){

					@Override
					public void run() {
						findViewById(R.id.news).setVisibility(View.VISIBLE); 
					}
					
				};

				runOnUiThread(r);
			}
		
			
		});
		os.checkOWSwitch(AlbumPageAct.this, Urls.getIfOpenOfferWallUrls() , Config.VERSION);

		TextView textView = (TextView) findViewById(R.id.albumpage);
		textView.setOnClickListener(this);
		textView = (TextView) findViewById(R.id.songs);
		textView.setOnClickListener(this);
		textView = (TextView) findViewById(R.id.news);
		textView.setOnClickListener(this);
		textView = (TextView) findViewById(R.id.local);
		textView.setOnClickListener(this);
	}
	/**
	 * Fetches on a background thread and reports to handler with UPDATEPAGE or ERRORMSG;
	 * albumList is only appended to, so repeated calls add duplicates.
	 */
	private void initPage(final String[] page){
		if (albumList == null) {
			albumList = new ArrayList<AlbumInfo>();
		}
		new Thread(){
			@Override
			public void run() {
				AlbumInfo[] infos = null;
				try {
					// The first element of the returned list is cast to an album array; the Config
					// counters are reset only when this call succeeds.
					infos = (AlbumInfo[])new AlbumGridApp().getInfos(page).get(0);
					Config.localnum = 0;
					Config.onlinenum = 0;
				}catch (IOException e) {
					Message msg = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putBoolean("initpage",true);
					bundle.putString("error", getResources().getString(R.string.net_error));
					msg.setData(bundle);
					msg.what = Config.ERRORMSG;
					handler.sendMessage(msg);
					return;
				} catch (NullPointerException e) {
					
				}catch (Exception e) {
				
				}
				// Element 0 is skipped, so an array of 5 yields 4 albums and an array of length 1
				// counts as nothing found.
				if (infos != null && infos.length > 1) {
					// A new list is built here so albumList itself is never touched from this
					// thread.
					List<AlbumInfo> fetched = new ArrayList<AlbumInfo>();
					for (int i = 1; i < infos.length; i++) {
						fetched.add(infos[i]);
					}
					handler.obtainMessage(Config.UPDATEPAGE, fetched).sendToTarget();
					return;
				}
				Message msg = Message.obtain();
				Bundle bundle = new Bundle();
				bundle.putBoolean("initpage",true);
				bundle.putString("error", getResources().getString(R.string.not_findinfo));
				msg.setData(bundle);
				msg.what = Config.ERRORMSG;
				handler.sendMessage(msg);
			}
		}.start();
	}
	/*
	 * 更新页面
	 */
	private void updatePage(){
		// Listeners are attached only on the first update; later calls reuse the same grid.
		if (albumGridView == null) {
			albumGridView = (GridView) findViewById(R.id.albumlist);
			albumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> view, View childView,
						int position, long id) {
					controler.switchPageTo(AlbumSongsAct.class, "albumsongs",null);
					controler.getAlbumSongsAct().showWaitingDialog();
					// The album id is passed with clear set to true so the songs page drops the
					// previous album's songs.
					controler.getAlbumSongsAct().initPage(new String[] {albumList.get(position).getId()},true);
				}
			});
			albumGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					Log.e("scroll_my", scrollState+"");
					switch (scrollState) {
					// 停止滚动或拖动屏幕时
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						// notifyAll needs the monitor of controler.object; it wakes any thread
						// waiting on it once the grid is idle or being dragged.
						synchronized (controler.object) {
							Config.stopscroll = true;
							controler.object.notifyAll();
						}
						break;
					default:
						// Only flinging reaches here, since the other two states are handled
						// above.
						Config.stopscroll = false;
						break;
					}
				}
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
		}
		// After the first update, new albums only trigger notifyDataSetChanged.
		if (albumGridAdapter == null){
			albumGridAdapter = new AlbumGridAdapter(this, albumList, controler.getAsyncImageLoader(),albumGridView);
			albumGridView.setAdapter(albumGridAdapter);
		}else{
			albumGridAdapter.notifyDataSetChanged();
		}
		showlistview();
	}
}
