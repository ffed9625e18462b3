/*
 * run parses the server's reply with XMLHelper, copies the update element's url and intro into one
 * AppUpdateInfo, and then sends exactly one message to the controller's update handler.
 */
package com.zalnonia.groups3.update;

import android.os.Message;

import com.zalnonia.groups3.activity.ActController;
import com.zalnonia.groups3.beans.AppUpdateInfo;
import com.zalnonia.groups3.common.Config;
import com.zalnonia.groups3.common.Urls;
import com.zalnonia.groups3.common.XMLHelper;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Asks the update server whether a newer version exists and reports to the controller's handler.
 */
public class UpdateAppThread extends Thread {
	private ActController controler;

	public UpdateAppThread(ActController controler) {
		this.controler = controler;
	}

	@Override
	public void run() {
		final AppUpdateInfo info = new AppUpdateInfo();
		Message msg = Message.obtain();
		try {
			XMLHelper.doParse(new DefaultHandler() {
				@Override
				public void startElement(String uri, String localName, String qName,
						Attributes attributes) {
					// If the reply holds several update elements, the last one wins; a missing
					// attribute gives null.
					if (localName.equals("update")) {
						info.setUpdate_url(attributes.getValue("url"));
						info.setIntro(attributes.getValue("intro"));
					}
				}
			}, Urls.getAppUpdateUrl());
			// The server names a download url only when its version is newer.
			if (info.getUpdate_url() != null && !"".equals(info.getUpdate_url())) {
				msg.what = Config.APP_UPDATE;
				msg.obj = info;
			} else {
				msg.what = Config.ALREADY_LASTED;
			}
		} catch (IOException e) {
			msg.what = Config.CANT_CHECK;
		}
		controler.getUpdateAppHandler().sendMessage(msg);
	}
}
