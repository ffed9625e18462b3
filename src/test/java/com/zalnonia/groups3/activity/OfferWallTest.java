/*
 * Drives the offer wall: the switch request that decides whether the news tab shows and stores its
 * answer under "status" in the "config" preferences, the list screen the tab opens with each app's
 * install or update tip and click target, and the failure paths for a list fetch and an unreadable
 * switch reply. Each test starts from Host.setUp, sets StandInServer's replies before launching
 * ActController through Host, and waits for results with Host.waitFor and a millisecond limit
 * instead of asserting right after the action.
 */
package com.zalnonia.groups3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnonia.groups11.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
	private Application app;

	@Before
	public void setUp() {
		Host.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Counts every recorded request to the switch endpoint across all launches in the test, so the
	 * count goes up by one for each launch that asked.
	 */
	private static long switchRequests() {
		return StandInServer.requests().stream().filter(r -> r.startsWith("/android/is_ofw_open.php")).count();
	}

	private View newsTab(ActController act) {
		return act.albumPageAct.findViewById(R.id.news);
	}

	@Test
	public void theSwitchShowsTheTabAndIsRememberedForThisVersion() {
		StandInServer.setOfferStatus("0");
		ActController act = Host.launch().get();
		// Waits on the stored key rather than the tab: with "0" the tab stays GONE, so there is no
		// visible change to wait for.
		Host.waitFor(() -> app.getSharedPreferences("config", Context.MODE_PRIVATE).contains("status"), 10000);
		assertEquals(View.GONE, newsTab(act).getVisibility());

		StandInServer.setOfferStatus("1");
		// The stored "0" does not stop this launch from asking again; the copy below is
		// effectively final so the lambda can capture it.
		act = Host.launch().get();
		final ActController second = act;
		Host.waitFor(() -> newsTab(second).getVisibility() == View.VISIBLE, 10000);
		assertEquals("1", app.getSharedPreferences("config", Context.MODE_PRIVATE).getString("status", null));
		// One request per launch so far.
		assertEquals(2, switchRequests());

		// the next start with the same version code shows the tab without asking
		final ActController third = Host.launch().get();
		Host.waitFor(() -> newsTab(third).getVisibility() == View.VISIBLE, 10000);
		assertEquals(2, switchRequests());
	}

	/**
	 * Registers a package with the given versionCode and a launcher activity named packageName +
	 * ".Main" in the shadow package manager, so the app can find it installed and resolve a launch
	 * intent for it.
	 */
	private static void install(String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	@Test
	public void theTabOpensTheAppListWithInstalledAndUpdateStates() {
		// Version 5 makes the first listed app read as installed and version 1 as installed but
		// older than offered; the third listed app is not installed at all.
		install("com.example.ofw.one", 5);
		install("com.example.ofw.two", 1);
		ActController act = Host.launch().get();
		Host.waitFor(() -> newsTab(act).getVisibility() == View.VISIBLE, 10000);
		newsTab(act).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(OfferWall.class.getName(), started.getComponent().getClassName());

		ActivityController<OfferWall> controller = Robolectric.buildActivity(OfferWall.class, started).setup();
		OfferWall wall = controller.get();
		final ListView list = (ListView) wall.findViewById(R.id.main_listview);
		// Four items, but only three laid-out children are required, since only rows 0 to 2 are
		// checked below.
		Host.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getCount() == 4 && list.getChildCount() >= 3, 10000);
		assertEquals(View.GONE, wall.findViewById(R.id.progressbar).getVisibility());
		View row = list.getChildAt(0);
		assertTrue(((TextView) row.findViewById(R.id.main_list_title)).getText().length() > 0);
		assertTrue(((TextView) row.findViewById(R.id.main_list_content)).getText().length() > 0);
		assertTrue(((TextView) row.findViewById(R.id.main_list_title2)).getText().length() > 0);
		// The second row's background is built from offerwall_item2, so rows do not all share one
		// background.
		assertEquals(R.drawable.offerwall_item2,
				shadowOf(list.getChildAt(1).findViewById(R.id.bg).getBackground()).getCreatedFromResId());
		// each row shows its own image
		for (int i = 0; i < 3; i++) {
			final ImageView image = (ImageView) list.getChildAt(i).findViewById(R.id.main_list_image);
			Host.waitFor(() -> image.getDrawable() != null, 10000);
			// Row i must show a bitmap read from a file ending in ofw(i + 1).dat; for example, row
			// 0 reads ofw1.dat.
			assertTrue(shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath()
					.endsWith("/ofw" + (i + 1) + ".dat"));
		}
		String[] tips = new String[3];
		for (int i = 0; i < 3; i++) {
			tips[i] = ((TextView) list.getChildAt(i).findViewById(R.id.main_list_tip)).getText().toString();
		}
		// The tips follow the install setup: installed, has an update, and an empty tip for the
		// app that is missing.
		assertEquals("[已安装]", tips[0]);
		assertEquals("[有更新]", tips[1]);
		assertEquals("", tips[2]);

		// an installed app launches, a newer one and one not installed open their url
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The installed row starts that package's launcher activity, which resolves through the
		// filter added in install.
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals("com.example.ofw.one", launch.getComponent().getPackageName());
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(Uri.parse("http://soft.gethub.example/android/app2.apk"), shadowOf(app).getNextStartedActivity().getData());
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals(Uri.parse("http://soft.gethub.example/android/app3.apk"), shadowOf(app).getNextStartedActivity().getData());

		wall.findViewById(R.id.back).performClick();
		// Back finishes the wall instead of starting another screen.
		assertTrue(wall.isFinishing());
	}

	@Test
	public void aListThatCannotBeFetchedStopsTheSpinnerAndSaysSo() {
		// Only the next list request fails, so the rest of the test is untouched.
		StandInServer.failNext("/android/ofw.php");
		// Built directly rather than through the news tab, so no switch request is involved.
		OfferWall wall = Robolectric.buildActivity(OfferWall.class).setup().get();
		Host.waitFor(() -> wall.findViewById(R.id.progressbar).getVisibility() == View.GONE, 10000);
		assertEquals(wall.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, wall.findViewById(R.id.main_listview).getVisibility());
	}

	@Test
	public void aBrokenSwitchReplyIsPostedToTheErrorLog() {
		StandInServer.setOfferReplyBroken(true);
		ActController act = Host.launch().get();
		// Exactly one error report, carrying the request url and a reply body that begins as XML.
		Host.waitFor(() -> StandInServer.errorLogs().size() == 1, 10000);
		String bugurl = StandInServer.errorLogs().get(0).get("bugurl");
		assertTrue(bugurl, bugurl.startsWith("http://soft.gethub.example/android/is_ofw_open.php?"));
		assertTrue(StandInServer.errorLogs().get(0).get("xml").startsWith("<?xml"));
		// An unreadable reply leaves the tab hidden and stores no status.
		assertEquals(View.GONE, newsTab(act).getVisibility());
		assertTrue(!app.getSharedPreferences("config", Context.MODE_PRIVATE).contains("status"));
	}
}
