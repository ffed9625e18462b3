package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Host stand-in for the phone's media provider (authority "media"): one audio row for each file
 * on the card, found when asked, with the columns the app reads. Updates and inserts are kept;
 * selections of the form "col=? or col=?" are matched against the rows.
 */
public class MediaStoreStandIn extends ContentProvider {
	private static final String[] COLUMNS = { "_id", "_display_name", "title", "duration", "artist", "album",
			"year", "mime_type", "_size", "_data", "is_ringtone", "is_notification", "is_alarm", "is_music" };

	private final Map<String, Long> ids = new HashMap<String, Long>();
	private final Map<Long, ContentValues> changes = new HashMap<Long, ContentValues>();
	private final List<Long> deleted = new ArrayList<Long>();

	@Override
	public boolean onCreate() {
		return true;
	}

	private synchronized List<Map<String, Object>> rows() {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		List<File> files = new ArrayList<File>();
		// The card is walked at every query, so a file shows up as soon as it exists, unlike the
		// real media provider, which lists only files its media scanner has indexed.
		collect(Environment.getExternalStorageDirectory(), files);
		for (File f : files) {
			String mime = mimeType(f.getName());
			if (mime == null) {
				continue;
			}
			Long id = ids.get(f.getAbsolutePath());
			if (id == null) {
				id = (long) ids.size() + 1;
				ids.put(f.getAbsolutePath(), id);
			}
			if (deleted.contains(id)) {
				continue;
			}
			String name = f.getName();
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("_id", id);
			row.put("_display_name", name);
			row.put("title", name.substring(0, name.lastIndexOf('.')));
			// 128 kbit/s: 16 bytes a millisecond
			row.put("duration", f.length() / 16);
			row.put("artist", "<unknown>");
			row.put("album", "<unknown>");
			row.put("year", null);
			row.put("mime_type", mime);
			row.put("_size", f.length());
			row.put("_data", f.getAbsolutePath());
			ContentValues changed = changes.get(id);
			if (changed != null) {
				for (String key : changed.keySet()) {
					row.put(key, changed.get(key));
				}
			}
			rows.add(row);
		}
		for (Map.Entry<Long, ContentValues> e : changes.entrySet()) {
			if (e.getKey() > 1000000 && !deleted.contains(e.getKey())) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("_id", e.getKey());
				for (String key : e.getValue().keySet()) {
					row.put(key, e.getValue().get(key));
				}
				rows.add(row);
			}
		}
		return rows;
	}

	private static void collect(File dir, List<File> out) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				collect(f, out);
			} else {
				out.add(f);
			}
		}
	}

	static String mimeType(String name) {
		String lower = name.toLowerCase();
		if (lower.endsWith(".mp3")) {
			return "audio/mpeg";
		} else if (lower.endsWith(".wma")) {
			return "audio/x-ms-wma";
		} else if (lower.endsWith(".ogg")) {
			return "audio/ogg";
		} else if (lower.endsWith(".flac")) {
			return "audio/flac";
		}
		return null;
	}

	private List<Map<String, Object>> select(Uri uri, String selection, String[] args) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows()) {
			if (uri.getPathSegments().size() > 3 && !String.valueOf(row.get("_id")).equals(uri.getLastPathSegment())) {
				continue;
			}
			if (matches(row, selection, args)) {
				result.add(row);
			}
		}
		return result;
	}

	private static boolean matches(Map<String, Object> row, String selection, String[] args) {
		if (selection == null) {
			return true;
		}
		// Only equality terms joined by "or" are understood, each matched as text against the args
		// in order, whereas the real provider runs the selection as SQL.
		String[] terms = selection.split("(?i)\\s+or\\s+");
		for (int i = 0; i < terms.length; i++) {
			String column = terms[i].replace("=?", "").trim();
			if (String.valueOf(row.get(column)).equals(args[i])) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] columns = projection == null ? COLUMNS : projection;
		// sortOrder is ignored, so rows come in file-listing order followed by inserted rows,
		// where the real provider sorts by it.
		MatrixCursor cursor = new MatrixCursor(columns);
		for (Map<String, Object> row : select(uri, selection, selectionArgs)) {
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				values[i] = row.get(columns[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		List<Map<String, Object>> rows = select(uri, null, null);
		return rows.size() == 1 ? (String) rows.get(0).get("mime_type") : "vnd.android.cursor.dir/audio";
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		long id = 1000001 + changes.size();
		changes.put(id, stored(values));
		return ContentUris.withAppendedId(uri, id);
	}

	/** Flags are kept as 1 and 0, as SQLite keeps them. */
	private static ContentValues stored(ContentValues values) {
		ContentValues stored = new ContentValues(values);
		for (String key : values.keySet()) {
			if (values.get(key) instanceof Boolean) {
				stored.put(key, values.getAsBoolean(key) ? 1 : 0);
			}
		}
		return stored;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		List<Map<String, Object>> rows = select(uri, selection, selectionArgs);
		for (Map<String, Object> row : rows) {
			Long id = (Long) row.get("_id");
			if (!changes.containsKey(id)) {
				changes.put(id, new ContentValues());
			}
			changes.get(id).putAll(stored(values));
		}
		return rows.size();
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		List<Map<String, Object>> rows = select(uri, selection, selectionArgs);
		for (Map<String, Object> row : rows) {
			deleted.add((Long) row.get("_id"));
		}
		return rows.size();
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		List<Map<String, Object>> rows = select(uri, null, null);
		if (rows.size() != 1) {
			throw new FileNotFoundException(uri.toString());
		}
		// The mode argument is ignored and the file always opens read-only, whereas the real
		// provider opens it as the mode asks.
		return ParcelFileDescriptor.open(new File((String) rows.get(0).get("_data")), ParcelFileDescriptor.MODE_READ_ONLY);
	}
}
