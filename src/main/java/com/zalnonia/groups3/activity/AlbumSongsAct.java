/*
 * Shows the songs of one album and starts playback from it. AlbumPageAct calls showWaitingDialog
 * and then initPage with an album id. A worker thread fetches through AlbumSongsApp, takes the
 * title from the first element, gives songs found in the controller's locallistHashMap their local
 * path, and posts them to the handler. The handler clears songsList when asked, appends, and calls
 * updatePage, which wires the list once and refreshes it. A row tap copies the whole list into the
 * controller's playingList and starts playing.
 */
package com.zalnonia.groups3.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnonia.groups11.R;
import com.zalnonia.groups3.adapter.SongsListAdapter;
import com.zalnonia.groups3.app.AlbumSongsApp;
import com.zalnonia.groups3.beans.MusicInfo;
import com.zalnonia.groups3.common.Config;
import com.zalnonia.groups3.common.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 專輯歌曲列表
 *
 */
public class AlbumSongsAct extends Activity implements View.OnClickListener{
	private ActController controler;
	private ListView listView;
	private TextView tittleText,tittleGuide;
	/**
	 * Written by the worker thread before it posts UPDATEPAGE; after a failed load it keeps the
	 * title of the last successful one, or null at first.
	 */
	private String tittleAlbum; 
	private Handler handler; 
	private List<MusicInfo> songsList;
	private SongsListAdapter songsListadapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.albumsongs);
		controler = (ActController) getParent();
		createPage();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e("a", "AlbumSongsAct-onKeyDown");
		switch(keyCode)   
		{   
		case KeyEvent.KEYCODE_BACK://表示按返回键时的操作   
			// Back returns to the album grid and is consumed here.
			controler.switchPageTo(AlbumPageAct.class, "album",null);
			return true;
		default:
			return controler.onKeyDown(keyCode, event);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.e("a", "AlbumSongsAct-onTouchEvent");
		return super.onTouchEvent(event);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tittle_home:
			controler.switchPageTo(AlbumPageAct.class, "album",null);
			break;
		case R.id.command9:
			Util.showMsg(this, "command9");
			break;
		case R.id.command10:
			Util.showMsg(this, "command10");
			break;
		case R.id.command11:
			Util.showMsg(this, "command11");
			break;
		case R.id.command12:
			Util.showMsg(this, "command12");
			break;
		case R.id.command13:
			Util.showMsg(this, "command13");
			break;
		default:
			break;
		}
	}
	public void showWaitingDialog() {
		findViewById(R.id.albumsongs_list).setVisibility(View.GONE);
		findViewById(R.id.waiting).setVisibility(View.VISIBLE);
		// tittleText is set in createPage, so this must only be called after onCreate has run.
		tittleText.setText("");
	}
	private void showlistview(){
		findViewById(R.id.albumsongs_list).setVisibility(View.VISIBLE);
		findViewById(R.id.waiting).setVisibility(View.GONE);
	}
	private void createPage(){
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Config.UPDATEPAGE:
					// the album's songs join the shown list here, on the UI thread
					if (msg.arg1 == 1) {
						songsList.clear();
					}
					songsList.addAll((List<MusicInfo>) msg.obj);
					updatePage();
					break;
				//网络出错
				case Config.ERRORMSG:
					Bundle bundle = msg.getData();
					//如果在initPage出障了
					if(bundle.getBoolean("initpage")){
						// The clear flag also applies on failure, leaving an empty list rather
						// than the previous album's songs.
						if(bundle.getBoolean("clear")){
							songsList.clear();
						}
						updatePage();
					}
					Util.showMsg(AlbumSongsAct.this, bundle.getString("error"));
					break;
				}
			}
		};
		ImageView imageView = (ImageView) findViewById(R.id.tittle_home);
		imageView.setOnClickListener(this);
		tittleGuide = (TextView) findViewById(R.id.tittle_second);
		tittleGuide.setVisibility(View.GONE);
		tittleText = (TextView) findViewById(R.id.tittle_text);
	}

	public void initPage(final String[] params,final boolean clear) {
		if (songsList == null) {
			songsList = new ArrayList<MusicInfo>();
		}
		new Thread(){
			@Override
			public void run() {
				MusicInfo[] infos = null;
				try {
					infos = (MusicInfo[])new AlbumSongsApp().getInfos(params).get(0);
				}catch (IOException e) {
					Message msg = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putBoolean("initpage",true);
					bundle.putBoolean("clear",clear);
					bundle.putString("error", getResources().getString(R.string.net_error));
					msg.setData(bundle);
					msg.what = Config.ERRORMSG;
					handler.sendMessage(msg);
					return;
				} catch (NullPointerException e) {
					
				}catch (Exception e) {
				
				}
				if (infos != null && infos.length > 1) {
					List<MusicInfo> fetched = new ArrayList<MusicInfo>();
					tittleAlbum = infos[0].getAlbum();
					for (int i = 1; i < infos.length; i++) {
						String key = infos[i].getName();
						// A song whose name is a key of the local map gets that local path; others
						// keep what the fetch returned.
						if (controler.locallistHashMap.containsKey(key)) {
							infos[i].setPath(controler.locallistHashMap.get(key));
						}
						fetched.add(infos[i]);
					}
					// The clear flag travels as arg1, read by the handler above.
					handler.obtainMessage(Config.UPDATEPAGE, clear ? 1 : 0, 0, fetched).sendToTarget();
					return;
				}
				Message msg = Message.obtain();
				Bundle bundle = new Bundle();
				bundle.putBoolean("initpage",true);
				bundle.putBoolean("clear",clear);
				bundle.putString("error", getResources().getString(R.string.not_findinfo));
				msg.setData(bundle);
				msg.what = Config.ERRORMSG;
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * 更新页面
	 */
	public void updatePage(){
		if(listView==null){
			listView=(ListView) findViewById(R.id.albumsongs_list);
			View view = controler.inflater.inflate(R.layout.playall_header, null);
			// The header takes position 0, shifting every song row down by one.
			listView.addHeaderView(view);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View childView,
						int position, long id) {
					List<MusicInfo> musicList = controler.playingList;
					// With no songs loaded a tap does nothing.
					if (songsList.size() > 0) {
						// The controller's playing list is replaced by the full album, not just
						// the tapped song.
						musicList.clear();
						// Position 0, the header, starts at the first song; position 3 starts at
						// song index 2.
						int startIndex = position == 0 ? 0 : position - 1;
						for (int i = 0; i < songsList.size(); i++) {
							musicList.add(songsList.get(i));
						}
						// Screen 1 of the controller's gallery is brought up before playback, if
						// not already showing.
						if (controler.gallery.getCurScreen() != 1) {
							controler.gallery.snapToScreen(1);
						}
						// initMusic receives the list and start index before startMusic begins
						// playing.
						controler.initMusic(musicList, startIndex, controler.playingBackAct.playSeekBar,Config.ALBUMSONGSLIST);
						controler.startMusic();
					}
				}
			});
		}
		if (songsListadapter == null) {
			songsListadapter = new SongsListAdapter(this, songsList);
			listView.setAdapter(songsListadapter);
		}else{
			Log.e("mag", "notifyDataSetChanged");
			songsListadapter.notifyDataSetChanged();
		}
		tittleText.setText(tittleAlbum);
		showlistview();
	}
}
