/*
 * One lyric search hit, made of song name, artist name and src; LyricUtil.download takes the first
 * hit that LRCListApp returns and fetches its src unless src is null or empty.
 */
package com.zalnonia.groups3.common;

public class LRCInfo {
	private String songname;
	private String artistname;
	private String src;

	public String getSongname() {
		return songname;
	}

	public void setSongname(String songname) {
		this.songname = songname;
	}

	public String getArtistname() {
		return artistname;
	}

	public void setArtistname(String artistname) {
		this.artistname = artistname;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

}
