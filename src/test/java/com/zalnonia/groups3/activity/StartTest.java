/*
 * Covers the first launch: an album grid of six with thumbnails and titles next to the playback
 * page in a two-screen gallery, flings that move between the two screens, and the enc check value
 * carried by album requests.
 */
package com.zalnonia.groups3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnonia.groups11.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		Host.setUp();
	}

	@Test
	public void startShowsAlbumGridWithThumbnailsBesideThePlaybackPage() {
		ActController act = Host.launch().get();
		assertNotNull(ActController.mediaPlayService);
		final GridView grid = (GridView) act.albumPageAct.findViewById(R.id.albumlist);
		Host.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0, 20000);
		assertEquals(6, grid.getAdapter().getCount());
		Host.waitFor(() -> ((ImageView) grid.getChildAt(0).findViewById(R.id.album_image)).getDrawable() != null, 20000);
		assertTrue(((TextView) grid.getChildAt(0).findViewById(R.id.album_gridtittle)).getText().length() > 0);
		// Two screens: the album page at 0 and the playback page at 1.
		assertEquals(2, act.gallery.getChildCount());
		assertSame(act.playingBackAct.getWindow().getDecorView(), act.gallery.getChildAt(1));

		// a fling to the left shows the playback page, one to the right the album page again
		fling(act.gallery, 250, 50);
		assertEquals(1, act.gallery.getCurScreen());
		fling(act.gallery, 50, 250);
		assertEquals(0, act.gallery.getCurScreen());
	}

	@Test
	public void requestsCarryTheCheckStringMadeFromTheStartTime() {
		Host.launch();
		Host.waitFor(() -> StandInServer.requests().stream().anyMatch(r -> r.startsWith("/apk_artist_album.php?")), 20000);
		String request = StandInServer.requests().stream().filter(r -> r.startsWith("/apk_artist_album.php?")).findFirst().get();
		// Keeps only the digits between &enc= and the next &.
		String enc = request.replaceAll(".*&enc=(\\d+)&.*", "$1");
		// the start time's digits 1, 3, 5, 8 and 6 times 57943; the last five digits of that lead
		String time = enc.substring(5);
		long picked = Long.parseLong("" + time.charAt(1) + time.charAt(3) + time.charAt(5) + time.charAt(8) + time.charAt(6));
		String product = Long.toString(picked * 57943);
		// Requires a product above Integer.MAX_VALUE, which needs picked of at least 37063, since
		// 37062 * 57943 = 2147483466 still fits in an int.
		assertTrue(picked * 57943 > Integer.MAX_VALUE);
		// For example, picked 41234 gives 41234 * 57943 = 2389221662, so enc must begin with
		// 21662.
		assertEquals(product.substring(product.length() - 5), enc.substring(0, 5));
	}

	/**
	 * Sends a down, two moves and an up along y 200 within 50 ms; going from 250 to 50 moves left.
	 */
	private static void fling(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, toX, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 200, 0));
	}
}
