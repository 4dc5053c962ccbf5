/*
 * Drives the main screen under Robolectric and checks three things: what it saves to the shared
 * preferences, which service starts and stops it asks for, and which links it opens. A test that
 * needs saved state writes the preferences first, then builds the activity through open(), so
 * onCreate reads that state. Robolectric only records service and activity requests, and each
 * getNext call pops the oldest one, so each assert consumes one recorded request in order.
 */
package com.quavazo.batterystatusnotificationpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BatteryNotificationBarTest {

	/**
	 * Robolectric gives each test a fresh application, so these preferences start empty unless a
	 * test writes them before open().
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences(BatteryNotificationBar.PREFS_NAME, Context.MODE_PRIVATE);
	private final ComponentName service = new ComponentName(app, BatteryNotificationService.class);

	/**
	 * setup() takes the activity through create, start and resume, so the screen's listeners are
	 * wired before any click.
	 */
	private BatteryNotificationBar open() {
		return Robolectric.buildActivity(BatteryNotificationBar.class).setup().get();
	}

	/**
	 * Encodes the screen's rule: the boot box is enabled only while the service runs, Start is
	 * enabled only while it does not, and Stop follows the running flag.
	 */
	private void assertControls(BatteryNotificationBar screen, boolean running, boolean bootChecked) {
		CheckBox boot = (CheckBox) screen.findViewById(R.id.chkStartOnBoot);
		assertEquals(bootChecked, boot.isChecked());
		assertEquals(running, boot.isEnabled());
		assertEquals(!running, screen.findViewById(R.id.notifyStart).isEnabled());
		assertEquals(running, screen.findViewById(R.id.notifyStop).isEnabled());
	}

	@Test
	public void opensWithSavedStateAndRestartsARunningService() {
		// commit() writes at once, so the values are in place before onCreate reads them.
		prefs.edit().putBoolean(BatteryNotificationBar.SERVICE_RUNNING, true)
				.putBoolean(BatteryNotificationBar.START_BOOT, false)
				.putInt(BatteryNotificationBar.TEXT_COLOUR, 5).commit();
		BatteryNotificationBar screen = open();
		Spinner icons = (Spinner) screen.findViewById(R.id.spSelectIcon);
		// There are eight icon sets, indices 0 to 7, and the saved index 5 is selected as it
		// stands.
		assertEquals(8, icons.getCount());
		assertEquals(5, icons.getSelectedItemPosition());
		assertControls(screen, true, false);
		// A saved running flag makes opening the screen stop the service and then start it again,
		// in that order.
		assertEquals(service, shadowOf(app).getNextStoppedService().getComponent());
		assertEquals(service, shadowOf(app).getNextStartedService().getComponent());
		// Opening the screen leaves the saved icon index as it was.
		assertEquals(5, prefs.getInt(BatteryNotificationBar.TEXT_COLOUR, -1));
	}

	@Test
	public void anIconIndexPastTheListFallsBackToTheFirstSet() {
		// 8 is one past the last index 7, so the spinner goes back to set 0, and with no running
		// flag saved no service is started.
		prefs.edit().putInt(BatteryNotificationBar.TEXT_COLOUR, 8).commit();
		BatteryNotificationBar screen = open();
		assertEquals(0, ((Spinner) screen.findViewById(R.id.spSelectIcon)).getSelectedItemPosition());
		assertControls(screen, false, false);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void startAndStopRunTheServiceAndSaveTheState() {
		BatteryNotificationBar screen = open();
		screen.findViewById(R.id.notifyStart).performClick();
		assertEquals(service, shadowOf(app).getNextStartedService().getComponent());
		assertTrue(prefs.getBoolean(BatteryNotificationBar.SERVICE_RUNNING, false));
		// Starting also turns start-on-boot on, which is why the box shows checked.
		assertTrue(prefs.getBoolean(BatteryNotificationBar.START_BOOT, false));
		assertControls(screen, true, true);

		screen.findViewById(R.id.notifyStop).performClick();
		assertEquals(service, shadowOf(app).getNextStoppedService().getComponent());
		assertFalse(prefs.getBoolean(BatteryNotificationBar.SERVICE_RUNNING, true));
		// After Stop the boot box is both disabled and unchecked.
		assertControls(screen, false, false);
	}

	@Test
	public void theStartOnBootCheckBoxIsSavedEachWay() {
		BatteryNotificationBar screen = open();
		screen.findViewById(R.id.notifyStart).performClick();
		CheckBox boot = (CheckBox) screen.findViewById(R.id.chkStartOnBoot);
		// Each click toggles the box and is written at once: first false, then true again.
		boot.performClick();
		assertFalse(prefs.getBoolean(BatteryNotificationBar.START_BOOT, true));
		boot.performClick();
		assertTrue(prefs.getBoolean(BatteryNotificationBar.START_BOOT, false));
	}

	@Test
	public void choosingAnIconSetSavesItAndStartsOrRestartsTheService() {
		BatteryNotificationBar screen = open();
		Spinner icons = (Spinner) screen.findViewById(R.id.spSelectIcon);
		icons.setSelection(BatteryNotificationBar.GREY);
		// Runs the work queued on the main looper, so the spinner's selection callback has fired
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BatteryNotificationBar.GREY, prefs.getInt(BatteryNotificationBar.TEXT_COLOUR, -1));
		// With the service stopped, choosing a set shows the restart toast and only starts it;
		// nothing is stopped.
		assertEquals(app.getString(R.string.restart_colour), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStoppedService());
		assertEquals(service, shadowOf(app).getNextStartedService().getComponent());
		assertControls(screen, true, true);

		icons.setSelection(BatteryNotificationBar.COLOUR_SMALL);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BatteryNotificationBar.COLOUR_SMALL, prefs.getInt(BatteryNotificationBar.TEXT_COLOUR, -1));
		// Now that the service runs, a new set stops it and then starts it again.
		assertEquals(service, shadowOf(app).getNextStoppedService().getComponent());
		assertEquals(service, shadowOf(app).getNextStartedService().getComponent());
	}

	@Test
	public void ourAppsOpensTheMarketAndFallsBackToTheWebWithoutAStoreApp() {
		open().findViewById(R.id.btnOurApps).performClick();
		// Without activity checking Robolectric records any start, so the first click just shows
		// the market link this build picks.
		assertEquals(Uri.parse(BatteryNotificationBar.PUBLISHER_SEARCH_GOOGLE), shadowOf(app).getNextStartedActivity().getData());

		// From here startActivity throws ActivityNotFoundException for any intent that nothing
		// resolves. Only the web link gets a fake browser, so the market link fails and a fresh
		// screen's click falls back to the web page after the toast.
		shadowOf(app).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(BatteryNotificationBar.PUBLISHER_SEARCH_GOOGLE_HTTP));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
		open().findViewById(R.id.btnOurApps).performClick();
		assertEquals(app.getString(R.string.google_not_found), ShadowToast.getTextOfLatestToast());
		assertEquals(web.getData(), shadowOf(app).getNextStartedActivity().getData());
	}

	@Test
	public void followUsButtonsOpenThePublishersPages() {
		BatteryNotificationBar screen = open();
		int[] buttons = {R.id.facebook, R.id.twitter, R.id.googleplus};
		String[] links = {BatteryNotificationBar.FACEBOOK_LINK, BatteryNotificationBar.TWITTER_LINK, BatteryNotificationBar.GOOGLE_PLUS_LINK};
		// Each button opens a plain ACTION_VIEW on its own constant link, checked in the same
		// order.
		for (int i = 0; i < buttons.length; i++) {
			screen.findViewById(buttons[i]).performClick();
			Intent opened = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals(Uri.parse(links[i]), opened.getData());
		}
	}
}
