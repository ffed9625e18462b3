/*
 * Keeps Config.NET_TYPE in step with connectivity broadcasts. The value is null, with a toast,
 * when no network is available, "wifi" for Wi-Fi, and otherwise the network's extra info, or
 * "other" when it has none. Util.isNetabled reads this field.
 */
package com.zalnonia.groups3.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalnonia.groups11.R;
import com.zalnonia.groups3.common.Config;
import com.zalnonia.groups3.common.Util;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWorkInfo = manager.getActiveNetworkInfo();
		// No active network and a network that is not available are handled alike.
		if (netWorkInfo == null || !netWorkInfo.isAvailable()) {
			Config.NET_TYPE = null;
			Util.showMsg(context, context.getResources().getString(R.string.net_error));
		} else if (netWorkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
			Config.NET_TYPE = "wifi";
		} else if (netWorkInfo.getExtraInfo() != null) {
			Config.NET_TYPE = netWorkInfo.getExtraInfo();
		} else {
			Config.NET_TYPE = "other";
		}
	}
}
