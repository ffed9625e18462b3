/*
 * Draws an LRCView for a three-line lyric file into a 320 by 200 bitmap using native graphics,
 * then checks that the lower part of the view has ink, so the lines after the current one are
 * drawn along with it.
 */
package com.zalnonia.groups3.lyric;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import com.zalnonia.groups3.beans.MusicInfo;
import com.zalnonia.groups3.common.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import standin.Host;

/** The lyric view drawn by the phone's own graphics, which refuse a restore with no save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LyricDrawingTest {

	@Before
	public void setUp() {
		// Points external storage at Host.CARD and reports it mounted, so the lyric file written
		// below is on a mounted card.
		ShadowEnvironment.setExternalStorageDirectory(Host.CARD.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void theLinesAfterTheCurrentOneAreDrawnToo() throws Exception {
		new File(Config.LRC_PATH).mkdirs();
		Files.write(new File(Config.LRC_PATH, "lines.lrc").toPath(),
				"[00:00.00]one one\n[00:05.00]two two\n[00:10.00]three three\n".getBytes(StandardCharsets.UTF_8));
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		final LRCView view = new LRCView(page, null);
		MusicInfo info = new MusicInfo();
		info.setName("lines");
		view.setContent(info, null, null, page, null);
		view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 320, 200);
		final Bitmap bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
		// Redraws on a cleared bitmap at each poll until LRCView reports lyrics enabled, so the
		// last drawing comes after the file was read.
		Host.waitFor(() -> {
			bitmap.eraseColor(0);
			view.draw(new Canvas(bitmap));
			return LRCView.isLRCEnabled();
		}, 5000);
		// the current line sits just below the middle; the next two follow under it
		int inkedRows = 0;
		// Rows 125 to 199 lie below the middle at 100; more than 10 rows with any non-transparent
		// pixel counts as the following lines being drawn.
		for (int y = 125; y < 200; y++) {
			for (int x = 0; x < 320; x++) {
				if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
					inkedRows++;
					break;
				}
			}
		}
		assertTrue(String.valueOf(inkedRows), inkedRows > 10);
	}
}
