/*
 * Receives the single result message from UpdateAppThread on the handler's thread and turns it
 * into an update prompt or a toast. APP_UPDATE stores the info and calls doUpdateApp, and the
 * other two codes show their texts. Whatever the code, it then clears isCheckingUpdate.
 */
package com.zalnonia.groups3.update;

import android.os.Handler;
import android.os.Message;

import com.zalnonia.groups3.activity.ActController;
import com.zalnonia.groups3.beans.AppUpdateInfo;
import com.zalnonia.groups3.common.Config;
import com.zalnonia.groups3.common.Util;

public class AppUpdateHandler extends Handler {
	private ActController controler;

	public AppUpdateHandler(ActController controler) {
		this.controler = controler;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case Config.APP_UPDATE:
			controler.setAppUpdateInfo((AppUpdateInfo) msg.obj);
			controler.doUpdateApp();
			break;
		case Config.ALREADY_LASTED:
			Util.showMsg(controler, "已是最新版本");
			break;
		case Config.CANT_CHECK:
			Util.showMsg(controler, "无法检查更新");
			break;
		}
		// The check is over, so a later one may start.
		controler.isCheckingUpdate = false;
	}
}
