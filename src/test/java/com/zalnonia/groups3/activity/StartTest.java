package com.zalnonia.groups3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnonia.groups11.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;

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
		assertEquals(2, act.gallery.getChildCount());
		assertNotNull(act.playingBackAct);
	}
}
