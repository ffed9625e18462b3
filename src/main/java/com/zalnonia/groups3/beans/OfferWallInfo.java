/*
 * Plain holder of seven strings for one entry: title and intro text, an image and a url, a size,
 * and a package name with a version code. Every value, size and versionCode included, is kept
 * unchecked as text, so anyone comparing them must parse them first, and unset fields read back as
 * null.
 */
package com.zalnonia.groups3.beans;

public class OfferWallInfo {
	private String title;
	private String intro;
	private String img;
	private String url;
	private String size;
	private String packageName;
	private String versionCode;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

}
