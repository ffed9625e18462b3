/*
 * Mutable bean for one news entry: its id, publish time, long and short intro, title, tags and
 * count are all kept as strings, and it can also link one MusicInfo and one AlbumInfo. Every field
 * starts null and changes only through its setter, with no checks or conversion.
 */
package com.zalnonia.groups3.beans;

public class NewsInfo {
	private String newsid;
	private String publishtime;
	private String longintro;
	private String singleintro;
	private String tittle;
	private String singletag;
	private String tag;
	/**
	 * Kept as a string, so any number in it is not parsed or range-checked here.
	 */
	private String num;
	/**
	 * Both linked objects are optional references that stay null until set.
	 */
	private MusicInfo musicInfo;
	private AlbumInfo albumInfo;
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getSingleintro() {
		return singleintro;
	}
	public void setSingleintro(String singleintro) {
		this.singleintro = singleintro;
	}
	public String getSingletag() {
		return singletag;
	}
	public void setSingletag(String singletag) {
		this.singletag = singletag;
	}
	public String getTittle() {
		return tittle;
	}
	public void setTittle(String tittle) {
		this.tittle = tittle;
	}
	public String getNewsid() {
		return newsid;
	}
	public void setNewsid(String newsid) {
		this.newsid = newsid;
	}
	public String getPublishtime() {
		return publishtime;
	}
	public void setPublishtime(String publishtime) {
		this.publishtime = publishtime;
	}
	public String getLongintro() {
		return longintro;
	}
	public void setLongintro(String longintro) {
		this.longintro = longintro;
	}
	public MusicInfo getMusicInfo() {
		return musicInfo;
	}
	public void setMusicInfo(MusicInfo musicInfo) {
		this.musicInfo = musicInfo;
	}
	
	public AlbumInfo getAlbumInfo() {
		return albumInfo;
	}
	public void setAlbumInfo(AlbumInfo albumInfo) {
		this.albumInfo = albumInfo;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
}
