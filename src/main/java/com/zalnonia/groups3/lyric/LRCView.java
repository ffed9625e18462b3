/*
 * Draws the lyric line at the current playback time centered in the view, filled left to right in
 * a second color as it plays, with the other lines stacked around it and all sliding up one line
 * height per sentence. setContent starts a loader thread per song, and a slot list lets only the
 * newest loader publish. A polling thread feeds the service position into setTime every 50 ms,
 * which adds offSet and redraws. Vertical drags change offSet to preview another time, and lifting
 * the finger seeks there.
 */
package com.zalnonia.groups3.lyric;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.zalnonia.groups11.R;
import com.zalnonia.groups3.beans.MusicInfo;
import com.zalnonia.groups3.common.Config;
import com.zalnonia.groups3.common.Util;
import com.zalnonia.groups3.service.MusicPlayerService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public final class LRCView extends View implements Runnable
{

	/**
	 * Written by the latest loader thread and read in onDraw. Null while loading.
	 */
	private List<Sentence> list;
	/**
	 * textColor paints the sung part of the current line; textColor2 paints the unsung part and
	 * the no-lyric message.
	 */
	private int textColor;
	private int textColor2;
	private int screenWidth;
	private float lineSpace = 8;
	private float lineHeight;
	private float textSize = 15;// 歌曲文本尺寸
	private int otherTextColor = 0xFF999999;// 其他文本颜色
	private Thread updateThread;
	private boolean istouched = false;
	private float onTouchLastY;
	private int currentTime;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
	private final Paint paint = new Paint();
	private MusicPlayerService mediaPlayService;
	/**
	 * Milliseconds added to the playback position; it starts from the song's offset and is changed
	 * by drags.
	 */
	private long offSet;
	/**
	 * One entry per setContent call, set true when that call's loader finishes; the last index
	 * belongs to the newest call.
	 */
	private List<Boolean> flagList;
	/**
	 * Static, so every instance shares the value written by whichever onDraw ran last.
	 */
	private static boolean isEnabled;

	public LRCView(final Context context, AttributeSet attr)
	{
		super(context, attr);
		paint.setTextSize(textSize + 1);
		flagList = new ArrayList<Boolean>();
		textColor = context.getResources().getColor(R.color.colortext);
		textColor2 = context.getResources().getColor(R.color.seashell);
		// the drag time is a length of time, not a time of day
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// Both sizes are truncated to whole pixels and bumped to even. Example: density 1.0 gives
		// textSize 15, raised to 16; density 1.5 gives lineSpace 12, left as is.
		lineSpace = (int) (lineSpace * dm.density);
		if (lineSpace % 2 == 1)
		{
			lineSpace += 1;
		}
		textSize = (int) (textSize * dm.density);
		if (textSize % 2 == 1)
		{
			textSize += 1;
		}
	}

	/**
	 * Each call starts a new loader thread. The update thread runs while the view is in a window:
	 * it starts here or when the view is attached, and stops when the view leaves its window.
	 */
	public void setContent(final MusicInfo info, final Handler handler, MusicPlayerService mediaPlayService,
			final Context context, SeekBar seekbar)
	{
		final int slot;
		// Under the lock, claim the next slot and clear list so onDraw shows the not-found state
		// until the newest loader publishes.
		synchronized (flagList)
		{
			flagList.add(false);
			slot = flagList.size() - 1;
			list = null;
		}
		this.mediaPlayService = mediaPlayService;
		this.offSet = info.getOffset();
		new Thread()
		{
			public void run()
			{
				List<Sentence> sentences = null;
				// Without mounted external storage the loader publishes null, which onDraw treats
				// like no lyric.
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
				{
					LyricUtil lyricUtil = new LyricUtil(info, context, handler);
					sentences = lyricUtil.getList(paint, screenWidth);
				}
				// Each loader has its own slot; only the latest one shows its lyric.
				synchronized (flagList)
				{
					// Example: songs A and B load in slots 0 and 1; if A finishes last, 0 is not
					// the last index, so its sentences are dropped.
					if (slot == flagList.size() - 1)
					{
						list = sentences;
						// getList reads the lyric's [offset:] into the song
						offSet = info.getOffset();
					}
					// Marked done even when dropped; onDraw only checks the newest slot's flag.
					flagList.set(slot, true);
				}
			};

		}.start();
		// Starts polling only when attached; otherwise onAttachedToWindow starts it once a service
		// is set.
		if (updateThread == null && getWindowToken() != null)
		{
			updateThread = new Thread(this);
			updateThread.start();
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if (updateThread == null && mediaPlayService != null)
		{
			updateThread = new Thread(this);
			updateThread.start();
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		if (updateThread != null)
		{
			// Interrupting ends run, either through the sleep throwing or through the loop check.
			updateThread.interrupt();
			updateThread = null;
		}
		super.onDetachedFromWindow();
	}

	public void setTime(int time)
	{
		// Example: offSet -500 and time 300 give -200, clamped to 0. postInvalidate is used
		// because the polling thread calls this.
		currentTime = (int) offSet + time;
		if (currentTime < 0)
		{
			currentTime = 0;
		}
		postInvalidate();
	}

	public void setOffSet(long offSet)
	{
		this.offSet = offSet;
		invalidate();
	}

	public long getOffSet()
	{
		return offSet;
	}

	private int getNowSentenceIndex(long d)
	{
		// Returns the first sentence whose isInTime accepts d, or -1 when none does, in which case
		// onDraw draws no lines.
		for (int i = 0; i < list.size(); i++)
		{
			if (list.get(i).isInTime(d))
			{
				return i;
			}
		}
		return -1;
	}

	public static boolean isLRCEnabled()
	{
		return isEnabled;
	}

	public void onDraw(Canvas canvas)
	{
		try
		{
			paint.setTextSize(textSize + 1);
			paint.setColor(otherTextColor);
			paint.setAntiAlias(true);
			lineHeight = paint.getTextSize() - 1 + lineSpace;
			// Covers loading, an empty lyric and a newest load still running; with
			// IS_AUTO_GET_LYRIC off the view stays blank and isEnabled keeps its last value.
			if (list == null || list.size() == 0 || !flagList.get(flagList.size() - 1))
			{
				if (Config.IS_AUTO_GET_LYRIC)
				{
					isEnabled = false;
					String noLrc = getResources().getString(R.string.lrc_notfind);
					paint.setColor(textColor2);
					canvas.drawText(noLrc, getWidth() / 2 - paint.measureText(noLrc) / 2, getHeight() / 2 + lineHeight / 2,
							paint);
				}
				return;
			}
			isEnabled = true;
			long d = currentTime;
			try
			{
				// Before the first sentence starts, time is pinned to its start so that line shows
				// as current with no fill.
				if (d < list.get(0).getFromTime())
				{
					d = list.get(0).getFromTime();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			int index = getNowSentenceIndex(d);
			if (index != -1)
			{
				Sentence sen = list.get(index);
				// Fraction of the line played. Example: from 10000 to 14000 at d 11000 gives 0.25.
				float p = 1F * (d - sen.getFromTime()) / (sen.getToTime() - sen.getFromTime());
				if (p > 1F)
				{
					p = 1F;
				}
				canvas.save();
				if (Config.IS_KLOK_LYRIC)
				{
					// Two-pass draw. Past the fill point the line uses textColor2; after restore,
					// the part before that point is drawn in textColor, clipped in a new save.
					canvas.clipRect(getWidth() / 2 - paint.measureText(sen.getContent()) / 2 + paint.measureText(sen.getContent()) * p,
							0, getWidth(), getHeight());
					paint.setColor(textColor2);
					// The baseline rises one lineHeight as p goes from 0 to 1. Example: with
					// lineHeight 30, p 0 puts it 20 below center and p 1 puts it 10 above.
					canvas.drawText(sen.getContent(), getWidth() / 2 - paint.measureText(sen.getContent()) / 2, getHeight()
							/ 2 + lineHeight * (1 - p) - lineHeight / 3, paint);
					canvas.restore();
					canvas.save();
					canvas.clipRect(0, 0, getWidth() / 2 - paint.measureText(sen.getContent()) / 2 + paint.measureText(sen.getContent())  * p, getHeight());
					paint.setColor(textColor);
					canvas.drawText(sen.getContent(), getWidth() / 2 - paint.measureText(sen.getContent()) / 2, getHeight()
							/ 2 + lineHeight * (1 - p) - lineHeight / 3, paint);
				} else
				{
					// Undoes the earlier save; the new save pairs with the restore below.
					canvas.restore();
					canvas.save();
					paint.setColor(textColor);
					canvas.drawText(sen.getContent(), getWidth() / 2 - paint.measureText(sen.getContent()) / 2, getHeight()
							/ 2 + lineHeight * (1 - p) - lineHeight / 3, paint);
				}
				canvas.restore();
				
				// 其他行歌词
				paint.reset();
				paint.setTextSize(textSize);
				paint.setColor(otherTextColor);
				paint.setAntiAlias(true);
				lineHeight = paint.getTextSize() + lineSpace;
				for (int i = 0; i < list.size(); i++)
				{
					if (i != index)
					{
						// Each line sits (i - index) line heights from the current one and uses
						// the same p term, so all lines scroll together.
						canvas.drawText(list.get(i).getContent(),
								getWidth() / 2 - paint.measureText(list.get(i).getContent()) / 2,
								getHeight() / 2 + (i - index) * lineHeight + lineHeight * (1 - p) - lineHeight / 3, paint);
					}
				}

				// 画时间戳
				if (istouched)
				{
					paint.setColor(otherTextColor);
					canvas.drawLine(0, getHeight() / 2 - lineHeight / 3, getWidth(), getHeight() / 2 - lineHeight / 3, paint);
					paint.setColor(Color.LTGRAY);
					canvas.drawRect(0, getHeight() / 2 - lineHeight / 3 - paint.getStrokeWidth() - textSize,
							3 * textSize, getHeight() / 2 - lineHeight / 3 - paint.getStrokeWidth(), paint);
					paint.setColor(otherTextColor);
					canvas.drawText(Util.getHourPrefix(currentTime) + dateFormat.format(new Date(currentTime)), 0, getHeight() / 2 - lineHeight / 3
							- paint.getStrokeWidth(), paint);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Events are consumed even when the id differs, since true is returned in every case.
		if (this.getId() == R.id.lrcview)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				Log.e("fast", "LRCView---ACTION_DOWN");
				onTouchLastY = event.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				Log.e("fast", "LRCView---ACTION_UP");
				istouched = false;
				if (mediaPlayService != null)
				{
					// Seeks only if the preview is at least a second from the player; offSet is
					// cleared only then, so smaller drags leave the lyric shifted.
					int dis = currentTime - mediaPlayService.getCurrentPosition();
					if (Math.abs(dis) >= 1000)
					{
						mediaPlayService.seekTo(currentTime);
						setOffSet(0);
					}
				}

				break;
			case MotionEvent.ACTION_MOVE:
				Log.e("fast", "LRCView---ACTION_MOVE");
				// Each step of 10 px or more moves offSet by 100 ms per pixel against the finger:
				// dragging up 10 px adds 1000 ms, previewing later text.
				float dis = event.getRawY() - onTouchLastY;
				if (Math.abs(dis) >= 10)
				{
					istouched = true;
					onTouchLastY = event.getRawY();
					long offSet = getOffSet();
					offSet -= dis * 100;
					setOffSet(offSet);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				Log.e("fast", "LRCView---ACTION_CANCEL");
				istouched = false;
				if (mediaPlayService != null)
				{
					// Cancel uses a two-second threshold and clears offSet whether or not it
					// seeks.
					int dis1 = currentTime - mediaPlayService.getCurrentPosition();
					if (Math.abs(dis1) >= 2000)
					{
						mediaPlayService.seekTo(currentTime);
					}
				}
				setOffSet(0);
				break;
			}
		}
		return true;
	}

	public void run()
	{

		// Polls every 50ms until the view leaves its window, which interrupts it.
		while (!Thread.currentThread().isInterrupted())
		{
			try
			{
				// The sleep throws if interrupted and clears the interrupt flag, so returning here
				// is what ends the loop.
				Thread.sleep(50);
			} catch (InterruptedException e)
			{
				return;
			}
			if (mediaPlayService != null)
			{
				this.setTime(mediaPlayService.getCurrentPosition());
			}
		}
	}
}
