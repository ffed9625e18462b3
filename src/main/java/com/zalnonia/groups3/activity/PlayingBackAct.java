/*
 * Now-playing screen hosted inside ActController, showing song details, album art, a seek bar with
 * time labels and play controls. onCreate registers the page with the controller, takes the
 * controller's static service, builds views and the UI-thread handler, and then starts a polling
 * thread that posts UPDATESEEKBAR every 500 ms while music plays and the user is not dragging.
 * Buttons go through onClick to the controller or the service; the play mode lives in the static
 * Config.Playmode and is persisted by setPlayMode. The volume popup is shown over a full-screen
 * background popup whose touch dismisses it, and public methods fill or clear the song info and
 * album art.
 */
package com.zalnonia.groups3.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalnonia.groups11.R;
import com.zalnonia.groups3.beans.MusicInfo;
import com.zalnonia.groups3.common.AsyncImageLoader;
import com.zalnonia.groups3.common.Config;
import com.zalnonia.groups3.common.Util;
import com.zalnonia.groups3.lyric.LRCView;
import com.zalnonia.groups3.service.MusicPlayerService;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.Date;

/**
 * @Description:正在播放
 */
public class PlayingBackAct extends Activity implements View.OnClickListener{
	
	private ActController controler;
	
	private MusicPlayerService playbackService;
	
	private TextView songnameTextView,albumnameTextView,totaltimeTextView,currenttimeTextView;
	
	public SeekBar voice_bar,playSeekBar;
	
	/**
	 * Set while the user drags the seek bar so the polling thread stops posting updates that would
	 * move the thumb under the finger.
	 */
	private boolean isSeekPlayerTouched;
	/**
	 * Volatile because onDestroy writes it on the UI thread while the polling thread reads it in
	 * its loop.
	 */
	private volatile boolean isPageDestroyed;
	
	private PopupWindow voicePopupWindow;
	
	public LRCView miniLrcView;
	
	private Handler handler;
	
	private PopupWindow listPopupWindowBG;

	public Button playbtn,voicebtn;
	private Button modebtn,prebtn,nextbtn,lrcbtn;
	
	private ImageView albumImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.playback_page);
		
		controler = (ActController) this.getParent();
		// Registering lets the controller reach this page's public methods and fields.
		controler.setPlayingBackAct(this);
		
		// The service reference is read once here; later changes to the controller's static field
		// are not seen through this field.
		playbackService = ActController.mediaPlayService;
		Log.e("log-e", "aa"+playbackService+"--"+ActController.mediaPlayService);
		// createPage must run before the polling thread starts, since the thread posts through the
		// handler created there.
		createPage();
		// Applies the current mode to the service, saves it and shows its toast each time the page
		// is created.
		setPlayMode();

		
		/**
		 * 播放进度条线程
		 */
		new Thread(){			
			@Override
			public void run() {
				// Polls every 500 ms until the page is destroyed; progress updates are posted
				// through the handler because the seek bar may only be touched on the UI thread.
				while(!isPageDestroyed){
					if (playbackService != null && playbackService.isPlaying() && !isSeekPlayerTouched) {
						Log.e("tag-run", "playbackService");
						handler.sendEmptyMessage(Config.UPDATESEEKBAR);
					}
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
		
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.play_voice:
			showVoicePopWindow();
			break;
		case R.id.play_mode:
			// Cycles through the play modes and wraps: random goes back to single-song.
			if(Config.Playmode == Config.MODE_RANDOM){
				Config.Playmode = Config.MODE_SINGLECIRCLE;
			}else{
				Config.Playmode = Config.Playmode + 1;
			}
			setPlayMode();
			break;
		case R.id.play_pre:
			// Previous and next use the same controller call, differing only in the first
			// argument.
			controler.playNext(false,true);
			break;
		case R.id.play:
			onPauseOrPlay();
			break;
		case R.id.play_next:
			controler.playNext(true,true);
			break;
		case R.id.play_lrc:
			// Switches the controller's playing page to the lyric screen under the tag "lrc".
			controler.switchPlayingPage(LrcAct.class, "lrc", null);
			break;

		}
		
	}

	private void onPauseOrPlay() {
		//播放或暂停

			try {
				Log.e("play", playbackService.isPlaying()+"---"+playbackService.isPlaying);
				if(playbackService!=null)
				{
					// Playing is taken from either the service call or its isPlaying field; a
					// service that is neither playing nor initialised leaves the button unchanged.
					if(playbackService.isPlaying() || playbackService.isPlaying)
					{
						playbtn.setBackgroundResource(R.drawable.play_play);
						controler.pauseMusic();
					}else if(playbackService.isInit){
						playbtn.setBackgroundResource(R.drawable.pause_f);
						// After the pause icon is set, the service is started only when
						// Config.playmusic is 0.
						if(Config.playmusic == 0)
							ActController.mediaPlayService.start();
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		
	}
	
	/**
	 * @Title: setPlayMode 
	 * @Description: 播放模式，‘顺序播放’，‘随机播放’….
	 * @return void
	 */
	public void setPlayMode(){
		if(playbackService != null){
			playbackService.setPlayMode(Config.Playmode);
		}
		
		// The mode is stored under "playmode" in the default preferences.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt("playmode",Config.Playmode);
		ed.commit();
		// These defaults stay for any mode value outside the four cases.
		int drawable = R.drawable.play_mode_sequence;
		String text = "顺序播放";
		switch(Config.Playmode){
		case Config.MODE_SINGLECIRCLE:
			drawable = R.drawable.play_mode_single;
			text = "单曲循环";
			break;
		case Config.MODE_SEQUENCE:
			drawable = R.drawable.play_mode_sequence;
			text = "顺序播放";
			break;
		case Config.MODE_LIST:
			drawable = R.drawable.play_mode_list;
			text = "列表循环";
			break;
		case Config.MODE_RANDOM:
			drawable = R.drawable.play_mode_random;
			text = "随机播放";
			break;
		}
		((Button) findViewById(R.id.play_mode)).setBackgroundResource(drawable);
		Util.showMsg(PlayingBackAct.this, text);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always reported as handled; every other key is passed to the controller and its
		// result returned.
		boolean handled = true;
		Log.e("a", "PlayingBackAct-onKeyDown");
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			 // Back closes the volume popup first; only with no popup showing does the gallery
			 // snap to screen 0.
			 if(voicePopupWindow != null && voicePopupWindow.isShowing())
				 voicePopupWindow.dismiss();
			 else
				 controler.gallery.snapToScreen(0);
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			handled = controler.onKeyDown(keyCode, event);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			handled = controler.onKeyDown(keyCode, event);
			break;
		default:
			handled = controler.onKeyDown(keyCode, event);
			break;
		}
		
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.e("a", "PlayingBackAct-onTouchEvent");
		return super.onTouchEvent(event);
	}

	@Override
	protected void onRestart() {
		Log.e("a", "playback--onRestart");
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// The polling thread sees this at its next check and ends within about 500 ms.
		isPageDestroyed = true;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		Log.e("a", "playback--onResume");
		super.onResume();
	}

	
	/**
	 * @Title: createPage
	 * @Description: 创建页面
	 * @return void
	 */
	private void createPage(){
		// Setting progress here also fires onProgressChanged with fromUser false, which refreshes
		// the time labels.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Config.UPDATESEEKBAR:
					playSeekBar.setProgress(playbackService.getCurrentPosition());
					break;
				}
			}
			
		};
		miniLrcView = (LRCView)findViewById(R.id.mini_lrcview);
		
		albumImageView = (ImageView)findViewById(R.id.play_image);
		
		//歌词按钮
		lrcbtn = (Button)findViewById(R.id.play_lrc);
		lrcbtn.setOnClickListener(this);
		//播放进度
		playSeekBar = (SeekBar) findViewById(R.id.play_seekbar);
		if(playSeekBar!=null){
			final SimpleDateFormat format = new SimpleDateFormat("mm:ss");
			// a song's position is a length of time, not a time of day
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Seeking happens only on an initialised service; otherwise the bar snaps back
					// to 0, and the flag is cleared either way so polling resumes.
					if(playbackService != null && playbackService.isInit){
						playbackService.seekTo(seekBar.getProgress());
					}else{
						seekBar.setProgress(0);
					}
					isSeekPlayerTouched = false;
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					isSeekPlayerTouched = true;
					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Time labels update only when there is a playing list and a known duration;
					// progress is in milliseconds and shown as mm:ss, with any hours in front.
					if(controler.playingList == null || controler.playingList.size() == 0)
						return;
					
					if(playbackService == null || playbackService.getDuration() == 0)
						return;
					// Progress is in milliseconds, e.g. 125000 formats as "02:05" after the hour
					// prefix from Util.
					String time = Util.getHourPrefix(progress) + format.format(new Date(progress));
					currenttimeTextView.setText(time);
					// The same text goes to the lyric page's current-time label through the
					// controller.
					controler.lrcAct.lrcCurrentTime.setText(time);
				}
			});
		}
			
		//播放按钮
		playbtn = (Button)findViewById(R.id.play);
		playbtn.setOnClickListener(this);
		
		//播放模式
		modebtn = (Button)findViewById(R.id.play_mode);
		modebtn.setOnClickListener(this);
		
		//播放上一首
		prebtn = (Button)findViewById(R.id.play_pre);
		prebtn.setOnClickListener(this);
		
		//播放下一首
		nextbtn = (Button)findViewById(R.id.play_next);
		nextbtn.setOnClickListener(this);
		
		//音量
		voicebtn = (Button)findViewById(R.id.play_voice);
		voicebtn.setOnClickListener(this);
		
		songnameTextView = (TextView)findViewById(R.id.playback_song_name);
		
		albumnameTextView = (TextView)findViewById(R.id.playback_album_name);
		
		totaltimeTextView = (TextView)findViewById(R.id.playback_totaltime);
		currenttimeTextView = (TextView)findViewById(R.id.playback_currenttime);
		
	}
	
	/**
	 * @Title: showSongsInfo
	 * @Description: 显示歌曲信息
	 * @return void
	 */
	public void showSongsInfo(String song,String album,String time){
		songnameTextView.setText(song);
			// An empty album clears the label; any other is shown as two spaces then the name in
			// angle brackets, e.g. "Blue" becomes "  <Blue>".
			if(album.equals("")){
				albumnameTextView.setText("");
			}else{
				albumnameTextView.setText("  <"+album+">");	
			}
		totaltimeTextView.setText(time);

		Log.e("play", "showSongsInfo");
	}
	
	/**
	 * @Title: showAlbumImage
	 * @Description: 取得专辑图片
	 * @return void
	 */
	public void showAlbumImage(){
		// Returns when the service index is outside its play list, so the get below stays in
		// range.
		if(ActController.mediaPlayService.playList == null || ActController.mediaPlayService.playIndex >= ActController.mediaPlayService.playList.size() || ActController.mediaPlayService.playIndex < 0)
			return;
		final MusicInfo info = playbackService.playList.get(playbackService.playIndex);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor ed = sp.edit();

		// A URL stored earlier under the song name replaces the song's own image URL.
		if(sp.contains(info.getName()))
		{
			info.setImageUrl(sp.getString(info.getName(), ""));
		}
		final String imageUrl = info.getImageUrl();
		
		Log.e("imageurls", imageUrl);
		
		if(albumImageView != null)
		{			
			// The code handles both a drawable returned at once and one delivered later through
			// the callback.
			Drawable albumimg = controler.getAsyncImageLoader().loadDrawable(imageUrl,true, new AsyncImageLoader.ImageCallback() {
				int width = 0;
				int height = 0;
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if (imageDrawable != null) {
						ed.putString(info.getName(), imageUrl);
						ed.commit();
						
						BitmapDrawable bd = (BitmapDrawable) imageDrawable;
						Bitmap bm = bd.getBitmap();
						
						width = bm.getWidth();
						height = bm.getHeight();
						
						// The longer side is set to two thirds of Config.Width and the other kept
						// in proportion: with width 720 that is 480, so a 300x200 bitmap becomes
						// 480 wide and 200*480/300 = 320 high.
						if (width != 0 && height != 0) {
							if (width >= height) {
								albumImageView.getLayoutParams().height = (bm.getHeight() * (Config.Width * 2 / 3) / bm.getWidth());
								albumImageView.getLayoutParams().width = Config.Width * 2 / 3;
							} else {
								albumImageView.getLayoutParams().width = (bm.getWidth() * (Config.Width * 2 / 3) / bm.getHeight());
								albumImageView.getLayoutParams().height = Config.Width * 2 / 3;
							}
						}

						albumImageView.setImageDrawable(imageDrawable);
					}
				}
			});
			
			if (albumimg != null) {
				ed.putString(info.getName(), imageUrl);
				ed.commit();
				// A drawable returned at once is sized by its bounds rather than scaled like the
				// callback path.
				albumImageView.getLayoutParams().height = albumimg.getBounds().height();
				albumImageView.getLayoutParams().width = albumimg.getBounds().width();
				albumImageView.setImageDrawable(albumimg);
			} else {
				albumImageView.setImageDrawable(null);
			}
		}

	}
	
	/**
	 * @Title: ClearPlayInfo 
	 * @Description: 清空播放信息
	 * @return void
	 */
	public void ClearPlayInfo(){
		// A max of 0 leaves the bar with no range until new song data sets one.
		playSeekBar.setProgress(0);
		playSeekBar.setSecondaryProgress(0);
		playSeekBar.setMax(0);
		
		songnameTextView.setText("");
		
		albumnameTextView.setText("");
		
		totaltimeTextView.setText("");
		
		albumImageView.setImageDrawable(null);

	}
	
	/**
	 * @Title: showVoicePopWindow
	 * @Description: 音量设置 
	 * @return void
	 */
	public void showVoicePopWindow()
	{
		// The popup is built once and reused; with no inflater in the controller, nothing is
		// shown.
		if(voicePopupWindow == null)
		{	
			if(controler.inflater==null)
				return;
			
			View view = controler.inflater.inflate(R.layout.voice_layout, null);
			voicePopupWindow = new PopupWindow(view,LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT );
			voice_bar = (SeekBar)view.findViewById(R.id.voice_progress);
			voice_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {					

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					  AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
					  if(audioManager!=null)
					  {
						  // Progress is used directly as the music stream volume index; at 0 the
						  // button shows the muted icon.
						  audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,progress,0);
						  if(progress == 0)			
							  voicebtn.setBackgroundResource(R.drawable.voice_tip_stop);
						  else
							  voicebtn.setBackgroundResource(R.drawable.voice_tip);
					  }
				}
			});
			voicePopupWindow.setOutsideTouchable(true);
			voicePopupWindow.setTouchable(true);
			// Not focusable, so key events keep reaching this activity, which is how onKeyDown can
			// close the popup on Back.
			voicePopupWindow.setFocusable(false);
			voicePopupWindow.setAnimationStyle(R.style.PopupAnimation);
			voicePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if(listPopupWindowBG!=null)
						listPopupWindowBG.dismiss();
				}
			});
		}
		
		// Each time it is shown, the bar is synced to the current system range and volume; setting
		// progress fires the listener, which sets the same volume and the matching icon.
		if(voice_bar != null)
		{
			  AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			  voice_bar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			  voice_bar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		}

		// The background popup covers the screen; touching it dismisses the volume popup and
		// consumes the touch, and the dismiss listener above closes the background in turn.
		if(listPopupWindowBG==null)
		{
			TextView tv = new TextView(this);
			tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			listPopupWindowBG = new PopupWindow(tv,LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
			listPopupWindowBG.getContentView().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					   if(voicePopupWindow!=null && voicePopupWindow.isShowing()){  
						   voicePopupWindow.dismiss();  
					   }
					return true;
				}
			});
		}
		// The background is shown first so the volume popup lies above it under the top bar.
		listPopupWindowBG.showAtLocation((View) this.findViewById(R.id.playlayout), Gravity.CENTER, 0, 0);
		voicePopupWindow.showAsDropDown(this.findViewById(R.id.playlayout_top));
	}
	
}
