/*
 * getList is the entry point. It first fetches a missing lyric under a class-wide lock. Then parse
 * reads the file line by line, turns each leading time stamp into one Sentence per screen-wide
 * piece, sorts them by start time and gives each an end time taken from the next later start.
 */
package com.zalnonia.groups3.lyric;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;

import com.zalnonia.groups3.app.LRCListApp;
import com.zalnonia.groups3.beans.MusicInfo;
import com.zalnonia.groups3.common.Config;
import com.zalnonia.groups3.common.LRCInfo;
import com.zalnonia.groups3.common.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads a song's lyric from Config.LRC_PATH, fetching and saving it first when it is missing and
 * auto-fetch is on, and turns it into time-sorted sentences.
 */
public class LyricUtil {
	/**
	 * Matches [mm:ss] or [mm:ss.fff] with any number of digits in each field, so [75:00] is read
	 * as 75 minutes.
	 */
	private static final Pattern STAMP = Pattern.compile("\\[(\\d+):(\\d+(?:\\.\\d+)?)\\]");
	private static final Pattern OFFSET = Pattern.compile("\\[offset:\\s*([+-]?\\d+)\\]");

	private MusicInfo info;

	public LyricUtil(MusicInfo info, Context context, Handler handler) {
		this.info = info;
	}

	/**
	 * Null when the song has no lyric.
	 */
	public List<Sentence> getList(Paint paint, int screenWidth) {
		try {
			File file = new File(Config.LRC_PATH, info.getName() + ".lrc");
			// The full and the mini lyric view load the same song at once: one of them fetches.
			synchronized (LyricUtil.class) {
				if (!file.exists() && Config.IS_AUTO_GET_LYRIC) {
					download(file);
				}
			}
			if (!file.exists()) {
				return null;
			}
			List<Sentence> list = parse(file, paint, screenWidth);
			// A lyric whose lines all lack stamps parses to an empty list, which is reported as
			// null, just like a missing file.
			return list.size() > 0 ? list : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void download(File file) throws Exception {
		String artist = info.getArtist() == null ? "" : info.getArtist();
		List<Object[]> result = new LRCListApp().getInfos(new String[] { info.getId(), info.getName(), artist });
		// Only the first hit is tried; no hit, or a hit without a src, leaves no file, and getList
		// then returns null.
		LRCInfo[] lrcs = (LRCInfo[]) result.get(0);
		if (lrcs.length == 0 || lrcs[0].getSrc() == null || "".equals(lrcs[0].getSrc())) {
			return;
		}
		InputStream in = Util.getHttpURLConnectionFromURL(new URL(lrcs[0].getSrc())).getInputStream();
		// Writing to a .tmp file first means file.exists() turns true only for a complete lyric; a
		// failed fetch leaves only the .tmp, so the next call tries again.
		File temp = new File(file.getPath() + ".tmp");
		FileOutputStream out = new FileOutputStream(temp);
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
		Util.moveFile(temp, file);
	}

	private List<Sentence> parse(File file, Paint paint, int screenWidth) throws Exception {
		List<Sentence> list = new ArrayList<Sentence>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				Matcher offset = OFFSET.matcher(line);
				if (offset.find()) {
					info.setOffset(Long.parseLong(offset.group(1)));
					continue;
				}
				// A line may carry several stamps before its text: [00:10.00][00:40.00]text
				List<Long> times = new ArrayList<Long>();
				Matcher stamp = STAMP.matcher(line);
				int end = 0;
				// Only stamps that start exactly where the previous one ended count. For
				// [00:10.00][00:40.00]text, end stops at 20 and content is text, while a stamp
				// after text or after a space stays in the content.
				while (stamp.find(end) && stamp.start() == end) {
					// Minutes times 60000 plus the seconds times 1000, rounded: [01:02.5] gives
					// 60000 + 2500 = 62500.
					times.add(Long.parseLong(stamp.group(1)) * 60000
							+ Math.round(Double.parseDouble(stamp.group(2)) * 1000));
					end = stamp.end();
				}
				String content = line.substring(end).trim();
				// Lines with no leading stamp, such as tag lines, yield no times and add nothing;
				// a stamped empty line adds one empty sentence.
				for (long time : times) {
					for (String part : split(content, paint, screenWidth)) {
						list.add(new Sentence(part, time));
					}
				}
			}
		} finally {
			reader.close();
		}
		// Collections.sort is stable, so the pieces of one split line keep their order after
		// sorting.
		Collections.sort(list, new Comparator<Sentence>() {
			public int compare(Sentence a, Sentence b) {
				return Long.compare(a.getFromTime(), b.getFromTime());
			}
		});
		for (int i = 0; i < list.size(); i++) {
			Sentence sentence = list.get(i);
			// The last start time, and every piece that shares it, ends at Long.MAX_VALUE, so
			// isInTime holds to the song's end; starts 10000, 10000, 40000 get ends 40000, 40000,
			// MAX.
			long to = Long.MAX_VALUE;
			// Split parts share their line's time, so the span ends at the next line's start.
			for (int j = i + 1; j < list.size(); j++) {
				if (list.get(j).getFromTime() > sentence.getFromTime()) {
					to = list.get(j).getFromTime();
					break;
				}
			}
			sentence.setToTime(to);
		}
		return list;
	}

	/**
	 * Breaks text into pieces no wider than the screen.
	 */
	private List<String> split(String content, Paint paint, int screenWidth) {
		List<String> parts = new ArrayList<String>();
		int start = 0;
		for (int i = 1; i < content.length(); i++) {
			// measureText covers start through i, so a piece is cut before the first character
			// that would overflow; every piece keeps at least one character, even a character
			// wider than the screen.
			if (paint.measureText(content, start, i + 1) > screenWidth) {
				parts.add(content.substring(start, i));
				start = i;
			}
		}
		// Empty content still yields one empty piece.
		parts.add(content.substring(start));
		return parts;
	}
}
