/*
 * Robolectric tests for the main options menu and what hangs off it: feedback, the community link,
 * settings, update checks and exit, plus the network and media broadcasts that the receivers
 * handle. Each test launches the app against a server that the tests control, and the assertions
 * read its replies and records. setUp waits until the start-up update check has finished, so its
 * dialog already exists.
 */
package com.zalnonia.groups3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zalnonia.groups11.R;
import com.zalnonia.groups3.common.Config;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private Application app;
	private ActController act;

	@Before
	public void setUp() {
		Host.setUp();
		app = RuntimeEnvironment.getApplication();
		// Launching starts an update check, and the wait below lets it finish so the update test
		// can read its dialog at once.
		act = Host.launch().get();
		// the check at start finds the newer version
		Host.waitFor(() -> !act.isCheckingUpdate, 10000);
	}

	/**
	 * Clicks the options item whose id is item; ids 0 to 4 follow the titles asserted in the first
	 * test.
	 */
	private void menu(int item) {
		shadowOf(act).clickMenuItem(item);
		Host.waitFor(() -> true, 0);
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		Host.waitFor(() -> true, 0);
	}

	private void waitToast(String text) {
		Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	/**
	 * Item 0 opens the feedback dialog; both fields are filled and its positive button is pressed.
	 */
	private void feedback(String content, String contact) {
		menu(0);
		AlertDialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.suggestion)).setText(content);
		((EditText) dialog.findViewById(R.id.contacts)).setText(contact);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Sends the broadcast that ConnectionChangeReceiver handles; -1 leaves no usable network, as
	 * the null NET_TYPE asserted after it shows.
	 */
	private void broadcastNetwork(int type) {
		Host.setNetwork(type);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.waitFor(() -> true, 0);
	}

	@Test
	public void theMenuAndFeedbackWithTheSystemEvents() {
		Menu options = new RoboMenu(act);
		act.onCreateOptionsMenu(options);
		String[] names = { "意见反馈", "访问社区", "设置", "检查更新", "退出" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], options.getItem(i).getTitle().toString());
		}
		// Empty content is refused even while the network is up.
		feedback("", "qq 123");
		assertEquals("内容或联系方式不能为空", ShadowToast.getTextOfLatestToast());

		// the network goes: NET_TYPE is cleared and feedback is refused
		broadcastNetwork(-1);
		assertNull(Config.NET_TYPE);
		assertEquals(act.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
		feedback("很好听", "qq 123");
		assertEquals("提交失败，网络状态未连接", ShadowToast.getTextOfLatestToast());

		// it comes back, and the feedback reaches the server
		broadcastNetwork(ConnectivityManager.TYPE_WIFI);
		assertEquals("wifi", Config.NET_TYPE);
		feedback("很好听", "qq 123");
		assertEquals("已提交", ShadowToast.getTextOfLatestToast());
		// The server records each post as a map, and typename carries the app's name.
		Host.waitFor(() -> StandInServer.feedback().size() == 1, 10000);
		Map<String, String> sent = StandInServer.feedback().get(0);
		assertEquals("很好听", sent.get("content"));
		assertEquals("qq 123", sent.get("contact"));
		assertEquals(act.getString(R.string.app_name), sent.get("typename"));

		// 访问社区 opens the site with the version query
		menu(1);
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// Only the start of the link is checked, ver included; when the same 111116 is later set
		// as the server's newest, the check gives 已是最新版本.
		assertTrue(web.getDataString().startsWith("http://web.tunehub.example?soft_id=411&ver=111116"));

		// the card is removed
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		Host.waitFor(() -> true, 0);
		// SdcardReceiver turns the removal into the nosdcard toast.
		assertEquals(act.getString(R.string.nosdcard), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsTogglesAreSavedAndReadBackAtTheNextStart() {
		menu(2);
		Intent intent = shadowOf(app).getNextStartedActivity();
		// The settings activity is built from the intent that the menu started.
		SettingAct setting = Robolectric.buildActivity(SettingAct.class, intent).setup().get();
		int[] rows = { R.id.auto_lrc, R.id.auto_image, R.id.auto_net, R.id.auto_lrc_ok };
		int[] icons = { R.id.auto_lrc_im, R.id.auto_image_im, R.id.auto_net_im, R.id.auto_lrc_ok_im };
		for (int i = 0; i < 4; i++) {
			// Each toggle starts on, with a background; one click clears the background and its
			// Config flag, as the next assertion checks for all four.
			assertNotNull(setting.findViewById(icons[i]).getBackground());
			setting.findViewById(rows[i]).performClick();
			assertNull(((ImageButton) setting.findViewById(icons[i])).getBackground());
		}
		assertFalse(Config.IS_AUTO_GET_LYRIC || Config.IS_AUTO_GET_ALBUM || Config.IS_INTERNET_PROMPT || Config.IS_KLOK_LYRIC);
		// A second click turns the prompt back on with the setting_icon_f image.
		setting.findViewById(R.id.auto_net).performClick();
		assertTrue(Config.IS_INTERNET_PROMPT);
		assertEquals(R.drawable.setting_icon_f,
				shadowOf(setting.findViewById(R.id.auto_net_im).getBackground()).getCreatedFromResId());

		// a new process starts with the defaults and reads the saved ones
		Config.IS_AUTO_GET_LYRIC = Config.IS_AUTO_GET_ALBUM = Config.IS_KLOK_LYRIC = true;
		Config.IS_INTERNET_PROMPT = false;
		Host.launch();
		// The flags were set opposite to the saved ones, so reading the saved values back must
		// undo each of them.
		assertFalse(Config.IS_AUTO_GET_LYRIC || Config.IS_AUTO_GET_ALBUM || Config.IS_KLOK_LYRIC);
		assertTrue(Config.IS_INTERNET_PROMPT);

		setting.findViewById(R.id.about).performClick();
		String about = shadowOf(dialog()).getMessage().toString();
		assertTrue(about.startsWith(act.getString(R.string.app_name)));
		assertTrue(about.contains("版本号：1.0"));
	}

	@Test
	public void theUpdateCheckFindsANewerVersionTheSameOrNoServer() {
		AlertDialog newer = dialog();
		// This dialog comes from the check at start; its positive button opens the update url from
		// the server's reply.
		assertEquals("系统检测到新版本，是否更新：", shadowOf(newer).getTitle().toString());
		assertTrue(shadowOf(newer).getMessage().length() > 0);
		press(newer, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Uri.parse("http://soft.gethub.example/android/update.apk"), shadowOf(app).getNextStartedActivity().getData());

		// The server now reports the running version, so the check sends ALREADY_LASTED.
		StandInServer.setNewestVersion("111116");
		menu(3);
		waitToast("已是最新版本");
		// AppUpdateHandler clears the flag after each result, and the test waits for that before
		// the next check.
		Host.waitFor(() -> !act.isCheckingUpdate, 5000);

		// With the server down, the fetch throws IOException, which UpdateAppThread turns into
		// CANT_CHECK; the server is restarted even if the wait fails.
		StandInServer.stop();
		try {
			menu(3);
			waitToast("无法检查更新");
		} finally {
			StandInServer.start();
		}
	}

	@Test
	public void exitSavesTheCountersStopsTheServiceAndEndsTheProcess() {
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = dialog();
		assertEquals(act.getString(R.string.doexit_msg), shadowOf(dialog).getTitle().toString());
		// Negative cancels: nothing starts and the process lives on.
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Neutral starts the home screen.
		press(dialog(), DialogInterface.BUTTON_NEUTRAL);
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

		Config.localnum = 3;
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Positive exits: localnum is saved, notifications are cleared, the service is unbound and
		// the process is killed.
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(act).getInt("localnum", -1));
		NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
