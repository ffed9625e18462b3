package standin;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host stand-in (Robolectric shadow): as a phone since Android 4.4 does, sending the system's
 * media-mounted broadcast is refused with a SecurityException. The tests play the system when they
 * send the other media and network broadcasts.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowProtectedBroadcasts extends ShadowContextImpl {

	@Implementation
	@Override
	protected void sendBroadcast(Intent intent) {
		// Only this action is refused; Android refuses every protected broadcast.
		if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
			throw new SecurityException("Permission Denial: not allowed to send broadcast " + intent.getAction());
		}
		super.sendBroadcast(intent);
	}
}
