/*
 * Robolectric tests for the local-songs tab. Each test saves files through Host, launches the app,
 * opens the tab from the album page and waits until the list holds the expected rows. They check
 * which files become rows, that clicks play the right song, that the ring button sets both default
 * sounds, and that delete removes the file, its media row and its local mark.
 */
package com.zalnonia.groups3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalnonia.groups11.R;
import com.zalnonia.groups3.beans.MusicInfo;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class LocalSongsTest {
	private ActController act;
	private ListView list;

	@Before
	public void setUp() {
		Host.setUp();
	}

	private static File put(String path) throws Exception {
		return Host.saveSong(path, 32000);
	}

	private void openLocalTab(final int rows) {
		act = Host.launch().get();
		act.albumPageAct.findViewById(R.id.local).performClick();
		// the tab's worker refills the list it shows
		Host.await(() -> false, 500);
		list = (ListView) act.localListPageAct.findViewById(R.id.local_list);
		// getCount counts the header row too, hence the minus one; the wait ends when the list is
		// visible with exactly that many songs.
		Host.waitFor(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE
				&& list.getCount() - 1 == rows, 20000);
	}

	private MusicInfo song(int row) {
		// Row 0 is the first song, one position past the header.
		return (MusicInfo) list.getItemAtPosition(row + 1);
	}

	@Test
	public void theLocalTabListsTheFolderSongsAndPlaysThem() throws Exception {
		put("青石板路_林小歌.mp3");
		put("远行.wma");
		put("sub/灯塔.mp3");
		put("夜航船.ogg");
		// Four files are saved but two rows are expected, so the scan must skip two of them; only
		// the 青石板路 row is checked by name.
		openLocalTab(2);
		assertEquals(1, list.getHeaderViewsCount());
		// Row order is not fixed, so the row is picked by name; its file name 青石板路_林小歌 must split
		// into that name and the artist 林小歌.
		MusicInfo first = song(0).getName().equals("青石板路") ? song(0) : song(1);
		assertEquals("林小歌", first.getArtist());
		// Child 0 is the header, and child 1 is the first song row with its two buttons.
		assertTrue(list.getChildAt(1).findViewById(R.id.local_ring) != null);
		assertTrue(list.getChildAt(1).findViewById(R.id.local_cancel) != null);

		// a row plays its file, the header plays from the first song
		list.performItemClick(list.getChildAt(2), 2, 2);
		// Playing a row moves gallery to screen 1.
		assertEquals(1, act.gallery.getCurScreen());
		assertEquals(song(1).getPath(), act.playingList.get(ActController.mediaPlayService.playIndex).getPath());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(0, ActController.mediaPlayService.playIndex);
		Host.waitFor(() -> ActController.mediaPlayService.isPlaying(), 5000);
	}

	@Test
	public void anEmptyFolderShowsNoSongs() {
		// openLocalTab itself asserts that the list holds only its header.
		openLocalTab(0);
	}

	@Test
	public void theRingButtonSetsTheDefaultRingtoneAndNotification() throws Exception {
		File file = put("江边晚霞.mp3");
		openLocalTab(1);
		list.getChildAt(1).findViewById(R.id.local_ring).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Choosing the third of the three choices, 全部铃声, must set both the ringtone and the
		// notification sound, as the checks below show.
		assertEquals(3, dialog.getListView().getCount());
		assertEquals("全部铃声", dialog.getListView().getItemAtPosition(2));
		shadowOf(dialog.getListView()).performItemClick(2);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> act.getString(R.string.ringsucess).equals(ShadowToast.getTextOfLatestToast()), 10000);

		// both defaults name the song's media row
		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(act, RingtoneManager.TYPE_RINGTONE);
		assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(act, RingtoneManager.TYPE_NOTIFICATION));
		Cursor row = act.getContentResolver().query(ringtone, null, null, null, null);
		assertTrue(row.moveToFirst());
		assertEquals(file.getAbsolutePath(), row.getString(row.getColumnIndex(MediaStore.MediaColumns.DATA)));
		assertEquals(1, row.getInt(row.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE)));
		assertEquals(1, row.getInt(row.getColumnIndex(MediaStore.Audio.Media.IS_NOTIFICATION)));
	}

	@Test
	public void theDeleteButtonRemovesTheFileAndItsLocalMark() throws Exception {
		File file = put("第一声问候.mp3");
		openLocalTab(1);
		// The local mark is keyed by song name without the extension.
		assertTrue(act.locallistHashMap.containsKey("第一声问候"));
		list.getChildAt(1).findViewById(R.id.local_cancel).performClick();
		assertFalse(file.exists());
		assertEquals(0, list.getCount() - 1);
		assertFalse(act.locallistHashMap.containsKey("第一声问候"));
		Cursor rows = act.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		assertEquals(0, rows.getCount());

		// the album's list shows the song online again
		act.localListPageAct.findViewById(R.id.tittle_home).performClick();
		// Position 1 is the first song after the header.
		final ListView songs = Host.openAlbum(act, 0, "初声");
		Host.waitFor(() -> songs.getChildAt(1) != null, 20000);
		assertTrue(((MusicInfo) songs.getItemAtPosition(1)).getPath().startsWith("http:"));
		assertEquals(R.drawable.songs_online_icon, shadowOf(
				((ImageView) songs.getChildAt(1).findViewById(R.id.songs_row_icon)).getDrawable()).getCreatedFromResId());
	}
}
