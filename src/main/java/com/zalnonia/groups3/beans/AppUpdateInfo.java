/*
 * Carries the intro and download url that UpdateAppThread reads from the server's update element;
 * either one is null if the element lacks it.
 */
package com.zalnonia.groups3.beans;

public class AppUpdateInfo {
	private String intro;
	private String update_url;

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getUpdate_url() {
		return update_url;
	}

	public void setUpdate_url(String update_url) {
		this.update_url = update_url;
	}

}
