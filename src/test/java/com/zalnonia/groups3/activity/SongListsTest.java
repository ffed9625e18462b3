/*
 * Checks the song lists reached from the album grid, the songs tab and search: their rows and
 * titles, pages of 30 for the songs tab and 20 for search against a total of 45, a page lost to a
 * network error being asked for again, paging stopping at the total, and a saved file listed with
 * its local path. Helpers count data rows without header and footer views and scroll by selection
 * to reach the next page. Each test launches itself after setUp, so a file can be saved before the
 * launch.
 */
package com.zalnonia.groups3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnonia.groups11.R;
import com.zalnonia.groups3.beans.MusicInfo;
import com.zalnonia.groups3.common.Config;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SongListsTest {
	private ActController act;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	private void launch() {
		act = Host.launch().get();
	}

	/**
	 * Data rows only; for example, 31 items with one footer give 30.
	 */
	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void waitRows(final ListView list, final int rows) {
		Host.waitFor(() -> list.getAdapter() != null && rows(list) == rows && list.getVisibility() == View.VISIBLE, 20000);
	}

	private static void scrollToEnd(ListView list) {
		// Selecting the last item brings the end of the list into view, which is what asks for the
		// next page.
		list.setSelection(list.getCount() - 1);
		Host.waitFor(() -> true, 0);
	}

	/** While a page loads, the adapter holds the rows the list was told of: they change on the main thread. */
	private static void rowsStayWhileLoading(final ListView list) {
		// Waits up to 3000 ms for the adapter and the list to disagree; the assertion then
		// requires that they still agree.
		Host.await(() -> list.getAdapter().getCount() != list.getCount(), 3000);
		assertEquals(list.getCount(), list.getAdapter().getCount());
	}

	private static void scrollToTop(ListView list) {
		list.setSelection(0);
		Host.waitFor(() -> true, 0);
	}

	private static String title(android.app.Activity page) {
		return ((TextView) page.findViewById(R.id.tittle_text)).getText().toString();
	}

	@Test
	public void tappingAnAlbumListsItsSongsAndBackReturnsToTheGrid() throws Exception {
		// a phone used with a finger
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		launch();
		ListView list = Host.openAlbum(act, 0, "初声");
		waitRows(list, 8);
		// Once an album is open, screen 0 of the gallery holds the album songs page's decor view.
		assertSame(act.albumSongsAct.getWindow().getDecorView(), act.gallery.getChildAt(0));
		assertEquals("初声", title(act.albumSongsAct));
		// One header view, so the first song is child 1 and list position 1.
		assertEquals(1, list.getHeaderViewsCount());
		View row = list.getChildAt(1);
		assertEquals("第一声问候", ((TextView) row.findViewById(R.id.songs_row_name)).getText().toString());
		assertEquals("3:41", ((TextView) row.findViewById(R.id.songs_row_time)).getText().toString());
		assertEquals("林小歌", ((TextView) row.findViewById(R.id.songs_row_artist)).getText().toString());
		assertEquals(R.drawable.songs_online_icon,
				shadowOf(((ImageView) row.findViewById(R.id.songs_row_icon)).getDrawable()).getCreatedFromResId());

		// the back key returns to the grid
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertSame(act.albumPageAct.getWindow().getDecorView(), act.gallery.getChildAt(0));

		// another album replaces the list; the home button returns to the grid
		Host.openAlbum(act, 1, "南方的风");
		Host.waitFor(() -> "南方的风".equals(title(act.albumSongsAct)), 20000);
		// The same ListView object is reused for the new album, so the earlier reference sees its
		// rows.
		waitRows(list, 8);
		for (int i = 1; i <= rows(list); i++) {
			// Positions 1 to 8 skip the header at 0.
			assertEquals("南方的风", ((MusicInfo) list.getItemAtPosition(i)).getAlbum());
		}
		act.albumSongsAct.findViewById(R.id.tittle_home).performClick();
		assertSame(act.albumPageAct.getWindow().getDecorView(), act.gallery.getChildAt(0));
	}

	@Test
	public void songsTabListsThirtyAPageWithTheTotalInTheTitle() throws Exception {
		launch();
		act.albumPageAct.findViewById(R.id.songs).performClick();
		assertSame(act.songsPageAct.getWindow().getDecorView(), act.gallery.getChildAt(0));
		ListView list = (ListView) act.songsPageAct.findViewById(R.id.songs_list);
		waitRows(list, 30);
		// The title gives the total of 45, while only the first 30 are listed.
		assertEquals("歌曲(45)", title(act.songsPageAct));
		// a next page lost to a network error is asked for again once the list is scrolled back
		StandInServer.failNext("/apk_artist_song.php?p=2&");
		scrollToEnd(list);
		Host.waitFor(() -> act.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()), 20000);
		Host.waitFor(() -> true, 0);
		assertEquals(30, rows(list));
		assertEquals(1, StandInServer.requests().stream().filter(r -> r.startsWith("/apk_artist_song.php?p=2&")).count());
		scrollToTop(list);
		scrollToEnd(list);
		rowsStayWhileLoading(list);
		// 30 plus the last 15 makes 45, after two page-2 requests in all.
		waitRows(list, 45);
		assertEquals(2, StandInServer.requests().stream().filter(r -> r.startsWith("/apk_artist_song.php?p=2&")).count());
		scrollToEnd(list);
		// With every song listed, the footer is gone.
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void searchListsMatchesTwentyAPageAndTheTitleButtonReturns() throws Exception {
		launch();
		ListView list = search("林小歌");
		waitRows(list, 20);
		assertEquals("林小歌(45)", title(act.songsResultAct));
		// the query reaches the server GBK-encoded
		assertTrue(StandInServer.requests().stream().anyMatch(r -> r.contains("q=%C1%D6%D0%A1%B8%E8&p=1&")));
		StandInServer.failNext("/apk_song_search.php?q=%C1%D6%D0%A1%B8%E8&p=2&");
		scrollToEnd(list);
		Host.waitFor(() -> act.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()), 20000);
		Host.waitFor(() -> true, 0);
		// No page 3 is requested after page 2 fails, so the failed page is never skipped.
		assertFalse(StandInServer.requests().stream().anyMatch(r -> r.contains("&p=3&")));
		scrollToTop(list);
		scrollToEnd(list);
		rowsStayWhileLoading(list);
		// 20 + 20 = 40 once page 2 arrives on the retry.
		waitRows(list, 40);
		assertEquals(2, StandInServer.requests().stream().filter(r -> r.contains("q=%C1%D6%D0%A1%B8%E8&p=2&")).count());
		// The title bar's second button leads back to the songs page.
		act.songsResultAct.findViewById(R.id.tittle_second).performClick();
		assertSame(act.songsPageAct.getWindow().getDecorView(), act.gallery.getChildAt(0));
	}

	@Test
	public void pagingStopsOnceEverySongIsListed() throws Exception {
		launch();
		ListView list = search("林小歌");
		waitRows(list, 20);
		scrollToEnd(list);
		waitRows(list, 40);
		scrollToEnd(list);
		// Pages of 20, 20 and 5 make 45, after which there is no footer and no page-4 request.
		waitRows(list, 45);
		scrollToEnd(list);
		assertEquals(0, list.getFooterViewsCount());
		scrollToEnd(list);
		assertFalse(StandInServer.requests().stream().anyMatch(r -> r.contains("&p=4&")));

		// a new search starts again at page 1 and lists all its matches
		search("小歌");
		waitRows(list, 20);
		assertEquals("小歌(45)", title(act.songsResultAct));
		scrollToEnd(list);
		waitRows(list, 40);
		assertTrue(StandInServer.requests().stream().anyMatch(r -> r.contains("q=%D0%A1%B8%E8&p=2&")));
		scrollToEnd(list);
		waitRows(list, 45);
	}

	@Test
	public void aShortResultEndsWithoutItsLoadingRowAndANoMatchSearchShowsNoOldCount() throws Exception {
		launch();
		// A single match fits on the first page, so no footer is added.
		ListView list = search("灯");
		waitRows(list, 1);
		assertEquals("灯(1)", title(act.songsResultAct));
		assertEquals(0, list.getFooterViewsCount());
		// its row plays at the first tap
		View row = list.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// A real down and up touch in the middle of row 0 rather than performItemClick, so the tap
		// goes through touch handling; the looper advance lets the click run.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, row.getBottom() / 2f, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, row.getBottom() / 2f, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Host.waitFor(() -> ActController.mediaPlayService.isPlaying(), 20000);
		assertEquals("灯塔", act.playingList.get(0).getName());

		// With no match, the list has no rows, the not-found toast shows, and the title drops the
		// previous count.
		search("不存在的歌");
		Host.waitFor(() -> list.getVisibility() == View.VISIBLE, 20000);
		assertEquals(0, rows(list));
		assertEquals(act.getString(R.string.not_findinfo), ShadowToast.getTextOfLatestToast());
		assertEquals("不存在的歌", title(act.songsResultAct));
	}

	@Test
	public void aSongSavedInTheDownloadFolderIsListedWithItsLocalPath() throws Exception {
		// An empty file named after the album's song is enough for it to be listed as local.
		File saved = new File(Config.DOWNLOAD_PATH, "清晨的窗.mp3");
		saved.getParentFile().mkdirs();
		saved.createNewFile();
		launch();
		ListView list = Host.openAlbum(act, 0, "初声");
		waitRows(list, 8);
		// Position 2 is 清晨的窗, the second song after the header.
		assertEquals(saved.getAbsolutePath(), ((MusicInfo) list.getItemAtPosition(2)).getPath());
		ImageView icon = (ImageView) list.getChildAt(2).findViewById(R.id.songs_row_icon);
		assertEquals(R.drawable.songs_local_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	/**
	 * Opens the songs tab, enters the query and presses search; the results page must then be
	 * screen 0 of the gallery.
	 */
	private ListView search(String query) {
		act.albumPageAct.findViewById(R.id.songs).performClick();
		((EditText) act.songsPageAct.findViewById(R.id.search_ed)).setText(query);
		act.songsPageAct.findViewById(R.id.search_btn).performClick();
		assertSame(act.songsResultAct.getWindow().getDecorView(), act.gallery.getChildAt(0));
		return (ListView) act.songsResultAct.findViewById(R.id.songs_result_list);
	}
}
