/*
 * Runs the music app's main screen as an activity group. It starts and binds the playback service,
 * creates the storage folders, fills the shared Config with device and network values, and indexes
 * local MP3 files; once the service is connected it builds the pages. Child activities are started
 * through the local activity manager, and their windows go into a scrolling gallery or into a
 * second container that replaces the main one. Playback goes from initMusic to startMusic, and
 * playNext picks the next index by play mode; service callbacks become handler messages so that
 * page updates run on the main thread.
 */
package com.zalnonia.groups3.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.zalnonia.groups11.R;
import com.zalnonia.groups3.beans.AppUpdateInfo;
import com.zalnonia.groups3.beans.MusicInfo;
import com.zalnonia.groups3.common.AsyncImageLoader;
import com.zalnonia.groups3.common.Config;
import com.zalnonia.groups3.common.Urls;
import com.zalnonia.groups3.common.Util;
import com.zalnonia.groups3.receiver.ConnectionChangeReceiver;
import com.zalnonia.groups3.receiver.SdcardReceiver;
import com.zalnonia.groups3.service.ICallback;
import com.zalnonia.groups3.service.MusicPlayerService;
import com.zalnonia.groups3.update.AppUpdateHandler;
import com.zalnonia.groups3.update.UpdateAppThread;
import com.zalnonia.groups3.view.ScrollLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Child activities are kept in public fields so that pages can reach one another through this
 * group. createlayout sets most of them; downLoadAct, settingAct and playSongsListAct are set only
 * through their setters.
 */
public class ActController extends ActivityGroup implements View.OnClickListener {

	public LayoutInflater inflater;
	private AppUpdateHandler appUpdateHandler;
	public ScrollLayout gallery;

	public AlbumSongsAct albumSongsAct;
	public DownLoadAct downLoadAct;
	public LrcAct lrcAct;
	public PlayingBackAct playingBackAct;
	public PlaySongsListAct playSongsListAct;
	public SettingAct settingAct;
	public SongsPageAct songsPageAct;
	public SongsResultAct songsResultAct;
	public LocalListPageAct localListPageAct;
	public AlbumPageAct albumPageAct;

	/**
	 * Static, so any code can reach the service through the class. It is set in onServiceConnected
	 * and cleared on disconnect, so it is null until the bind completes.
	 */
	public static MusicPlayerService mediaPlayService;
	private UpdateAppThread updateAppThread;
	private AppUpdateInfo update_info;
	private File appFile;
	public RelativeLayout secondgroup;
	public boolean isCheckingUpdate;
	public Handler handler;
	/**
	 * Copy of the service play list, taken once in initVariable; playNext moves
	 * mediaPlayService.playIndex within this list, so the two must keep the same order.
	 */
	public List<MusicInfo> playingList;
	/**
	 * Shared object handed to the image loader; initVariable creates it just before the loader.
	 */
	public Object object;

	/**
	 * initPage registers this receiver for removal events and doOnExit unregisters it;
	 * mSdcardreceiver below is the one registered by registerMyReceiver from onCreate.
	 */
	private SdcardReceiver mSdcardReceiver;
	private ConnectionChangeReceiver mConnectionChangeReceiver;
	public SdcardReceiver mSdcardreceiver;
	/**
	 * Maps an MP3 file name without its extension to the file's absolute path; initLocalList
	 * rebuilds it and initMusic passes it to the service with each data source.
	 */
	public HashMap<String, String> locallistHashMap;
	public AsyncImageLoader asyncImageLoader;

	public ScrollLayout getGallery() {
		return gallery;
	}

	public void setGallery(ScrollLayout gallery) {
		this.gallery = gallery;
	}

	public AlbumSongsAct getAlbumSongsAct() {
		return albumSongsAct;
	}

	public void setAlbumSongsAct(AlbumSongsAct albumSongsAct) {
		this.albumSongsAct = albumSongsAct;
	}

	public DownLoadAct getDownLoadAct() {
		return downLoadAct;
	}

	public void setDownLoadAct(DownLoadAct downLoadAct) {
		this.downLoadAct = downLoadAct;
	}

	public LrcAct getLrcAct() {
		return lrcAct;
	}

	public void setLrcAct(LrcAct lrcAct) {
		this.lrcAct = lrcAct;
	}

	public PlayingBackAct getPlayingBackAct() {
		return playingBackAct;
	}

	public void setPlayingBackAct(PlayingBackAct playingBackAct) {
		this.playingBackAct = playingBackAct;
	}

	public PlaySongsListAct getPlaySongsListAct() {
		return playSongsListAct;
	}

	public void setPlaySongsListAct(PlaySongsListAct playSongsListAct) {
		this.playSongsListAct = playSongsListAct;
	}

	public SettingAct getSettingAct() {
		return settingAct;
	}

	public void setSettingAct(SettingAct settingAct) {
		this.settingAct = settingAct;
	}

	public SongsPageAct getSongsPageAct() {
		return songsPageAct;
	}

	public void setSongsPageAct(SongsPageAct songsPageAct) {
		this.songsPageAct = songsPageAct;
	}

	public SongsResultAct getSongsResultAct() {
		return songsResultAct;
	}

	public void setSongsResultAct(SongsResultAct songsResultAct) {
		this.songsResultAct = songsResultAct;
	}

	public void setLocalListPageAct(LocalListPageAct localListPageAct) {
		this.localListPageAct = localListPageAct;
	}

	public LocalListPageAct getLocalListPageAct() {
		return localListPageAct;
	}

	public AlbumPageAct getAlbumPageAct() {
		return albumPageAct;
	}

	public void setAlbumPageAct(AlbumPageAct albumPageAct) {
		this.albumPageAct = albumPageAct;
	}

	public AsyncImageLoader getAsyncImageLoader() {
		return asyncImageLoader;
	}

	public void setAsyncImageLoader(AsyncImageLoader asyncImageLoader) {
		this.asyncImageLoader = asyncImageLoader;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The welcome layout stays on screen until the service connects and startWelcome swaps in
		// the main layout.
		setContentView(R.layout.welcome);

		/*** 启动并绑定播放service，使其在后台一直运行 ***/
		Intent i = new Intent(this, MusicPlayerService.class);
		// Calling startService before binding keeps the service started in its own right, so it
		// keeps running when this activity unbinds; the bind callback carries on the setup.
		startService(i);
		bindService(i, mediaPlayerServiceConnection,
				Context.BIND_AUTO_CREATE);

		// Folders are created before setTelInfos, whose getSN reads and writes the sn file under
		// Config.ROOT_PATH.
		initfolders();
		registerMyReceiver();

		setTelInfos();

		initLocalList();

	}
	
	/**
	 * 检测目录，不存在就建立
	 */
	private void initfolders() {
		// With external storage mounted, the fixed Config paths are created; otherwise the DATA_
		// paths are pointed at a folder in the app cache directory and only those three are
		// created.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {

			String[] names = { Config.ROOT_PATH, Config.XML_PATH,
					Config.ABLUM_PATH, Config.ABLUM_PIC_PATH,
					Config.DEFAULT_DOWNLOAD_PATH, Config.SAVE_CACHE_PATH,
					Config.LRC_PATH };
			createFolders(names);
		} else {
			Config.DATA_GEN_PATH = this.getCacheDir().getAbsolutePath()
					+ "/baibian411";
			Config.DATA_XML_PATH = Config.DATA_GEN_PATH + "/xml";

			Config.DATA_SAVE_CACHE_PATH = Config.DATA_GEN_PATH + "/music";

			String[] names = { Config.DATA_GEN_PATH, Config.DATA_XML_PATH,
					Config.DATA_SAVE_CACHE_PATH };
			createFolders(names);
		}
	}
	
	/**
	 * 创建目录
	 * 
	 * @param names
	 */
	private void createFolders(String[] names) {
		// mkdirs also creates missing parent folders, so the order of names does not matter.
		for (int i = 0; i < names.length; i++) {
			File folder = new File(names[i]);
			if (!folder.exists()) {
				folder.mkdirs();
			}
		}
	}


	public String getSN() {
		// Without external storage the serial lives only in the "config" preferences. With
		// storage, the file named sn under Config.ROOT_PATH is the source and the preference is
		// made to match it. Any exception is printed, and whatever sn held at that point is
		// returned, possibly null.
		String sn = null;
		try {
			SharedPreferences sp = this.getSharedPreferences("config",
					Context.MODE_PRIVATE);

			sn = sp.getString("sn", null);
			if (!Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				if (sn == null) {
					// A new serial is the current millis followed by three zero-padded random
					// digits: nextInt(1000) returning 7 gives 1007, and substring(1) keeps "007".
					sn = String.valueOf(System.currentTimeMillis());
					sn = sn
							+ String.valueOf(new Random().nextInt(1000) + 1000)
									.substring(1);

					Editor editor = sp.edit();
					editor.putString("sn", sn);
					editor.commit();
					Log.e("Main", "new SN:" + sn);
				}
			} else {
				File norvezaFolder = new File(Config.ROOT_PATH);
				if (!norvezaFolder.exists()) {

					norvezaFolder.mkdirs();
				}

				File snFile = new File(Config.ROOT_PATH + "/sn");

				// When no file exists yet, an existing preference value is reused, or else a new
				// serial is made, and it is written as the file's only content.
				if (!snFile.exists()) {
					if (sn == null) {
						sn = String.valueOf(System.currentTimeMillis());
						sn = sn
								+ String.valueOf(new Random().nextInt(1000) + 1000)
										.substring(1);

						Editor editor = sp.edit();
						editor.putString("sn", sn);
						editor.commit();
					}

					snFile.createNewFile();
					FileOutputStream fos = new FileOutputStream(snFile);
					byte[] bytes = sn.getBytes();
					fos.write(bytes);
					fos.close();

				} else {
					BufferedReader br = new BufferedReader(new FileReader(
							snFile));

					// Only the first line of the file is read. When it differs from the
					// preference, the file value wins and is copied into the preferences, so a
					// serial kept on the card comes back even after the preferences are cleared.
					String snFromFile = br.readLine();
					br.close();
					if (sn != null && sn.equals(snFromFile)) {
						sn = snFromFile;
					} else {
						Editor editor = sp.edit();
						editor.putString("sn", snFromFile);
						editor.commit();
						sn = snFromFile;
					}

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sn;

	}
	
	/****
	 * 根据当前时间生成校验串
	 */
	public String getEnc() {

		// Builds a check string from the current millis c. The digits at positions 1, 3, 5, 8 and
		// 6 of c form d, d times 57943 gives e, and the last five digits of e are put in front of
		// c. For c = "1234567890123", d = "24697", e = 1431018271 and the result is "18271"
		// followed by c. A c shorter than 13 digits is replaced by a fixed string, and a d of zero
		// keeps the fixed e, which gives the prefix "22221".
		long curTime = System.currentTimeMillis();
		String c = Long.toString(curTime);
		if (c.length() < 13) {
			c = "3001300130010";
		}
		String d = c.substring(1, 2) + c.substring(3, 4) + c.substring(5, 6)
				+ c.substring(8, 9) + c.substring(6, 7);
		long e = 715422221l;
		if (Integer.parseInt(d) != 0) {
			e = Integer.parseInt(d) * 57943l;
		}
		String f = Long.toString(e);
		String g = f.substring((f.length() - 5), f.length());
		String h = g + c;
		return h;

	}

	/**
	 * Fills Config with the package name, cell and subscriber ids, SDK and model, the check
	 * string, the serial, the screen size, the site id, the fr and klink values, VC and the
	 * version suffix. VC is computed from IMEI, IMSI and SN, so it has to come after them.
	 */
	public void setTelInfos() {

		Config.pgName = getPackageName();

		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		int type = tm.getNetworkType();

		// On EDGE, GPRS or UMTS the cell location is read as a GSM location, and both values are
		// -1 when there is none. On any other network type CELLID holds the network type code
		// instead, and LAC is -1.
		if (type == TelephonyManager.NETWORK_TYPE_EDGE
				|| type == TelephonyManager.NETWORK_TYPE_GPRS
				|| type == TelephonyManager.NETWORK_TYPE_UMTS) {
			GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
			if (location != null) {
				Config.CELLID = location.getCid();
				Config.LAC = location.getLac();

			} else {
				Config.CELLID = -1;
				Config.LAC = -1;
			}

			if (tm != null) {
				Config.IMEI = tm.getDeviceId();
				Config.IMSI = tm.getSubscriberId();
			} else {
				Config.IMEI = "null";
				Config.IMSI = "null";
			}
		} else {
			try {
				Config.CELLID = type;
				Config.LAC = -1;
				Config.IMSI = tm.getSubscriberId();
				Config.IMEI = tm.getDeviceId();
			} catch (Exception e) {
				Config.IMEI = "null";
				Config.IMSI = "null";
				e.printStackTrace();
			}
		}

		Config.SDK = Build.VERSION.SDK;
		// The model name is URL-encoded, so spaces or symbols in it can go into a query string.
		Config.MODEL = URLEncoder.encode(Build.MODEL);
		Config.ENC = getEnc();
		Config.SN = getSN();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Config.Width = dm.widthPixels;
		Config.Height = dm.heightPixels;
		Config.WH = dm.widthPixels + "x" + dm.heightPixels;
		
		
		try {
			// The placeid resource must parse as an integer. Otherwise ANSITEID keeps its earlier
			// value and the error is only printed. doOnExit later uses it as the notification id.
			Config.ANSITEID = Integer.valueOf(getResources().getString(
					R.string.placeid));	
		} catch (Exception e) {
			e.printStackTrace();
		}

		String frXml = getResources().getString(R.string.fr);
		SharedPreferences sp = this.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		String frDatabase = sp.getString("fr", "");

		String klinkXml = getResources().getString(R.string.klink);
		String klinkDatabase = sp.getString("klink", "");

		// A resource value of "xxxx" defers to the "config" preferences. When both are "xxxx", the
		// stored pair is used. When only fr is set, fr is stored and klink is cleared; when only
		// klink is set, the reverse happens. When both differ from "xxxx", no branch runs and FR
		// and KLINK keep their values.
		if (frXml.equals("xxxx") && klinkXml.equals("xxxx")) {
			
			Config.FR = frDatabase;
			Config.KLINK = klinkDatabase;
		} else if (!frXml.equals("xxxx") && klinkXml.equals("xxxx")) {
			Editor ed = sp.edit();
			ed.putString("fr", frXml);
			ed.putString("klink", "");
			ed.commit();
			
			Config.FR = frXml;
		} else if (frXml.equals("xxxx") && !klinkXml.equals("xxxx")) {
			Editor ed = sp.edit();
			ed.putString("fr", "");
			ed.putString("klink", klinkXml);
			ed.commit();
			
			Config.KLINK = klinkXml;
		}

		try {
			char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
					'9', 'A', 'B', 'C', 'D', 'E', 'F' };
			MessageDigest md5 = MessageDigest.getInstance("MD5");

			// Each null part counts as an empty string, so a missing IMSI still gives a digest.
			md5.update(new StringBuilder(Config.IMEI == null ? "" : Config.IMEI)
					.append(Config.IMSI == null ? "" : Config.IMSI)
					.append(Config.SN == null ? "" : Config.SN).toString()
					.getBytes());

			byte b[] = md5.digest();
			StringBuilder sb = new StringBuilder(b.length * 2);
			// Each byte becomes two hex digits, high nibble first; the & 0xf0 mask drops the sign
			// extension before the shift.
			for (int i = 0; i < b.length; i++) {
				sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
				sb.append(HEX_DIGITS[b[i] & 0xf]);
			}
			String s = sb.toString().toLowerCase();

			// The 32-character hex string gives VC from indices 31, 29, 26 and 23. For example, a
			// digest ending in "0123456789" gives VC "9741".
			Config.VC = "" + s.charAt(s.length() - 1)
					+ s.charAt(s.length() - 3) + s.charAt(s.length() - 6)
					+ s.charAt(s.length() - 9);
			Log.e("main", "VC=" + Config.VC);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		Config.setVersion();

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			// The suffix is appended to the value setVersion leaves: 3 with external storage
			// mounted, 2 without.
			Config.VERSION += "&sdcard=" + "3";
		} else {

			Config.VERSION += "&sdcard=" + "2";
		}

	}

	/**
	 * Runs once the service is bound. It warns when there is no SD card, sorts the network into
	 * NET_TYPE, loads preferences, registers two receivers and starts the update check.
	 */
	public void initPage() {

		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			Toast.makeText(this.getApplicationContext(), R.string.nosdcard,
					Toast.LENGTH_LONG).show();
		}
		ConnectivityManager manager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWorkInfo = manager.getActiveNetworkInfo();

		// Mobile networks are matched by APN name, ignoring case, in the order shown. Wi-Fi gives
		// "wifi", any other network gives its extra info, and the rest give "other". With no
		// active or available network NET_TYPE is null, so code that reads it must handle null.
		if (netWorkInfo != null && netWorkInfo.isAvailable()) {
			if (netWorkInfo.getTypeName().equalsIgnoreCase("MOBILE")
					&& netWorkInfo.getExtraInfo() != null
					&& netWorkInfo.getExtraInfo().equalsIgnoreCase("cmwap")) {
				Config.NET_TYPE = "cmwap";
			} else if (netWorkInfo.getTypeName().equalsIgnoreCase("MOBILE")
					&& netWorkInfo.getExtraInfo() != null
					&& netWorkInfo.getExtraInfo().equalsIgnoreCase("cmnet")) {
				Config.NET_TYPE = "cmnet";
			} else if (netWorkInfo.getTypeName().equalsIgnoreCase("MOBILE")
					&& netWorkInfo.getExtraInfo() != null
					&& netWorkInfo.getExtraInfo().equalsIgnoreCase("3gwap")) {
				Config.NET_TYPE = "3gwap";
			} else if (netWorkInfo.getTypeName().equalsIgnoreCase("MOBILE")
					&& netWorkInfo.getExtraInfo() != null
					&& netWorkInfo.getExtraInfo().equalsIgnoreCase("3gnet")) {
				Config.NET_TYPE = "3gnet";
			} else if (netWorkInfo.getTypeName().equalsIgnoreCase("MOBILE")
					&& netWorkInfo.getExtraInfo() != null
					&& netWorkInfo.getExtraInfo().equalsIgnoreCase("#777")) {
				Config.NET_TYPE = "#777";
			} else if (netWorkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
				Config.NET_TYPE = "wifi";
			} else if (netWorkInfo.getExtraInfo() != null) {

				Config.NET_TYPE = netWorkInfo.getExtraInfo();
			} else {
				Config.NET_TYPE = "other";

			}

		} else {
			Config.NET_TYPE = null;
		}
		// 初始化配置表
		Config.initPreferences(this);
		
		// 接收SD卡状态变化的广播
		mSdcardReceiver = new SdcardReceiver();
		IntentFilter iF = new IntentFilter();
		iF.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		iF.addAction(Intent.ACTION_MEDIA_REMOVED);
		iF.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Media broadcasts carry file: URIs, so without this data scheme the filter would match
		// none of them.
		iF.addDataScheme("file");
		registerReceiver(mSdcardReceiver, iF);
		// 接收网络连接状态变化的广播
		mConnectionChangeReceiver = new ConnectionChangeReceiver();
		IntentFilter iF2 = new IntentFilter();
		iF2.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mConnectionChangeReceiver, iF2);
		
		
		// The update check does nothing when one is already flagged as running.
		checkAppUpdate();
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
	}
	
	/**
	 * 初始化本地播放列表
	 */
	public void initLocalList() {
		// The map is reused across calls and cleared first, so files that were removed drop out
		// when it is rebuilt.
		if (locallistHashMap == null)
			locallistHashMap = new HashMap<String, String>();
		locallistHashMap.clear();

		// Only the top level of Config.DOWNLOAD_PATH is scanned. A missing folder makes listFiles
		// return null and leaves the map empty. The ".mp3" test is case-sensitive, so "A.MP3" is
		// skipped, while "song.mp3" is stored under the key "song".
		File folder = new File(Config.DOWNLOAD_PATH);

		File[] files = folder.listFiles();

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if (f.isFile()) {
					if (f.getAbsolutePath().endsWith(".mp3"))
						locallistHashMap.put(
								f.getName().substring(0,
										f.getName().lastIndexOf(".")),
								f.getAbsolutePath());
				}
			}

		}
	}
	
	/**
	 * This bind callback drives the rest of startup in a fixed order: variables, page setup, the
	 * layout swap, then callback registration.
	 */
	private ServiceConnection mediaPlayerServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName classname, IBinder service) {
			mediaPlayService = ((MusicPlayerService.LocalBinder) service)
					.getService();

			// initVariable must run first because it creates the handler posted to below and the
			// inflater and playingList that the pages use.
			initVariable();

			initPage();
			
			// The Thread serves only as a Runnable. post runs it on the main thread, so the 200 ms
			// sleep happens there. startWelcome must swap in the main layout before createlayout
			// looks up its views.
			handler.post(new Thread() {
				public void run() {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				
					startWelcome();
					
					createlayout();
				}
			});
			try {
				// Registering mCallback lets onCompletion and onUpdateList reach this activity; a
				// failure here is only printed.
				mediaPlayService.registerCallback(mCallback);
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}

		public void onServiceDisconnected(ComponentName classname) {
			// Only the static reference is cleared. Later calls that test it for null then skip
			// the service.
			mediaPlayService = null;
		}
	};

	private void startWelcome() {
	
		setContentView(R.layout.maingroup);
		
	}
	
	private void initVariable() {
		object = new Object();

		playingList = new ArrayList<MusicInfo>();
		
		inflater = LayoutInflater.from(this);
		appUpdateHandler = new AppUpdateHandler(this);
		
		asyncImageLoader = new AsyncImageLoader(object);
		
		// Songs already in the service list are copied in order, so indices here match
		// mediaPlayService.playIndex.
		if (mediaPlayService != null && mediaPlayService.playList != null
				&& mediaPlayService.playList.size() > 0){			
			
			for (int i = 0; i < mediaPlayService.playList.size(); i++) {
				playingList.add(mediaPlayService.playList.get(i));
			}
		}
	
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Play mode defaults to MODE_SEQUENCE, which playNext treats as sequential play that stops
		// at either end.
		Config.Playmode = sp.getInt("playmode", Config.MODE_SEQUENCE);
		// These are the counters saved by doOnExit; both default to 0.
		Config.localnum = sp.getInt("localnum", 0);
		Config.onlinenum = sp.getInt("onlinenum", 0);

		// The handler is created inside the bind callback on the main thread, so messages sent
		// from service callbacks or worker threads are handled on the main thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// ERRORMSG shows the "note" string from the bundle, ONCOMPLITION advances to the
				// next song and clears the error flags, and UPDATEALBUMIMAGE switches the play
				// button to its pause image.
				switch (msg.what) {
				case Config.ERRORMSG:// 提示信息
					Bundle bundle = msg.getData();
					Util.showMsg(ActController.this, bundle.getString("note"));
					break;
				case Config.ONCOMPLITION:// 下一首
					playNext(true, false);
					Config.isdamaged = false;
					Config.istimeout = false;
					break;
				case Config.UPDATEALBUMIMAGE:
					// This relies on createlayout having set playingBackAct.
					playingBackAct.playbtn.setBackgroundResource(R.drawable.pause_f);
					playingBackAct.showAlbumImage();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}



	/**
	 * The gallery holds two pages, the album page at index 0 and the playback page at index 1;
	 * switchPageTo and switchPlayingPage rely on that. The other five child activities are started
	 * without adding their windows, so their objects exist for the setters and the update
	 * callbacks.
	 */
	private void createlayout() {
		
		
		/* ScrollLayout */
		gallery = (ScrollLayout) findViewById(R.id.workspace);
		secondgroup = (RelativeLayout) findViewById(R.id.secondgrouppage);

		// 集成活动专辑
		Intent intent = new Intent(this, AlbumPageAct.class);
		Window subActivity = getLocalActivityManager().startActivity("album",
				intent);
		setAlbumPageAct((AlbumPageAct) getLocalActivityManager().getActivity(
				"album"));
		gallery.addView(subActivity.getDecorView());

        
		
		// 集成活动playingback
		Intent playbackintent = new Intent(this, PlayingBackAct.class);
		Window playbacksubActivity = getLocalActivityManager().startActivity(
				"playback", playbackintent);
		setPlayingBackAct((PlayingBackAct) getLocalActivityManager()
				.getActivity("playback"));
		gallery.addView(playbacksubActivity.getDecorView());

		// 设置当前焦点在view one
		gallery.getChildAt(0).requestFocus();
		
		
		// 集成活动专辑歌曲
		addActivity(AlbumSongsAct.class, "albumsongs", null);

		setAlbumSongsAct((AlbumSongsAct) getLocalActivityManager().getActivity(
				"albumsongs"));

				
		// 集成本地播放列表
		addActivity(LocalListPageAct.class, "locallist", null);
		setLocalListPageAct((LocalListPageAct) getLocalActivityManager()
				.getActivity("locallist"));


		// 集成活动歌词
		addActivity(LrcAct.class, "lrc", null);

		setLrcAct((LrcAct) getLocalActivityManager().getActivity("lrc"));
		
		// 集成活动歌曲搜索
		addActivity(SongsPageAct.class, "songspage", null);

		setSongsPageAct((SongsPageAct) getLocalActivityManager().getActivity(
				"songspage"));

		// 集成活动歌曲搜索结果
		addActivity(SongsResultAct.class, "songsresult", null);
		setSongsResultAct((SongsResultAct) getLocalActivityManager()
				.getActivity("songsresult"));

	}
	
	/*
	 * 注册广播事件，主要用于SDCard方面
	 */
	private void registerMyReceiver() {
		// Registered from onCreate for mount, scan and removal events; the file scheme is needed
		// because these broadcasts carry file: URIs.
		mSdcardreceiver = new SdcardReceiver();
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_MEDIA_MOUNTED);

		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		intentFilter.addDataScheme("file");

		registerReceiver(mSdcardreceiver, intentFilter);
	}

	/****
	 * 为ActivityGroup启动一个新的子Activity
	 * 
	 * @param cls
	 * @param id
	 * @param bundle
	 */
	private void addActivity(Class<?> cls, String id, Bundle bundle) {
		// Starting the activity under id makes getLocalActivityManager().getActivity(id) return
		// this instance; its window is not added to any view here.
		Intent intent = new Intent(this, cls);
		getLocalActivityManager().startActivity(id, intent);

	}

	private void downloadPage() {
	}

	/***
	 * 跳转到下一个子Activity
	 * 
	 * @param cls
	 * @param id
	 * @param bundle
	 */
	public void switchPageTo(Class<?> cls, String id, Bundle bundle) {
		// Replaces the page at gallery index 0, passing the bundle under the key "data". Focus
		// moves to child 1 before child 0 is removed, then the new window is inserted at 0 and
		// focused. The gallery must have at least two children, as createlayout leaves it.
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtra("data", bundle);

		}
		gallery.getChildAt(1).requestFocus();
		gallery.removeViewAt(0);
		Window subActivity = getLocalActivityManager()
				.startActivity(id, intent);
		gallery.addView(subActivity.getDecorView(), 0);
		gallery.getChildAt(0).requestFocus();
	}

	/**
	 * 打开播放视图界面
	 * 
	 * @param cls
	 * @param id
	 * @param bundle
	 */
	public void switchPlayingPage(Class<?> cls, String id, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtra("data", bundle);

		}
		// The new window goes in at index 1, the old page there shifts to 2 and is then removed,
		// so the gallery keeps two pages.
		Window subActivity = getLocalActivityManager()
				.startActivity(id, intent);
		gallery.addView(subActivity.getDecorView(), 1);
		gallery.getChildAt(1).requestFocus();

		// 移除被替换下来的原视图
		gallery.removeViewAt(2);

	}

	public void jumpPageto(Class<?> cls, String id, Bundle bundle) {

		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtra("data", bundle);
		}
		// The second container holds only the newest window, and showSecondpage hides the main
		// group while it is shown.
		Window subActivity = getLocalActivityManager()
				.startActivity(id, intent);

		secondgroup.removeAllViews();
		secondgroup.addView(subActivity.getDecorView());
		showSecondpage();
		secondgroup.getChildAt(0).requestFocus();
	}

	public void ShowMainpage() {
		// The main and second containers are shown one at a time; this method and showSecondpage
		// each make one visible and hide the other.
		findViewById(R.id.grouppage).setVisibility(View.VISIBLE);
		findViewById(R.id.secondgrouppage).setVisibility(View.GONE);
	}
	
	public void showSecondpage() {
		findViewById(R.id.grouppage).setVisibility(View.GONE);
		findViewById(R.id.secondgrouppage).setVisibility(View.VISIBLE);
	}

	public boolean onTouchEvent(MotionEvent event) {

		Log.e("a", " ActController-onTouchevent");
		return super.onTouchEvent(event);

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Log.e("a", "ActController-onKeyDown");
		boolean flag = false;
		switch (keyCode) {
		// Back consumes the event and opens a dialog. Confirm calls doOnExit. Hide sends a home
		// intent, so the app and the service keep running in the background. Cancel just closes
		// the dialog.
		case KeyEvent.KEYCODE_BACK:
			flag = true;
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.doexit_msg))
					.setIcon(R.drawable.icon0)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									doOnExit();
								}
							})
					.setNeutralButton("隐藏",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent i = new Intent(Intent.ACTION_MAIN);
									i.addCategory(Intent.CATEGORY_HOME);

									startActivity(i);
								}
							}).setNegativeButton("取消", null).create().show();
			return flag;
		// The volume keys are passed to the default handling. Other keys return false.
		case KeyEvent.KEYCODE_VOLUME_UP:
			return super.onKeyDown(keyCode, event);
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			return super.onKeyDown(keyCode, event);
		default:
			flag = false;
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
	
	
	}
	
	/**
	 * All steps share one try, so an exception skips the steps after it, but killProcess still
	 * runs at the end. Counters are saved first so they persist, and the notification is cancelled
	 * with ANSITEID as its id.
	 */
	public void doOnExit() {
		try {
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(this);
			Editor ed = sp.edit();
			ed.putInt("localnum", Config.localnum);
			ed.putInt("onlinenum", Config.onlinenum);
			ed.commit();

			
			if (mediaPlayService != null) {				
				mediaPlayService.cancelNotify(Config.ANSITEID);
			}

			unbindService(mediaPlayerServiceConnection);

			if (mediaPlayService != null) {
				mediaPlayService.reset();
				mediaPlayService.release();
			}
			
			this.unregisterReceiver(mSdcardReceiver);
			this.unregisterReceiver(mConnectionChangeReceiver);
			
			if(mediaPlayService != null)
			{
				try {
					mediaPlayService.stopSelf();

					mediaPlayService.unregisterCallback(mCallback);
				
				} catch (Exception e) {
					e.printStackTrace();					
				}
			}
			

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The service is reached through a local binder, so it runs in this process and ends with
		// it.
		android.os.Process.killProcess(android.os.Process.myPid());	
		
	}

	
	public void ClearPlayInfos() {
		
		playingBackAct.ClearPlayInfo(); 	
		
	}
	
	

	/**
	 * Item ids 0 to 4 match the cases in onOptionsItemSelected.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, 0, Menu.NONE,
				getResources().getString(R.string.advice));
		menu.add(Menu.NONE, 1, Menu.NONE,
				getResources().getString(R.string.gotoweb));

		menu.add(Menu.NONE, 2, Menu.NONE,
				getResources().getString(R.string.setting));
		menu.add(Menu.NONE, 3, Menu.NONE,
				getResources().getString(R.string.update));
		menu.add(Menu.NONE, 4, Menu.NONE,
				getResources().getString(R.string.doexit));
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 0:

			// inflater can still be null if the menu is used before the service connects.
			if (inflater == null) {
				inflater = LayoutInflater.from(ActController.this);
			}

			View feedbackView = inflater.inflate(R.layout.suggestion, null);
			final EditText contentET = (EditText) feedbackView
					.findViewById(R.id.suggestion);
			final EditText contactET = (EditText) feedbackView
					.findViewById(R.id.contacts);

			new AlertDialog.Builder(ActController.this)
					.setTitle("意见反馈")
					.setView(feedbackView)
					.setIcon(R.drawable.icon0)
					.setPositiveButton("发送",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									final String content = contentET.getText()
											.toString();
									final String contact = contactET.getText()
											.toString();
									// Both fields must hold non-blank text; otherwise a message is
									// shown and nothing is sent.
									if (content.trim().equals("")
											|| contact.trim().equals("")) {
										Util.showMsg(ActController.this,
												"内容或联系方式不能为空");
									} else if (!Util.isNetabled()) {
										Util.showMsg(ActController.this,
												"提交失败，网络状态未连接");
									} else {
										// The request runs on a worker thread. The "已提交" message
										// appears as soon as the thread starts, not when the
										// request completes, and errors are only printed.
										new Thread() {
											public void run() {
												try {

													String[] params = {
															content,
															contact,
															getResources()
																	.getString(
																			R.string.app_name) };
													String path = Urls
															.getFeedBackUrl(params);

													URL url = new URL(path);
													HttpURLConnection conn = Util
															.getHttpURLConnectionFromURL(url);
													// Connecting and closing the response stream is all
													// that is done; the response body is not read.
													conn.connect();
													conn.getInputStream()
															.close();

												} catch (Exception ex) {
													ex.printStackTrace();
												}
											}
										}.start();
										Util.showMsg(ActController.this, "已提交");
									}
								}
							}).setNegativeButton("返回", null).create().show();

			break;
		case 1:
			Uri uri = Uri.parse(Urls.getSiteUrl());
			Intent web = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(web);
			break;
		case 2:

			Intent intent = new Intent(ActController.this, SettingAct.class);
			startActivity(intent);

			break;
		case 3:
			checkAppUpdate();

			break;
		case 4:

			doOnExit();

			break;

		}
		return true;
	}

	/**
	 * Prepares a song without starting it. It bumps Config.playmusic, which startMusic uses to
	 * drop stale starts, clears the current playback, shows the song info and gives the service
	 * the list, index, seek bar, local map and list id. startMusic must follow for playback to
	 * begin, and an index outside the list throws.
	 */
	public void initMusic(List<MusicInfo> list, int index, SeekBar seekbar,
			int listid) {
		Config.playmusic++;
		MusicInfo music = list.get(index);
		this.stopMusic();
		playingBackAct.showSongsInfo(music.getName(), music.getAlbum(),
				music.getTime());

		mediaPlayService.setPlayMode(Config.Playmode);
		mediaPlayService.setDataSource(list, index, seekbar, locallistHashMap,
				listid);

		// 网络需提示
		if (music.getPath().startsWith("http:/") && Config.IS_INTERNET_PROMPT) {
			ConnectivityManager connectivityManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

			if (activeNetInfo != null && activeNetInfo.isAvailable()) {
				// 有网络
				if (activeNetInfo.getType() != ConnectivityManager.TYPE_WIFI) {
					// 非wifi
					Util.showMsg(this, this.getResources().getString(R.string.no_wifi));
				}
			}
		}

		// 启动歌词线程
		lrcAct.showLrc();
	}

	public void startMusic() {

		if (mediaPlayService != null && !mediaPlayService.isPlaying()) {

			// Starts are delayed 1 s and only the latest one runs. initMusic raises playmusic to 1
			// and thread A takes the name "1". If a second song is chosen within the second,
			// playmusic becomes 2 and thread B takes the name "2". A then sees a mismatch and does
			// nothing, while B resets the counter to 0 and starts playback.
			Thread thread = new Thread() {
				public void run() {
					setName(Config.playmusic + "");
					try {
						sleep(1000);// 一秒钟改变图标	
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					if (getName().equals(Config.playmusic + "")) {
						Config.playmusic = 0;
						handler.sendEmptyMessage(Config.UPDATEALBUMIMAGE);
						mediaPlayService.start();
					}
				}				
			};
			thread.start();
		}
	}

	public void pauseMusic() {

		
		if (mediaPlayService != null) {
			mediaPlayService.pause();
		}
	}
	

	public void stopMusic() {
	
		// Needs playingBackAct and the service to be set; reset leaves the service ready for a new
		// data source.
		this.ClearPlayInfos(); 
		
		
		playingBackAct.playbtn.setBackgroundResource(R.drawable.play_play);
		
		mediaPlayService.reset();
	}

	/**
	 * 音乐播放结束
	 */
	private ICallback.Stub mCallback = new ICallback.Stub() {
		public void onCompletion() throws RemoteException {

			// A damage or timeout note is queued before ONCOMPLITION, so the note is shown before
			// the next song starts.
			if(Config.isdamaged){
				Message msg = Message.obtain();
				Bundle bundle = new Bundle();
				bundle.putString("note", getResources().getString(
						R.string.damage_file));
				msg.setData(bundle);
				msg.what = Config.ERRORMSG;
				handler.sendMessage(msg);
			}else if(Config.istimeout){
				Message msg = Message.obtain();
				Bundle bundle = new Bundle();
				bundle.putString("note", getResources().getString(
						R.string.timeout));
				msg.setData(bundle);
				msg.what = Config.ERRORMSG;
				handler.sendMessage(msg);
			}
			
			// The handler clears isdamaged and istimeout after playNext, so each note is shown
			// once for each failed song.
			handler.sendEmptyMessage(Config.ONCOMPLITION);
		}

		@Override
		public void onUpdateDownload() throws RemoteException {

		}

		@Override
		public void onUpdateList(int listid) throws RemoteException {

			// The list id selects the page to refresh. Other ids are ignored.
			switch (listid) {
			case Config.ALBUMSONGSLIST:
				albumSongsAct.updatePage();
				break;

			case Config.SONGSLIST:
				songsPageAct.updatePage();
				break;

			case Config.SONGSRESULTLIST:
				songsResultAct.updatePage();
				break;

			case Config.LOCALLIST:
				localListPageAct.updatePage();
				break;
			}
		}

	};

	/**
	 * Chooses a new playIndex by Config.Playmode, then plays it through initMusic and startMusic;
	 * with an empty list nothing happens. isNext sets the direction, and isLocal matters only in
	 * single-circle mode.
	 */
	public void playNext(boolean isNext, boolean isLocal) {

		// 播放模式
		if (playingList != null && playingList.size() > 0) {
			switch (Config.Playmode) {
			case Config.MODE_SINGLECIRCLE:
				// Single-song mode wraps around only for local requests. Non-local requests keep the
				// current index and replay it.
				if (isLocal) {

					if (isNext) {
						if (mediaPlayService.playIndex >= playingList.size() - 1)
							mediaPlayService.playIndex = 0;
						else
							mediaPlayService.playIndex++;
					} else {
						if (mediaPlayService.playIndex <= 0)
							mediaPlayService.playIndex = playingList.size() - 1;
						else
							mediaPlayService.playIndex--;
					}
				} else {
					if (mediaPlayService.playIndex < 0
							|| mediaPlayService.playIndex >= playingList.size())
						return;
				}

				break;
			case Config.MODE_SEQUENCE:
				if (isNext) {
					// In sequence mode and the default mode, stepping past either end stops playback.
					// The index is moved one beyond the end so that the next call returns without
					// playing.
					if (mediaPlayService.playIndex == playingList.size() - 1) {
						stopMusic();
						mediaPlayService.playIndex++;
						return;
					} else if (mediaPlayService.playIndex < playingList.size() - 1) {
						mediaPlayService.playIndex++;

					} else
						return;
				} else {
					if (mediaPlayService.playIndex > 0)
						mediaPlayService.playIndex--;
					else if (mediaPlayService.playIndex == 0) {
						stopMusic();
						mediaPlayService.playIndex--;
						return;
					} else
						return;

				}
				break;
			case Config.MODE_LIST:
				// List mode wraps around in both directions.
				if (isNext) {
					// With size 3, next from index 2 gives 0 and previous from index 0 gives 2.
					if (mediaPlayService.playIndex >= playingList.size() - 1)
						mediaPlayService.playIndex = 0;
					else
						mediaPlayService.playIndex++;
				} else {
					if (mediaPlayService.playIndex <= 0)
						mediaPlayService.playIndex = playingList.size() - 1;
					else
						mediaPlayService.playIndex--;
				}
				break;
			case Config.MODE_RANDOM:
				// Random mode picks a random index from 0 to size minus 1 and ignores the
				// direction.
				if (playingList.size() >= 1) {
					// The same song can repeat; a one-song list always gives index 0.
					mediaPlayService.playIndex = new Random().nextInt(playingList.size());
				}
				break;
			default:
				if (isNext) {
					if (mediaPlayService.playIndex == playingList.size() - 1) {
						stopMusic();
						mediaPlayService.playIndex++;
						return;
					} else if (mediaPlayService.playIndex < playingList.size() - 1) {
						mediaPlayService.playIndex++;

					} else
						return;
				} else {
					if (mediaPlayService.playIndex > 0)
						mediaPlayService.playIndex--;
					else if (mediaPlayService.playIndex == 0) {
						stopMusic();
						mediaPlayService.playIndex--;
						return;
					} else
						return;

				}
				break;
			}

			// The service's current list id is passed back unchanged, so the new song stays tied
			// to the same list.
			initMusic(playingList, mediaPlayService.playIndex,
					playingBackAct.playSeekBar, mediaPlayService.listid);
			startMusic();
		}
	}

	@Override
	protected void onPause() {

		// While in the background the service posts a notification titled with the app name, and
		// isFore tells it that the activity is not in front.
		if (mediaPlayService != null) {

			MusicInfo info = new MusicInfo();
			String msg = getResources().getString(R.string.app_name);
			info.setName(msg);
			mediaPlayService.isFore = false;
			mediaPlayService.playNotify(info, true);
		}
		super.onPause();

	}

	@Override
	protected void onResume() {

		if (mediaPlayService != null) {

			mediaPlayService.isFore = true;
		}
		super.onResume();
	}

	public void setAppUpdateInfo(AppUpdateInfo info) {
		update_info = info;
	}

	public void doUpdateApp() {
		if (update_info != null) {
			showUpdateIsNewest();
		}
	}

	public AppUpdateHandler getUpdateAppHandler() {
		return appUpdateHandler;
	}

	public void checkAppUpdate() {

		// A second call while isCheckingUpdate is true does nothing; the flag is set here before
		// the thread starts.
		if (!isCheckingUpdate) {
			isCheckingUpdate = true;

			updateAppThread = new UpdateAppThread(this);
			updateAppThread.start();
		}
	}

	public void doSetup() {
		// Opens the package installer for the APK given to setFile, and does nothing when no file
		// is set.
		if (appFile != null) {
			Intent intent = new Intent();

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);

			String type = "application/vnd.android.package-archive";
			intent.setDataAndType(Uri.fromFile(appFile), type);

			startActivity(intent);
		}
	}

	public void setFile(File file) {
		appFile = file;
		Log.w("main file", appFile.getAbsolutePath());
	}

	public void showUpdateIsNewest() {
		// Nothing is shown when update_info is null. The two dialogs differ only in whether the
		// intro is shown as the message, and "更新" opens the update URL in a browser.
		if (update_info != null) {
			if (update_info.getIntro() != null
					&& !"".equals(update_info.getIntro())) {
				new AlertDialog.Builder(ActController.this)
						.setTitle("系统检测到新版本，是否更新：")
						.setMessage(update_info.getIntro())
						.setIcon(R.drawable.icon0)
						.setPositiveButton("更新",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										Uri uri = Uri.parse(update_info
												.getUpdate_url());
										Intent web = new Intent(
												Intent.ACTION_VIEW, uri);
										startActivity(web);
									}
								})
						.setNegativeButton("不更新",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create().show();

			} else {
				new AlertDialog.Builder(ActController.this)
						.setTitle("系统检测到新版本，是否更新：")
						.setIcon(R.drawable.icon0)
						.setPositiveButton("更新",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										Uri uri = Uri.parse(update_info
												.getUpdate_url());
										Intent web = new Intent(
												Intent.ACTION_VIEW, uri);
										startActivity(web);
									}
								})
						.setNegativeButton("不更新",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create().show();
			}
		}

	}

	

}
