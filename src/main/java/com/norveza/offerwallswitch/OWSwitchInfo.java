/*
 * Holds one status string read from an offerwall XML element.
 */
package com.norveza.offerwallswitch;

public class OWSwitchInfo {
	   String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
