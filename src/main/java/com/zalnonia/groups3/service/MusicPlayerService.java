/*
 * Plays a list of MusicInfo tracks through one MediaPlayer, either from a local path or, for paths
 * starting with "http:/", by downloading the file into a scratch file and playing from that file
 * while the download runs. Clients bind to get the service through LocalBinder, call setDataSource
 * with a list, index and seek bar, then drive it with start, pause and seekTo. When a track ends,
 * completion goes to the first registered callback while bound; otherwise the service picks the
 * next track itself by play mode. The download runs inside start() on the caller's thread and
 * blocks it until the download ends, posting seek-bar and callback work to the handler. The
 * download shares the flags isPrepared, isPlaying, isInit and preurl with the playback methods.
 */
package com.zalnonia.groups3.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.widget.SeekBar;

import com.zalnonia.groups11.R;
import com.zalnonia.groups3.beans.MusicInfo;
import com.zalnonia.groups3.common.Config;
import com.zalnonia.groups3.common.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * 播放Service
 * 
 */
public class MusicPlayerService extends Service implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * The only player. It is null after release() and after sequential mode runs past the last
	 * track; setDataSource and reset create a new one.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Write handle on the scratch file, kept across retries so a resumed download can seek to the
	 * byte offset already written.
	 */
	private RandomAccessFile raf;
	/**
	 * Scratch file named downloadingMedia.dat, under Config.ROOT_PATH with external storage or
	 * Config.DATA_SAVE_CACHE_PATH without it.
	 */
	private File downloadingMediaFile;
	/**
	 * Holds the destination folder at first, then the final .mp3 file once the download has been
	 * moved there.
	 */
	private File downloadedFile;

	/**
	 * Internet path of the download in progress, compared at entry to downloadAudioIncrement.
	 */
	private String preurl;

	public List<MusicInfo> playList;

	/**
	 * One of the Config.MODE_* values; read only by onCompletion when no client is bound.
	 */
	private int playMode;
	/**
	 * For an online track, true only once the player has been given the partial scratch file and
	 * prepared; pause, start and isPlaying() skip the player until then.
	 */
	private boolean isPrepared;
	/**
	 * True while bound; playNotify then cancels each notification right after posting it.
	 */
	public boolean isFore;
	/**
	 * Decides whether onCompletion hands the end of a track to the callback or advances by itself.
	 */
	private boolean isBinded;

	/**
	 * Bytes of the current track read so far, divided by 1000; the seek-bar runnable and the
	 * playback trigger both read it.
	 */
	private int totalKbRead;
	private SeekBar playSeekBar;
	/**
	 * length is the expected byte count of the download; duration is the track length in ms from
	 * its time string, used in place of the player's duration for online tracks.
	 */
	private long length, duration;
	/**
	 * Set from the path prefix in setDataSource; seekTo clears it once an online track has been
	 * reopened from its finished local file.
	 */
	private boolean isOnline;
	public boolean isInit;

	/**
	 * Whether the user wants playback, not whether the player runs; the downloader starts the
	 * player after preparing only when this is set.
	 */
	public boolean isPlaying;

	public int playIndex = 0;

	// 播放后台界面
	private RemoteCallbackList<ICallback> mCallbacks = new RemoteCallbackList<ICallback>();
	private NotificationManager myNotiManager;
	/**
	 * Created with the service, so posted runnables run on the thread that created it, while the
	 * download loop runs on the caller's thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Track name to local absolute path, filled in when a download finishes on external storage.
	 */
	private HashMap<String, String> locallistHashMap;

	/**
	 * Set by the downloader when external storage is not mounted; seekTo then reads the track's
	 * data path instead of its path.
	 */
	private boolean nosdcard = false;
	/**
	 * List id passed back through onUpdateList when a download finishes.
	 */
	public int listid = -1;

	public void release() {
		if (mediaPlayer != null) {
			isPlaying = false;
			isInit = false;
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	// 更改播放模式
	public void setPlayMode(int playMode) {
		this.playMode = playMode;
	}

	public int getPlayMode() {
		return playMode;
	}

	/**
	 * 暂停
	 */
	public void pause() {
		// An online track that is not yet prepared has no source in the player, so only the flag
		// is cleared; the downloader then prepares without starting.
		if (mediaPlayer != null) {
			isPlaying = false;
			if (isOnline) {
				if (isPrepared) {
					mediaPlayer.pause();
				}
			} else {
				mediaPlayer.pause();
			}

		}
	}

	/**
	 * 开始播放
	 */
	public void start() {
		// An index outside the list is ignored. Both counters in Config grow on every call,
		// including repeated calls for the same track.
		if (playIndex < playList.size() && playIndex >= 0) {
			if (mediaPlayer != null) {
				isPlaying = true;
				if (isOnline) {
					Config.onlinenum++;
					if (isPrepared) {
						mediaPlayer.start();
					} else {
						// Blocks until the download finishes, fails, or the current track changes.
						try {
							downloadAudioIncrement(playList.get(playIndex));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else {
					mediaPlayer.start();
					Config.localnum++;
				}
			}
		}
	}

	/**
	 * 设置播放数据源
	 * 
	 * @param playList
	 * @param playIndex
	 * @param playSeekBar
	 * @param locallistHashMap
	 * @return
	 */

	public boolean setDataSource(List<MusicInfo> playList, int playIndex,
			SeekBar playSeekBar, HashMap<String, String> locallistHashMap,
			int listid) {

		// Returns false on success and true if any step threw.
		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnErrorListener(this);
			}

			if (playList.get(playIndex).getPath().startsWith("http:/")) {
				isOnline = true;
			} else {
				isOnline = false;
			}
			// Cleared so the downloader prepares the player again on the new track's scratch file.
			isPrepared = false;

			this.playList = playList;
			this.playIndex = playIndex;
			this.playSeekBar = playSeekBar;
			this.locallistHashMap = locallistHashMap;
			this.listid = listid;

			if (mediaPlayer != null && playList != null && playList.size() > 0) {
				isPrepared = false;
				MusicInfo temp = playList.get(playIndex);
				// Util.getmillis turns the time string into ms; a missing or empty time leaves
				// duration at 0, which makes a later download report the track as damaged without
				// fetching it.
				if (temp.getTime() != null && !temp.getTime().equals("")) {
					duration = Util.getmillis(temp.getTime());
				} else {
					duration = 0;
				}
				// Local files are prepared synchronously, so getDuration() is valid right after
				// this call.
				if (!isOnline) {
					mediaPlayer.reset();
					mediaPlayer.setDataSource(temp.getPath());
					mediaPlayer.prepare();
				} else {
					// Online tracks get no real source here; any exception is absorbed by reset(),
					// leaving the player idle until the downloader hands it the scratch file.
					try {
						mediaPlayer.reset();
						mediaPlayer.setDataSource("");
						mediaPlayer.prepare();
					} catch (Exception e) {
						mediaPlayer.reset();
					}

				}

				playNotify(temp, false);
				isInit = true;
			}
			// Seeking an online track needs the finished file, so the bar stays disabled until the
			// download-complete runnable enables it; its maximum comes from the time string.
			if (isOnline) {
				if (playSeekBar != null) {
					playSeekBar.setEnabled(false);
					playSeekBar.setMax(getDuration());

				}

			} else {
				if (playSeekBar != null) {
					playSeekBar.setEnabled(true);
					playSeekBar.setMax(getDuration());

				}

			}

			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * Compares canonical paths, so ".." parts are resolved first, and the appended separator stops
	 * "/sd/music" from matching "/sd/musicx/a.mp3". The check keeps a track name such as "../x"
	 * from placing the file outside the download folder.
	 */
	private static boolean isInsideFolder(File folder, File file)
			throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Creates the player if it was released, then clears all three flags so the next track starts
	 * from an unprepared state.
	 */
	public void reset() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
		}
		if (mediaPlayer != null) {
			isPrepared = false;
			isPlaying = false;
			isInit = false;
			mediaPlayer.reset();
		}
	}

	/**
	 * For an unprepared online track this returns false without asking the player.
	 */
	public boolean isPlaying() {
		boolean flag = false;
		if (mediaPlayer != null) {
			if (!isOnline) {
				flag = mediaPlayer.isPlaying();
			} else {
				if (isPrepared) {
					flag = mediaPlayer.isPlaying();
				}
			}
		}
		return flag;
	}

	/**
	 * For an online track this acts only after the download has rewritten the track's path, or its
	 * data path when there is no external storage. A path still starting with "http" returns
	 * without seeking. It then reopens the finished file, seeks, starts, and clears isOnline so
	 * later seeks go straight to the player.
	 */
	public void seekTo(int position) {

		try {
			if (mediaPlayer != null) {
				if (isOnline) {
					MusicInfo info = playList.get(playIndex);
					if (info != null && info.getPath() != null) {
						String path = null;
						if (!info.getPath().startsWith("http")) {
							path = info.getPath();
						}
						if (nosdcard) {
							path = info.getDataPath();
						}
						if (path == null || "".equals(path)) {
							return;
						}
						File file = new File(path);

						if (file.exists()) {
							mediaPlayer.reset();
							FileInputStream stream = new FileInputStream(file);
							mediaPlayer.setDataSource(stream.getFD());
							// MediaPlayer takes its own reference to the descriptor, so the stream
							// can be closed once setDataSource returns.
							stream.close();
							mediaPlayer.prepare();
							mediaPlayer.seekTo(position);
							mediaPlayer.start();
							isOnline = false;
						}
					}

				} else {
					mediaPlayer.seekTo(position);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getCurrentPosition() {
		try {
			// Any exception from the player, such as an illegal state, is reported as position 0.
			return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}

	}

	/**
	 * An online player holds only part of the file, so the time-string duration is used instead of
	 * the player's duration.
	 */
	public int getDuration() {
		return mediaPlayer != null ? (!isOnline ? mediaPlayer.getDuration()
				: (int) duration) : 0;
	}

	/** How far the download has got, in ms of the song; nothing is known without a seek bar. */
	private int bufferedProgress() {
		return playSeekBar == null ? 0 : playSeekBar.getSecondaryProgress();
	}

	public void setPlaySeekBar(SeekBar playSeekBar) {
		this.playSeekBar = playSeekBar;
	}

	public void unregisterCallback(ICallback cb) {
		if (cb != null) {
			mCallbacks.unregister(cb);
		}
	}

	public void registerCallback(ICallback cb) {
		if (cb != null) {
			mCallbacks.register(cb);
		}
	}

	public void cancelNotify(int placeid) {
		if (myNotiManager != null) {
			myNotiManager.cancel(placeid);
		}
	}

	/**
	 * 整首歌播放完毕后会进入到
	 */
	public void onCompletion(MediaPlayer mp) {
		// preurl is cleared so the same URL can be downloaded again later.
		Log.e("m", "onCompletion");
		preurl = null;
		if (playIndex < playList.size() && playIndex >= 0) {
			// While bound, only the first registered callback is told, and playMode is not applied
			// here.
			if (isBinded) {
				if (mCallbacks != null) {
					mCallbacks.beginBroadcast();
					try {
						mCallbacks.getBroadcastItem(0).onCompletion();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					mCallbacks.finishBroadcast();
				}
			} else {
				MusicInfo temp = null;
				try {
					temp = playList.get(playIndex);
				} catch (Exception e) {
					e.printStackTrace();
				}
				switch (playMode) {
				// 单曲循环
				case Config.MODE_SINGLECIRCLE:
					if (mediaPlayer != null) {
						mediaPlayer.start();
						playNotify(temp, false);
					}
					break;
				// 顺序播放
				case Config.MODE_SEQUENCE:
					if (mediaPlayer != null && playList != null
							&& playList.size() > 0) {
						// With 3 tracks and index 2, the index becomes 3, which is out of range,
						// so the else branch below runs.
						playIndex++;
						if (playIndex >= 0 && playIndex < playList.size()) {
							try {
								mediaPlayer.reset();
								mediaPlayer.setDataSource(playList
										.get(playIndex).getPath());
								mediaPlayer.prepare();
								mediaPlayer.start();
								playNotify(temp, false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// Past the last track, sequential mode stops and releases the player.
							// The next setDataSource makes a new one.
							mediaPlayer.reset();
							mediaPlayer.release();
							mediaPlayer = null;
						}

					}
					break;
				// 循环播放
				case Config.MODE_LIST:
					if (mediaPlayer != null && playList != null
							&& playList.size() > 0) {
						// Wraps around: with 5 tracks, index 4 goes to 0, and any lower index goes
						// up by one.
						if (playIndex >= playList.size() - 1) {
							playIndex = 0;
						} else {
							playIndex++;
						}
						try {
							mediaPlayer.reset();
							mediaPlayer.setDataSource(playList.get(playIndex)
									.getPath());
							mediaPlayer.prepare();
							mediaPlayer.start();
							playNotify(temp, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				// 随机播放
				case Config.MODE_RANDOM:
					if (mediaPlayer != null && playList != null
							&& playList.size() > 0) {
						int tempindex;
						// Draws a fresh random index until it differs from the current one; a
						// one-track list leaves the loop at once and replays index 0.
						while (true) {
							if (playList.size() == 1) {
								break;
							}
							tempindex = new Random().nextInt(playList.size());
							if (playIndex != tempindex) {
								playIndex = tempindex;
								break;
							}
						}
						try {
							mediaPlayer.reset();
							mediaPlayer.setDataSource(playList.get(playIndex)
									.getPath());
							mediaPlayer.prepare();
							mediaPlayer.start();
							playNotify(temp, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				// Any unknown mode behaves like list looping.
				default:
					if (mediaPlayer != null && playList != null
							&& playList.size() > 0) {
						if (playIndex >= playList.size() - 1) {
							playIndex = 0;
						} else {
							playIndex++;
						}
						try {
							mediaPlayer.reset();
							mediaPlayer.setDataSource(playList.get(playIndex)
									.getPath());
							mediaPlayer.prepare();
							mediaPlayer.start();
							playNotify(temp, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				}
			}
		}
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {

		// Returning false makes MediaPlayer also call onCompletion after an error, so an error
		// advances like a finished track.
		return false;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

	}

	public IBinder onBind(Intent intent) {
		// isFore is already true, so playNotify posts the guide notification and then cancels it
		// at once.
		isBinded = true;
		isFore = true;
		MusicInfo temp = new MusicInfo();
		temp.setName(this.getResources().getString(R.string.notify_guide));
		playNotify(temp, false);
		return new LocalBinder();
	}

	public boolean onUnbind(Intent intent) {
		isBinded = false;
		isFore = false;
		return super.onUnbind(intent);
	}

	/**
	 * Gives clients in the same process direct access to the service object.
	 */
	public class LocalBinder extends Binder {
		public MusicPlayerService getService() {
			return MusicPlayerService.this;
		}
	}

	@Override
	public void onDestroy() {
		// Callbacks are dropped before the player is released.
		if (mCallbacks != null) {
			mCallbacks.kill();
		}
		release();
		super.onDestroy();
	}

	/**
	 * 正在播放通知
	 * 
	 * @param isShow
	 */
	public void playNotify(MusicInfo temp, boolean isShow) {
		// Tracks without a name post nothing. The text is name_artist unless the artist is blank
		// or a placeholder; for example "Song" by "Band" gives "Song_Band".
		if (temp == null || temp.getName() == null
				|| temp.getName().trim().equals(""))
			return;
		String info = temp.getName();
		if (temp.getArtist() != null && !temp.getArtist().trim().equals("")
				&& !temp.getArtist().equals("<未知>")
				&& !temp.getArtist().equals("<unknown>")) {
			info += "_" + temp.getArtist();
		}

		if (myNotiManager == null) {
			myNotiManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		Intent intent = new Intent();
		ComponentName cn = new ComponentName(Config.pgName,
				"com.zalnonia.groups3.activity.ActController");
		intent.setComponent(cn);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Tapping the notification launches the controller activity, reusing its task if one
		// exists.
		PendingIntent pedIntent = PendingIntent.getActivity(this, 0, intent, 0);

		Notification myNoti = new Notification();
		myNoti.icon = R.drawable.icon;

		String setting_guide = this.getResources().getString(
				R.string.notify_guide);
		// The ticker shows the bare text, and the body gets the notify_playing prefix unless the
		// text is the guide string.
		if (!isShow) {
			myNoti.tickerText = info;
			if (!setting_guide.equals(info)) {
				info = this.getResources().getString(R.string.notify_playing)
						+ info;
			}
		}

		// Ongoing and no-clear, so the user cannot swipe the notification away.
		myNoti.flags = myNoti.flags | Notification.FLAG_ONGOING_EVENT;
		myNoti.flags = myNoti.flags | Notification.FLAG_NO_CLEAR;
		myNoti.setLatestEventInfo(this,
				this.getResources().getString(R.string.app_name), info,
				pedIntent);

		int placeid;
		try {
			// The id comes from a string resource; text that does not parse, or a missing
			// resource, falls back to 1001.
			placeid = Integer.valueOf(this.getResources().getString(
					R.string.placeid));
		} catch (NumberFormatException e) {
			placeid = 1001;
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			placeid = 1001;
			e.printStackTrace();
		}

		myNotiManager.notify(placeid, myNoti);

		if (isFore) {
			myNotiManager.cancel(placeid);
		}
	}

	/**
	 * 边下载边播放网络歌曲
	 * 
	 * @param info
	 * @throws IOException
	 */
	public void downloadAudioIncrement(final MusicInfo info) throws IOException {
		// Without a duration the seek bar cannot be scaled, so the track is flagged as damaged
		// through Config.isdamaged and reported as finished without any download.
		if (duration == 0) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					preurl = null;
					if (mCallbacks != null) {
						Config.isdamaged = true;
						mCallbacks.beginBroadcast();
						try {
							mCallbacks.getBroadcastItem(0).onCompletion();
						} catch (RemoteException e) {
							Config.isdamaged = false;
							e.printStackTrace();
						}
						mCallbacks.finishBroadcast();
					}
				}
			});
			return;
		}
		// A repeated start for the URL already being downloaded is ignored. preurl is cleared on
		// completion, on each failure and when the track is switched away, so the same track can
		// be fetched again.
		if (preurl != null && preurl.equals(info.getInternet_path()))
			return;
		preurl = info.getInternet_path();

		// External storage keeps finished files in DOWNLOAD_PATH. Without it, every file already
		// in the cache folder is deleted first, so only the current download is kept there.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			nosdcard = false;
			downloadingMediaFile = new File(Config.ROOT_PATH,
					"downloadingMedia.dat");
			downloadedFile = new File(Config.DOWNLOAD_PATH);
			if (!downloadedFile.exists()) {
				downloadedFile.mkdirs();
			}
		} else {
			nosdcard = true;
			downloadingMediaFile = new File(Config.DATA_SAVE_CACHE_PATH,
					"downloadingMedia.dat");
			downloadedFile = new File(Config.DATA_SAVE_CACHE_PATH);
			if (downloadedFile.exists()) {
				File[] listf = downloadedFile.listFiles();
				for (int i = 0; i < listf.length; i++) {
					listf[i].delete();
				}
			} else {
				downloadedFile.mkdirs();
			}
		}
		// Opened read-write without truncating; setLength in the read loop fixes the size.
		raf = new RandomAccessFile(downloadingMediaFile, "rw");

		// 读取的字节个数
		int totalBytesRead = 0;
		for (int i = 0; i < Config.RETRY_TIMES; i++) {
			try {

				HttpURLConnection c = Util
						.getHttpURLConnectionFromURL(new URL(info
								.getInternet_path()));
				// From the second try on, with at least 100 bytes read and a known length, only
				// the rest is requested; after 40000 of 300000 bytes the header is
				// "bytes=40000-300000".
				if (i != 0 && totalBytesRead >= 100 && length > 100) {
					String range = "bytes=" + totalBytesRead + "-" + length;
					c.setRequestProperty("Range", range);
				}

				InputStream in = c.getInputStream();

				// 总共要读取的字节数
				length = c.getContentLength();
				// No usable length means the track is flagged as damaged, the scratch file is
				// removed and the download ends.
				if (length <= 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (mCallbacks != null) {
								Config.isdamaged = true;
								mCallbacks.beginBroadcast();
								try {
									Log.e("m", "onCompletion0000");
									mCallbacks.getBroadcastItem(0)
											.onCompletion();
								} catch (RemoteException e) {
									Config.isdamaged = false;
									e.printStackTrace();
								}
								mCallbacks.finishBroadcast();
							}
						}
					});
					try {
						if (downloadingMediaFile != null
								&& downloadingMediaFile.exists()) {
							downloadingMediaFile.delete();
						}
					} catch (Exception e) {
						// ignored
					}
					return;
				}
				// a range reply carries only the rest of the file
				if (c.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
					length += totalBytesRead;
				}

				{
					Log.e("times", "times" + "=" + i);
					if (i != 0 && totalBytesRead >= 100 && length > 100) {
						// Writing resumes where the previous try stopped, matching the Range
						// request.
						raf.seek(totalBytesRead);
					}

					{

						// Each 16 KiB read waits 500 ms first, which paces the download.
						byte[] buf = new byte[16 * 1024];
						int numread;

						do {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							numread = in.read(buf);
							if (numread < 0) {
								// A stream that ends short of the expected length is treated as a
								// damaged track and its partial file is discarded.
								if (totalBytesRead != length) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											if (mCallbacks != null) {
												Config.isdamaged = true;
												mCallbacks.beginBroadcast();
												try {
													Log.e("m",
															"onCompletion2222");
													mCallbacks
															.getBroadcastItem(
																	0)
															.onCompletion();
												} catch (RemoteException e) {
													Config.isdamaged = false;
													e.printStackTrace();
												}
												mCallbacks.finishBroadcast();
											}
										}
									});
									try {
										if (downloadingMediaFile != null
												&& downloadingMediaFile.exists()) {
											downloadingMediaFile.delete();
										}
									} catch (Exception e) {
										// ignored
									}
									return;
								}
								// 文件下载完成了
								// 重命名文件
								String tempfilename = info.getName();
								if (tempfilename == null
										|| "".equals(tempfilename))
									tempfilename = this
											.getResources()
											.getString(R.string.defaultfilename);

								try {
									File downloadFolder = downloadedFile;
									File targetFile = new File(
											downloadFolder.getAbsolutePath(),
											tempfilename + ".mp3");
									if (!isInsideFolder(downloadFolder,
											targetFile)) {
										targetFile = new File(
												downloadFolder
														.getAbsolutePath(),
												this.getResources()
														.getString(
																R.string.defaultfilename)
														+ ".mp3");
									}
									downloadedFile = targetFile;
									// Once moved, the track's path or data path points at the
									// local file, which is what seekTo and unbound completion read
									// afterwards.
									Util.moveFile(downloadingMediaFile,
											downloadedFile);

									if (Environment.MEDIA_MOUNTED
											.equals(Environment
													.getExternalStorageState())) {
										Intent mediaScanIntent = new Intent(
												Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
										mediaScanIntent.setData(Uri
												.parse("file://"
														+ downloadedFile
																.getAbsolutePath()));
										sendBroadcast(mediaScanIntent);
										locallistHashMap.put(info.getName(),
												downloadedFile.getAbsolutePath());
										info.setPath(downloadedFile
												.getAbsolutePath());
									} else {
										info.setDataPath(downloadedFile
												.getAbsolutePath());
									}

									if (downloadingMediaFile != null
											&& downloadingMediaFile.exists()) {
										downloadingMediaFile.delete();
									}

									// Re-enables seeking now that the whole file exists, and asks
									// the first callback to refresh list listid.
									Runnable mUpdateResults = new Runnable() {
										public void run() {
											if (playSeekBar != null) {
												playSeekBar.setEnabled(true);
											}
											if (mCallbacks != null) {
												mCallbacks.beginBroadcast();
												try {
													mCallbacks.getBroadcastItem(
															0)
															.onUpdateList(
																	listid);
												} catch (RemoteException e) {
												}
												mCallbacks.finishBroadcast();
											}
										}
									};
									handler.post(mUpdateResults);
								} catch (Exception e) {
									e.printStackTrace();

								}
								try {
									if (downloadingMediaFile != null
											&& downloadingMediaFile.exists()) {
										downloadingMediaFile.delete();
									}
								} catch (Exception e) {
									// ignored
								}
								return;
							}

							raf.write(buf, 0, numread);
							// The file is sized to the full length on every chunk, so the player
							// prepared on it sees the whole file size while it is still being
							// filled.
							raf.setLength(length);
							totalBytesRead += numread;
							// Progress is tracked only while this download is still the current
							// track.
							if (playList.get(playIndex).getPath()
									.equals(info.getPath())) {
								totalKbRead = totalBytesRead / 1000;

							}

							Runnable mUpdateResults = new Runnable() {
								public void run() {
									try {
										playSeekBar.setMax((int) duration);
										// Buffered ms = kB read × duration / total kB. With 300000
										// bytes, 200000 ms and 150 kB read, this gives 150 ×
										// 200000 / 300 = 100000 ms. A length under 1000 bytes
										// divides by zero, which is caught below.
										playSeekBar
												.setSecondaryProgress((int) ((totalKbRead
														* duration / (length / 1000))));
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							};
							if (playList.get(playIndex).getPath()
									.equals(info.getPath())) {
								handler.post(mUpdateResults);
							}
							// Once 100 kB are on disk, the first pass prepares the player on the
							// scratch file. After that it pauses when 5 s or less is buffered
							// ahead and resumes above 15 s; with 60000 ms buffered at position
							// 56000 it pauses, and resumes only past 71000 ms buffered.
							if (isInit && totalKbRead >= 100) {
								try {
									if (!isPrepared
											&& playList.get(playIndex)
													.getPath()
													.equals(info.getPath())) {
										mediaPlayer.reset();
										FileInputStream stream = new FileInputStream(
												downloadingMediaFile);
										mediaPlayer.setDataSource(stream.getFD());
										stream.close();
										mediaPlayer
												.setAudioStreamType(AudioManager.STREAM_MUSIC);
										mediaPlayer.prepare();
										isPrepared = true;
										if (isPlaying) {
											mediaPlayer.start();
										}
									} else if (isPrepared
											&& isPlaying
											&& mediaPlayer.isPlaying()
											&& playSeekBar
													.getSecondaryProgress()
													- mediaPlayer
															.getCurrentPosition() <= 5000) {
										mediaPlayer.pause();
									} else if (isPrepared
											&& isPlaying
											&& !mediaPlayer.isPlaying()
											&& playSeekBar
													.getSecondaryProgress()
													- mediaPlayer
															.getCurrentPosition() > 15 * 1000) {
										mediaPlayer.start();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						} while (playList.get(playIndex).getPath()
								.equals(info.getPath()));
						in.close();
						// switched to another track: a later start fetches this one again
						if (info.getInternet_path().equals(preurl)) {
							preurl = null;
						}
					}
				}
				// The download ended by a track switch, so no retry follows.
				return;

			} catch (SocketException e) {
				preurl = null;
				// A network failure ends playback on the last retry, or at once if 5 s or less of
				// audio is known to be buffered ahead (none without a seek bar). Otherwise it waits
				// 5 s and tries again.
				if (i == Config.RETRY_TIMES - 1
						|| bufferedProgress()
								- mediaPlayer.getCurrentPosition() <= 5000) {
					if (mCallbacks != null) {
						// Config.istimeout is set before the callback runs and is reset if the
						// callback cannot be reached.
						Config.istimeout = true;
						if (downloadingMediaFile != null
								&& downloadingMediaFile.exists()) {
							downloadingMediaFile.delete();
						}
						mCallbacks.beginBroadcast();
						try {
							mCallbacks.getBroadcastItem(0).onCompletion();
						} catch (RemoteException e1) {
							Config.istimeout = false;
							e1.printStackTrace();
						}
						mCallbacks.finishBroadcast();
					}
					return;
				}
			} catch (SocketTimeoutException e) {
				// A timeout follows the same rule as a socket error: give up on the last try or
				// when little audio is buffered, otherwise retry.
				Log.e("m", "SocketTimeoutException" + i);
				preurl = null;
				if (i == Config.RETRY_TIMES - 1
						|| bufferedProgress()
								- mediaPlayer.getCurrentPosition() <= 5000) {
					Log.e("ADASD", (bufferedProgress() - mediaPlayer
							.getCurrentPosition()) + "");
					if (mCallbacks != null) {
						Config.istimeout = true;
						if (downloadingMediaFile != null
								&& downloadingMediaFile.exists()) {
							downloadingMediaFile.delete();
						}
						mCallbacks.beginBroadcast();
						try {
							mCallbacks.getBroadcastItem(0).onCompletion();
						} catch (RemoteException e1) {
							Config.istimeout = false;
							e1.printStackTrace();
						}
						mCallbacks.finishBroadcast();
					}
					return;
				}
			} catch (Exception e) {
				preurl = null;
				e.printStackTrace();
				if (i == Config.RETRY_TIMES - 1
						|| bufferedProgress()
								- mediaPlayer.getCurrentPosition() <= 5000) {
					Log.e("ADASD", (bufferedProgress() - mediaPlayer
							.getCurrentPosition()) + "");
					if (mCallbacks != null) {
						if (downloadingMediaFile != null
								&& downloadingMediaFile.exists()) {
							downloadingMediaFile.delete();
						}
						mCallbacks.beginBroadcast();

						try {
							mCallbacks.getBroadcastItem(0).onCompletion();
						} catch (RemoteException e1) {
							e1.printStackTrace();
						}
						mCallbacks.finishBroadcast();
					}
					return;
				}
			}
			try {
				// Waits 5 s before the next try; the scratch file stays open and totalBytesRead
				// keeps the resume offset.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
