/*
 * Shows the nosdcard toast when external media is removed, unmounted or pulled out unsafely; other
 * broadcasts, such as a mount, are ignored, and nothing else changes.
 */
package com.zalnonia.groups3.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalnonia.groups11.R;
import com.zalnonia.groups3.common.Util;

public class SdcardReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_MEDIA_REMOVED.equals(action)
				|| Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
				|| Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
			Util.showMsg(context, context.getResources().getString(R.string.nosdcard));
		}
	}
}
