/*
 * Plain holder of one item's num, tag, intro and img as strings; the setters store values as
 * given, with no checks, and unset fields read back as null.
 */
package com.zalnonia.groups3.beans;

public class NewsDetailInfo {
	private String num;
	private String tag;
	private String intro;
	private String img;

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

}
