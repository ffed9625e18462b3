/*
 * Shows the current song's name, album and lyrics inside an ActController parent. showLrc reads
 * the song at playIndex from the controller's static play service. It gives that song, this
 * activity's handler, the service and the playback page's seek bar to this page's lyric view and
 * to the mini lyric view on the playback page. The handler calls showLrc for any message whose
 * what is 19. Back and the back icon both return to the playback page.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnonia.groups11.R;
import com.zalnonia.groups3.beans.MusicInfo;
import com.zalnonia.groups3.lyric.LRCView;

public class LrcAct extends Activity implements View.OnClickListener{

     private TextView tittleName,tittlealbum;
     private ImageView backbtn;     
     private ActController controler;
     public TextView lrcCurrentTime;
     //定义处理句柄handler,相容其他线程发来的命令             
     private Handler handler;
     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState); 
          setContentView(R.layout.lrcpage);
          // Requires the parent to be an ActController; page switching and the playback page's
          // views come from it.
          controler=(ActController)getParent();
          tittleName=(TextView)findViewById(R.id.lrc_songs_name);
          tittlealbum=(TextView)findViewById(R.id.lrc_album);
          backbtn=(ImageView)findViewById(R.id.lrc_back);
          backbtn.setOnClickListener(this);
          lrcCurrentTime=(TextView)findViewById(R.id.lyric_time);
          // Made on the UI thread in onCreate; showLrc passes it to both lyric views.
          handler = new Handler() {
               public void handleMessage(Message msg) {
                    switch (msg.what) {
                    // 显示歌词
                    case 19:
                         showLrc();
                         break;
                    default:
                         break;
                    }
               }
          };
     }
     
     //返回按键事件
     public boolean onKeyDown(int keyCode, KeyEvent event) {
          Log.e("a","LrcAct-onKeyDown");
          // Back switches to the playback page and consumes the key; every other key goes to the
          // controller, and its answer is returned.
          switch (keyCode) {
          case KeyEvent.KEYCODE_BACK:
               // 返回播放详细界面
               controler.switchPlayingPage(PlayingBackAct.class,"playback",null);
               break;
          default:
               return controler.onKeyDown(keyCode, event);
          }
          return true;
     }
     
     public boolean onTouchEvent(MotionEvent event) {
          Log.e("a","LrcAct-onTouchEvent");
          return super.onTouchEvent(event);
     }
     public void initLrcData(String path[]){
     }
     
     /**
      * Does nothing unless the play list is non-empty and playIndex is within 0..size-1. With 5
      * songs, an index of 5 or -1 leaves the page unchanged.
      */
     public void showLrc(){
          //更新歌词显示
          if (ActController.mediaPlayService.playList != null
                    && ActController.mediaPlayService.playList.size() > 0
                    && (ActController.mediaPlayService.playIndex >= 0 && ActController.mediaPlayService.playIndex <= ActController.mediaPlayService.playList
                              .size() - 1)) {
               MusicInfo musicInfo = ActController.mediaPlayService.playList
                         .get(ActController.mediaPlayService.playIndex);
             //更新歌词
               tittleName.setText(musicInfo.getName());
               tittlealbum.setText(musicInfo.getAlbum());
               // Both views get the same song, handler, service, activity and seek bar.
               LRCView lrcView = (LRCView) findViewById(R.id.lrcview);
               lrcView.setContent(musicInfo,handler,ActController.mediaPlayService,this,controler.playingBackAct.playSeekBar);
               controler.playingBackAct.miniLrcView.setContent(musicInfo,handler,ActController.mediaPlayService,this,controler.playingBackAct.playSeekBar);
          }
     }

     @Override
     public void onClick(View v) {
          switch (v.getId()) {
          case R.id.lrc_back:
               controler.switchPlayingPage(PlayingBackAct.class,"playback",null);
               break;
          default:
               break;
          }
     }
     
     
}
