/*
 * Plain holder for one status string, read and written through its getter and setter.
 */
package com.zalnonia.groups3.beans;

public class AdStatusInfo {
	String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
}
