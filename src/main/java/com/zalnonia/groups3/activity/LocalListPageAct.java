/*
 * Lists the phone's mp3 and wma files that sit in the app's download folder, and lets the user
 * play them or set one as a ringtone. The activity runs inside an ActController parent and
 * registers itself with it. Page switching, most keys and playback are left to that controller.
 * Loading runs off the UI thread: initLocalList queries MediaStore, builds MusicInfo objects and
 * posts them to the handler made in createPage. That handler refills localAdapterList and calls
 * updatePage to bind the list view. Tapping a row copies the whole list into the controller's
 * playing list and starts playback there; useToRing writes MediaStore flags and the system default
 * ringtone on a separate thread.
 */
package com.zalnonia.groups3.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnonia.groups11.R;
import com.zalnonia.groups3.adapter.LocalListAdapter;
import com.zalnonia.groups3.beans.MusicInfo;
import com.zalnonia.groups3.common.Config;
import com.zalnonia.groups3.common.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Implements View.OnClickListener only for the title-bar home icon wired up in createPage.
 */
public class LocalListPageAct extends Activity implements View.OnClickListener{
     
     /**
      * Song lengths as "mm:ss", with the hours put in front: a 3,725,000 ms track shows as
      * "1:02:05". The loader threads share it, one at a time.
      */
     private SimpleDateFormat format = new SimpleDateFormat("mm:ss"); 
     // 本地音乐
     private ListView localListView;
     private LocalListAdapter localAdapter;// 本地音乐列表适配器
     /**
      * Created once on the first load and never reassigned. Only the handler, on the UI thread,
      * clears and refills it, and row taps read it.
      */
     private List<MusicInfo> localAdapterList;
     private TextView tittleGuide;
     /**
      * Last choice in the ringtone dialog, used by the switch in useToRing: 0 ringtone only, 1
      * notification only, 2 all types. It starts at 0 and is kept between dialogs, so the next
      * dialog opens with the previous choice checked.
      */
     private int ringtone;
     /**
      * Made in createPage on the UI thread; the loader and ringtone threads send their results to
      * it.
      */
     private Handler handler;
     /**
      * The parent activity; it supplies page switching, the playing list, the gallery, the layout
      * inflater, the playback page and playback start.
      */
     private ActController controler;
     private TextView tittleText;

     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.locallist_page); 
          // a song's length is a length of time, not a time of day
          format.setTimeZone(TimeZone.getTimeZone("UTC"));
          // Requires the parent to be an ActController, or the cast throws; registering lets the
          // controller reach this page.
          controler=(ActController)getParent();
          controler.setLocalListPageAct(this);
          // createPage must run before initLocalList, because the loader thread posts to the
          // handler that createPage creates.
          createPage(); 
          //显示等待框
          showWaitingDialog();
          //加载数据
          initLocalList();
          
     }
     @Override
     protected void onResume() {
          // On first start onResume follows onCreate, so a fresh page starts two scans; whichever
          // result message arrives last is what the list shows.
          super.onResume();
          //显示等待框
          showWaitingDialog();
          //加载数据
          initLocalList();
     }
     
     /**
      * Back returns to the album page and consumes the key; every other key goes to the
      * controller, and its answer is returned.
      */
     public boolean onKeyDown(int keyCode, KeyEvent event) {
          Log.e("a","LocalListPageAct-onKeyDown");
          switch (keyCode) {
          //返回键
          case KeyEvent.KEYCODE_BACK:
               controler.switchPageTo(AlbumPageAct.class,"album",null);
               break;
          default:
               return controler.onKeyDown(keyCode, event);
          }
          return true;
     }
     
     @Override
     public void onClick(View v) {
        // Only the home icon sends clicks here; it does the same as Back and returns to the album
        // page.
        switch (v.getId()) {
        case R.id.tittle_home:
             controler.switchPageTo(AlbumPageAct.class,"album",null);
             break;
        }
     }
     
     /**
      * Logs each touch and leaves its handling to Activity.
      */
     public boolean onTouchEvent(MotionEvent event) {
          Log.e("a","LocalListPageAct-onTouchEvent");
          return super.onTouchEvent(event);
     }
     
     /**
      * 显示等待框
      */
     public void showWaitingDialog(){
          // Hides the list and shows the waiting view; showlistview reverses this at the end of
          // updatePage.
          findViewById(R.id.local_list).setVisibility(View.GONE);
          findViewById(R.id.waiting).setVisibility(View.VISIBLE);
     }

     /**
      * 显示本地列表界面
      */
     private void showlistview() {
          findViewById(R.id.local_list).setVisibility(View.VISIBLE);
          findViewById(R.id.waiting).setVisibility(View.GONE);
     }
     
     private void createPage(){
          // Built on the UI thread, so messages from the worker threads are handled there, where
          // views and localAdapterList can safely change.
          handler = new Handler() {
               public void handleMessage(Message msg) {
                    switch (msg.what) {
                    // 更新播放界面: a scan's songs replace the shown list here, on the UI thread
                    case Config.UPDATEPAGE:
                         localAdapterList.clear();
                         localAdapterList.addAll((List<MusicInfo>) msg.obj);
                         updatePage();
                         break;
                    case Config.ERRORMSG:                         
                         // The loader always sets initpage to true for an empty result, so old
                         // rows are cleared and updatePage still replaces the waiting view.
                         boolean isfirst = msg.getData().getBoolean("initpage");
                         if (isfirst) {
                              localAdapterList.clear();
                              updatePage();
                         }
                         break;
                    case Config.USETORING:
                         // 铃声设置成功
                         Util.showMsg(LocalListPageAct.this, getResources().getString(R.string.ringsucess));
                         break;
                    default:
                         break;
                    }
               }
          };
         // 界面顶端指引窗口
         ImageView home=(ImageView)findViewById(R.id.tittle_home);
         // The title bar's second segment is hidden on this page, and the title text shows the
         // local-music string.
         home.setOnClickListener(this);
         
         tittleGuide=(TextView)findViewById(R.id.tittle_second);
         tittleGuide.setVisibility(View.GONE);
         tittleText=(TextView)findViewById(R.id.tittle_text);
         tittleText.setText(getResources().getString(R.string.local));
         
     }
     
     /**
      * Deletes the MediaStore row whose _ID equals id, passing id as a bound argument rather than
      * inside the selection text. The shown list is not changed here; the row leaves it on the
      * next load.
      */
     public void deleteMusic(String id){
          ContentResolver resolver = this.getContentResolver();
          resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,  MediaStore.Audio.Media._ID + "=?", new String[] { String.valueOf(id) });
     }

     /**
      * Each run scans into its own list on a new thread and hands it to the UI thread, which
      * replaces the shown list with it. Overlapping runs, such as onCreate followed by onResume,
      * each show a whole scan.
      */
     private void initLocalList() {
          // Made only once, so the adapter built in updatePage keeps pointing at the same object
          // across loads.
          if (localAdapterList == null) {
               localAdapterList = new ArrayList<MusicInfo>();
          }
          // 由于要检索手机里面所有的支持的音乐，可能会比较耗时，所以开启新线程
          new Thread() {
               public void run() {
                    Cursor cursor = null;
                    // Each run collects into its own list, so a worker thread never changes the
                    // shown list.
                    List<MusicInfo> found = new ArrayList<MusicInfo>();
                    try {
                         //更新多媒体数据库
                         sendBroadcast(new Intent(
                                 Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                                         + Environment.getExternalStorageDirectory().getAbsolutePath())));
                         // 获得手机里面所有媒体文件的uri
                         ContentResolver cr = getContentResolver();
                         // The scan request above is a broadcast that returns at once, and this
                         // query doesn't wait for it, so files the scan adds may appear only on a
                         // later load. The query returns only rows with MIME type audio/mpeg or
                         // audio/x-ms-wma, in the provider's default order.
                         cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                 new String[] { MediaStore.Audio.Media._ID, // id
                                   MediaStore.Audio.Media.DISPLAY_NAME,// 文件名
                                   MediaStore.Audio.Media.TITLE, // 标题
                                   MediaStore.Audio.Media.DURATION,// 时长
                                   MediaStore.Audio.Media.ARTIST, // 艺术家
                                   MediaStore.Audio.Media.ALBUM,// 唱片集
                                   MediaStore.Audio.Media.YEAR,// 年
                                   MediaStore.Audio.Media.MIME_TYPE,// 类型 如 music/mpeg .mp3 audio/x-ms-wma
                                   MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATA }, // 文件路径
                                 "mime_type=? or mime_type=?", new String[] { "audio/mpeg", // mp3
                                             "audio/x-ms-wma" }, // wma
                                 MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
                         // A null cursor skips the loop and goes to finally with an empty list.
                         while (cursor != null && cursor.moveToNext()) {
                              MusicInfo musicInfo = new MusicInfo();
                              // 获取音乐路径
                              String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));                               
                               // The name is the file name between the last slash and the last
                               // dot: /sdcard/music/Song_Singer.mp3 gives Song_Singer. A path with
                               // no dot after its last slash makes substring throw. The exception
                               // ends the scan, and finally still posts the songs found so far.
                               String name = path.substring(path.lastIndexOf("/") + 1,
                                         path.lastIndexOf("."));
                               // Only files directly in Config.DOWNLOAD_PATH are kept; the
                               // comparison is exact text, so files in subfolders are skipped.
                               String filePath = path.substring(0, path.lastIndexOf("/"));
                               if (!filePath.equals(Config.DOWNLOAD_PATH)) {
                                    continue;
                               }
                               musicInfo.setPath(path);
                               // 音乐id
                               musicInfo.setId(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                               // 音乐名字
                               musicInfo.setName(name);
                               // 艺术家
                               musicInfo.setArtist(cursor.getString(cursor.getColumnIndex(// "未知"
                                         // /<unknown>
                                         MediaStore.Audio.Media.ARTIST)));
                               // If the artist is missing, blank or a placeholder, the name is
                               // split on underscores. Song_Singer becomes name Song and artist
                               // Singer. A name with no underscore, or with two or more such as
                               // a_b_c, is left unchanged.
                               if ((musicInfo.getArtist() == null
                                         || "".equals(musicInfo.getArtist().trim())
                                         || "<unknown>".equals(musicInfo.getArtist())
                                         || "<未知>".equals(musicInfo.getArtist())) && musicInfo.getName() != null) {
                                    String strs[] = musicInfo.getName().split("_");
                                    if (strs != null && strs.length == 2) {
                                         musicInfo.setName(strs[0]);
                                         musicInfo.setArtist(strs[1]);
                                    }
                               }
                               // 唱片集
                               musicInfo.setAlbum(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));// 唱片集
                               // 格式
                               String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                               // The format is the text after the last dot of the display name, so
                               // track.mp3 gives mp3. With no dot, lastIndexOf returns -1 and the
                               // whole name is used.
                               musicInfo.setFormat(displayName.substring(
                                         displayName.lastIndexOf(".") + 1));
                               // 时长
                               String duration = cursor.getString(cursor
                                         .getColumnIndex(MediaStore.Audio.Media.DURATION)); 
                               musicInfo.setDuration(duration);
                               // A null or non-numeric duration makes parseInt throw, which ends
                               // the scan as described above.
                               int millis = Integer.parseInt(duration);
                               // SimpleDateFormat isn't thread-safe and overlapping loads share
                               // it, so each call holds its lock. For 215,000 ms, formatting in
                               // UTC gives 03:35, placed after the text from Util.getHourPrefix.
                               synchronized (format) {
                                    musicInfo.setTime(Util.getHourPrefix(millis) + format.format(new Date(millis)));
                               }
                               // 大小
                               musicInfo.setSize(cursor.getString(cursor
                                         .getColumnIndex(MediaStore.Audio.Media.SIZE))
                                         + "");
                               // 年份
                               musicInfo.setYear(cursor.getString(cursor
                                         .getColumnIndex(MediaStore.Audio.Media.YEAR))
                                         + "");
                               found.add(musicInfo);
                         }
                    } catch (final Exception e) {
                         e.printStackTrace();
                    } finally {
                         // 关闭游标
                         if (cursor != null) {
                              cursor.close();
                         }
                         // Runs even after an exception, so the page always leaves the waiting
                         // view. A non-empty list is sent as UPDATEPAGE and an empty one as
                         // ERRORMSG, and both handler cases end in updatePage.
                         if (found.size() > 0) {
                              // 加载本地列表
                              handler.obtainMessage(Config.UPDATEPAGE, found).sendToTarget();
                         } else {
                              Message msg = Message.obtain();
                              Bundle data = new Bundle();
                              data.putBoolean("initpage", true);
                              data.putString("error", getResources().getString(R.string.not_findinfo));
                              msg.setData(data);
                              msg.what = Config.ERRORMSG;
                              handler.sendMessage(msg);
                         }
                    }
               }
          }.start();
     }

     /**
      * 更新播放界面
      */
     public void updatePage() {
          // 刷新本地列表
          if (localListView == null) {  
               // The first call sets up the list view once: it adds the play-all header before any
               // adapter is set, then attaches the row click listener.
               localListView = (ListView) findViewById(R.id.local_list);
               View headView = controler.inflater.inflate(R.layout.playall_header,
                         null);
               localListView.addHeaderView(headView);               
               localListView
                         .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                              @Override            
                              public void onItemClick(AdapterView<?> parent,
                                        View view,
                                        int position, long id) {
                                   // Tapping any row, the header included, replaces the
                                   // controller's playing list with every loaded song. Playback
                                   // can then move on past the tapped song.
                                   List<MusicInfo> list = controler.playingList;
                                   if (localAdapterList.size() > 0) {
                                        list.clear();
                                        // Position 0 is the header and starts from the first song;
                                        // other rows are offset by one, so position 3 starts at
                                        // song index 2.
                                        int startIndex = 0;
                                        // 第0项为列表头
                                        if (position == 0) {
                                             startIndex = 0;
                                        } else {
                                             startIndex = position - 1;
                                        }
                                        for (int i = 0; i < localAdapterList
                                                  .size(); i++) {
                                             list.add(localAdapterList.get(i));
                                        }
                                        // Brings screen 1 of the controller's gallery into view if
                                        // another screen is showing.
                                        if (controler.gallery
                                                  .getCurScreen() != 1) {
                                             controler.gallery
                                                       .snapToScreen(1);
                                        }
                                        // Prepares the copied list at startIndex with the playback
                                        // page's seek bar; startMusic must follow initMusic.
                                        controler.initMusic(
                                                    list,
                                                    startIndex,
                                                    controler.playingBackAct.playSeekBar,
                                                    0);
                                        controler.startMusic();                                        
                                   }
                              }
                         });
          }
          // The adapter wraps the same list object each scan refills, so notifyDataSetChanged is
          // enough on later loads.
          if (localAdapter == null) {
               localAdapter = new LocalListAdapter(controler,
                         localAdapterList);
               localListView.setAdapter(localAdapter);
          } else {
               localAdapter.notifyDataSetChanged();
          }
          showlistview();
     }

     /**
      * Does nothing for a null song. Tapping a choice only records it in ringtone; the actual work
      * happens when the positive button is pressed.
      */
     public void useToRing(final MusicInfo mInfo) {
          if (mInfo != null) {
               String[] ringtoneTypes = { "来电铃声", "通知铃声", "全部铃声"};
               new AlertDialog.Builder(this)
                         .setIcon(R.drawable.icon)
                         .setTitle("将\"" + mInfo.getName() + "\"设为:")
                         .setSingleChoiceItems(ringtoneTypes, ringtone,
                                 new android.content.DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                              int which) {
                                         ringtone = which;
                                    }
                                 })
                         .setPositiveButton("确定",
                                 new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                              int which) {
                                         // The MediaStore and settings writes run off the UI
                                         // thread. The thread reads ringtone when it runs, so it
                                         // uses the choice made before the button was pressed.
                                         new Thread() {
                                              public void run() {
                                                   int ringType = 0;
                                                   ContentValues values = new ContentValues();
                                                   // Maps the choice to a RingtoneManager type and the
                                                   // matching flags: 0 sets the ringtone flag only, 1
                                                   // the notification flag only, 2 both, with TYPE_ALL.
                                                   switch (ringtone) {
                                                   case 0:
                                                        ringType = RingtoneManager.TYPE_RINGTONE;
                                                        values.put(
                                                                  MediaStore.Audio.Media.IS_RINGTONE,
                                                                  true);
                                                        values.put(
                                                                  MediaStore.Audio.Media.IS_NOTIFICATION,
                                                                  false);
                                                        break;
                                                   case 1:
                                                        ringType = RingtoneManager.TYPE_NOTIFICATION;
                                                        values.put(
                                                                  MediaStore.Audio.Media.IS_RINGTONE,
                                                                  false);
                                                        values.put(
                                                                  MediaStore.Audio.Media.IS_NOTIFICATION,
                                                                  true);
                                                        break;
                                                   case 2:
                                                        ringType = RingtoneManager.TYPE_ALL;
                                                        values.put(
                                                                  MediaStore.Audio.Media.IS_RINGTONE,
                                                                  true);
                                                        values.put(
                                                                  MediaStore.Audio.Media.IS_NOTIFICATION,
                                                                  true);
                                                        break;
                                                   }
                                                   // Every choice also stores the path and name, and
                                                   // clears the alarm and music flags.
                                                   values.put(
                                                             MediaStore.Audio.Media.DATA,
                                                             mInfo.getPath());
                                                   values.put(
                                                             MediaStore.Audio.Media.TITLE,
                                                             mInfo.getName());
                                                   values.put(
                                                             MediaStore.Audio.Media.IS_ALARM,
                                                             false);
                                                   values.put(
                                                             MediaStore.Audio.Media.IS_MUSIC,
                                                             false);
                                                   // Picks the audio content URI for the file's volume,
                                                   // then looks for an existing row with the same file
                                                   // path.
                                                   Uri uri = MediaStore.Audio.Media
                                                             .getContentUriForPath(mInfo
                                                                       .getPath());
                                                   Cursor cursor = getContentResolver()
                                                             .query(uri,
                                                                       null,
                                                                       MediaStore.MediaColumns.DATA
                                                                                 + "=?",
                                                                       new String[] { mInfo
                                                                                 .getPath() },
                                                                       null);
                                                   Uri newUri = null;
                                                   // If a row exists, its flags are updated in place
                                                   // and its URI is built from column 0 of the first
                                                   // match, read as the id. Otherwise a new row is
                                                   // inserted and the returned URI is used.
                                                   if (cursor != null
                                                             && cursor
                                                                       .moveToFirst()
                                                             && cursor
                                                                       .getCount() > 0) {
                                                        getContentResolver()
                                                                  .update(uri,
                                                                            values,
                                                                            MediaStore.MediaColumns.DATA
                                                                                      + "=?",
                                                                            new String[] { mInfo.getPath() });
                                                        String _id = cursor
                                                                  .getString(0);// id
                                                        newUri = ContentUris
                                                                  .withAppendedId(
                                                                            uri,
                                                                            Long.valueOf(_id));
                                                   } else {
                                                        newUri = getContentResolver()
                                                                  .insert(uri,
                                                                            values);
                                                   }
                                                   if(cursor!=null) {
                                                        cursor.close();
                                                   }
                                                   // Sets the system default sound of the chosen type
                                                   // to this file's URI.
                                                   RingtoneManager
                                                             .setActualDefaultRingtoneUri(
                                                                       LocalListPageAct.this,
                                                                       ringType,
                                                                       newUri);
                                                   // For the all-types choice, the notification default
                                                   // is also set explicitly to the same URI.
                                                   if(ringtone==2){
                                                        RingtoneManager.setActualDefaultRingtoneUri(LocalListPageAct.this,RingtoneManager.TYPE_NOTIFICATION,newUri);
                                                   }
                                                   // Tells the UI thread the work is done, and it shows
                                                   // the ringtone-set message.
                                                   handler.sendEmptyMessage(Config.USETORING);
                                              }                                             
                                         }.start();
                                    }
                              }).setNegativeButton("取消", null).show();
          }
     }
}
