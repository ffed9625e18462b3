/*
 * Exercises playback through ActController and its MusicPlayerService: streaming an album song
 * while a copy is saved under Config.DOWNLOAD_PATH, resuming a cut download, leaving a song
 * mid-stream and returning to it, playing on after unbinding, the next-song rule of each play
 * mode, the mode button and its stored value, and skipping damaged songs. setUp launches before
 * every test; tests that need local files write them with Host.saveSong and add them to
 * playingList. Config.Playmode is static, so any test that depends on a mode sets it itself.
 */
package com.zalnonia.groups3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnonia.groups11.R;
import com.zalnonia.groups3.beans.MusicInfo;
import com.zalnonia.groups3.common.Config;
import com.zalnonia.groups3.service.MusicPlayerService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	/**
	 * Replaced by the test that relaunches after saving a song, so later lines there read the
	 * newer controller.
	 */
	private ActController act;

	@Before
	public void setUp() {
		Host.setUp();
		act = Host.launch().get();
	}

	private static String text(android.app.Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * Reads which drawable resource a view's background was built from; button states are compared
	 * this way.
	 */
	private static int background(android.view.View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void anOnlineSongStreamsPlaysAndIsSavedToTheDownloadFolder() {
		final ListView list = Host.openAlbum(act, 0, "初声");
		list.performItemClick(list.getChildAt(1), 1, 1);
		final MusicPlayerService service = ActController.mediaPlayService;
		// Tapping a song moves the gallery to screen 1, the playback page.
		assertEquals(1, act.gallery.getCurScreen());
		PlayingBackAct page = act.playingBackAct;
		assertEquals("第一声问候", text(page, R.id.playback_song_name));
		// The album name is shown with two leading spaces and angle brackets.
		assertEquals("  <初声>", text(page, R.id.playback_album_name));
		assertEquals("3:41", text(page, R.id.playback_totaltime));

		// Secondary progress above zero shows buffering has begun; by then the button shows pause.
		Host.waitFor(() -> page.playSeekBar.getSecondaryProgress() > 0, 20000);
		assertEquals(R.drawable.pause_f, background(page.playbtn));
		final File saved = new File(Config.DOWNLOAD_PATH, "第一声问候.mp3");
		// Index 0 of playingList is the tapped song, whose path must end up pointing at the saved
		// file.
		MusicInfo song = act.playingList.get(0);
		// the copy reaches full length a moment before the download thread repoints the song
		Host.waitFor(() -> saved.length() == 116919 && service.isPlaying()
				&& saved.getAbsolutePath().equals(song.getPath()), 30000);
		// locallistHashMap maps the song name to the saved file's absolute path.
		assertEquals(saved.getAbsolutePath(), act.locallistHashMap.get("第一声问候"));
		// the album list refreshed through onUpdateList: the song now shows the local icon
		Host.waitFor(() -> R.drawable.songs_local_icon == shadowOf(
				((ImageView) list.getChildAt(1).findViewById(R.id.songs_row_icon)).getDrawable()).getCreatedFromResId(), 5000);

		// the play button pauses and resumes
		page.playbtn.performClick();
		assertFalse(service.isPlaying());
		// Paused shows play_play; the second click resumes the same service.
		assertEquals(R.drawable.play_play, background(page.playbtn));
		page.playbtn.performClick();
		assertTrue(service.isPlaying());
	}

	@Test
	public void aDownloadCutByTheNetworkGoesOnFromWhereItStoppedAndSavesTheWholeSong() throws Exception {
		// The first fetch of song 1001 is cut after 7 * 16 * 1024 = 114688 bytes, short of the
		// full 116919, so a second request has to supply the rest.
		StandInServer.breakSongOnce("1001", 7 * 16 * 1024);
		ListView list = Host.openAlbum(act, 0, "初声");
		list.performItemClick(list.getChildAt(1), 1, 1);
		final File saved = new File(Config.DOWNLOAD_PATH, "第一声问候.mp3");
		Host.waitFor(() -> saved.length() == 116919 && ActController.mediaPlayService.isPlaying(), 40000);
		byte[] bytes = Files.readAllBytes(saved.toPath());
		for (int k = 0; k < bytes.length; k++) {
			// Byte k must equal (k + 1001) % 251, so any gap, repeat or shift at the resume point
			// fails here; byte 0 is 1001 % 251 = 248, which as a byte is -8.
			assertEquals((byte) ((k + 1001) % 251), bytes[k]);
		}
		// Exactly two requests for the song: the cut one and the one that carries on from it.
		assertEquals(2, StandInServer.requests().stream().filter(r -> r.equals("/music/1001.mp3")).count());
	}

	@Test
	public void aSongLeftWhileItStreamsStreamsAgainWhenChosenLater() throws Exception {
		// 清晨的窗 is saved on the card, so it plays from there
		Host.saveSong("清晨的窗.mp3", 320000);
		// Relaunches so the new controller sees the song saved just above.
		act = Host.launch().get();
		final MusicPlayerService service = ActController.mediaPlayService;
		ListView list = Host.openAlbum(act, 0, "初声");
		list.performItemClick(list.getChildAt(1), 1, 1);
		Host.waitFor(() -> act.playingBackAct.playSeekBar.getSecondaryProgress() > 0, 20000);
		// Leaves the first song while it is still streaming.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Host.waitFor(() -> "清晨的窗".equals(text(act.playingBackAct, R.id.playback_song_name)) && service.isPlaying(), 10000);

		list.performItemClick(list.getChildAt(1), 1, 1);
		final File saved = new File(Config.DOWNLOAD_PATH, "第一声问候.mp3");
		Host.waitFor(() -> saved.length() == 116919 && service.isPlaying(), 30000);
	}

	@Test
	public void afterTheLastSongEndsInTheBackgroundTheNextChoicePlays() throws Exception {
		// a decoder that, as a phone's, refuses calls on a released player
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
		// With two local songs and sequence mode, starting at index 1 starts the last song, so
		// nothing follows it.
		act.playingList.addAll(localSongs(2));
		final MusicPlayerService service = ActController.mediaPlayService;
		Config.Playmode = Config.MODE_SEQUENCE;
		act.initMusic(act.playingList, 1, act.playingBackAct.playSeekBar, 3);
		act.startMusic();
		Host.waitFor(() -> service.isPlaying(), 5000);
		// the app leaves the screen: the service plays on alone and stops after the last song
		service.onUnbind(new Intent());
		// Advances the main looper by 1.5 seconds, past the end of the one-second song, so its
		// completion runs while the service is unbound.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Host.waitFor(() -> !service.isPlaying(), 5000);

		// After the player stopped on its own, rebinding and choosing index 0 must start playback
		// again.
		service.onBind(new Intent());
		act.initMusic(act.playingList, 0, act.playingBackAct.playSeekBar, 3);
		act.startMusic();
		Host.waitFor(() -> service.isPlaying(), 5000);
	}

	private List<MusicInfo> localSongs(int count) throws Exception {
		List<MusicInfo> songs = new ArrayList<MusicInfo>();
		for (int i = 0; i < count; i++) {
			File f = Host.saveSong("本地" + i + ".mp3", 16000);
			MusicInfo info = new MusicInfo();
			info.setName("本地" + i);
			info.setAlbum("");
			info.setTime("0:01");
			info.setPath(f.getAbsolutePath());
			songs.add(info);
		}
		return songs;
	}

	/**
	 * Sets the mode, points the service at index from, asks playNext for one step forward or back,
	 * and returns the index the service moved to.
	 */
	private int next(int mode, int from, boolean isNext, boolean isLocal) {
		Config.Playmode = mode;
		act.initMusic(act.playingList, from, act.playingBackAct.playSeekBar, 3);
		act.playNext(isNext, isLocal);
		return ActController.mediaPlayService.playIndex;
	}

	@Test
	public void playNextFollowsEachPlayMode() throws Exception {
		act.playingList.addAll(localSongs(3));
		// 单曲循环: local requests wrap, others replay the song
		assertEquals(0, next(Config.MODE_SINGLECIRCLE, 2, true, true));
		assertEquals(2, next(Config.MODE_SINGLECIRCLE, 0, false, true));
		assertEquals(1, next(Config.MODE_SINGLECIRCLE, 1, true, false));
		// 顺序播放: steps, and stops past either end
		assertEquals(2, next(Config.MODE_SEQUENCE, 1, true, true));
		assertEquals(0, next(Config.MODE_SEQUENCE, 1, false, true));
		// Forward from the last index, 2, moves to 3, one past the end, and clears the song name;
		// another forward step stays at 3, and back from 0 gives -1.
		assertEquals(3, next(Config.MODE_SEQUENCE, 2, true, true));
		assertEquals("", text(act.playingBackAct, R.id.playback_song_name));
		act.playNext(true, true);
		assertEquals(3, ActController.mediaPlayService.playIndex);
		assertEquals(-1, next(Config.MODE_SEQUENCE, 0, false, true));
		// 列表循环: wraps both ways
		assertEquals(0, next(Config.MODE_LIST, 2, true, false));
		assertEquals(2, next(Config.MODE_LIST, 0, false, false));
		// 随机播放: any song of the list
		int random = next(Config.MODE_RANDOM, 0, true, true);
		assertTrue(random >= 0 && random < 3);

		// when a song ends, the completion callback starts the next one
		Config.Playmode = Config.MODE_LIST;
		act.initMusic(act.playingList, 2, act.playingBackAct.playSeekBar, 3);
		act.startMusic();
		Host.waitFor(() -> ActController.mediaPlayService.isPlaying(), 5000);
		// List loop from index 2: once the short song ends, its completion moves on to index 0,
		// 本地0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Host.waitFor(() -> "本地0".equals(text(act.playingBackAct, R.id.playback_song_name)), 5000);
		assertEquals(0, ActController.mediaPlayService.playIndex);
	}

	@Test
	public void theModeButtonCyclesAndIsSaved() {
		// Each click moves to the next mode in the order list, random, single, sequence, with that
		// mode's icon and a toast of its name.
		Button mode = (Button) act.playingBackAct.findViewById(R.id.play_mode);
		int[] icons = { R.drawable.play_mode_list, R.drawable.play_mode_random, R.drawable.play_mode_single,
				R.drawable.play_mode_sequence };
		String[] names = { "列表循环", "随机播放", "单曲循环", "顺序播放" };
		for (int i = 0; i < 4; i++) {
			mode.performClick();
			assertEquals(icons[i], background(mode));
			assertEquals(names[i], ShadowToast.getTextOfLatestToast());
		}
		// A fifth click starts the cycle over; the value stored afterwards is checked as 2.
		mode.performClick();
		assertEquals(2, android.preference.PreferenceManager.getDefaultSharedPreferences(act).getInt("playmode", -1));
	}

	@Test
	public void aDamagedSongShowsTheMessageAndTheNextOneStarts() {
		// no time
		ListView list = Host.openAlbum(act, 0, "初声");
		list.performItemClick(list.getChildAt(7), 7, 7);
		Host.waitFor(() -> "最初的梦想".equals(text(act.playingBackAct, R.id.playback_song_name)), 10000);
		assertEquals(act.getString(R.string.damage_file), ShadowToast.getTextOfLatestToast());
		// a reply with no length
		act.albumSongsAct.findViewById(R.id.tittle_home).performClick();
		list = Host.openAlbum(act, 1, "南方的风");
		// Clears the earlier toast so the second check cannot pass on the first album's message.
		ShadowToast.reset();
		list.performItemClick(list.getChildAt(7), 7, 7);
		Host.waitFor(() -> "回家的列车".equals(text(act.playingBackAct, R.id.playback_song_name)), 20000);
		assertEquals(act.getString(R.string.damage_file), ShadowToast.getTextOfLatestToast());
	}
}
