/*
 * Holds one album's seven values as plain strings, each behind a getter and a setter. Nothing here
 * checks, trims or converts a value, so even publishtime and num stay text that callers must parse
 * themselves. A field that was never set reads back as null.
 */
package com.zalnonia.groups3.beans;

public class AlbumInfo {
	private String id;
	private String name;
	private String tittlename;
	private String smallimg;
	private String bigimg;
	private String publishtime;
	private String num;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTittlename() {
		return tittlename;
	}

	public void setTittlename(String tittlename) {
		this.tittlename = tittlename;
	}

	public String getSmallimg() {
		return smallimg;
	}

	public void setSmallimg(String smallimg) {
		this.smallimg = smallimg;
	}

	public String getBigimg() {
		return bigimg;
	}

	public void setBigimg(String bigimg) {
		this.bigimg = bigimg;
	}

	public String getPublishtime() {
		return publishtime;
	}

	public void setPublishtime(String publishtime) {
		this.publishtime = publishtime;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

}
