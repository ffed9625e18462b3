/*
 * Holds one song's values, most of them unchecked strings, plus a lyric offset and a playing flag.
 * LyricUtil uses id, name and artist to find or fetch the song's lyric, and it writes back the
 * offset it finds while parsing. The local-song tests read path, which in an album's list starts
 * with http: for a song that is not on the card.
 */
package com.zalnonia.groups3.beans;

public class MusicInfo {
	private String id;
	private String name;
	private String artist;
	private String album;
	private String time;
	private String path;
	private String internet_path;
	private String imageUrl;
	private String num;
	private String publishdate;
	private String format;
	private String duration;
	private String size;
	private String year;
	private String dataPath;
	/**
	 * Signed whole-number value of a lyric's [offset:] tag; it stays 0 until a parsed lyric
	 * carries that tag.
	 */
	private long offset;
	private boolean isplaying;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * LyricUtil names the lyric file after this value, so songs with equal names share one
	 * <name>.lrc in Config.LRC_PATH.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getInternet_path() {
		return internet_path;
	}

	public void setInternet_path(String internet_path) {
		this.internet_path = internet_path;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPublishdate() {
		return publishdate;
	}

	public void setPublishdate(String publishdate) {
		this.publishdate = publishdate;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getDataPath() {
		return dataPath;
	}

	public void setDataPath(String dataPath) {
		this.dataPath = dataPath;
	}

	public long getOffset() {
		return offset;
	}

	/**
	 * LyricUtil.parse calls this for every [offset:] line, so with several such lines the last one
	 * wins, and a lyric without one leaves the earlier value in place.
	 */
	public void setOffset(long offset) {
		this.offset = offset;
	}

	/**
	 * Nothing marks a song as playing yet, so lists show its online or local icon.
	 */
	public boolean isIsplaying() {
		return isplaying;
	}
}
