/*
 * Robolectric tests of the lyric feature. One test parses an LRC file into sorted, width-wrapped
 * timed sentences. Another has the lyric page fetch a song's lyric from the test server, save it
 * under Config.LRC_PATH, draw it in step with playback and seek on a drag. Other tests cover a
 * late lyric for an earlier song, a missing lyric, auto-fetch turned off, and the polling threads
 * ending on destroy. Each test starts from Host.setUp, and the checks read the texts a view draws
 * and count recorded server requests.
 */
package com.zalnonia.groups3.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnonia.groups11.R;
import com.zalnonia.groups3.activity.ActController;
import com.zalnonia.groups3.activity.PlayingBackAct;
import com.zalnonia.groups3.beans.MusicInfo;
import com.zalnonia.groups3.common.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;

import standin.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LyricsTest {
	private ActController act;

	@Before
	public void setUp() {
		Host.setUp();
	}

	@Test
	public void lrcRules() throws Exception {
		String longLine = "第二句很长很长很长很长很长很长很长很长很长很长很长很长";
		new File(Config.LRC_PATH).mkdirs();
		// The tags are out of time order and one line has two time tags, so the list must be
		// sorted by start time and hold the chorus at both 5 s and 30 s.
		Files.write(new File(Config.LRC_PATH, "规则.lrc").toPath(), ("[ti:规则]\n[offset:500]\n[00:20.00]第三句\n"
				+ "[00:05.00][00:30.00]副歌\n[00:10.50]" + longLine + "\n").getBytes(StandardCharsets.UTF_8));
		MusicInfo info = new MusicInfo();
		info.setName("规则");
		Paint paint = new Paint();
		// The cast binds before the division, so the width is the whole-pixel width of the long
		// line over three, rounded down; the loop below therefore expects at least three wrapped
		// pieces.
		int width = (int) paint.measureText(longLine) / 3;
		List<Sentence> list = new LyricUtil(info, null, null).getList(paint, width);

		// The offset is kept on the MusicInfo, yet the start times checked below are the raw tag
		// times.
		assertEquals(500, info.getOffset());
		assertEquals("副歌", list.get(0).getContent());
		assertEquals(5000, list.get(0).getFromTime());
		assertEquals(10500, list.get(0).getToTime());
		// the long line split into lines that fit, sharing its time
		StringBuilder joined = new StringBuilder();
		int i = 1;
		// The pieces of the wrapped line share its start of 10500 ms, and each ends at 20000,
		// where the next line starts.
		for (; list.get(i).getFromTime() == 10500; i++) {
			assertTrue(paint.measureText(list.get(i).getContent()) <= width);
			assertEquals(20000, list.get(i).getToTime());
			joined.append(list.get(i).getContent());
		}
		assertTrue(i >= 4);
		assertEquals(longLine, joined.toString());
		assertEquals("第三句", list.get(i).getContent());
		assertEquals("副歌", list.get(i + 1).getContent());
		assertEquals(30000, list.get(i + 1).getFromTime());
		// The last sentence has no successor, so it is still in time at 600000 ms.
		assertTrue(list.get(i + 1).isInTime(600000));
		assertFalse(list.get(0).isInTime(4999));
	}

	/**
	 * Draws the view onto a 320 by 200 bitmap and returns its texts in drawing order from the
	 * shadow canvas; the tests read entry 0 as the line shown first.
	 */
	private static List<String> drawn(View view) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		ShadowCanvas shadow = shadowOf(canvas);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
			texts.add(shadow.getDrawnTextEvent(i).text);
		}
		return texts;
	}

	/**
	 * Sets act as a side effect and returns album 0's song list once it holds songs of the album
	 * "初声".
	 */
	private ListView openFirstAlbum() {
		act = Host.launch().get();
		return Host.openAlbum(act, 0, "初声");
	}

	private static long requests(String part) {
		return StandInServer.requests().stream().filter(r -> r.contains(part)).count();
	}

	@Test
	public void aSongsLyricIsFetchedSavedAndShownInTime() throws Exception {
		// a saved song, so it plays and seeks at once: 20 s
		Host.saveSong("第一声问候.mp3", 320000);
		ListView list = openFirstAlbum();
		list.performItemClick(list.getChildAt(1), 1, 1);
		Host.waitFor(() -> ActController.mediaPlayService.isPlaying(), 5000);
		act.playingBackAct.findViewById(R.id.play_lrc).performClick();
		assertEquals(act.lrcAct.getWindow().getDecorView(), act.gallery.getChildAt(1));
		assertEquals("第一声问候", ((TextView) act.lrcAct.findViewById(R.id.lrc_songs_name)).getText().toString());
		assertEquals("初声", ((TextView) act.lrcAct.findViewById(R.id.lrc_album)).getText().toString());

		final LRCView lrc = (LRCView) act.lrcAct.findViewById(R.id.lrcview);
		// More than one drawn text means the lyric has loaded; the not-found state draws only one.
		Host.waitFor(() -> drawn(lrc).size() > 1, 10000);
		assertEquals("第一声问候", drawn(lrc).get(0));
		assertTrue(new File(Config.LRC_PATH, "第一声问候.lrc").exists());
		// as the song plays the current line moves on, with the time beside it; the lyric's
		// [offset:500] counts from the first play: at 12.0 s the 12.30 line shows
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12000));
		Host.waitFor(() -> drawn(lrc).get(0).equals("早安 窗外的麻雀在唱歌"), 5000);
		Host.waitFor(() -> "00:12".equals(((TextView) act.lrcAct.findViewById(R.id.lyric_time)).getText().toString()), 5000);

		// dragging up moves the time on and, on release, seeks the player there
		long t = SystemClock.uptimeMillis();
		// A 50-pixel upward drag from y 300 to y 250; the idle call afterwards runs whatever the
		// release posted to the main thread.
		lrc.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		lrc.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 250, 0));
		Thread.sleep(200);
		lrc.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 250, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ActController.mediaPlayService.getCurrentPosition() >= 17500);

		// the back button returns to the playback page, whose small lyric view is at the same line
		act.lrcAct.findViewById(R.id.lrc_back).performClick();
		assertEquals(act.playingBackAct.getWindow().getDecorView(), act.gallery.getChildAt(1));
		Host.waitFor(() -> drawn(act.playingBackAct.miniLrcView).get(0).equals("阳光落在你的肩膀上"), 5000);

		// the next time the saved file is read without asking the server
		assertEquals(1, requests("/lrc/1001.lrc"));
		list.performItemClick(list.getChildAt(1), 1, 1);
		Host.waitFor(() -> drawn(lrc).size() > 1, 10000);
		assertEquals(1, requests("lyric.php?songid=1001&"));
	}

	@Test
	public void aLyricStillLoadingForTheSongBeforeDoesNotReplaceTheNewSongsLyric() throws Exception {
		new File(Config.LRC_PATH).mkdirs();
		Files.write(new File(Config.LRC_PATH, "清晨的窗.lrc").toPath(),
				"[00:00.00]清晨的第一句\n[00:30.00]清晨的第二句\n".getBytes(StandardCharsets.UTF_8));
		// Each lyric reply waits 1500 ms, so the first song's lyric arrives after the second song,
		// whose lyric is already on the card, is shown.
		StandInServer.setLyricDelay(1500);
		ListView list = openFirstAlbum();
		// the first song's lyric comes from the server, the second's from the card
		list.performItemClick(list.getChildAt(1), 1, 1);
		list.performItemClick(list.getChildAt(2), 2, 2);
		final LRCView lrc = (LRCView) act.lrcAct.findViewById(R.id.lrcview);
		Host.waitFor(() -> drawn(lrc).size() > 1, 10000);
		assertEquals("清晨的第一句", drawn(lrc).get(0));
		Host.await(() -> new File(Config.LRC_PATH, "第一声问候.lrc").exists(), 10000);
		// A condition that never holds makes this a plain 500 ms wait, and await does not run the
		// main queue.
		Host.await(() -> false, 500);
		assertEquals("清晨的第一句", drawn(lrc).get(0));
		assertEquals("清晨的第一句", drawn(act.playingBackAct.miniLrcView).get(0));
	}

	@Test
	public void closingTheAppStopsTheThreadsItsPagesPollWith() {
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		ActivityController<ActController> controller = Host.launch();
		act = controller.get();
		ListView list = Host.openAlbum(act, 0, "初声");
		list.performItemClick(list.getChildAt(2), 2, 2);
		// the playback page's progress poller and its small lyric view's clock
		Host.waitFor(() -> pollers(before).size() == 2, 5000);
		final List<Thread> pollers = pollers(before);
		controller.pause().stop().destroy();
		// await itself never fails; the assertion below does if any poller outlives the 5 s.
		Host.await(() -> pollers.stream().noneMatch(Thread::isAlive), 5000);
		assertFalse(pollers.stream().anyMatch(Thread::isAlive));
	}

	/**
	 * Keeps threads started after the snapshot that have a run frame in LRCView, or in a nested or
	 * anonymous class of PlayingBackAct, whose binary names start with its name and a dollar sign.
	 */
	private static List<Thread> pollers(Set<Thread> before) {
		List<Thread> found = new ArrayList<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : e.getValue()) {
				if (!before.contains(e.getKey()) && frame.getMethodName().equals("run")
						&& (frame.getClassName().equals(LRCView.class.getName())
								|| frame.getClassName().startsWith(PlayingBackAct.class.getName() + "$"))) {
					found.add(e.getKey());
				}
			}
		}
		return found;
	}

	@Test
	public void aSongWithNoLyricShowsNotFoundUnlessAutoFetchIsOff() {
		ListView list = openFirstAlbum();
		list.performItemClick(list.getChildAt(2), 2, 2);
		final LRCView lrc = (LRCView) act.lrcAct.findViewById(R.id.lrcview);
		Host.waitFor(() -> requests("lyric.php?songid=1002&") > 0, 10000);
		// Once the request for song 1002 is seen, the view must draw a single text with lyric
		// display switched off.
		Host.waitFor(() -> drawn(lrc).size() == 1 && !LRCView.isLRCEnabled(), 5000);
		assertEquals(act.getString(R.string.lrc_notfind), drawn(lrc).get(0));
		assertFalse(new File(Config.LRC_PATH, "清晨的窗.lrc").exists());

		// with auto-fetch off in settings nothing is fetched or shown
		android.preference.PreferenceManager.getDefaultSharedPreferences(act).edit()
				.putBoolean("is_auto_get_lyric", false).commit();
		// Config.initPreferences is called after the write so that Config sees the new setting.
		Config.initPreferences(act);
		StandInServer.clearRecords();
		list.performItemClick(list.getChildAt(1), 1, 1);
		Host.waitFor(() -> "第一声问候".equals(((TextView) act.lrcAct.findViewById(R.id.lrc_songs_name)).getText().toString()), 5000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(0, requests("lyric.php?songid=1001&"));
		assertEquals(0, drawn(lrc).size());
	}
}
