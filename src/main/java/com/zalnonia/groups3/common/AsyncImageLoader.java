/*
 * Loads image drawables for list views without blocking the caller. A hit in the in-memory
 * soft-reference cache returns at once. On a miss a new thread either reads a cached file under
 * Config.ABLUM_PATH or downloads the image to that file and decodes it. The result is then sent
 * back through a Handler to the caller's ImageCallback. Delivery is gated on a lock object shared
 * with the code that controls scrolling, together with Config.stopscroll.
 */
package com.zalnonia.groups3.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {
	/**
	 * Hit and load counters only feed log messages.
	 */
	private int cacheHitCount = 0;
	private int loadCount = 0;
	/**
	 * Static, so the count is shared by every loader and starts at 1.
	 */
	static int fileLoadCount = 1;
	/**
	 * Whoever drives scrolling must call notify on this same object to release workers that are
	 * waiting.
	 */
	private Object lock = null;

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * Synchronized because worker threads add entries while the calling thread reads them. Soft
	 * references let the system clear drawables when memory is low.
	 */
	private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	public AsyncImageLoader(Object lock) {
		this.lock = lock;
	};

	/**
	 * Returns the drawable only on a live cache hit. Otherwise it returns null and the image
	 * arrives later through imageCallback. The callback is never called if loading fails.
	 */
	public Drawable loadDrawable(final String imageUrl, final boolean bigImage, final ImageCallback imageCallback) {
		// 如果缓存过就从缓存中取出数据
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				Log.e("b1", "aa" + (cacheHitCount++));
				return drawable;
			}
		}

		// A Handler built without a Looper argument binds to the calling thread's Looper. This
		// method must therefore run on a thread that has one, and the callback runs on that
		// thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (imageCallback != null) {
					imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
				}
			}
		};

		Thread thread = new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl, bigImage);
				if (drawable != null) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));

					Log.e("b2", "aa" + loadCount++);
					// Unless Config.stopscroll is true, the worker waits here until another thread
					// notifies the lock, which holds back delivery.
					synchronized (lock) {
						if (!Config.stopscroll) {
							try {
								lock.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						Message message = handler.obtainMessage(0, drawable);
						handler.sendMessage(message);
					}

				}
			}
		};
		thread.start();
		return null;
	}

	/**
	 * Returns null for an empty URL, missing external storage, a big image while auto-fetch is
	 * off, or any failure. Otherwise it returns the drawable from the file cache or from the
	 * network.
	 */
	public static Drawable loadImageFromUrl(String imgstr, boolean bigImage) {

		Drawable d = null;
		try {
			if (imgstr == null || "".equals(imgstr)) {
				return d;
			}
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				return d;
			}
			File folder = new File(Config.ABLUM_PATH);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			String fileName = imgstr.substring(imgstr.lastIndexOf("/"), imgstr.lastIndexOf(".")) + ".dat";
			File file = new File(folder, fileName);
			if (file.exists()) {
				d = Drawable.createFromPath(file.getAbsolutePath());
				Log.e("a1", String.valueOf(fileLoadCount++));
			} else { // 判断是否需要真正获取图片
				// 如果为大图，且设置不自动获取大图时才不读取网络数据
				if (!Config.IS_AUTO_GET_ALBUM && bigImage) {
					return null;
				}
				java.net.URL url;

				try {
					url = new java.net.URL(imgstr);

					InputStream is = Util.getHttpURLConnectionFromURL(url).getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buff = new byte[2048];
					int leng = 0;
					while ((leng = is.read(buff)) != -1) {
						out.write(buff, 0, leng);
						try {
							// Each 2048-byte chunk is followed by a 500 ms pause, so a 20 KB image
							// takes about 5 seconds.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// A sample size of 2 halves both width and height, so the decoded image has a
					// quarter of the pixels.
					opts.inSampleSize = 2; // 缩放为原图的1/2
					Bitmap btmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
					d = new BitmapDrawable(btmap);

					is.close();
					out.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
					return null;
				} catch (IOException e) {
					// The partial file is deleted so the next call downloads again instead of
					// reading a truncated cache file.
					try {
						if (file != null) {
							file.delete();
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					e.printStackTrace();
					return null;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return d;

	}

}
