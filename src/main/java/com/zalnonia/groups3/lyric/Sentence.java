package com.zalnonia.groups3.lyric;

/**
 * One lyric line and the time span, in ms, during which it is sung.
 */
public class Sentence {
	private String content;
	private long fromTime;
	private long toTime;

	public Sentence(String content, long fromTime) {
		this.content = content;
		this.fromTime = fromTime;
	}

	public String getContent() {
		return content;
	}

	public long getFromTime() {
		return fromTime;
	}

	public long getToTime() {
		return toTime;
	}

	public void setToTime(long toTime) {
		this.toTime = toTime;
	}

	/**
	 * Both ends are inclusive, so at a line change both neighbours match. toTime is 0 until set.
	 */
	public boolean isInTime(long time) {
		return fromTime <= time && time <= toTime;
	}
}
