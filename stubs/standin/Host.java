package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.zalnonia.groups11.R;
import com.zalnonia.groups3.activity.ActController;
import com.zalnonia.groups3.beans.MusicInfo;
import com.zalnonia.groups3.common.Config;
import com.zalnonia.groups3.service.MusicPlayerService;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host stand-in: makes Robolectric a phone for the app (a card, wifi, a media provider, a decoder,
 * the stand-in servers) and starts the app as the launcher does. Shared by the tests and the start.
 */
public class Host {
	/** The phone's card, the same folder for the whole run, emptied at each setUp. */
	public static final File CARD = new File("target/sdcard").getAbsoluteFile();
	/** What the decoder reports for a stream it can't measure. */
	public static final int STREAM_DURATION = 200000;

	public static void setUp() {
		awaitEarlierDownloads();
		deleteTree(CARD);
		CARD.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(CARD.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setNetwork(ConnectivityManager.TYPE_WIFI);
		// The decoder: a file plays 1 ms for every 16 bytes (128 kbit/s); an empty source fails.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
			String name = ReflectionHelpers.getField(source, "dataSource");
			if (name.equals("")) {
				return null;
			}
			File file = new File(name);
			int duration = file.isFile() ? (int) (file.length() / 16) : STREAM_DURATION;
			return new ShadowMediaPlayer.MediaInfo(duration, 0);
		});
		ShadowMediaPlayer.setCreateListener(null);
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		StandInServer.start();
		StandInServer.clearRecords();
		StandInServer.setOfferStatus("1");
		StandInServer.setOfferReplyBroken(false);
		StandInServer.setNewestVersion(null);
		StandInServer.failNext(null);
		StandInServer.breakSongOnce(null, 0);
		StandInServer.setLyricDelay(0);
	}

	/** A network of the given type (ConnectivityManager.TYPE_*), or none for -1. */
	public static void setNetwork(int type) {
		NetworkInfo info = null;
		if (type >= 0) {
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
					NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/**
	 * Starts ActController as the launcher does and returns while it shows the welcome layout; the
	 * player service is bound once the activity has been created.
	 */
	public static ActivityController<ActController> create() {
		Application app = RuntimeEnvironment.getApplication();
		MusicPlayerService service = Robolectric.buildService(MusicPlayerService.class).create().get();
		// The connection is answered after onCreate, as on a phone; onBind reads what onCreate set.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayerService.class),
				service.new LocalBinder());
		ActivityController<ActController> controller = Robolectric.buildActivity(ActController.class).create();
		// onBind's result is dropped here: the app's connection gets the LocalBinder set above,
		// where on a phone it gets the binder onBind returns.
		service.onBind(new Intent(app, MusicPlayerService.class));
		return controller;
	}

	/** Starts ActController and returns when its main group shows. */
	public static ActivityController<ActController> launch() {
		ActivityController<ActController> controller = create();
		controller.start().resume().visible();
		final ActController act = controller.get();
		waitFor(() -> act.gallery != null && act.songsResultAct != null, 20000);
		return controller;
	}

	/** Waits, without running the main thread's queue, until the condition holds or the time is up. */
	public static void await(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			try {
				if (condition.getAsBoolean()) {
					return;
				}
			} catch (RuntimeException e) {
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Taps an album in the grid and returns its song list once the songs of that album show. */
	/** A song saved on the card: a file of the given length under the download folder. */
	public static File saveSong(String path, long length) throws IOException {
		File f = new File(Config.DOWNLOAD_PATH, path);
		f.getParentFile().mkdirs();
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		raf.setLength(length);
		raf.close();
		return f;
	}

	public static ListView openAlbum(ActController act, int position, final String album) {
		final GridView grid = (GridView) act.albumPageAct.findViewById(R.id.albumlist);
		waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > position, 20000);
		grid.performItemClick(grid.getChildAt(position), position, position);
		final ListView list = (ListView) act.albumSongsAct.findViewById(R.id.albumsongs_list);
		waitFor(() -> list.getAdapter() != null && list.getCount() > 2
				&& album.equals(((MusicInfo) list.getAdapter().getItem(1)).getAlbum()), 20000);
		return list;
	}

	/** Runs the main thread's queue until the condition holds. */
	public static void waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A song an earlier start still streams is saved on that start's card, not on the new one. */
	private static void awaitEarlierDownloads() {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> {
			for (StackTraceElement frame : t.getStackTrace()) {
				if (frame.getMethodName().equals("downloadAudioIncrement")
						|| frame.getClassName().startsWith(ActController.class.getName() + "$")) {
					return true;
				}
			}
			return false;
		})) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}
}
